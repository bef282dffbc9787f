/*
 * Integration tests for the authentication filter on /nas paths, run against the HOSTS server from
 * JobTestBase. Each test logs in through the helper and calls /nas/work/list. A missing or unknown
 * token gets AUTH_INVALID with an authorize URL as data. A session near its local expiry is
 * extended without contacting the token endpoint. A cloud token near expiry is refreshed with the
 * stored refresh token, saved, and sent to the SDK register call. Neither session nor cloud tokens
 * may appear in UserUtils log lines.
 */
package com.welnodor.nasfilemanage;

import com.alibaba.fastjson2.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;

/** Job 10: the filter on /nas/* refuses, renews the local session, refreshes the cloud token. */
@ExtendWith(OutputCaptureExtension.class)
class AuthFilterTest extends JobTestBase {

    @Test
    void missingOrUnknownTokenIsRefusedWithTheAuthorizeUrl() throws Exception {
        // null covers the missing-header path and "unknown" a token with no cached session; both
        // must produce the same refusal.
        for (String token : new String[]{null, "unknown"}) {
            JsonNode r = get("/nas/work/list", token);
            assertThat(r.at("/code").asInt()).isEqualTo(AjaxStatusEnum.AUTH_INVALID.code);
            // The authorize URL must use the HOSTS port, showing that it is built from the
            // configured OAuth host.
            assertThat(r.at("/data").asText()).startsWith("http://localhost:" + HOSTS.port() + "/oauth/2.0/authorize?");
        }
    }

    @Test
    void sessionAndCloudTokensStayOutOfTheLog(CapturedOutput output) throws Exception {
        LoggingSystem logging = LoggingSystem.get(getClass().getClassLoader());
        // Raising UserUtils to INFO makes its validAuthorization line appear, so the check that
        // tokens are absent means something; the finally block restores the inherited level.
        logging.setLogLevel(UserUtils.class.getName(), LogLevel.INFO);
        try {
            String token = login("alice");
            get("/nas/work/list", token);
            String logged = output.getOut().lines().filter(l -> l.contains("UserUtils")).collect(Collectors.joining("\n"));
            assertThat(logged).contains("validAuthorization").doesNotContain(token, "AT-alice", "RT-alice");
        } finally {
            logging.setLogLevel(UserUtils.class.getName(), null);
        }
    }

    @Test
    void sessionNearItsLocalExpiryIsRenewedWithoutCloudRefresh() throws Exception {
        String token = login("alice");
        LoginDto session = UserUtils.getCurrentUser(token);
        // Moves only the local session expiry to one minute ahead and writes it back with a
        // 7200-second cache lifetime, leaving the cloud token untouched.
        session.setLoginExpireTime(new Date(System.currentTimeMillis() + 60_000));
        CacheUtils.set(UserUtils.getTokenKey(token), JSON.toJSONString(session), 7200L, TimeUnit.SECONDS);

        assertThat(get("/nas/work/list", token).at("/code").asInt()).isEqualTo(200);
        long renewed = UserUtils.getCurrentUser(token).getLoginExpireTime().getTime();
        // 7,000,000 ms is about 1.9 hours, which shows the session received roughly a fresh
        // two-hour window.
        assertThat(renewed).isGreaterThan(System.currentTimeMillis() + 7000_000L);
        // Only the login's own exchange reached the token endpoint, so renewing a session must not
        // trigger a cloud refresh.
        assertThat(HOSTS.calls("/oauth/2.0/token")).hasSize(1);
    }

    @Test
    void cloudTokenNearExpiryIsRefreshedSavedAndWrittenToSdk() throws Exception {
        String token = login("alice");
        // The token endpoint will now answer with new tokens valid 2592000 seconds, which is 30
        // days. The next call then marks the cached cloud token as expiring immediately.
        HOSTS.reply("/oauth/2.0/token", "{\"access_token\":\"AT2\",\"refresh_token\":\"RT2\",\"expires_in\":2592000}");
        get("/cacheManage/setExpireTimeNow?token=" + token, null);

        assertThat(get("/nas/work/list", token).at("/code").asInt()).isEqualTo(200);
        // The refresh must use grant_type refresh_token with the refresh token saved at login.
        assertThat(HOSTS.calls("/oauth/2.0/token")).last().satisfies(c -> {
            assertThat(c.get("grant_type")).isEqualTo("refresh_token");
            assertThat(c.get("refresh_token")).isEqualTo("RT-alice");
        });
        assertThat(userService.list().get(0).getAccessToken()).isEqualTo("AT2");
        assertThat(userService.list().get(0).getRefreshToken()).isEqualTo("RT2");
        // The cached session expiry moves more than a day ahead, reflecting the new 30-day
        // expires_in.
        assertThat(UserUtils.getCurrentUser(token).getExpireTime()).isAfter(new Date(System.currentTimeMillis() + 86_400_000L));
        // Exactly one register call, carrying the new token, proves the SDK received it after the
        // refresh and not at login.
        assertThat(HOSTS.calls("/register")).singleElement().satisfies(c -> assertThat(c.get("access_token")).isEqualTo("AT2"));
    }
}
