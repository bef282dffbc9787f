/*
 * Test endpoints under cacheManage that work on CacheUtils directly. They can clear every entry,
 * read a login record by token, and read a raw entry by key. They can also force a token's stored
 * expiry time to the current moment.
 */
package com.welnodor.nasfilemanage.controller;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.config.CaffeineConfig;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.DateUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.concurrent.TimeUnit;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用来测试缓存的时间
 */
@RestController
@RequestMapping("cacheManage")
public class CacheController {
    @GetMapping("/invalidateAll")
    public AjaxResult invalidateAll() {
        // Clears every entry, including login records stored under token keys, as setExpireTimeNow
        // writes them.
        CacheUtils.invalidateAll();

        return AjaxResult.success();
    }


    /**
     * 用于测试
     */
    @GetMapping("/get")
    public AjaxResult get(String token) {
        LoginDto currentUser = UserUtils.getCurrentUser(token);

        return AjaxResult.success(currentUser);
    }


    /**
     * 用于测试
     */
    @GetMapping("/getByKey")
    public AjaxResult getByKey(String key) {
        CaffeineConfig.CacheObject byKey = CacheUtils.getByKey(key);

        return AjaxResult.success(byKey);
    }

    @GetMapping("/setExpireTimeNow")
    public AjaxResult set(String token) {
        LoginDto currentUser = UserUtils.getCurrentUser(token);
        // Only the expire time inside the record changes; the cache entry is rewritten below with
        // the full NAS_EXPIRE_TIME_SECONDS lifetime, so the entry stays present while its recorded
        // expiry is already past.
        currentUser.setExpireTime(DateUtils.getNowDate());

        String tokenKey = UserUtils.getTokenKey(token);
        // The record is stored as a JSON string under the key derived from the same token,
        // replacing the existing entry.
        String loginDtoStr = JSON.toJSONString(currentUser);

        CacheUtils.set(tokenKey, loginDtoStr, GlobalConstants.NAS_EXPIRE_TIME_SECONDS, TimeUnit.SECONDS);

        return AjaxResult.success();
    }
}
