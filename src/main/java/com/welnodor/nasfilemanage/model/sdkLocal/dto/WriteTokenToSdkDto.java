/*
 * Holds errno, device_id and errmsg with accessors, and defines equality, hashing and text output
 * over exactly these three fields, each compared null-safely.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.dto;

import lombok.Data;

@Data
public class WriteTokenToSdkDto 
{
	private Long errno;
	private String device_id;
	private String errmsg;
	
	public Long getErrno() 
	{
		return errno;
	}
	
	public String getDevice_id() 
	{
		return device_id;
	}
	
	public String getErrmsg() 
	{
		return errmsg;
	}
	
	public void setErrno(Long errno) 
	{
		this.errno = errno;
	}
	
	public void setDevice_id(String device_id) 
	{
		this.device_id = device_id;
	}
	
	public void setErrmsg(String errmsg) 
	{
		this.errmsg = errmsg;
	}
	
	/**
	 * Two instances are equal when all three fields match, with two nulls counting as a match. The
	 * other side's canEqual is asked first to keep the check symmetric when subclasses are
	 * involved.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o == this) return true;
		if (!(o instanceof WriteTokenToSdkDto)) return false;
		final WriteTokenToSdkDto other = (WriteTokenToSdkDto) o;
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
		return true;
	}
	
	protected boolean canEqual(final Object other) 
	{
		return other instanceof WriteTokenToSdkDto;
	}
	
	/**
	 * With every field null this gives ((1*59+43)*59+43)*59+43 = 357642. A non-null field adds its
	 * own hash instead of 43 at its step, and the order errno, device_id, errmsg matches equals.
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
		return result;
	}
	
	/**
	 * Nulls print as the text null, so a missing device_id shows as device_id=null.
	 */
	@Override
	public String toString() 
	{
		return "WriteTokenToSdkDto(errno=" + this.getErrno() + ", device_id=" + this.getDevice_id() + ", errmsg=" + this.getErrmsg() + ")";
	}
}
