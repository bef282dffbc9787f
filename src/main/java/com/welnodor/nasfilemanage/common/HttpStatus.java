/*
 * Shared integer result codes: 200 for success and 500 for error.
 */
package com.welnodor.nasfilemanage.common;

public class HttpStatus {
    //操作成功
    public static final int SUCCESS = 200;

    //错误
    public static final int ERROR = 500;


}
