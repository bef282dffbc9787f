/*
 * Holds a response made of errno, errmsg, request_id and a task_meta list, whose elements each
 * carry one task's paths, sizes, speed, status, fail_code and times. Lombok @Data generates the
 * accessors for both classes.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

import java.util.List;

@Data
public class GetWorkDetailSdkDto {
    private Long errno;
    private String errmsg;
    private String request_id;
    private List<GetWorkDetailArrayDto> task_meta;

    @Data
    public static class GetWorkDetailArrayDto{
        private Long current_size;
        private String local_path;
        private Long task_id;
        private String iot_version;
        private Long mtime;
        private Integer auto_sync;
        private Long speed;
        private String save_path;
        private Integer rtype;
        /**
         * Unlike the other fields, which start as null, is_abs starts at 1 in every new instance
         * and keeps that value unless a setter assigns another.
         */
        private Integer is_abs = 1;
        private Long size;
        private String detail_info;
        private Long fsid;
        private String name;
        private Long ctime;
        private String source_path;
        private Integer status;
        private Integer fail_code;
    }
}
