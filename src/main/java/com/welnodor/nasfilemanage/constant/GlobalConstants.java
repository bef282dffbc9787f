/*
 * Loads Baidu, NAS, token, share, file-listener, queue and work settings from configuration into
 * private fields. During initValue it copies each one into a public static field, so code outside
 * Spring can read it as GlobalConstants.NAME. The static fields stay null until this bean is
 * created and its PostConstruct step has run, so reading them before that point gives null. No
 * @Value here has a default, so a missing key stops startup. getIotVersion builds a device version
 * string from three factory settings.
 */
package com.welnodor.nasfilemanage.constant;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 全局配置常量
 *
 */
@Component
public class GlobalConstants {
    /**
     * The baidu. keys give the app credentials, two directories, and the authorization, user-info
     * and device endpoint URLs.
     */
    @Value("${baidu.appKey}")
    private String baiduAppKey;

    @Value("${baidu.appId}")
    private String baiduAppId;

    @Value("${baidu.redirectUri}")
    private String baiduRedirectUrl;

    @Value("${baidu.secretKey}")
    private String baiduSecretKey;

    @Value("${baidu.directory1}")
    private String baiduDirectory1;

    @Value("${baidu.directory2}")
    private String baiduDirectory2;

    @Value("${baidu.authUrl.authorizeUrl}")
    private String baiduAuthorizeUrl;

    @Value("${baidu.authUrl.codeToTokenUrl}")
    private String baiduCodeToTokenUrl;

    @Value("${baidu.authUrl.refreshTokenUrl}")
    private String baiduRefreshTokenUrl;

    @Value("${baidu.authUrl.deviceCodeUrl}")
    private String baiduDeviceCodeUrl;

    @Value("${baidu.authUrl.devicePlayUrl}")
    private String baiduDevicePlayUrl;

    @Value("${baidu.apiUrl.userInfoUrl}")
    private String baiduUserInfoUrl;

    @Value("${baidu.deviceUrl.deviceRegisterUrl}")
    private String deviceRegisterUrl;

    @Value("${baidu.deviceUrl.deviceBindUrl}")
    private String deviceBindUrl;

    //获取文件详细信息
    @Value("${baidu.apiUrl.fileMetasUrl}")
    private String fileMetasUrl;


    /**
     * The nas. keys give the NAS address, the host and port as strings, SDK endpoints and several
     * file-system paths.
     */
    @Value("${nas.address}")
    private String nasAddress;

    @Value("${nas.sys-version}")
    private String sysVersion;

    @Value("${nas.host}")
    private String nasHost;

    @Value("${nas.port}")
    private String nasPort;

    @Value("${nas.sdkUrl.local.registerUrl}")
    private String nasRegisterUrl;

    //事件通知
    @Value("${nas.sdkUrl.local.eventUrl}")
    private String eventUrl;

    @Value("${nas.path}")
    private String nasPath;

    //临时文件地址
    @Value("${nas.tmppath}")
    private String nasTmppath;

    //下载地址
    @Value("${nas.downloadpath}")
    private String nasDownloadpath;

    @Value("${nas.sdkUrl.remoteUrl.commonUrl}")
    private String remoteCommonUrl;

    //获取文件列表
    @Value("${baidu.apiUrl.fileListUrl}")
    private String baiduFileListUrl;

    @Value("${baidu.apiUrl.licenseUrl}")
    private String licenseUrl;

    @Value("${baidu.deviceType}")
    private String deviceType;

    @Value("${nas.factory.name}")
    private String nasFactoryName;

    @Value("${nas.factory.model}")
    private String nasFactoryModel;

    @Value("${nas.factory.version}")
    private String nasFactoryVersion;

    @Value("${nas.nasId}")
    private String nasId;

    @Value("${nas.sdk-path}")
    private String nasSdkPath;

    @Value("${nas.sh-path}")
    private String nasShPath;

    @Value("${baidu.payUrl.webUrl}")
    private String payWebUrl;

    /**
     * Both token lifetimes are bound as Long, so their properties must parse as whole numbers or
     * startup fails.
     */
    @Value("${nas.token.nasExpireTimeSeconds}")
    private Long nasExpireTimeSeconds;

