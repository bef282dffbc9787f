/*
 * Share-link endpoints under /nas/share, both taking the same validated ShareUrlToNasVo. verifyUrl
 * returns the service's check result to the client, while shareUrlToNas returns an empty success.
 * Neither endpoint calls the other.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlToNasVo;
import com.welnodor.nasfilemanage.service.ShareService;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/nas/share")
public class ShareController {

    @Resource
    private ShareService shareService;

    /**
     * 接收分享链接并转存到NAS
     */
    @PostMapping("/shareUrlToNas")
    public AjaxResult shareUrlToNas(@RequestBody @Valid ShareUrlToNasVo vo) {
        // The controller does not run verifyUrl before saving; it just returns empty success once
        // the service call completes.
        shareService.shareUrlToNas(vo);
        return AjaxResult.success();
    }

    /**
     * 校验分享链接
     */

    @PostMapping("/verifyUrl")
    public AjaxResult verifyUrl(@RequestBody @Valid ShareUrlToNasVo vo) {
        return AjaxResult.success(shareService.verifyUrl(vo));
    }



}
