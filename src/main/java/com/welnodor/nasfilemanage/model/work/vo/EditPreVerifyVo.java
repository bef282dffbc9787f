/*
 * Request carrying a single work id, which bean validation rejects when null.
 */
package com.welnodor.nasfilemanage.model.work.vo;

import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class EditPreVerifyVo {

    @NotNull(message = "任务id不能为空")
    private Long workId;

}
