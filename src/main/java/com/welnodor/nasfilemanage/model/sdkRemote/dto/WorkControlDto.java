/*
 * Lombok @Data generates accessors for this single-field result of a batch task control call.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import java.util.List;

import lombok.Data;

@Data
public class WorkControlDto {

    /**
     * 批量操作失败的错误task_id信息
     */
    private List<String> errorTaskIds;

}
