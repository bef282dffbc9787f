/*
 * Wraps ApiHelper's device register and bind calls with logging of inputs and results.
 * deviceRegister returns the device_id from Baidu and turns any failure into DEVICE_REGISTER_FAIL.
 * deviceBind logs a failure and rethrows it unchanged.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.device.dto.DeviceBindDto;
import com.welnodor.nasfilemanage.model.device.dto.DeviceRegisterDto;
import com.welnodor.nasfilemanage.model.device.vo.DeviceBindVo;
import com.welnodor.nasfilemanage.model.device.vo.DeviceRegisterVo;
import com.welnodor.nasfilemanage.utils.ApiHelper;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DeviceService {

    private static final Logger log = LoggerFactory.getLogger(DeviceService.class);

    @Resource
    private ApiHelper apiHelper;

    public String deviceRegister(DeviceRegisterVo vo) {
        String deviceType = vo.getDeviceType();
        String deviceAddr = vo.getDeviceAddr();
        String deviceId = "";
        log.info("[deviceRegister]设备型号:{},mac地址:{},", deviceType, deviceAddr);
        try {
            // Any exception from the API call is logged with the device type and address, then
            // replaced by DEVICE_REGISTER_FAIL.
            DeviceRegisterDto dto = this.apiHelper.deviceRegister(vo);
            log.info("[deviceRegister]设备型号:{},mac地址:{},返回结果:{}", deviceType, deviceAddr, JSON.toJSONString(dto));
            deviceId = dto.getDevice_id();
        } catch (Exception e) {
            log.error("[deviceRegister]设备型号:{},mac地址:{},设备注册失败:", deviceType, deviceAddr, e);
            throw CommonException.create(AjaxStatusEnum.DEVICE_REGISTER_FAIL);
        }
        return deviceId;
    }

    public void deviceBind(DeviceBindVo vo) {
        log.info("[deviceBind]设备绑定:{}", JSON.toJSONString(vo));
        try {
            DeviceBindDto dto = this.apiHelper.deviceBind(vo);
            log.info("[deviceBind]设备绑定信息:{},绑定返回结果:{}", JSON.toJSONString(vo), JSON.toJSONString(dto));
        } catch (Exception e) {
            log.error("[deviceBind]设备绑定信息:{},绑定出错:", JSON.toJSONString(vo), e);
            // Rethrowing Exception compiles without a throws clause because only unchecked
            // exceptions can reach this catch.
            throw e;
        }
    }

}
