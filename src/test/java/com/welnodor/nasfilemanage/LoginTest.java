/*
 * Drives login, session and logout through the controllers, with the token endpoint replaced per
 * test so that device-code logins can be held pending and then approved. approved maps a device
 * code to the user who approved it. The service's background polling sees the approval through the
 * fake token reply and caches a token, which tests await before posting the user code. SDK starts
 * are counted as lines in sh/sdk.args, which is never cleared between tests, so each test compares
 * against a baseline.
 */
package com.welnodor.nasfilemanage;

import com.fasterxml.jackson.databind.JsonNode;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import com.welnodor.nasfilemanage.model.NasUserDeviceRef;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.assertj.core.api.Assertions.assertThat;

/** Jobs 3 to 7: login by code and by device code, auto-login, logout, SDK start on demand. */
class LoginTest extends JobTestBase {
    /**
     * An instance field, so each test starts with no approvals.
     */
    private final Map<String, String> approved = new ConcurrentHashMap<>();

    @BeforeEach
    void answerDeviceCodes() {
        // The counter is new for every test, so the first device code in a test is always DC1 and
        // the second DC2, and the tests approve them by those names.
        AtomicInteger n = new AtomicInteger();
        HOSTS.reply("/oauth/2.0/device/code", p -> "{\"device_code\":\"DC" + n.incrementAndGet() + "\",\"user_code\":\"UC" + n.get()
                + "\",\"verification_url\":\"v\",\"qrcode_url\":\"q\",\"expires_in\":30,\"interval\":1}");
        HOSTS.reply("/oauth/2.0/token", p -> {
            // A device_token grant looks its code up in approved; any other grant takes the user
            // from the code after its five-character "code-" prefix.
            String user = "device_token".equals(p.get("grant_type")) ? approved.get(p.get("code")) : p.get("code").substring(5);
            // Until the device code is approved the user is null, and the endpoint answers with
            // the pending error.
            return user == null ? "{\"error\":\"authorization_pending\"}"
                    : "{\"access_token\":\"AT-" + user + "\",\"refresh_token\":\"RT-" + user + "\",\"expires_in\":2592000}";
        });
    }

    @Test
    void codeLoginStoresUserDeviceAndRefAndStartsSdk() throws Exception {
        // Baseline of lines already in sdk.args, because earlier tests may have started the SDK
        // too.
        long sdkStarts = sizeOf("sh/sdk.args");
        String url = get("/baiduAuth/getCode", null).at("/data").asText();
        assertThat(url).startsWith("http://localhost:" + HOSTS.port() + "/oauth/2.0/authorize?response_type=code").contains("&state=");

        JsonNode stale = post("/baiduAuth/codeToToken", null, "{\"code\":\"code-alice\",\"state\":\"unknown\"}");
        assertThat(stale.at("/code").asInt()).isEqualTo(AjaxStatusEnum.BAIDU_STATE_MISSING.code);

        String token = login("alice");
        assertThat(userService.list()).singleElement().satisfies(u -> {
            assertThat(u.getAuthorization()).isEqualTo(token);
            assertThat(u.getAccessToken()).isEqualTo("AT-alice");
        });
        assertThat(deviceService.list()).singleElement().satisfies(d -> assertThat(d.getDeviceId()).isEqualTo("DEV-1"));
        assertThat(refService.list()).singleElement().satisfies(r -> assertThat(r.getNasDeviceId()).isEqualTo(deviceService.list().get(0).getId()));
        // Binding uses the new user's access token, once per login.
        assertThat(HOSTS.calls("/rest/2.0/xpan/device#bind")).singleElement().satisfies(c -> assertThat(c.get("access_token")).isEqualTo("AT-alice"));
        await(() -> sizeOf("sh/sdk.args") > sdkStarts);
    }

