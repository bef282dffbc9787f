/*
 * Provides the caffeineCache bean, where each stored CacheObject sets its own lifetime in seconds
 * through its expire field. Creating, updating and reading an entry each restart the clock at that
 * full lifetime, so an entry expires only after staying untouched for its whole lifetime.
 */
package com.welnodor.nasfilemanage.config;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import org.checkerframework.checker.index.qual.NonNegative;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CaffeineConfig {
    @Bean(name = "caffeineCache")
    public Cache<String, CacheObject<?>> caffeineCache() {
        Cache<String, CacheObject<?>> build = Caffeine.newBuilder()
            .expireAfter(new Expiry<Object, CacheObject<?>>() {
                @Override
                public long expireAfterCreate(@NonNull Object key, @NonNull CacheObject<?> cacheObject, long currentTime) {
                    // Seconds are turned into the nanoseconds Caffeine expects, so expire 30 gives
                    // 30,000,000,000.
                    return TimeUnit.SECONDS.toNanos(cacheObject.expire);
                }

                @Override
                public long expireAfterUpdate(@NonNull Object key, @NonNull CacheObject<?> cacheObject, long currentTime, @NonNegative long duration) {
                    // The remaining duration is ignored, so replacing a value restarts its full
                    // lifetime.
                    return TimeUnit.SECONDS.toNanos(cacheObject.expire);
                }

                @Override
                public long expireAfterRead(@NonNull Object key, @NonNull CacheObject<?> cacheObject, long currentTime, @NonNegative long duration) {
                    // Returning the full lifetime instead of duration makes each read extend the
                    // entry.
                    return TimeUnit.SECONDS.toNanos(cacheObject.expire);
                }
            }).build();
        return build;
    }
    @Data
    public static class CacheObject<T>{
        public T data;
        public Long expire;
    }
}
