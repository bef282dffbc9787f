/*
 * Registers this NAS as a device through ApiHelper and binds that device to an access token,
 * returning a NasDevice entity. registerAndBind runs both steps in order, because the bind request
 * needs the device_id that registration returns. deviceRegister and deviceBind each run one step
 * alone. None of these methods save the entity, so persisting it is up to the caller.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.mapper.NasDeviceMapper;
import com.welnodor.nasfilemanage.model.NasDevice;
import com.welnodor.nasfilemanage.model.device.dto.DeviceBindDto;
import com.welnodor.nasfilemanage.model.device.dto.DeviceRegisterDto;
import com.welnodor.nasfilemanage.model.device.vo.DeviceBindVo;
import com.welnodor.nasfilemanage.model.device.vo.DeviceRegisterVo;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.DateUtils;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NasDeviceService extends ServiceImpl<NasDeviceMapper, NasDevice> {

    private static final Logger log = LoggerFactory.getLogger(NasDeviceService.class);

    @Resource
    private ApiHelper apiHelper;

    /**
     * Device type and address come from GlobalConstants. If registration throws, binding is never
     * attempted, and errors from either ApiHelper call propagate unchanged. The bind response is
     * only logged, and the device is built from the registered id.
     */
    public NasDevice registerAndBind(String accessToken){
        DeviceRegisterVo deviceRegisterVo = new DeviceRegisterVo();
        deviceRegisterVo.setDeviceType(GlobalConstants.BAIDU_DEVICE_TYPE);
        deviceRegisterVo.setDeviceAddr(GlobalConstants.NAS_ADDRESS);
        log.info("[registerAndBind]注册请求参数:{}", JSON.toJSONString(deviceRegisterVo));
        DeviceRegisterDto deviceRegisterDto = apiHelper.deviceRegister(deviceRegisterVo);
        log.info("[registerAndBind]注册响应参数:{}", JSON.toJSONString(deviceRegisterDto));

        // 绑定nas
        String deviceId = deviceRegisterDto.getDevice_id();
        DeviceBindVo deviceBindVo = new DeviceBindVo();
        deviceBindVo.setAccessToken(accessToken);
        deviceBindVo.setDeviceId(deviceId);
        // 请求参数含accessToken，日志只记录deviceId
        log.info("[registerAndBind]绑定请求参数:{}", deviceId);
        DeviceBindDto deviceBindDto = apiHelper.deviceBind(deviceBindVo);
        log.info("[registerAndBind]绑定响应参数:{}", JSON.toJSONString(deviceBindDto));

        // 组装device
        NasDevice nasDevice = new NasDevice();
        nasDevice.setDeviceAddr(GlobalConstants.NAS_ADDRESS);
        nasDevice.setDeviceId(deviceId);
        nasDevice.setCreateTime(DateUtils.getNowDate());
        nasDevice.setUpdateTime(DateUtils.getNowDate());

        return nasDevice;
    }

    /**
     * The bind response is discarded, and any exception from ApiHelper propagates to the caller.
     */
    public void deviceBind(String accessToken, String deviceId){
        DeviceBindVo deviceBindVo = new DeviceBindVo();
        deviceBindVo.setAccessToken(accessToken);
        deviceBindVo.setDeviceId(deviceId);

        apiHelper.deviceBind(deviceBindVo);
    }

    /**
     * Builds the same entity as registerAndBind but skips binding, so the returned device is not
     * yet tied to any token.
     */
    public NasDevice deviceRegister() {
        DeviceRegisterVo deviceRegisterVo = new DeviceRegisterVo();
        deviceRegisterVo.setDeviceType(GlobalConstants.BAIDU_DEVICE_TYPE);
        deviceRegisterVo.setDeviceAddr(GlobalConstants.NAS_ADDRESS);
        DeviceRegisterDto deviceRegisterDto = apiHelper.deviceRegister(deviceRegisterVo);

        // 组装device
        String deviceId = deviceRegisterDto.getDevice_id();
        NasDevice nasDevice = new NasDevice();
        nasDevice.setDeviceAddr(GlobalConstants.NAS_ADDRESS);
        nasDevice.setDeviceId(deviceId);
        nasDevice.setCreateTime(DateUtils.getNowDate());
        nasDevice.setUpdateTime(DateUtils.getNowDate());

        return nasDevice;
    }
}
