package com.welnodor.nasfilemanage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;

@Data
public class NasTaskQueue implements Serializable {
    /**
     * Kept at 1 so serialized instances still load after fields change; changing it rejects older
     * ones.
     */
    private static final long serialVersionUID=1L;
    /**
     * 主键id
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 执行状态:0正常 1异常
     */
    private Integer executeStatus;

    /**
     * 任务状态:0获取fsIds 1备份 2还原
     */
    private Integer taskStatus;

    /**
     * 作业id
     */
    private Long workId;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 访问令牌
     */
    private String accessToken;

    /**
     * fsIds
     */
    private String fsIds;

    /**
     * savePath
     */
    private String savePath;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 备份时是inBackupFile 1
     * 还原时是outRestoreFile 0
     */
    private Integer rtype;

    /**
     * 作业serialNum
     */
    private String rId;

    /**
     * 备份或还原类型：2--备份文件  6 --还原文件
     */
    private Integer type;

    /**
     * 作业devVersion
     */
    private String iotVersion;

    /**
     * 是否自动备份
     */
    private String autoSync;

    /**
     * 执行需要备份或还原的文件list
     */
    private String list;

    /**
     * 是否绝对路径 0 否 1 是 备份时传
     */
    private Integer isAbs;

    /**
     * 还原时会传
     */
    private String targetPath;

    /**
     * 是否追加本地文件创建时间 0:否 1:是
     */

    private Integer useLocalMtime;



}
