/*
 * Adds an error field to the inherited token fields, so setBaiduUser applies unchanged when
 * authorization succeeded.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备码换取access_token的返回结果，未授权时error不为空
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class BaiduDeviceCodeToTokenDto extends Code2TokenDto {
    private String error;
}
