/*
 * Upload request parameters, adding token, device and source fields to those of UploadPanSdkVo.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class UploadPanVo {
    private String access_token;
    private String list;
    /**
     * Defaults to 1, as in UploadPanSdkVo.
     */
    private Integer is_abs = 1;
    private String target_path;
    private String device_id;
    private Integer rtype = 1;
    private Integer rid;
    private String iot_version;
    private String auto_sync;
    private Integer use_local_mtime;
}
