/*
 * Paging parameters that default to page 1 with 10 rows whenever a request leaves them out.
 */
package com.welnodor.nasfilemanage.model;

import lombok.Data;

/**
 * 分页请求参数
 */
@Data
public class RequestCommon {
    private Integer pageNo = 1;
    private Integer pageSize = 10;
}
