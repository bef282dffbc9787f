/*
 * Result of checking control requests: the tasks still allowed, and desc naming the automatic sync
 * folders that were refused.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlVo;
import lombok.Data;

import java.util.List;

/**
 * 校验后可操作的任务，desc为不可操作的自动同步目录
 */
@Data
public class VerifyWorkListDto {
    private List<WorkControlVo> list;
    private String desc;
}
