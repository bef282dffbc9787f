/*
 * Incoming batch-delete parameters. These are the account, device and iotVersion for the call plus
 * the task ids, type, status and auto-sync flag, which DelBatchWorkSdkVo sends.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * 批量删除任务参数
 */
@Data
public class DelBatchWorkDetailVo {
    private String accessToken;
    private String deviceId;
    /**
     * 任务id的json数组
     */
    private String taskIds;
    private Integer action;
    private Integer type;
    private Integer status;
    private Integer autoSync;
    private String iotVersion;
}
