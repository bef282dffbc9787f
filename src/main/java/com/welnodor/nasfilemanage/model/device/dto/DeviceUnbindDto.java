/*
 * Holds seven nullable values: errno, errmsg, the strings baidu_name, netdisk_name and avatar_url,
 * vip_type and uk. It exposes an accessor pair for each field and defines equality, hashing and
 * text output over all seven. Two instances with the same values therefore act as the same key in
 * a hash-based map or set, but only while no setter changes them after insertion; a later change
 * moves the hash and the entry can no longer be found.
 */
package com.welnodor.nasfilemanage.model.device.dto;

import lombok.Data;

@Data
public class DeviceUnbindDto 
{
	private Long errno;
	private String errmsg;
	private String baidu_name;
	private String netdisk_name;
	private String avatar_url;
	/**
	 * Boxed, so an absent value stays null rather than 0; equals and hashCode treat null as a
	 * value of its own.
	 */
	private Integer vip_type;
	private Long uk;
	
	public Long getErrno() 
	{
		return errno;
	}
	
	public String getErrmsg() 
	{
		return errmsg;
	}
	
	public String getBaidu_name() 
	{
		return baidu_name;
	}
	
	public String getNetdisk_name() 
	{
		return netdisk_name;
	}
	
	public String getAvatar_url() 
	{
		return avatar_url;
	}
	
	public Integer getVip_type() 
	{
		return vip_type;
	}
	
	public Long getUk() 
	{
		return uk;
	}
	
	public void setErrno(Long errno) 
	{
		this.errno = errno;
	}
	
	public void setErrmsg(String errmsg) 
	{
		this.errmsg = errmsg;
	}
	
	public void setBaidu_name(String baidu_name) 
	{
		this.baidu_name = baidu_name;
	}
	
	public void setNetdisk_name(String netdisk_name) 
	{
		this.netdisk_name = netdisk_name;
	}
	
	public void setAvatar_url(String avatar_url) 
	{
		this.avatar_url = avatar_url;
	}
	
	public void setVip_type(Integer vip_type) 
	{
		this.vip_type = vip_type;
	}
	
	public void setUk(Long uk) 
	{
		this.uk = uk;
	}
	
	/**
	 * Checks the numeric fields errno, vip_type and uk first and the four strings after, stopping
	 * at the first difference. The order affects only how soon a mismatch is found, since every
	 * field must match for true. Asking canEqual on the other side keeps the result symmetric when
	 * a subclass is involved.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o == this) return true;
		if (!(o instanceof DeviceUnbindDto)) return false;
		final DeviceUnbindDto other = (DeviceUnbindDto) o;
		if (!other.canEqual(this)) return false;
		final Object this$errno = this.getErrno();
		final Object other$errno = other.getErrno();
		if (this$errno == null ? other$errno != null : !this$errno.equals(other$errno)) return false;
		final Object this$vip_type = this.getVip_type();
		final Object other$vip_type = other.getVip_type();
		if (this$vip_type == null ? other$vip_type != null : !this$vip_type.equals(other$vip_type)) return false;
		final Object this$uk = this.getUk();
		final Object other$uk = other.getUk();
		if (this$uk == null ? other$uk != null : !this$uk.equals(other$uk)) return false;
		final Object this$errmsg = this.getErrmsg();
		final Object other$errmsg = other.getErrmsg();
		if (this$errmsg == null ? other$errmsg != null : !this$errmsg.equals(other$errmsg)) return false;
		final Object this$baidu_name = this.getBaidu_name();
		final Object other$baidu_name = other.getBaidu_name();
		if (this$baidu_name == null ? other$baidu_name != null : !this$baidu_name.equals(other$baidu_name)) return false;
		final Object this$netdisk_name = this.getNetdisk_name();
		final Object other$netdisk_name = other.getNetdisk_name();
		if (this$netdisk_name == null ? other$netdisk_name != null : !this$netdisk_name.equals(other$netdisk_name)) return false;
		final Object this$avatar_url = this.getAvatar_url();
		final Object other$avatar_url = other.getAvatar_url();
		if (this$avatar_url == null ? other$avatar_url != null : !this$avatar_url.equals(other$avatar_url)) return false;
		return true;
	}
	
	/**
	 * Overridable hook that equals calls on the other object; a subclass returning false here for
	 * plain instances makes equality fail in both directions.
	 */
	protected boolean canEqual(final Object other) 
	{
		return other instanceof DeviceUnbindDto;
	}
	
	/**
	 * Mixes the seven fields in the same order as equals, each step multiplying by 59 and adding
	 * the field's hash, or 43 for null. With all fields null the running value goes 102, 6061,
	 * 357642, 21100921, 1244954382. It then passes the int range at the sixth step and wraps
	 * without error.
	 */
	@Override
	public int hashCode() 
	{
		final int PRIME = 59;
		int result = 1;
		final Object $errno = this.getErrno();
		result = result * PRIME + ($errno == null ? 43 : $errno.hashCode());
		final Object $vip_type = this.getVip_type();
		result = result * PRIME + ($vip_type == null ? 43 : $vip_type.hashCode());
		final Object $uk = this.getUk();
		result = result * PRIME + ($uk == null ? 43 : $uk.hashCode());
		final Object $errmsg = this.getErrmsg();
		result = result * PRIME + ($errmsg == null ? 43 : $errmsg.hashCode());
		final Object $baidu_name = this.getBaidu_name();
		result = result * PRIME + ($baidu_name == null ? 43 : $baidu_name.hashCode());
		final Object $netdisk_name = this.getNetdisk_name();
		result = result * PRIME + ($netdisk_name == null ? 43 : $netdisk_name.hashCode());
		final Object $avatar_url = this.getAvatar_url();
		result = result * PRIME + ($avatar_url == null ? 43 : $avatar_url.hashCode());
		return result;
	}
	
	/**
	 * Lists fields in declaration order rather than equals order; nulls print as null.
	 */
	@Override
	public String toString() 
	{
		return "DeviceUnbindDto(errno=" + this.getErrno() + ", errmsg=" + this.getErrmsg() + ", baidu_name=" + this.getBaidu_name() + ", netdisk_name=" + this.getNetdisk_name() + ", avatar_url=" + this.getAvatar_url() + ", vip_type=" + this.getVip_type() + ", uk=" + this.getUk() + ")";
	}
}
