package com.welnodor.nasfilemanage.filter;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.baidu.dto.CodeUrlDto;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.service.LocalSdkService;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.utils.ServletUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 用户身份认证
 */
@Configuration
public class UserAuthFilter {

    private static final Logger log = LoggerFactory.getLogger(UserAuthFilter.class);
    private static String[] URL_PATTERN = {"/nas/*"};

    @Resource
    private NasBaiduUserService nasBaiduUserService;

    @Resource
    private LocalSdkService localSdkService;

    @Bean
    public FilterRegistrationBean<Filter> userAuthFilterRegistration() {
        FilterRegistrationBean<Filter> userFilterBean = new FilterRegistrationBean<>();
        userFilterBean.setFilter((servletRequest, servletResponse, filterChain) -> {
            log.info("进入userAuth");
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
            // validAuthorization returns null when the request has no usable login, and in this
            // filter that null is the only case that blocks the request.
            LoginDto loginDto = UserUtils.validAuthorization(httpServletRequest);
            if (Objects.isNull(loginDto)) {
                CodeUrlDto codeUrl = UserUtils.getCodeUrl();
                render(response, AjaxStatusEnum.AUTH_INVALID.code, AjaxStatusEnum.AUTH_INVALID.msg, codeUrl.getUrl());
                // Returning without calling filterChain.doFilter ends the request with the
                // rendered error as its body.
                return;
            }
            log.info("当前用户为:{}", loginDto.getId());

            // 校验过期，则重新刷新token
            boolean isRefresh = UserUtils.refreshToken(httpServletRequest);
            if (isRefresh) {
                // The user is read again from the token after the refresh, so the copied fields
                // take the values current after refreshToken rather than those in loginDto, which
                // was read before it.
                LoginDto currentUser = UserUtils.getCurrentUser(UserUtils.getToken(httpServletRequest));
                NasBaiduUser user = nasBaiduUserService.getById(currentUser.getId());
                user.setExpirePoint(currentUser.getExpirePoint());
                user.setExpireTime(currentUser.getExpireTime());
                user.setAccessToken(currentUser.getAccessToken());
                user.setRefreshToken(currentUser.getRefreshToken());
                user.setAuthorization(currentUser.getAuthorization());
                //写锁
                synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
                    nasBaiduUserService.updateById(user);
                }
                // The SDK receives the new access token only after the user record has been saved.
                localSdkService.writeAccessTokenToSdk(currentUser.getAccessToken());
            }

            filterChain.doFilter(httpServletRequest, response);
        });
        userFilterBean.setName("userAuthFilter");
        userFilterBean.addUrlPatterns(URL_PATTERN);
        // Lower order values run earlier, so 1 puts this filter ahead of registered filters with
        // larger values.
        userFilterBean.setOrder(1);
        return userFilterBean;
    }

    /**
     * Wraps the code, message and data in AjaxResult.error, serializes it to JSON and writes it as
     * the response body.
     */
    private void render(HttpServletResponse httpServletResponse, int code, String msg, Object data) {
        ServletUtils.renderString(httpServletResponse, JSON.toJSONString(AjaxResult.error(code, msg, data)));
    }
}
