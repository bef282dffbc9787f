/*
 * Camel-case transfer request bundling credentials, share link, password, file id list,
 * destination and options.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

@Data
public class ShareUrlTransferVo {

    private String appid;

    private String accessToken;

    private String shortUrl;

    private String spwd;

    private String fsIdList;

    private String savePath;

    /**
     * Boxed Integer, so an unset async stays null rather than zero.
     */
    private Integer async;

    private String ondup;

}
