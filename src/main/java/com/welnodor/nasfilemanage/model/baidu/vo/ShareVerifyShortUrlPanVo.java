/*
 * Request body for verifying a share short link, carrying only its password.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

/**
 * 验证分享短链接请求体
 */
@Data
public class ShareVerifyShortUrlPanVo {
    private String pwd;
}
