/*
 * Runtime exception that carries a response code alongside its message. Instances come only from
 * the two create factories, which copy code and msg from either status enum.
 */
package com.welnodor.nasfilemanage.exception;

import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import lombok.Getter;

/**
 * 业务异常，携带返回给前端的状态码和描述
 */
@Getter
public class CommonException extends RuntimeException {
    private final int code;

    /**
     * Kept private so that every code comes from one of the enums.
     */
    private CommonException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static CommonException create(AjaxStatusEnum e) {
        return new CommonException(e.code, e.msg);
    }

    public static CommonException create(BaiduStatusEnum e) {
        return new CommonException(e.code, e.msg);
    }
}
