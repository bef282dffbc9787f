/*
 * Manages login sessions in the cache: the token from a request header becomes a cache key whose
 * value is a JSON-serialised LoginDto. getCodeUrl builds the authorization URL and keeps a
 * one-minute state value, login issues a token and stores the session, and getLoginUser,
 * validAuthorization and getCurrentUser read the session back but differ in how they fail.
 * refreshNasVip and refreshToken rewrite the stored session. init copies the injected ApiHelper
 * into a static field, so refreshToken depends on the container having initialised this component
 * first.
 */
package com.welnodor.nasfilemanage.utils;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.baidu.dto.Code2TokenDto;
import com.welnodor.nasfilemanage.model.baidu.dto.CodeUrlDto;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.utils.uuid.IdUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 用户信息相关工具
 */
@Component
public class UserUtils {
    private static final Logger log = LoggerFactory.getLogger(UserUtils.class);

    @Resource
    private ApiHelper apiHelper;

    /**
     * Static copy of the injected bean so the static methods can use it; it stays null until init
     * runs.
     */
    private static ApiHelper staticApiHelper;

    /**
     * 清除登录缓存信息
     */
    public static void removeToken(){
        // Needs a current servlet request; a blank token throws AUTH_NOT_LOGIN, while a token with
        // no cache entry still reaches the delete call.
        String token = getToken(ServletUtils.getRequest());
        if(org.apache.commons.lang3.StringUtils.isNotBlank(token)){
            CacheUtils.del(getTokenKey(token));
        }else {
            throw CommonException.create(AjaxStatusEnum.AUTH_NOT_LOGIN);
        }
    }

    @PostConstruct
    public void init() {
        staticApiHelper = apiHelper;
    }

    public static CodeUrlDto getCodeUrl(){
        CodeUrlDto dto = new CodeUrlDto();
        // 登录URL
        // 这里随机一个state
        String state = IdUtils.simpleUUID();
        StringBuffer sb = new StringBuffer();
        sb.append(GlobalConstants.BAIDU_AUTHORIZE_URL).append("?response_type=code")
                .append("&qrcode=1").append("&client_id=")
                .append(GlobalConstants.BAIDU_APP_KEY)
                .append("&redirect_uri=").append(GlobalConstants.BAIDU_REDIRECT_URL)
                .append("&scope=basic,netdisk")
                .append("&device_id=").append(GlobalConstants.BAIDU_APP_ID)
                .append("&state=").append(state)
                .append("&display=page");
        // 保存 -- 有效时间1分钟
        String cacheKey = BaiduLoginUtils.getCacheKey(CacheConstants.BAIDU_AUTHORIZE_STATE_KEY, state);
        // The state is both the key suffix and the stored value and expires after one minute, so
        // the callback has to arrive within that window.
        CacheUtils.set(cacheKey, state, 1L, TimeUnit.MINUTES);

        dto.setUrl(sb.toString());
        dto.setState(state);
        return dto;
    }



    public static String login(LoginDto loginDto){
        // 生成本系统登录Token
        String token = IdUtils.fastUUID();
        loginDto.setAuthorization(token);

        // 存入缓存
        // 新的过期时间
        loginDto.setLoginExpireTime(DateUtils.addSeconds(DateUtils.getNowDate(), GlobalConstants.NAS_EXPIRE_TIME_SECONDS.intValue()));
        String loginDtoStr = JSON.toJSONString(loginDto);
        CacheUtils.set(getTokenKey(token), loginDtoStr, GlobalConstants.NAS_EXPIRE_TIME_SECONDS, TimeUnit.SECONDS);
        return token;
    }

