/*
 * Covers startup and the administrative endpoints. Startup is checked through its effects: the
 * tables in the SQLite file, the argument line the fake sdk.sh wrote, and the watch calls the
 * watcher runner makes when it is run again by hand. The other tests call the health,
 * background-task, cache and pay endpoints. One test makes a read through the service's
 * RestTemplate against a socket that never answers.
 */
package com.welnodor.nasfilemanage;

import com.welnodor.nasfilemanage.runner.AddWatcherrunner;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

import javax.sql.DataSource;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/** Jobs 1, 2, 8, 9 and 19: start, health, background tasks on demand, cache admin, pay link. */
class StartAndAdminTest extends JobTestBase {
    @Autowired
    private DataSource dataSource;
    @Autowired
    private AddWatcherrunner addWatcherrunner;
    @Autowired
    private RestTemplate restTemplate;

    @Test
    void startCreatesTablesRunsSdkAndRewatchesUploadWorks() throws Exception {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every table in the database file, so this shows which tables startup
        // created.
        try (Connection c = dataSource.getConnection();
             ResultSet rs = c.createStatement().executeQuery("select name from sqlite_master where type='table'")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        assertThat(tables).contains("nas_baidu_user", "nas_device", "nas_user_device_ref", "nas_sync_work",
                "nas_sync_work_task_ref", "nas_task_queue");
        // The exact argument line expected of the SDK start, built from the same properties
        // JobTestBase sets.
        String started = "0.0.0.0 " + HOSTS.port() + " nas-local-0001 nas " + DIR.resolve("tmp") + " " + DIR + " "
                + DIR.resolve("sdk/baiduNas") + " " + NAS;
        await(() -> {
            try {
                return Files.readAllLines(DIR.resolve("sh/sdk.args")).contains(started);
            } catch (IOException e) {
                return false;
            }
        });

        saveWork(1L, NAS + "/both", "/both", 0);
        saveWork(1L, NAS + "/up", "/up", 1);
        saveWork(1L, NAS + "/down", "/down", 2);
        // The works with syncStatus 0 and 1 get a watch on their NAS path, and the syncStatus 2
        // work does not.
        addWatcherrunner.run(null);
        List<String> watched = HOSTS.calls("/filewatcher#watch").stream().map(c -> c.get("path")).collect(Collectors.toList());
        assertThat(watched).containsExactlyInAnyOrder(NAS + "/both", NAS + "/up");
    }

    @Test
    void aHostThatNeverAnswersTimesOut() throws Exception {
        // With backlog 1 and no accept, the connection can still be made but nothing is ever sent
        // back, so only the client's read timeout ends the call.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // assertTimeoutPreemptively rethrows the exception from its own thread, so the
            // expected ResourceAccessException passes only if the RestTemplate gives up within 40
            // s.
            assertThatThrownBy(() -> assertTimeoutPreemptively(Duration.ofSeconds(40),
                    () -> restTemplate.getForObject("http://127.0.0.1:" + silent.getLocalPort() + "/", String.class)))
                    .isInstanceOf(ResourceAccessException.class);
        }
    }

    @Test
    void healthAnswersSuccess() throws Exception {
        assertThat(get("/v1/health/checkHealth", null).at("/code").asInt()).isEqualTo(200);
    }

    @Test
    void backgroundTasksRunOnDemand() throws Exception {
        String token = login("alice");
        // A syncStatus 2 work owned by alice; with it, the three options together make exactly one
        // file_diff call and one poll call.
        saveWork(userService.list().get(0).getId(), NAS + "/d", "/d", 2);
        HOSTS.reply("/rest/2.0/xpan/sdk#file_diff", "{\"errno\":0,\"cursor\":\"c1\",\"has_more\":false,\"file_diff\":[]}");
        HOSTS.reply("/filewatcher#poll", "{\"errno\":0,\"list\":[]}");
        for (int option = 1; option <= 3; option++) {
            assertThat(get("/baiduAuth/test/" + option, token).at("/code").asInt()).isEqualTo(200);
        }
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#file_diff")).hasSize(1);
        assertThat(HOSTS.calls("/filewatcher#poll")).hasSize(1);
        assertThat(get("/baiduAuth/testA", token).at("/code").asInt()).isEqualTo(200);
    }

    @Test
    void cacheAdminReadsExpiresAndClearsSessions() throws Exception {
        String token = login("alice");
        assertThat(get("/cacheManage/get?token=" + token, null).at("/data/baiduName").asText()).isEqualTo("alice");
        assertThat(get("/cacheManage/getByKey?key=baidu_authorize:" + token, null).at("/data/expire").asLong()).isEqualTo(7200);
        get("/cacheManage/setExpireTimeNow?token=" + token, null);
        // After setExpireTimeNow the session is still returned, but its expireTime is no longer in
        // the future.
        long expire = get("/cacheManage/get?token=" + token, null).at("/data/expireTime").asLong();
        assertThat(expire).isLessThanOrEqualTo(System.currentTimeMillis());
        get("/cacheManage/invalidateAll", null);
        // invalidateAll empties the whole cache, which is checked directly through CacheUtils.
        assertThat(CacheUtils.get("baidu_authorize:" + token)).isNull();
    }

    @Test
    void payLinkNamesThisNasAndUser() throws Exception {
        String token = login("alice");
        // The link is built from the fake host's port, the NAS id from the SDK start line and the
        // access token, not the session token.
        assertThat(get("/pay/getPayUrl", token).at("/data/payUrl").asText())
                .isEqualTo("http://localhost:" + HOSTS.port() + "/pay?nas_id=nas-local-0001&access_token=AT-alice");
    }
}
