/*
 * SDK reply to adding or removing a folder watch, with errno and an error message.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.dto;

import lombok.Data;

/**
 * sdk添加/取消目录监听的返回结果
 */
@Data
public class AddFileWatchDto {
    private Long errno;
    private String errmsg;
}
