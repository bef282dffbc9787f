/*
 * Works as a MyBatis-Plus inner interceptor. SELECT statements pass straight through, and
 * FullCodeUpdateLock.getLock() is called before any other statement type is prepared, so inserts,
 * updates and deletes all go through that global update lock first.
 */
package com.welnodor.nasfilemanage.filter;

import com.baomidou.mybatisplus.core.toolkit.PluginUtils;
import com.baomidou.mybatisplus.extension.parser.JsqlParserSupport;
import com.baomidou.mybatisplus.extension.plugins.inner.InnerInterceptor;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;

import java.sql.Connection;
import java.util.Objects;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * mybatis 拦截器
 *  对数据库的写操作做限制，非查询语句执行前先获取全局更新锁
 */
@Component
public class SqlLockFilter extends JsqlParserSupport implements InnerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(SqlLockFilter.class);
    @Override
    public void beforePrepare(StatementHandler sh, Connection connection, Integer transactionTimeout) {
        PluginUtils.MPStatementHandler mpStatementHandler = PluginUtils.mpStatementHandler(sh);
        MappedStatement ms = mpStatementHandler.mappedStatement();
        // The command type comes from the mapped statement, not from parsing the SQL text.
        SqlCommandType sct = ms.getSqlCommandType();

        //如果是查询，则不进行处理
        if(Objects.equals(sct,SqlCommandType.SELECT)){
            log.info("[beforePrepare]查询不处理");
            return;
        }
        log.info("[beforePrepare]请求执行sql:{}",sct.name());
        // The log lines on either side of this call mark when the write request arrived and when
        // getLock returned.
        FullCodeUpdateLock.getLock();
        log.info("[beforePrepare]执行sql:{}",sct.name());
    }
}
