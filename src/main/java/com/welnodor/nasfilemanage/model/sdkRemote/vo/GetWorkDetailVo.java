/*
 * Task detail query: access token, device id, and the task ids as JSON array text.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * 查询任务详情参数
 */
@Data
public class GetWorkDetailVo {
    private String accessToken;
    private String deviceId;
    /**
     * 任务id的json数组
     */
    private String taskidList;
}
