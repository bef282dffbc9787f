/*
 * Mutable bean for a device-code request's result; Lombok @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

@Data
public class GetDeviceCodeDto {
    private String deviceCode;
    private String userCode;
    private String verificationUrl;
    private String qrcodeUrl;
    private Long expiresIn;
    private Long interval;
}
