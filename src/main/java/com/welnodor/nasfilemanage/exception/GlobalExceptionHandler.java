/*
 * Converts any CommonException that escapes a controller into an AjaxResult with the exception's
 * code and message and null data, after logging a warning.
 */
package com.welnodor.nasfilemanage.exception;

import com.welnodor.nasfilemanage.common.AjaxResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常转为统一返回结果
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(CommonException.class)
    public AjaxResult handleCommonException(CommonException e) {
        log.warn("[handleCommonException]{}:{}", e.getCode(), e.getMessage());
        // No response status is set here, so the business code lives only in the body's code
        // field.
        return AjaxResult.error(e.getCode(), e.getMessage(), null);
    }
}
