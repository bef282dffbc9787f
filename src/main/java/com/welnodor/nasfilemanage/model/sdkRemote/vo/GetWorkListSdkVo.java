/*
 * Task list query for one device and task type, optionally narrowed by status, with the iotVersion
 * to report.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * 查询sdk任务列表参数
 */
@Data
public class GetWorkListSdkVo {
    private String accessToken;
    private String deviceId;
    private Integer type;
    /**
     * 为空时不传
     */
    private Integer status;
    private String iotVersion;
}
