/*
 * Request body with one user code; validation rejects it when null or blank.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class DeviceCodeToTokenVo {

    @NotBlank(message = "用户code不能为空")
    private String userCode;
}