    @Test
    void deviceCodeLoginAfterRepeatedCodeLoginsAndItsRefusals() throws Exception {
        login("alice");
        // A second login of the same user must reuse the device binding rather than add another
        // ref.
        login("alice");
        assertThat(refService.list()).hasSize(1);

        String userCode = get("/baiduAuth/getDeviceCode", null).at("/data/userCode").asText();
        // Before approval the user code has no cached token, so the exchange is refused.
        assertThat(post("/baiduAuth/userCodeToToken", null, "{\"userCode\":\"" + userCode + "\"}").at("/code").asInt())
                .isEqualTo(AjaxStatusEnum.BAIDU_USER_CODE_MISSING.code);
        approved.put("DC1", "alice");
        await(() -> CacheUtils.get(UserUtils.getUserCodeTokenKey(userCode)) != null);
        JsonNode login = post("/baiduAuth/userCodeToToken", null, "{\"userCode\":\"" + userCode + "\"}");
        assertThat(login.at("/data/baiduName").asText()).isEqualTo("alice");
        assertThat(login.at("/data/deviceId").asText()).isEqualTo("DEV-1");
        // calls matches "/register" and "/event" only as whole paths, not as the device#register
        // method used at login.
        assertThat(HOSTS.calls("/register")).anySatisfy(c -> assertThat(c.get("access_token")).isEqualTo("AT-alice"));
        assertThat(HOSTS.calls("/event")).isNotEmpty();
        assertThat(refService.list()).hasSize(1);

        assertThat(post("/baiduAuth/userCodeToToken", null, "{\"userCode\":\"nope\"}").at("/code").asInt())
                .isEqualTo(AjaxStatusEnum.BAIDU_USER_CODE_FAIL.code);
        String bobCode = get("/baiduAuth/getDeviceCode", null).at("/data/userCode").asText();
        approved.put("DC2", "bob");
        await(() -> CacheUtils.get(UserUtils.getUserCodeTokenKey(bobCode)) != null);
        // Even with a cached token, bob's exchange is refused with DEVICE_42103; every
        // registration in these tests yields the same DEV-1 that alice already uses.
        assertThat(post("/baiduAuth/userCodeToToken", null, "{\"userCode\":\"" + bobCode + "\"}").at("/code").asInt())
                .isEqualTo(BaiduStatusEnum.DEVICE_42103.code);
    }

    @Test
    void autoLoginReturnsTheCachedSession() throws Exception {
        String token = login("alice");
        assertThat(post("/baiduAuth/getUserByToken", null, "{\"token\":\"" + token + "\"}").at("/data/accessToken").asText()).isEqualTo("AT-alice");
        // An unknown token gives a JSON null in data.
        assertThat(post("/baiduAuth/getUserByToken", null, "{\"token\":\"other\"}").at("/data").isNull()).isTrue();
    }

    @Test
    void logoutDropsTheSessionAndUnbindsOnlyWhenAsked() throws Exception {
        String token = login("alice");
        post("/baiduAuth/logOut", token, "{\"isUnBind\":0}");
        // The session is dropped in both cases; only isUnBind 1 calls the unbind endpoint with the
        // device id and deletes the user's refs.
        assertThat(UserUtils.getCurrentUser(token)).isNull();
        assertThat(HOSTS.calls("/rest/2.0/xpan/device#unbind")).isEmpty();
        assertThat(refService.list()).hasSize(1);

        token = login("alice");
        assertThat(post("/baiduAuth/logOut", token, "{\"isUnBind\":1}").at("/code").asInt()).isEqualTo(200);
        assertThat(HOSTS.calls("/rest/2.0/xpan/device#unbind")).singleElement()
                .satisfies(c -> assertThat(c.get("device_id")).isEqualTo("DEV-1"));
        assertThat(refService.lambdaQuery().eq(NasUserDeviceRef::getBaiduUserId, userService.list().get(0).getId()).count()).isZero();
        assertThat(UserUtils.getCurrentUser(token)).isNull();
    }

    @Test
    void sdkStartsOnDemandForALoggedInUser() throws Exception {
        assertThat(get("/baiduAuth/sh", null).at("/code").asInt()).isEqualTo(AjaxStatusEnum.AUTH_NOT_LOGIN.code);
        String token = login("alice");
        // Login starts the SDK asynchronously; waiting for that start first keeps it from being
        // counted as the on-demand one.
        await(() -> sizeOf("sh/sdk.args") > 0);
        long before = sizeOf("sh/sdk.args");
        assertThat(get("/baiduAuth/sh", token).at("/code").asInt()).isEqualTo(200);
        await(() -> sizeOf("sh/sdk.args") > before);
    }

    private static long sizeOf(String file) {
        try {
            return Files.readAllLines(DIR.resolve(file)).size();
        } catch (Exception e) {
            return 0;
        }
    }
}
