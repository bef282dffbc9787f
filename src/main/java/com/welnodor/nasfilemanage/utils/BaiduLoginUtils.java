/*
 * Helpers for login caching and one-time identifiers: cache keys are formed by concatenation,
 * verifyCacheExist consumes an entry, and getUUidAddress builds a random token.
 */
package com.welnodor.nasfilemanage.utils;

import java.util.UUID;

import java.util.Objects;

/**
 * <p>
 * 百度网盘登录相关工具类
 * </p>
 *
 */
public class BaiduLoginUtils {


    /**
     * 获取缓存使用的key,后面拼接appId
     * @param key 前缀
     * @param param appid
     */
    public static String getCacheKey(String key,String param){
        return key+param;
    }

    /**
     * 校验缓存是否存在,存在则删除,并返回true;
     * 否则返回false
     */
    public static boolean verifyCacheExist(String cacheKey){
        // Check and delete are two separate cache calls, so a stored entry yields true on the
        // first call and false afterwards.
        String key = CacheUtils.get(cacheKey);
        if(Objects.nonNull(key)){
            CacheUtils.del(cacheKey);
            return  true;
        }
        return false;
    }

    /**
     * 获取next参数地址
     */
    public static String getUUidAddress(){
        long time = System.currentTimeMillis();
        // Joins the 32 hex digits of a UUID without hyphens to the current epoch milliseconds,
        // e.g. 45 characters while the time has 13 digits.
        StringBuilder address = new StringBuilder(UUID.randomUUID().toString().replace("-", "")+time);
        return address.toString();
    }
}
