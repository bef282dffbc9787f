/*
 * One control request from the client: which task, which action, and whether it is an automatic
 * sync task.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * 任务控制请求
 */
@Data
public class WorkControlVo {
    private String taskId;
    private String action;
    /**
     * 是否自动同步任务
     */
    private Integer autoSync;
}
