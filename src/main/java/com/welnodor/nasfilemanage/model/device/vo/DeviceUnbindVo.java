/*
 * Unbind parameters that identify the device by id and the account by access token.
 */
package com.welnodor.nasfilemanage.model.device.vo;

import lombok.Data;

/**
 * 设备解绑参数
 */
@Data
public class DeviceUnbindVo {
    private String accessToken;
    private String deviceId;
}
