/*
 * Mutable bean of string fields plus integer paging values, with Lombok-generated accessors.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.vo;

import lombok.Data;

@Data
public class GetDeviceFileListVo {
    private String access_token;
    private String device_id;
    private String path;
    /**
     * Starts at 0 rather than null, unlike start and limit, until a setter overwrites it.
     */
    private Integer fs_id = 0;
    private Integer start;
    private Integer limit;
    private String iot_version;
}
