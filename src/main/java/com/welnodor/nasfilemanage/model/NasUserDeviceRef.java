/*
 * Join entity connecting a user record (baiduUserId) to a device row (nasDeviceId). It also stores
 * that user's uk, with an auto-increment id and timestamps.
 */
package com.welnodor.nasfilemanage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户设备关联表
 */
@Data
public class NasUserDeviceRef implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long baiduUserId;

    /**
     * nas_device表的主键id
     */
    private Long nasDeviceId;
    private Long uk;
    private Date createTime;
    private Date updateTime;
}
