package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 获取任务列表请求参数
 */
@Data
public class GetWorkListVo {

    /**
     * 任务类型。0：下载任务，1：上传任务。
     */
    @NotNull(message = "任务类型不能为空")
    private Integer type;

    /**
     * 任务的实际状态。
     */
    private Integer workStatus;

    /**
     * 任务的自动状态
     */
    private Integer autoStatus;
}
