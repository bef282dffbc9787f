/*
 * Authorization callback parameters: the code to exchange and the state echoed back.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

/**
 * 授权码换取token参数
 */
@Data
public class CodeToTokenVo {
    private String code;
    private String state;
}
