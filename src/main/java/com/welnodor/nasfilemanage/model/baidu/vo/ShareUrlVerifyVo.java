/*
 * Holder for app id, token, short link and password; none has a validation constraint.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

@Data
public class ShareUrlVerifyVo {

    private String appid;

    private String accessToken;

    private String shortUrl;

    private String pwd;
}
