/*
 * Holds a share-link verification response: errno, request id, message and a nested data object
 * whose only field is spwd.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

@Data
public class ShareUrlVerifyDto {
    private Long errno;
    private String request_id;
    private String show_msg;
    private ShareUrlVerifyDetail data;

    /**
     * 分享链接验证结果实体
     */
    @Data
    public static class ShareUrlVerifyDetail {
        private String spwd;
    }
}
