/*
 * Control call for one task: account token, device, task id, the action to apply, and iotVersion.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * 任务控制参数
 */
@Data
public class WorkControlSdkVo {
    private String accessToken;
    private String deviceId;
    private String taskId;
    private String action;
    private String iotVersion;
}
