/*
 * Mirrors status codes returned by Baidu's upload, download, device-binding and task interfaces,
 * each paired with a Chinese description, and looks them up by number. getMsgByCode and getByCode
 * both scan values() in declaration order; since every code here is distinct, the first match is
 * the only match. A nested enum holds the two modes of the task-delete action.
 */
package com.welnodor.nasfilemanage.enums;

/**
 * 百度返回状态码
 */
public enum BaiduStatusEnum {


    /**
     * 认证失败
     */
    UPLOAD__6(-6, "认证失败"),


    /**
     * 参数错误
     */
    UPLOAD_2(2, "参数错误"),

    /**
     * 服务异常
     */
    UPLOAD_14(14, "服务异常，需重试"),

    /**
     * Device binding errors: an unregistered device, and the per-user and per-device binding
     * limits.
     */
    DEVICE_42101(42101, "设备未注册"),

    DEVICE_42102(42102, "超过每个用户能绑定的最大设备个数限制"),

    DEVICE_42103(42103, "超过每个设备能绑定的最大用户个数限制"),

    DOWNLOAD_42601(42601, "设备可用空间容量不足"),

    DOWNLOAD_42603(42603, "下载队列已满（下载队列最大为100个任务）"),

    DOWNLOAD_42605(42605, "批量添加任务超过下载队列允许的最大任务数"),

    UPLOAD_42611(42611, "上传队列已满（上传队列最大为1000个任务）"),

    UPLOAD_42610(42610, "网盘空间不足"),

    UPLOAD_42612(42612, "上传路径权限不足，需开通NAS会员才能自定义路径"),

    UPLOAD_42620(42620, "部分任务创建失败"),

    UPLOAD_42624(42624, "普通用户上传单文件不得超过4GB"),

    UPLOAD_42625(42625, "网盘超级会员用户上传单文件不得超过300GB"),

    UPLOAD_42626(42626, "NAS会员用户上传单文件不得超过2TB (2048GB)"),

    UPLOAD_42650(42650, "用户未绑定此设备"),

    UPLOAD_42652(42652, "设备未就绪"),

    /**
     * 任务状态码
     */
    WORK_FAIL_CODE_0(0, "成功"),

    /**
     * Negative and positive codes are separate entries with different meanings: -10 means the pan
     * is out of space, while 10 means creation failed.
     */
    WORK_FAIL_CODE__7(-7, "文件或目录名错误或无权访问"),

    WORK_FAIL_CODE__8(-8, "文件已存在"),

    WORK_FAIL_CODE__10(-10, "网盘容量不足"),

    WORK_FAIL_CODE_10(10, "创建失败"),

    WORK_FAIL_CODE_31024(31024, "没有申请上传权限"),

    WORK_FAIL_CODE_31299(31299, "第一个分片的大小小于4MB"),

    WORK_FAIL_CODE_31364(31364, "超出分片大小限制"),

    WORK_FAIL_CODE_31363(31363, "分片缺失"),

    WORK_FAIL_CODE_31190(31190, "文件不存在"),

    WORK_FAIL_CODE_100001(100001, "获取任务详情失败"),

    WORK_FAIL_CODE_100002(100002, "非法的文件路径"),

    WORK_FAIL_CODE_100003(100003, "文件读取失败"),

    /**
     * Despite the WORK_FAIL prefix, 100004 reports a successful instant upload, so a non-zero task
     * code is not always a failure.
     */
    WORK_FAIL_CODE_100004(100004, "命中秒传（上传成功）"),

    WORK_FAIL_CODE_100005(100005, "调用precreate失败"),

    WORK_FAIL_CODE_100006(100006, "调用superfile2失败"),

    WORK_FAIL_CODE_100007(100007, "调用create失败"),

    WORK_FAIL_CODE_110000(110000, "未知错误"),

    WORK_FAIL_CODE_100010(100010, "非法的taskid"),

    WORK_FAIL_CODE_100011(100011, "待下载的文件大小为0"),

    WORK_FAIL_CODE_100012(100012, "调度器启动任务失败"),

    WORK_FAIL_CODE_100013(100013, "下载文件名存在冲突"),

    WORK_FAIL_CODE_100014(100014, "下载文件自动重命名失败"),

    WORK_FAIL_CODE_101001(101001, "下载网络超时"),

    WORK_FAIL_CODE_101002(101002, "磁盘空间不足"),

    WORK_FAIL_CODE_101003(101003, "文件写入失败"),

    WORK_FAIL_CODE_101004(101004, "文件校验失败"),

    WORK_FAIL_CODE_101006(101006, "文件名已存在"),
    ;

    /**
     * 状态码
     */
    public int code;

    /**
     * 状态码描述
     */
    public String msg;

    /**
     * 状态码枚举构造函数
     */
    private BaiduStatusEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }


    /**
     * 通过code获取指定的状态描述
     * @param code 状态码
     */
    public static String getMsgByCode(int code) {
        // Unknown codes yield an empty string rather than null; for example, 42610 gives the
        // insufficient pan space message, while 99 gives "".
        String msg = "";
        for (BaiduStatusEnum item : values()) {
            if (item.code == code) {
                msg = item.msg;
                break;
            }
        }
        return msg;
    }

    /**
     * Same scan as getMsgByCode but returns the constant itself, or null when no code matches, so
     * callers must check for null before reading code or msg.
     */
    public static BaiduStatusEnum getByCode(int code) {
        for (BaiduStatusEnum item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return null;
    }

    /**
     * 任务删除操作
     */
    public enum DelWorkActionEnum {
        /**
         * 批量删除
         */
        IS_DEL(1, "批量删除"),
        /**
         * 批量清空
         */
        IS_REMOVE(2, "批量清空");

        /**
         * 1 selects batch delete and 2 selects batch clear; no lookup by code exists here, so
         * callers compare this field directly.
         */
        public int code;
        public String msg;

        /**
         * 状态码枚举构造函数
         */
        private DelWorkActionEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
