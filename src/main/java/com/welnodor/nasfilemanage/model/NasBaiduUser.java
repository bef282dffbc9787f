/*
 * MyBatis-Plus entity for a netdisk user with an auto-increment id. It holds the local login
 * token, profile fields, OAuth access and refresh tokens with their expiry, and membership flags.
 */
package com.welnodor.nasfilemanage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 百度网盘用户表
 */
@Data
public class NasBaiduUser implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 本系统登录token
     */
    private String authorization;
    private Long uk;
    private String avatarUrl;
    private String baiduName;
    private String netdiskName;
    private Integer vipType;
    /**
     * accessToken, refreshToken, expireTime and expirePoint are written together by
     * Code2TokenDto.setBaiduUser whenever a token is exchanged.
     */
    private String accessToken;
    private String refreshToken;

    /**
     * 百度token过期时间
     */
    private Date expireTime;

    /**
     * 过期前多少秒刷新百度token
     */
    private Integer expirePoint;
    private Long liecenseStartTime;
    private Long liecenseEndTime;
    private Integer isIotSvip;
    private Integer isSvip;
    private Date createTime;
    private Date updateTime;
}
