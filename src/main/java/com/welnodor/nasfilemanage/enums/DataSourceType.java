package com.welnodor.nasfilemanage.enums;

/**
 * 数据源类型
 */
public enum DataSourceType {
    /**
     * 主库
     */
    MASTER,
    /**
     * 从库
     */
    SLAVE
}
