/*
 * Groups authorization, account profile, token and membership fields into one mutable bean; Lombok
 * @Data supplies accessors, equals, hashCode and toString.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import java.util.Date;

import lombok.Data;

@Data
public class LoginDto {
    private String authorization;
    private String deviceId;
    private Long id;
    private Date loginExpireTime;
    private String baiduName;
    private String netdiskName;
    private String avatarUrl;
    private Integer vipType;
    private Long uk;
    private String accessToken;
    private String refreshToken;
    private Date expireTime;
    private Integer expirePoint;
    /**
     * These two times are raw Long values, unlike the Date-typed expiry fields, so callers must
     * convert them themselves.
     */
    private Long liecenseStartTime;
    private Long liecenseEndTime;
    private Integer isIotSvip;
    private Integer isSvip;
    private String address;
}
