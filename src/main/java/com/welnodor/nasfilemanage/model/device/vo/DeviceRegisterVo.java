/*
 * Holds two strings, deviceType and deviceAddr, with getters and setters; both start null and no
 * check restricts their values.
 */
package com.welnodor.nasfilemanage.model.device.vo;

import lombok.Data;

@Data
public class DeviceRegisterVo {
    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 设备地址
     */
    private String deviceAddr;

    public String getDeviceType() 
	{
		return deviceType;
	}

	public String getDeviceAddr() 
	{
		return deviceAddr;
	}

	public void setDeviceType(String deviceType) 
	{
		this.deviceType = deviceType;
	}

	public void setDeviceAddr(String deviceAddr) 
	{
		this.deviceAddr = deviceAddr;
	}
}
