package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class DownLoadNasVo {
    /**
     * 任务 access_token
     */
    private String access_token;

    /**
     * 文件id列表，半角逗号（,）相隔 必需参数
     */
    private String fs_ids;

    /**
     * 云存储目标目录，可以为相对路径或绝对路径
     */
    private String save_path;

    /**
     * 设备ID
     */
    private String device_id;

    /**
     * 该参数表示你是从哪个路由过来的。默认为1。可填
     */
    private Integer rtype = 1;

    /**
     * 应用ID，用于来源统计。可填
     */
    private Integer rid;

    /**
     * 1--开启同步功能 2-关闭同步功能 可填
     */
    private Integer type = 2;

    /**
     * 设备的物联网通信协议 版本号 可填
     */
    private String iot_version;

    /**
     * 自动同步下载云端文件 可填
     */
    private String auto_sync;
}