    /**
     * 刷新会员状态
     * @param currentUser
     * @param baiduUser
     */
    public static void refreshNasVip(LoginDto currentUser, NasBaiduUser baiduUser){
        // The session is found by the current request's token, and writing it back restarts the
        // full TTL while loginExpireTime inside stays unchanged.
        String token = getToken(ServletUtils.getRequest());
        currentUser.setLiecenseStartTime(baiduUser.getLiecenseStartTime());
        currentUser.setLiecenseEndTime(baiduUser.getLiecenseEndTime());
        currentUser.setIsIotSvip(baiduUser.getIsIotSvip());
        currentUser.setIsSvip(baiduUser.getIsSvip());
        String loginDtoStr = JSON.toJSONString(currentUser);
        CacheUtils.set(getTokenKey(token), loginDtoStr, GlobalConstants.NAS_EXPIRE_TIME_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Key builders simply append the raw value to a fixed prefix, with no separator.
     */
    public static String getTokenKey(String key) {
        return CacheConstants.BAIDU_AUTHORIZE_KEY + key;
    }

    public static String getUserCodeKey(String userCode) {
        return CacheConstants.BAIDU_USER_CODE_KEY + userCode;
    }

    public static String getUserCodeTokenKey(String userCode) {
        return CacheConstants.BAIDU_USER_CODE_DTO_KEY + userCode;
    }

    /**
     * Returns null for a missing or expired entry instead of throwing, and uses authorization as
     * given without stripping any prefix.
     */
    public static LoginDto getCurrentUser(String authorization) {
        String s = CacheUtils.get(UserUtils.getTokenKey(authorization));
        if(org.apache.commons.lang3.StringUtils.isEmpty(s)){
            return null;
        }
        LoginDto loginDto = JSON.parseObject(s, LoginDto.class);
        return loginDto;
    }

    /**
     * A missing token gives AUTH_NOT_LOGIN, while a token with no cached session gives
     * AUTH_INVALID.
     */
    public static LoginDto getLoginUser(){
        //  获取请求携带的令牌
        String token = getToken(ServletUtils.getRequest());
        if(org.apache.commons.lang3.StringUtils.isNotBlank(token)){
            String userStr = CacheUtils.get(getTokenKey(token));
            if(org.apache.commons.lang3.StringUtils.isNotBlank(userStr)){
                LoginDto loginDto = JSON.parseObject(userStr, LoginDto.class);
                log.info("--------------------\u83b7\u53d6\u5f53\u524d\u767b\u5f55\u7528\u6237: {}", loginDto.getId());
                return loginDto;
            }else {
                throw CommonException.create(AjaxStatusEnum.AUTH_INVALID);
            }
        }else {
            throw CommonException.create(AjaxStatusEnum.AUTH_NOT_LOGIN);
        }
    }

    /**
     * 从request获取token
     *
     * @param request
     * @return
     */
    public static String getToken(HttpServletRequest request) {
        String token = request.getHeader(GlobalConstants.TOKEN_HEADER);
        // The prefix is removed only when the header starts with it; replace then drops every
        // occurrence before trimming, and a header without the prefix, or null, is returned
        // unchanged.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(token) && token.startsWith(GlobalConstants.TOKEN_PREFIX)) {
            token = token.replace(GlobalConstants.TOKEN_PREFIX, "").trim();
        }
        return token;
    }

    /**
     * 判断请求authorization是否有效
     * @param request
     * @return
     */
    public static LoginDto validAuthorization(HttpServletRequest request){
        // Same lookup as getLoginUser, but both failure cases return null rather than throwing, so
        // callers decide how to respond.
        String token = UserUtils.getToken(request);
        if(org.apache.commons.lang3.StringUtils.isBlank(token)){
            log.info("--------------------validAuthorization\u7528\u6237\u672a\u643a\u5e26token--------------------");
            return null;
        }

        String userStr = CacheUtils.get(getTokenKey(token));
        if (org.apache.commons.lang3.StringUtils.isBlank(userStr)) {
            log.info("--------------------validAuthorization\u7528\u6237\u643a\u5e26token\u5df2\u7ecf\u8fc7\u671f token: {}", token);
            return null;
        } else {
            LoginDto loginDto = JSON.parseObject(userStr, LoginDto.class);
            log.info("--------------------validAuthorization({})\u6709\u6548\uff0c\u767b\u5f55\u7528\u6237: {}", loginDto.getId(), loginDto.getBaiduName());
            return loginDto;
        }
    }

    public static boolean refreshToken(HttpServletRequest request){
        boolean isRefreshToken = false;
        // The request's token is expected to have a live cache entry here, since loginDto is read
        // without a null check.
        LoginDto loginDto = UserUtils.getCurrentUser(UserUtils.getToken(request));
        // 1. 刷新本地token
        Date loginExpireTime = loginDto.getLoginExpireTime();
        Date now = DateUtils.getNowDate();
        boolean refreshLocal = false;
        boolean refreshPan = false;

        log.info("refreshToken\u7528\u6237\u4e3a:{}", loginDto.getId());
        // Extends the local session when it ends within the renewal window: with a 600-second
        // window, expiry at 10:05 and now 10:00, 10:10 is after 10:05, so expiry becomes now plus
        // the full lifetime.
        if(DateUtils.addSeconds(now, GlobalConstants.NAS_RENEWAL_TIME_SECONDS.intValue()).after(loginExpireTime)){
            refreshLocal = true;
            // 重置过期时间
            loginDto.setLoginExpireTime(DateUtils.addSeconds(now, GlobalConstants.NAS_EXPIRE_TIME_SECONDS.intValue()));
        }

        // 2. 刷新百度云token
        Date expireTime = loginDto.getExpireTime();
        // expirePoint is used as a number of seconds before expireTime at which the cloud token
        // counts as due for refresh.
        if(DateUtils.addSeconds(now, loginDto.getExpirePoint()).after( expireTime)){
            refreshPan = true;
            // Both the access and refresh tokens are replaced with the ones returned by the
            // refresh call.
            Code2TokenDto code2TokenDto = staticApiHelper.refreshToken(loginDto.getRefreshToken());
            loginDto.setAccessToken(code2TokenDto.getAccess_token());
            loginDto.setRefreshToken(code2TokenDto.getRefresh_token());

            NasBaiduUser nasBaiduUser = new NasBaiduUser();
            code2TokenDto.setBaiduUser(nasBaiduUser);
            loginDto.setExpirePoint(nasBaiduUser.getExpirePoint());
            loginDto.setExpireTime(nasBaiduUser.getExpireTime());
        }
            /* 保存新的功登录信息到缓存 */
        if (refreshLocal || refreshPan){
            isRefreshToken = true;
            String loginDtoStr = JSON.toJSONString(loginDto);
            CacheUtils.set(getTokenKey(UserUtils.getToken(request)), loginDtoStr, GlobalConstants.NAS_EXPIRE_TIME_SECONDS, TimeUnit.SECONDS);
        }

        return isRefreshToken;
    }
}
