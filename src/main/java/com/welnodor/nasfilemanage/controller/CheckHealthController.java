/*
 * Liveness endpoint at /v1/health/checkHealth that always returns an empty success result without
 * calling any service, so a reply shows only that requests are being served.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/health")
public class CheckHealthController {


    @GetMapping("/checkHealth")
    public AjaxResult checkHealth() {
        return AjaxResult.success();
    }

}
