/*
 * Authorization page URL sent to the client together with its state value.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

/**
 * 百度授权页地址
 */
@Data
public class CodeUrlDto {
    private String url;
    private String state;
}
