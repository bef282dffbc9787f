/*
 * Lombok @Data generates accessors for this outer response, which holds errno, errmsg, request_id
 * and a list of nested task detail records, all named in snake_case.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import java.util.List;

import lombok.Data;

/**
 * 最外层的 返回对象
 */
@Data
public class GetWorkListSdkDto {

    private Long errno;
    private String errmsg;
    private String request_id;
    private List<GetWorkListSdkDetailDto> list;

    @Data
    public static class GetWorkListSdkDetailDto {
        private Integer category;
        private Long current_size;
        private String detail_info;
        private Long size;
        private Integer speed;
        private Integer status;
        /**
         * task_id is a Long here but a String in GetWorkListDto, so copying between the two needs
         * an explicit conversion.
         */
        private Long task_id;
        private Integer auto_sync;
        private String local_path;
        private String name;
        private Long fsid;
        private Integer fail_code;
    }

}
