/*
 * Entity for a registered device: auto-increment id, the cloud-assigned device id, its address and
 * timestamps; NasUserDeviceRef.nasDeviceId refers to this id.
 */
package com.welnodor.nasfilemanage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备表
 */
@Data
public class NasDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 百度分配的设备id
     */
    private String deviceId;
    private String deviceAddr;
    private Date createTime;
    private Date updateTime;
}
