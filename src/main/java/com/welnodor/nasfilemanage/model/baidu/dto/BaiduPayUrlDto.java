/*
 * Wraps a single payment link string with Lombok-generated accessors.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class BaiduPayUrlDto {
    private String payUrl;
}
