/*
 * Shared fixture for the endpoint tests: one Spring application context, pointed by dynamic
 * properties at a throwaway folder and at the static FakeHosts. The static block prepares the
 * folders and a fake sdk.sh before the context reads the properties. Before each test the tables
 * and the cache are emptied and default login replies are installed, which subclasses may override
 * in their own BeforeEach. Helpers log a user in through the real controllers, send JSON requests
 * and poll for work finished on other threads.
 */
package com.welnodor.nasfilemanage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasDeviceService;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.service.NasTaskQueueService;
import com.welnodor.nasfilemanage.service.NasUserDeviceRefService;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ScheduledFuture;
import java.util.function.BooleanSupplier;


/**
 * The whole service on an SQLite file in a temporary folder, called through MockMvc; the HTTP
 * hosts are answered by {@link FakeHosts}. Scheduled tasks never fire by themselves: tests call
 * them. sdk.sh only records its arguments in sh/sdk.args.
 */
@SpringBootTest(properties = {"logging.level.root=WARN", "logging.level.com.welnodor.nasfilemanage.task=INFO"})
@AutoConfigureMockMvc
@Import(JobTestBase.NoScheduling.class)
public abstract class JobTestBase {
    // Static so that the port is known when the dynamic properties are read, and so that the same
    // server outlives every test.
    protected static final FakeHosts HOSTS = new FakeHosts();
    protected static final Path DIR;
    protected static final Path NAS;
    protected static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        try {
            // toRealPath resolves any symbolic link in the temporary path, so every path string
            // built from DIR or NAS below is in canonical form.
            DIR = Files.createTempDirectory("nas-test").toRealPath();
            NAS = Files.createDirectories(DIR.resolve("nas"));
            Files.createDirectories(DIR.resolve("sh"));
            // The script appends all its arguments as one line to sdk.args beside itself; tests
            // count or search those lines to tell that the SDK was started and with what
            // arguments.
            Files.writeString(DIR.resolve("sh/sdk.sh"), "echo \"$@\" >> \"$(dirname \"$0\")/sdk.args\"\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry r) {
        // Pointing nas.port at the fake server is what routes the service's outgoing calls there,
        // as the authorize and pay links built from that port show.
        r.add("nas.port", HOSTS::port);
        r.add("nas.db-path", () -> DIR.resolve("test.db").toString());
        r.add("nas.path", NAS::toString);
        r.add("file_listener.path", NAS::toString);
        r.add("nas.downloadpath", DIR::toString);
        r.add("nas.tmppath", () -> DIR.resolve("tmp").toString());
        r.add("nas.sdk-path", () -> DIR.resolve("sdk").toString());
        r.add("nas.sh-path", () -> DIR.resolve("sh").toString());
        r.add("baidu.queueNum", () -> 3);
    }

    @TestConfiguration
    static class NoScheduling {
        @Bean
        TaskScheduler taskScheduler() {
            // Only the Trigger overload is replaced, and returning null drops the task, so
            // trigger-based schedules such as cron expressions never run.
            return new ConcurrentTaskScheduler() {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, Trigger trigger) {
                    return null;
                }
            };
        }
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected NasBaiduUserService userService;
    @Autowired
    protected NasDeviceService deviceService;
    @Autowired
    protected NasUserDeviceRefService refService;
    @Autowired
    protected NasSyncWorkService workService;
    @Autowired
    protected NasSyncWorkTaskRefService taskRefService;
    @Autowired
    protected NasTaskQueueService queueService;

    @BeforeEach
    void cleanAndAnswerLogin() {
        // remove(null) is called on every service so that each test starts on empty tables;
        // assertions such as singleElement after one login depend on it.
        userService.remove(null);
        deviceService.remove(null);
        refService.remove(null);
        workService.remove(null);
        taskRefService.remove(null);
        queueService.remove(null);
        // Sessions and pending codes live in CacheUtils, so the cache is cleared too, followed by
        // the fake's replies and recorded calls.
        CacheUtils.invalidateAll();
        HOSTS.reset();
        // token of a code "code-<user>" or a refresh token "RT-<user>" is "AT-<user>"
        HOSTS.reply("/oauth/2.0/token", p -> {
            // The leading letters and hyphen are cut, so "code-alice" and "RT-alice" both give
            // "alice".
            String user = p.getOrDefault("code", p.getOrDefault("refresh_token", "")).replaceFirst("^[a-zA-Z]+-", "");
            return "{\"access_token\":\"AT-" + user + "\",\"refresh_token\":\"RT-" + user + "\",\"expires_in\":2592000}";
        });
        HOSTS.reply("/rest/2.0/xpan/nas#uinfo", p -> {
            // substring(3) strips "AT-", so the user info names the user whose token was sent; uk
            // is derived from the name, so the same name always gets the same uk.
            String user = p.get("access_token").substring(3);
            return "{\"errno\":0,\"baidu_name\":\"" + user + "\",\"netdisk_name\":\"" + user + "\",\"uk\":"
                    + Math.abs(user.hashCode()) + ",\"vip_type\":0}";
        });
        // Every registration returns DEV-1, so all users end up with the same device id.
        HOSTS.reply("/rest/2.0/xpan/device#register", "{\"errno\":0,\"device_id\":\"DEV-1\"}");
        HOSTS.reply("/rest/2.0/xpan/iot#IotQueryUinfo",
                "{\"errno\":0,\"data\":{\"is_iot_svip\":0,\"is_svip\":0,\"has_privilege\":0,\"start_time\":0,\"end_time\":0}}");
    }

    /** Logs in by authorization code through the controllers and returns the token. */
    protected String login(String user) throws Exception {
        String url = get("/baiduAuth/getCode", null).at("/data").asText();
        // Extracts the state parameter's value from the authorize URL, e.g.
        // "...?response_type=code&state=S1&x=y" gives "S1"; codeToToken refuses a state it did not
        // issue.
        String state = url.replaceAll(".*[?&]state=([^&]*).*", "$1");
        JsonNode r = post("/baiduAuth/codeToToken", null, "{\"code\":\"code-" + user + "\",\"state\":\"" + state + "\"}");
        return r.at("/data/authorization").asText();
    }

    protected JsonNode get(String url, String token) throws Exception {
        return call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get(url), token);
    }

    protected JsonNode post(String url, String token, String json) throws Exception {
        return call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post(url)
                .contentType(MediaType.APPLICATION_JSON).content(json), token);
    }

    private JsonNode call(MockHttpServletRequestBuilder request, String token) throws Exception {
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // The body is parsed whatever the HTTP status, because the controllers report errors in
        // the code field that the tests read.
        String body = mvc.perform(request).andReturn().getResponse().getContentAsString();
        return MAPPER.readTree(body);
    }

    // Saves an enabled work (status 1, isTransfer 0) directly through the service, without any
    // controller; syncStatus is left to the caller.
    protected NasSyncWork saveWork(Long userId, String nasPath, String panPath, int syncStatus) {
        NasSyncWork work = new NasSyncWork();
        work.setUserId(userId);
        work.setNasPath(nasPath);
        work.setPanPath(panPath);
        work.setSyncStatus(syncStatus);
        work.setStatus(1);
        work.setIsTransfer(0);
        workService.save(work);
        return work;
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, about 10 s in all; the final check after the loop
        // catches a condition that became true during the last sleep.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not done within 10 s");
        }
    }
}