    @Value("${nas.token.nasRenewalTimeSeconds}")
    private Long nasRenewalTimeSeconds;

    //获取授权的token 的http请求头名称
    @Value("${token.header}")
    private String header;

    //令牌前缀
    @Value("${token.tokenPrefix}")
    private String tokenPrefix;

    //验证分享密码接口url
    @Value("${baidu.shareUrl.verifyUrl}")
    private String panVerifyUrl;

    //查看分享url
    @Value("${baidu.shareUrl.infoUrl}")
    private String panInfoUrl;

    /**
     * Together with the two share URLs above, these give the endpoints for listing a share,
     * transferring from it and querying a task.
     */
    @Value("${baidu.shareUrl.listUrl}")
    private String panListUrl;

    @Value("${baidu.shareUrl.transferUrl}")
    private String panTransferUrl;

    @Value("${baidu.shareUrl.taskQueryUrl}")
    private String panTaskQueryUrl;

    /**
     * fileListenPath and queueNum are public, so code can also read them straight from the bean
     * without using the static copies.
     */
    @Value("${file_listener.path}")
    public String fileListenPath;

    /**
     * queueNum is an Integer and needs a whole-number property value.
     */
    @Value("${baidu.queueNum}")
    public Integer queueNum;

    //work过期时间
    @Value("${work.expireTime}")
    private Long workExpireTime;

    /**
     * Static copies filled in initValue. They are not final, so any later assignment changes the
     * value for every reader.
     */
    public static String BAIDU_APP_KEY;

    public static String BAIDU_APP_ID;

    public static String BAIDU_REDIRECT_URL;

    public static String BAIDU_SECRET_KEY;

    public static String BAIDU_DIRECTORY1;

    public static String BAIDU_DIRECTORY2;

    public static String BAIDU_AUTHORIZE_URL;

    public static String BAIDU_CODE_TO_TOKEN_URL;

    public static String BAIDU_REFRESH_TOKEN_URL;

    public static String BAIDU_DEVICE_CODE_URL;

    public static String BAIDU_DEVICE_PLAY_URL;

    public static String BAIDU_USERINFO_URL;

    public static String BAIDU_DEVICE_REGISTER_URL;

    public static String BAIDU_DEVICE_BIND_URL;

    public static String BAIDU_FILE_METAS_URL;

    public static String NAS_SYS_VERSION;

    public static String NAS_HOST;

    public static String NAS_PORT;

    public static String NAS_REGISTER_URL;

    public static String NAS_EVENT_URL;

    public static String NAS_PATH;

    public static String NAS_TMPPATH;

    public static String NAS_DOWNLOADPATH;

    public static String NAS_REMOTE_COMMON_URL;

    public static String NAS_FACTORY_NAME;

    public static String NAS_FACTORY_MODEL;

    public static String NAS_FACTORY_VERSION;

    public static String NAS_ADDRESS;

    public static String NAS_SDK_PATH;

    public static String NAS_SH_PATH;

    public static String BAIDU_FILE_LIST_URL;

    public static String BAIDU_LICENSE_URL;

    public static String BAIDU_DEVICE_TYPE;

    public static String NAS_ID;

    public static String PAY_WEB_URL;

    public static Long NAS_EXPIRE_TIME_SECONDS;

    public static Long NAS_RENEWAL_TIME_SECONDS;

    public static String TOKEN_HEADER;

    public static String TOKEN_PREFIX;

    public static String PAN_VERIFY_URL;

    public static String PAN_INFO_URL;

    public static String PAN_LIST_URL;

    public static String PAN_TRANSFER_URL;

    public static String PAN_TASK_QUERY_URL;

    public static String FILE_LISTEN_PATH;

    public static Integer QUEUE_NUM;

    public static Long WORK_EXPIRE_TIME;

