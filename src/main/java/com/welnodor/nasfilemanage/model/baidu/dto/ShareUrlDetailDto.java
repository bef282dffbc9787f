/*
 * Holds a share-link detail response: errno, request id and message, plus a nested data object
 * pairing link information with the sharing user's name and avatar. Lombok's @Data supplies
 * accessors, equals, hashCode and toString for each class.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

@Data
public class ShareUrlDetailDto {
    /**
     * Boxed types let any field stay null when its value is absent, instead of defaulting to zero.
     */
    private Long errno;
    private String request_id;
    private String show_msg;
    private ShareUrlDetailInfo data;

    @Data
    public static class ShareUrlDetailInfo {
        private ShareUrlDetailLinkInfo link_info;
        private ShareUrlDetailUserInfo share_user_info;
    }

    @Data
    public static class ShareUrlDetailLinkInfo {
        private String short_url;
        private Long share_id;
        private Long share_uk;
        private String remark;
        private String vdt_limit;
        private Integer period;
        private Long ctime;
        private Integer appid;
        private String link;
        private Integer status;
        private Long mtime;
        private String pwd;
    }

    @Data
    public static class ShareUrlDetailUserInfo {
        private String user_name;
        private String user_avatar;
    }
}
