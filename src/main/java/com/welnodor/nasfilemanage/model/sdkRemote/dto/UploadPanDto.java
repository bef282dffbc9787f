/*
 * Lombok @Data generates accessors for the upload response: error fields, request_id, succ_count
 * and a list of per-path entries.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import java.util.List;

import lombok.Data;

@Data
public class UploadPanDto {

    private Long errno;
    private String errmsg;
    private List<UploadDetailDto> list;
    private String request_id;
    private Integer succ_count;

    @Data
    public static class UploadDetailDto {

        private String path;
        /**
         * task_id is a String here, unlike the Long in GetWorkListSdkDetailDto.
         */
        private String task_id;

    }

}
