/*
 * Builds the single MyBatis-Plus interceptor chain. It holds the injected SqlLockFilter followed
 * by SQLite pagination.
 */
package com.welnodor.nasfilemanage.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.welnodor.nasfilemanage.filter.SqlLockFilter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * mybatis-plus 插件：写操作加锁、分页
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor(SqlLockFilter sqlLockFilter) {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Inner interceptors run in the order they are added, so the lock filter sees every
        // statement before pagination rewrites page queries.
        interceptor.addInnerInterceptor(sqlLockFilter);
        // DbType.SQLITE selects the SQLite paging dialect for page queries.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.SQLITE));
        return interceptor;
    }
}
