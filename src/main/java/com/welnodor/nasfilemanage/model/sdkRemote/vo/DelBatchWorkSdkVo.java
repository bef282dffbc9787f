/*
 * Batch-delete body using the SDK's snake_case names; task_ids holds a JSON array as text.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * 批量删除任务请求体
 */
@Data
public class DelBatchWorkSdkVo {
    private String task_ids;
    private Integer type;
    private Integer status;
    private Integer auto_sync;
}
