package com.welnodor.nasfilemanage.model.work.vo;

import lombok.Data;

/**
 * Switches one sync job, selected by id, between enabled (1) and disabled (0).
 */
@Data
public class WorkChangeStatusVo {
    private Long id;

    /**
     * 作业状态:1正常 0关闭
     */
    private Integer status;
}
