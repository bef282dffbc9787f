/*
 * Holds device_id together with errno, errmsg and request_id, with accessors and field-based
 * equality, hashing and text output. equals and hashCode visit errno before device_id, unlike the
 * declaration order. That order changes only which mismatch is found first and the hash value, not
 * which objects are equal.
 */
package com.welnodor.nasfilemanage.model.device.dto;

import lombok.Data;

@Data
public class DeviceRegisterDto 
{
	private String device_id;
	private Long errno;
	private String errmsg;
	private String request_id;
	
	public String getDevice_id() 
	{
		return device_id;
	}
	
	public Long getErrno() 
	{
		return errno;
	}
	
	public String getErrmsg() 
	{
		return errmsg;
	}
	
	public String getRequest_id() 
	{
		return request_id;
	}
	
	public void setDevice_id(String device_id) 
	{
		this.device_id = device_id;
	}
	
	public void setErrno(Long errno) 
	{
		this.errno = errno;
	}
	
	public void setErrmsg(String errmsg) 
	{
		this.errmsg = errmsg;
	}
	
	public void setRequest_id(String request_id) 
	{
		this.request_id = request_id;
	}
	
	/**
	 * Null-safe per field, so two instances that both lack device_id still compare equal if the
	 * rest match.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o == this) return true;
		if (!(o instanceof DeviceRegisterDto)) return false;
		final DeviceRegisterDto other = (DeviceRegisterDto) o;
		// canEqual is checked on the other object so that equality stays symmetric if a subclass
		// overrides canEqual to reject this type.
		if (!other.canEqual(this)) return false;
		final Object this$errno = this.getErrno();
		final Object other$errno = other.getErrno();
		if (this$errno == null ? other$errno != null : !this$errno.equals(other$errno)) return false;
		final Object this$device_id = this.getDevice_id();
		final Object other$device_id = other.getDevice_id();
		if (this$device_id == null ? other$device_id != null : !this$device_id.equals(other$device_id)) return false;
		final Object this$errmsg = this.getErrmsg();
		final Object other$errmsg = other.getErrmsg();
		if (this$errmsg == null ? other$errmsg != null : !this$errmsg.equals(other$errmsg)) return false;
		final Object this$request_id = this.getRequest_id();
		final Object other$request_id = other.getRequest_id();
		if (this$request_id == null ? other$request_id != null : !this$request_id.equals(other$request_id)) return false;
		return true;
	}
	
	protected boolean canEqual(final Object other) 
	{
		return other instanceof DeviceRegisterDto;
	}
	
	/**
	 * Uses the same order as equals. With only errno set to 0 and the rest null, the result is
	 * ((((1*59+0)*59+43)*59+43)*59+43) = 12269624, because Long.hashCode of 0 is 0.
	 */
	@Override
	public int hashCode() 
	{
		final int PRIME = 59;
		int result = 1;
		final Object $errno = this.getErrno();
		result = result * PRIME + ($errno == null ? 43 : $errno.hashCode());
		final Object $device_id = this.getDevice_id();
		result = result * PRIME + ($device_id == null ? 43 : $device_id.hashCode());
		final Object $errmsg = this.getErrmsg();
		result = result * PRIME + ($errmsg == null ? 43 : $errmsg.hashCode());
		final Object $request_id = this.getRequest_id();
		result = result * PRIME + ($request_id == null ? 43 : $request_id.hashCode());
		return result;
	}
	
	/**
	 * Fields print in declaration order, device_id first, not in the order equals uses; nulls
	 * print as null.
	 */
	@Override
	public String toString() 
	{
		return "DeviceRegisterDto(device_id=" + this.getDevice_id() + ", errno=" + this.getErrno() + ", errmsg=" + this.getErrmsg() + ", request_id=" + this.getRequest_id() + ")";
	}
}
