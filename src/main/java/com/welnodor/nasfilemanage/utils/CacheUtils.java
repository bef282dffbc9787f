/*
 * Wraps the Spring-managed Caffeine cache bean in static helpers so that code without injection
 * can store and read string values by key. The bean is injected into the instance field, and init
 * copies it into a static field after construction. Every static method goes through that static
 * field, so none of them can be used before Spring has built this component. Each value is wrapped
 * in a CaffeineConfig.CacheObject that holds the data and, for some overloads, an expire value.
 */
package com.welnodor.nasfilemanage.utils;

import com.github.benmanes.caffeine.cache.Cache;
import com.welnodor.nasfilemanage.config.CaffeineConfig;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class CacheUtils {

    @Autowired
    @Qualifier(value = "caffeineCache")
    private Cache<String, CaffeineConfig.CacheObject<?>> caffeineCache;

    /**
     * Static copy of the injected cache. It stays null until init runs, so a static method called
     * before then fails on it.
     */
    public static Cache<String, CaffeineConfig.CacheObject<?>> staticCaffeineCache;

    @PostConstruct
    public void init() {
        staticCaffeineCache = caffeineCache;
    }

    /**
     * 添加缓存
     * @param key
     * @param value
     */
    public static void set(String key, String value) {
        CaffeineConfig.CacheObject<String> cacheObject = new CaffeineConfig.CacheObject<>();
        cacheObject.setData(value);
        staticCaffeineCache.put(key, cacheObject);
    }

    /**
     * 添加缓存（带过期时间）
     * @param key
     * @param value
     * @param expire
     */
    public static void set(String key, String value, Long expire) {
        CaffeineConfig.CacheObject<String> cacheObject = new CaffeineConfig.CacheObject<>();
        cacheObject.setData(value);
        cacheObject.setExpire(expire);
        staticCaffeineCache.put(key, cacheObject);
    }

    /**
     * 添加缓存（带过期时间）
     * @param key
     * @param value
     * @param expire
     * @param timeUnit
     */
    public static void set(String key, String value, Long expire, TimeUnit timeUnit) {
        CaffeineConfig.CacheObject<String> cacheObject = new CaffeineConfig.CacheObject<>();
        cacheObject.setData(value);
        // Converts to seconds before storing. For example, expire 5 with TimeUnit.MINUTES stores
        // 300, and 500 with TimeUnit.MILLISECONDS is truncated to 0.
        cacheObject.setExpire(timeUnit.toSeconds(expire));
        staticCaffeineCache.put(key, cacheObject);
    }

    /**
     * 如果不存在，则添加缓存
     * @param key
     * @param value
     * @param expire
     * @param timeUnit
     * @return
     */
    public static synchronized Boolean setNX(String key, String value, Long expire, TimeUnit timeUnit) {
        CaffeineConfig.CacheObject<String> cacheObject = new CaffeineConfig.CacheObject<>();
        cacheObject.setData(value);
        cacheObject.setExpire(timeUnit.toSeconds(expire));
        CaffeineConfig.CacheObject cacheObject1 = staticCaffeineCache.getIfPresent(key);

        if (cacheObject1==null){
            staticCaffeineCache.put(key, cacheObject);
            return true;
        }
        return false;
    }

    /**
     * 根据key来获取value
     * @param key
     * @return
     */
    public static String get(String key) {
        // Returns the string form of the wrapped data, or null when the key is absent.
        CaffeineConfig.CacheObject ifPresent = staticCaffeineCache.getIfPresent(key);
        if (ifPresent != null) {
            return ifPresent.getData().toString();
        }
        return null;
    }

    /**
     * 根据key来获取实体对象
     * @param key
     * @return
     */
    public static CaffeineConfig.CacheObject getByKey(String key) {
        CaffeineConfig.CacheObject ifPresent = staticCaffeineCache.getIfPresent(key);
        if (ifPresent != null) {
            return ifPresent;
        }
        return null;
    }

    /**
     * 根据key来删除缓存中的一个key
     * @param key
     */
    public static Boolean del(String key) {
        // Returns true whether or not the key was present.
        staticCaffeineCache.invalidate(key);
        return true;
    }

    /**
     * 清空所有key
     */
    public static void invalidateAll(){
        staticCaffeineCache.invalidateAll();
    }

}