    @PostConstruct
    public void initValue() {
        BAIDU_APP_KEY = baiduAppKey;
        BAIDU_APP_ID = baiduAppId;
        BAIDU_REDIRECT_URL = baiduRedirectUrl;
        BAIDU_SECRET_KEY = baiduSecretKey;
        BAIDU_DIRECTORY1 = baiduDirectory1;
        BAIDU_DIRECTORY2 = baiduDirectory2;
        BAIDU_AUTHORIZE_URL = baiduAuthorizeUrl;
        BAIDU_CODE_TO_TOKEN_URL = baiduCodeToTokenUrl;
        BAIDU_REFRESH_TOKEN_URL = baiduRefreshTokenUrl;
        BAIDU_DEVICE_CODE_URL = baiduDeviceCodeUrl;
        BAIDU_DEVICE_PLAY_URL = baiduDevicePlayUrl;
        BAIDU_USERINFO_URL = baiduUserInfoUrl;
        BAIDU_DEVICE_REGISTER_URL = deviceRegisterUrl;
        BAIDU_DEVICE_BIND_URL = deviceBindUrl;

        NAS_SYS_VERSION = sysVersion;
        NAS_ADDRESS = nasAddress;
        NAS_HOST = nasHost;
        NAS_PORT = nasPort;
        NAS_REGISTER_URL = nasRegisterUrl;
        NAS_EVENT_URL = eventUrl;
        NAS_PATH = nasPath;
        NAS_TMPPATH = nasTmppath;
        NAS_DOWNLOADPATH = nasDownloadpath;
        NAS_REMOTE_COMMON_URL = remoteCommonUrl;
        BAIDU_FILE_LIST_URL = baiduFileListUrl;
        BAIDU_LICENSE_URL = licenseUrl;
        BAIDU_DEVICE_TYPE = deviceType;
        BAIDU_FILE_METAS_URL = fileMetasUrl;
        NAS_FACTORY_NAME = nasFactoryName;
        NAS_FACTORY_MODEL = nasFactoryModel;
        NAS_FACTORY_VERSION = nasFactoryVersion;
        NAS_ID = nasId;
        PAY_WEB_URL = payWebUrl;
        NAS_EXPIRE_TIME_SECONDS = nasExpireTimeSeconds;
        NAS_RENEWAL_TIME_SECONDS = nasRenewalTimeSeconds;
        TOKEN_HEADER = header;
        TOKEN_PREFIX = tokenPrefix;
        PAN_VERIFY_URL = panVerifyUrl;
        PAN_LIST_URL = panListUrl;
        PAN_INFO_URL = panInfoUrl;
        PAN_TRANSFER_URL = panTransferUrl;
        PAN_TASK_QUERY_URL = panTaskQueryUrl;
        FILE_LISTEN_PATH = fileListenPath;
        QUEUE_NUM = queueNum;
        WORK_EXPIRE_TIME = workExpireTime;

        // The SDK and script paths can also be read through the getters below, which return the
        // same injected values.
        NAS_SDK_PATH = nasSdkPath;
        NAS_SH_PATH = nasShPath;
    }


    /**
     * Joins the factory name, model and version with underscores, then deletes commas and the
     * characters ! # / : + -, then deletes all whitespace; dots and underscores stay. For example,
     * Home, X-1 Pro and 2.0 become Home_X1Pro_2.0. If it is called before initValue, all three
     * parts are null and the result is null_null_null.
     */
    public static String getIotVersion(){
        String iotVersion = NAS_FACTORY_NAME+"_"+NAS_FACTORY_MODEL+"_"+NAS_FACTORY_VERSION;
        // Inside the brackets the repeated commas are literal, and the final - before ] is also
        // literal, not a range.
        iotVersion = iotVersion.replaceAll("[,!,#,/,:,+,-]","");
        //去空格 制表符  换行符
        iotVersion = iotVersion.replaceAll("\\s*", "");
        return iotVersion;
    }

    /**
     * Returns the injected value directly, so it does not depend on the static copy.
     */
    public String getNasSdkPath() {
        return nasSdkPath;
    }

    /**
     * The same holds for the script path; it matches NAS_SH_PATH once initValue has run.
     */
    public String getNasShPath() {
        return nasShPath;
    }
}
