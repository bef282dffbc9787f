/*
 * Carries four nullable values, errno, errmsg, last_user and request_id, with plain accessors and
 * value semantics: two instances are equal when every field matches, nulls included, and equal
 * instances share a hash code. The accessor names keep the underscores, so under JavaBeans naming
 * the properties read as last_user and request_id.
 */
package com.welnodor.nasfilemanage.model.device.dto;

import lombok.Data;

@Data
public class DeviceBindDto 
{
	private Long errno;
	private String errmsg;
	private String last_user;
	private String request_id;
	
	public Long getErrno() 
	{
		return errno;
	}
	
	public String getErrmsg() 
	{
		return errmsg;
	}
	
	public String getLast_user() 
	{
		return last_user;
	}
	
	public String getRequest_id() 
	{
		return request_id;
	}
	
	public void setErrno(Long errno) 
	{
		this.errno = errno;
	}
	
	public void setErrmsg(String errmsg) 
	{
		this.errmsg = errmsg;
	}
	
	public void setLast_user(String last_user) 
	{
		this.last_user = last_user;
	}
	
	public void setRequest_id(String request_id) 
	{
		this.request_id = request_id;
	}
	
	/**
	 * Compares field by field with null-safe checks and returns false at the first mismatch; two
	 * nulls count as a match. The other object's canEqual is asked first, so a subclass that
	 * narrows canEqual cannot be equal to a plain instance in one direction only.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o == this) return true;
		if (!(o instanceof DeviceBindDto)) return false;
		final DeviceBindDto other = (DeviceBindDto) o;
		if (!other.canEqual(this)) return false;
		final Object this$errno = this.getErrno();
		final Object other$errno = other.getErrno();
		if (this$errno == null ? other$errno != null : !this$errno.equals(other$errno)) return false;
		final Object this$errmsg = this.getErrmsg();
		final Object other$errmsg = other.getErrmsg();
		if (this$errmsg == null ? other$errmsg != null : !this$errmsg.equals(other$errmsg)) return false;
		final Object this$last_user = this.getLast_user();
		final Object other$last_user = other.getLast_user();
		if (this$last_user == null ? other$last_user != null : !this$last_user.equals(other$last_user)) return false;
		final Object this$request_id = this.getRequest_id();
		final Object other$request_id = other.getRequest_id();
		if (this$request_id == null ? other$request_id != null : !this$request_id.equals(other$request_id)) return false;
		return true;
	}
	
	protected boolean canEqual(final Object other) 
	{
		return other instanceof DeviceBindDto;
	}
	
	/**
	 * Folds the four fields in equals order with multiplier 59, using 43 for a null field. With
	 * every field null the result is ((((1*59+43)*59+43)*59+43)*59+43) = 21100921. Larger values
	 * wrap silently in int arithmetic.
	 */
	@Override
	public int hashCode() 
	{
		final int PRIME = 59;
		int result = 1;
		final Object $errno = this.getErrno();
		result = result * PRIME + ($errno == null ? 43 : $errno.hashCode());
		final Object $errmsg = this.getErrmsg();
		result = result * PRIME + ($errmsg == null ? 43 : $errmsg.hashCode());
		final Object $last_user = this.getLast_user();
		result = result * PRIME + ($last_user == null ? 43 : $last_user.hashCode());
		final Object $request_id = this.getRequest_id();
		result = result * PRIME + ($request_id == null ? 43 : $request_id.hashCode());
		return result;
	}
	
	/**
	 * A null field prints as the text null, for example errno=null.
	 */
	@Override
	public String toString() 
	{
		return "DeviceBindDto(errno=" + this.getErrno() + ", errmsg=" + this.getErrmsg() + ", last_user=" + this.getLast_user() + ", request_id=" + this.getRequest_id() + ")";
	}
}
