/*
 * Parameters for querying a share transfer task: appid, access token and task id.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

/**
 * 分享转存任务查询参数
 */
@Data
public class ShareUrlTaskQueryVo {
    private String appid;
    private String accessToken;
    private String taskId;
}
