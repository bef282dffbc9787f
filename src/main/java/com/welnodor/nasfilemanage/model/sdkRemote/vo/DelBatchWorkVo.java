/*
 * Input for a batch action on tasks, identified by an optional list of task ids and filtered by
 * type, status and auto-task flag.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * action, type and autoSync must be non-null, while taskIds and status may be left null.
 */
@Data
public class DelBatchWorkVo {
    /**
     * 任务id list
     */
    private List<String> taskIds;

    /**
     * 执行操作类型
     */
    @NotNull(message = "执行操作任务类型不能为空")
    private Integer action;

    /**
     * 任务类型
     */
    @NotNull(message = "任务类型不能为空")
    private Integer type;

    /**
     * 任务状态
     */
    private Integer status;

    /**
     * 是否为自动任务
     */
    @NotNull(message = "任务类型不能为空")
    private Integer autoSync;
}
