/*
 * Reply to creating download tasks: errno, plus one entry per created task carrying its numeric
 * task_id.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

import java.util.List;

/**
 * 创建下载任务的返回结果
 */
@Data
public class DownloadNasDto {
    private Long errno;
    private List<DownloadDetailDto> list;

    @Data
    public static class DownloadDetailDto {
        private Long task_id;
    }
}
