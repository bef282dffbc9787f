/*
 * Runnable that polls for an access token for a user code during the device-code login flow. It
 * reads the stored device-code JSON from the cache and derives how many attempts fit in its
 * lifetime. getAccesstoken then calls the token API, sleeping the returned interval between tries.
 * A successful result is cached for 5 minutes under the user-code token key; a removed code,
 * used-up attempts or an interrupt end polling with nothing cached.
 */
package com.welnodor.nasfilemanage.thread;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduDeviceCodeToTokenDto;
import com.welnodor.nasfilemanage.model.baidu.dto.GetDeviceCodeDto;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.StringUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;
import com.welnodor.nasfilemanage.utils.spring.SpringUtils;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCodeToToken implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DeviceCodeToToken.class);
    private String userCode;
    /**
     * Fetched from the Spring context when the object is constructed, since this class is created
     * with new and not injected, so the context must be ready by then.
     */
    private ApiHelper apiHelper = SpringUtils.getBean(ApiHelper.class);

    public DeviceCodeToToken(String userCode) {
        this.userCode = userCode;
    }

    @Override
    public void run() {

        String param = CacheUtils.get(UserUtils.getUserCodeKey(userCode));
        if (StringUtils.isEmpty(param)) {
            return;
        }

        GetDeviceCodeDto dto = JSON.parseObject(param, GetDeviceCodeDto.class);
        Long interval = dto.getInterval();
        Long expiresIn = dto.getExpiresIn();
        String deviceCode = dto.getDeviceCode();

        // Integer division gives the number of attempts. For example, expiresIn 300 with interval
        // 5 gives 60 tries. An interval of 0 throws ArithmeticException.
        Long num = expiresIn / interval;

        //轮询机制
        BaiduDeviceCodeToTokenDto deviceDto = getAccesstoken(num, userCode, interval, deviceCode);

        if (ObjectUtils.isEmpty(deviceDto)) {
            log.info("[定时获取accessToken],deviceCode:{},暂无用户扫码", deviceCode);
            return;
        }

        String deviceDtoStr = JSON.toJSONString(deviceDto);

        // ObjectUtils.isEmpty above has already ruled out a null result, so only a token response
        // with an empty error field reaches this line.
        CacheUtils.set(UserUtils.getUserCodeTokenKey(userCode), deviceDtoStr, 5L, TimeUnit.MINUTES);

    }

    /**
     * Recursive polling: each call first checks that attempts remain and the cache entry still
     * exists, then spends one attempt, and returns at once on an empty error. Otherwise it sleeps
     * and recurses. Starting from num 2 with errors each time, it calls the API at 2 and 1 and
     * returns null at 0. Stack depth grows with num.
     */
    private BaiduDeviceCodeToTokenDto getAccesstoken(Long num, String userCode, Long interval, String deviceCode) {

        BaiduDeviceCodeToTokenDto dto = null;
        if (num <= 0) {
            log.info("[getAccesstoken]deviceCode:{},num:{},次数超限停止", deviceCode, num);
            return dto;
        }
        // The stored code is checked again on every attempt, so removing that cache entry stops
        // polling before the next API call.
        String param = CacheUtils.get(UserUtils.getUserCodeKey(userCode));
        if (StringUtils.isEmpty(param)) {
            log.info("[getAccesstoken]deviceCode:{},num:{},code过期停止", deviceCode, num);
            return dto;
        }

        num--;
        dto = apiHelper.deviceCodeToToken(deviceCode);
        log.info("[getAccesstoken]deviceCode:{},num:{},返回结果:{}", deviceCode, num, JSON.toJSONString(dto));

        // An empty error field is treated as success. Any error value, such as a pending scan,
        // leads to another attempt after the sleep.
        if (StringUtils.isEmpty(dto.getError())) {
            return dto;
        }

        //休眠获取
        try {
            // interval is in seconds and is converted to milliseconds. If the sleep is
            // interrupted, the interrupt is kept and polling stops.
            Long sleep = interval * 1000;
            log.info("[getAccesstoken]deviceCode:{},num:{},开始睡:{}", deviceCode, num, sleep);
            Thread.sleep(sleep);
            log.info("[getAccesstoken]deviceCode:{},num:{},结束睡", deviceCode, num);
        } catch (Exception e) {
            log.error("[getAccesstoken]deviceCode:{},num:{},sleep error", deviceCode, num);
            Thread.currentThread().interrupt();
            return null;
        }

        dto = getAccesstoken(num, userCode, interval, deviceCode);

        return dto;

    }


}
