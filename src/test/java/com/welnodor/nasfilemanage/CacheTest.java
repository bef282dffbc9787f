/*
 * Exercises CacheUtils directly. The tests check that set and setNX convert their time unit into
 * an expiry in seconds, that entries disappear once it passes, and that setNX claims a key only
 * while it is absent.
 */
package com.welnodor.nasfilemanage;

import com.welnodor.nasfilemanage.utils.CacheUtils;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.assertj.core.api.Assertions.assertThat;

/** The cache the logins, the OAuth state and the per-work locks rest on. */
class CacheTest extends JobTestBase {

    @Test
    void expiryFollowsTheGivenUnit() throws Exception {
        CacheUtils.set("state", "s", 1L, TimeUnit.MINUTES);
        CacheUtils.set("short", "s", 1L, TimeUnit.SECONDS);
        // getExpire reports seconds, so one minute is stored as 60.
        assertThat(CacheUtils.getByKey("state").getExpire()).isEqualTo(60L);
        // 1.3 seconds outlasts the one-second entry but not the one-minute one.
        Thread.sleep(1300);
        assertThat(CacheUtils.get("state")).isEqualTo("s");
        assertThat(CacheUtils.get("short")).isNull();
    }

    @Test
    void setNxTakesAKeyOnlyOnce() {
        assertThat(CacheUtils.setNX("lock", "1", 60L, TimeUnit.SECONDS)).isTrue();
        // A second setNX on a held key fails and leaves the first value in place.
        assertThat(CacheUtils.setNX("lock", "2", 60L, TimeUnit.SECONDS)).isFalse();
        assertThat(CacheUtils.get("lock")).isEqualTo("1");
        // After del the key is free again, so the next setNX succeeds.
        CacheUtils.del("lock");
        assertThat(CacheUtils.setNX("lock", "3", 60L, TimeUnit.SECONDS)).isTrue();
        CacheUtils.setNX("minute", "m", 1L, TimeUnit.MINUTES);
        assertThat(CacheUtils.getByKey("minute").getExpire()).isEqualTo(60L);
    }
}
