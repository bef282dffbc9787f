/*
 * Device endpoints under /nas/device that pass registration and binding to DeviceService.
 * Registration returns the id the service produces as the success data. Binding validates its body
 * first and returns an empty success.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.model.device.vo.DeviceBindVo;
import com.welnodor.nasfilemanage.model.device.vo.DeviceRegisterVo;
import com.welnodor.nasfilemanage.service.DeviceService;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/nas/device")
public class DeviceController {

    @Resource
    private DeviceService deviceService;

    /*
       注册设备，返回设备ID
    */
    @PostMapping("/register")
    public AjaxResult deviceRegister(@RequestBody DeviceRegisterVo vo) {
        String deviceId = deviceService.deviceRegister(vo);
        return AjaxResult.success(deviceId);
    }

    /*
       绑定设备
    */
    @PostMapping("/deviceBind")
    public AjaxResult deviceBind(@RequestBody @Valid DeviceBindVo vo) {
        // A body that fails DeviceBindVo's constraints is rejected before the service runs, while
        // register accepts its body without validation.
        deviceService.deviceBind(vo);
        return AjaxResult.success();
    }

}
