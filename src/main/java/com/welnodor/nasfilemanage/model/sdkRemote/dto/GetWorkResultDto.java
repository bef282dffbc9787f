/*
 * Task list page: the returned entries plus the count reported alongside them.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

import java.util.List;

/**
 * 作业列表返回结果
 */
@Data
public class GetWorkResultDto {
    private List<GetWorkListDto> list;
    private Integer count;
}
