/*
 * Bind parameters: the inherited access token and device id plus a device name, which is forwarded
 * as device_name.
 */
package com.welnodor.nasfilemanage.model.device.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 设备绑定参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class DeviceBindVo extends DeviceUnbindVo {
    private String deviceName;
}
