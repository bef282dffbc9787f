/*
 * Mutable bean of five string fields, including a path and a cursor; Lombok @Data generates its
 * accessors, equals and toString.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.vo;

import lombok.Data;

@Data
public class FileDiffVo {
    private String access_token;
    private String path;
    private String cursor;
    private String device_id;
    private String iot_version;
}
