/*
 * Request to copy a share link to storage; validation requires a non-blank short link and
 * password.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ShareUrlToNasVo {

    @NotBlank(message = "分享短链不能为空")
    private String shortUrl;

    @NotBlank(message = "分享密码不能为空")
    private String pwd;

    /**
     * Neither save path has a constraint, so either may arrive null.
     */
    private String savePanPath;

    private String saveNasPath;

}
