/*
 * Carries a device-code grant result: the codes, verification and QR links, lifetime and polling
 * interval, with Lombok accessors.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class BaiduGetDeviceCodeDto {


    private String device_code;
    private String user_code;
    private String verification_url;
    private String qrcode_url;
    private Long expires_in;
    private Long interval;

}
