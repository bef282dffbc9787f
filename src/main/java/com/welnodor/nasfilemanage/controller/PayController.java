/*
 * Single endpoint /pay/getPayUrl that returns PayService.getPayUrl() as success data; it takes no
 * request input, so any per-user choice is made inside the service.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.service.PayService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pay")
public class PayController {

    @Resource
    private PayService payService;

    @GetMapping("/getPayUrl")
    public AjaxResult getPayUrl() {
        return AjaxResult.success(payService.getPayUrl());
    }

}
