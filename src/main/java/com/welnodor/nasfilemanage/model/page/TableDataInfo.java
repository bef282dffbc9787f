/*
 * Paged result holding the total row count across all pages and the rows of the current page.
 */
package com.welnodor.nasfilemanage.model.page;

import lombok.Data;

import java.util.List;

/**
 * 分页返回结果
 */
@Data
public class TableDataInfo {
    private long total;
    private List<?> rows;
}
