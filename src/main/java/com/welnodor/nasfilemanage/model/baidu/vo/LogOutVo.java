/*
 * Logout request with a single boxed Integer flag, which stays null when omitted.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

@Data
public class LogOutVo {

    //是否解除设置绑定
    private Integer isUnBind;
}
