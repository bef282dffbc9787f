/*
 * Holder for app id, access token, short link and share password; nothing validated.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

@Data
public class ShareUrlDetailVo {

    private String appid;

    private String accessToken;

    private String shortUrl;

    private String spwd;
}
