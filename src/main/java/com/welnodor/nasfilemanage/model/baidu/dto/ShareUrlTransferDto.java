/*
 * Holds a share-transfer response: errno, request id and message, with a nested data object
 * carrying task_id and tkbind_errno.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

@Data
public class ShareUrlTransferDto {
    private Long errno;
    private String request_id;
    private String show_msg;
    private SharUrlTransferDetailDto data;

    @Data
    public static class SharUrlTransferDetailDto {
        private String task_id;
        private Integer tkbind_errno;
    }
}
