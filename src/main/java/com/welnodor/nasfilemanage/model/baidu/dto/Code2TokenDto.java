/*
 * OAuth token response whose snake_case field names match the JSON, with one method that copies it
 * onto a user.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.utils.DateUtils;
import lombok.Data;

/**
 * 百度授权码/刷新token换取access_token的返回结果
 */
@Data
public class Code2TokenDto {
    private String access_token;
    private String refresh_token;
    /**
     * access_token有效期，单位秒
     */
    private Long expires_in;

    /**
     * 把token写入用户，过期时间为当前时间加expires_in，在最后十分之一有效期内刷新
     */
    public void setBaiduUser(NasBaiduUser baiduUser) {
        baiduUser.setAccessToken(access_token);
        baiduUser.setRefreshToken(refresh_token);
        // Example: expires_in 2592000 sets expiry 30 days from now and expirePoint 259200 seconds,
        // using integer division; a null expires_in throws NullPointerException.
        baiduUser.setExpireTime(DateUtils.addSeconds(DateUtils.getNowDate(), expires_in.intValue()));
        baiduUser.setExpirePoint((int) (expires_in / 10));
    }
}
