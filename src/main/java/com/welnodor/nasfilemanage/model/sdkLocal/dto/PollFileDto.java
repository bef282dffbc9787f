/*
 * One batch of change events from polling the SDK's watched folders, each entry giving path, event
 * kind and is_dir. Only Create and Write events on files lead to upload queue entries.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.dto;

import lombok.Data;

import java.util.List;

/**
 * sdk监听目录的文件变化
 */
@Data
public class PollFileDto {
    private Long errno;
    private List<SdkFileChangeDetail> list;

    @Data
    public static class SdkFileChangeDetail {
        private String path;
        /**
         * notify.Create / notify.Write / notify.Remove / notify.Rename / notify.Move
         */
        private String event;
        private Integer is_dir;
    }
}
