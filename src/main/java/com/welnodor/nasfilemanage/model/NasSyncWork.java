/*
 * Entity for a sync job that pairs a NAS folder with a cloud folder and records status, direction,
 * transfer flag and the cloud diff cursor.
 */
package com.welnodor.nasfilemanage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 同步作业表
 */
@Data
public class NasSyncWork implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long userId;
    /**
     * Changed files under nasPath map to panPath plus their subfolder; for example, w/sub/new.txt
     * under a /pw job targets /pw/sub.
     */
    private String nasPath;
    private String panPath;

    /**
     * 作业状态:1正常 0关闭
     */
    private Integer status;

    /**
     * 同步方式:0双向 1上传 2下载
     */
    private Integer syncStatus;

    /**
     * 是否已传输:0否 1是
     */
    private Integer isTransfer;

    /**
     * 网盘增量游标
     */
    private String cursorC;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
}
