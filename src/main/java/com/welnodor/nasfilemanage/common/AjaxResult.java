/*
 * Uniform response body of code, msg and data: success uses HttpStatus.SUCCESS with a fixed
 * message, while error passes all three values through unchanged.
 */
package com.welnodor.nasfilemanage.common;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 接口统一返回结果
 */
@Data
@AllArgsConstructor
public class AjaxResult {
    private int code;
    private String msg;
    private Object data;

    public static AjaxResult success() {
        return success(null);
    }

    public static AjaxResult success(Object data) {
        return new AjaxResult(HttpStatus.SUCCESS, "操作成功", data);
    }

    public static AjaxResult error(int code, String msg, Object data) {
        return new AjaxResult(code, msg, data);
    }
}
