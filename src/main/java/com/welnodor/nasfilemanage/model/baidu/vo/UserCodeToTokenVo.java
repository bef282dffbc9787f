/*
 * Same shape as the device-code request; a blank or null userCode fails validation.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class UserCodeToTokenVo {

    @NotBlank(message = "userCode不能为空")
    private String userCode;
}
