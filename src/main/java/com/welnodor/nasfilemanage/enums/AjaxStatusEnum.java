/*
 * Maps each response outcome to a numeric code and a Chinese message, both kept in public fields
 * with plain getters. Codes fall in bands by area: -1 for login state, 3xxxx for Baidu user and
 * membership lookups, 5xxxx for membership, state, user codes and device binding, 6xxxx for sdk
 * transfer tasks, 7xxxx for file monitoring, 8xxxx for share links and transfers, and 9xxxx for
 * sync tasks, with -100 for busy and 500 for generic errors. Codes repeat across constants, so a
 * code alone cannot tell which constant produced it, and no lookup by code is offered.
 */
package com.welnodor.nasfilemanage.enums;

/**
 * 接口返回状态码
 */
public enum AjaxStatusEnum {

    /**
     * 登录无效
     */
    AUTH_INVALID(-1, "登录无效"),

    /**
     * 未登录
     */
    AUTH_NOT_LOGIN(-1, "未登录"),


    /**
     * 获取百度用户信息失败
     */
    BAIDU_USER_INFO_FAIL(30001, "获取百度用户信息失败"),

    /**
     * 获取nas会员信息失败
     */
    BAIDU_PAN_INFO_FAIL(30002, "获取nas会员信息失败"),
    /**
     * 系统异常
     */
    SERVER_ERROR(500, "系统异常"),
    /**
     * 缺少必填参数
     */
    PARAM_MISS_ERROR(500, "缺少必填参数"),
    /**
     * 百度接口返回服务繁忙
     */
    API_BAIDU_ERRNO_ERROR(-100, "服务繁忙"),

    /**
     * 非nas会员
     */
    IS_NOT_NAS_IOT_SVIP(50000, "请开通nas会员之后再来访问"),

    /**
     * 百度state缺失
     */
    BAIDU_STATE_MISSING(50001, "百度state不存在"),


    /**
     * 未知异常
     */
    AUTH_UNKNOWN(50002, "未知异常"),


    /**
     * 设备注册失败
     */
    DEVICE_REGISTER_FAIL(50003, "设备注册失败"),
    /**
     * 设备绑定失败
     */
    DEVICE_BIND_FAIL(50004, "设备绑定失败"),

    /**
     * 百度设备code获取失败
     */
    BAIDU_DEVICE_CODE_FAIL(50005, "百度设备code获取失败"),

    /**
     * 用户code已过期
     */
    BAIDU_USER_CODE_MISSING(50006, "用户code已过期"),

    /**
     * 用户code无效
     */
    BAIDU_USER_CODE_FAIL(50007, "用户code无效"),

    /**
     * 解绑失败
     */
    DEVICE_UN_BIND_FAIL(50008, "设备解绑失败"),

    /**
     * sdk写入token失败
     */
    NAS_REGISTER_FAIL(60001, "sdk写入token失败"),

    /**
     * sdk报告空间使用信息失败
     */
    NAS_EVENT_FAIL(60002, "sdk报告空间使用信息失败"),
    /**
     * sdk创建上传任务失败
     */
    NAS_UPLOAD_FAIL(60003, "sdk创建上传任务失败"),
    /**
     * sdk创建下载任务失败
     */
    NAS_DOWNLOAD_FAIL(60004, "sdk创建下载任务失败"),

    /**
     * 获取任务进度列表失败
     */
    NAS_WORK_LIST_FAIL(60005, "获取任务进度列表失败"),

    /**
     * 获取任务详情失败
     */
    NAS_WORK_DETAIL_FAIL(60006, "获取任务详情失败"),

    /**
     * 任务控制失败
     */
    NAS_WORK_CONTROL_FAIL(60007, "任务控制失败"),

    /**
     * 任务删除失败
     */
    NAS_DEL_WORK_FAIL(60008, "任务删除失败"),

    /**
     * 获取设备文件列表错误
     */
    NAS_DEVICE_LIST_FAIL(60009, "获取设备文件列表错误"),

    /**
     * device 默认下载路径无效
     */
    NAS_DEVICE_DEFAULT_PATH_FAIL(60010, "默认下载路径无效，未查找到设备docker文件夹，请将docker文件夹放置volume1-volume10中"),

    /**
     * 创建文件监听失败
     */
    ADD_SDK_FILE_MONITOR_FAIL(70001, "创建文件监听失败"),

    /**
     * 移除文件监听失败
     */
    DEL_SDK_FILE_MONITOR_FAIL(70002, "移除文件监听失败"),

    /**
     * 获取sdk文件变化列表失败
     */
    GET_SDK_FILE_CHANGE_FAIL(70003, "获取sdk文件变化列表失败"),

    /**
     * 分享地址提取码错误
     */
    PAN_URL_VERIFY_FAIL(80001, "提取码错误"),

    /**
     * 查询分享文件信息失败
     */
    PAN_URL_LIST_FAIL(80003, "查询分享文件信息失败"),

    /**
     * 分享文件转存失败
     */
    PAN_URL_TRANSFER_FAIL(80004, "分享文件转存失败"),

    /**
     * 转存任务查询失败
     */
    PAN_URL_TASK_QUERY_FAIL(80005, "转存任务查询失败"),

    /**
     * 获取同步文件失败
     */
    PAN_FILE_DIFF_FAIL(80006, "获取同步文件失败"),

    /**
     * 缺少文件提取码
     */
    PAN_S_PWD_MISSING_FAIL(80010, "缺少文件提取码"),

    /**
     * 查询分享文件信息失败--缺少返回数据
     */
    PAN_FILE_LIST_MISSING_DATA_FAIL(80011, "查询分享文件信息缺少返回数据"),

    /**
     * 查询分享文件信息失败--文件列表个数为0
     */
    PAN_FILE_LIST_DATA_COUNT_FAIL(80012, "查询分享文件信息文件列表个数为0"),

    /**
     * 查询分享文件信息失败--缺少文件列表
     */
    PAN_FILE_LIST_MISSING_FILE_LIST_FAIL(80013, "查询分享文件信息缺少文件列表"),

    /**
     * 文件转存失败--缺少返回数据
     */
    PAN_TRANSFER_MISSING_DATA_FAIL(80014, "文件转存缺少返回数据"),

    /**
     * 文件转存失败--缺少任务id
     */
    PAN_TRANSFER_MISSING_TASK_FAIL(80015, "文件转存缺少任务id"),

    /**
     * 当前/父/子文件夹已建立同步任务请选择其他文件夹
     */
    SERVICE_DIRECTORY_EXIST(90001, "当前/父/子文件夹已建立同步任务，请选择其他文件夹"),

    /**
     * 任务不存在
     */
    WORK_NOT_EXIST(90002, "任务不存在"),

    /**
     * 任务正在扫描文件
     */
    WORK_FINDING_FILE_ERROR(90003, "任务正在扫描文件，请稍后再试"),

    /**
     * The lone semicolon closes the constant list; on its own line, it lets a new constant be
     * added above it ending in a comma like the rest, without touching the previous line.
     */
    ;

    /**
     * AUTH_INVALID and AUTH_NOT_LOGIN share -1, and SERVER_ERROR and PARAM_MISS_ERROR share 500,
     * so compare constants rather than codes when the exact cause matters.
     */
    public int code;

    /**
     * Text shown to the user; NAS_DEVICE_DEFAULT_PATH_FAIL's message also tells them where the
     * docker folder must be placed (volume1 to volume10).
     */
    public String msg;

    /**
     * Runs once per constant at class load with the pair written in its declaration.
     */
    AjaxStatusEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
