/*
 * Checks the share-link flow from end to end: verify the link, list the shared files, start a
 * transfer, poll the transfer task and queue the transferred file for download to the NAS. Each
 * call to shareToNas reruns the whole flow. The error test therefore keeps the earlier steps
 * answered successfully while it breaks one later step at a time.
 */
package com.welnodor.nasfilemanage;

import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.assertj.core.api.Assertions.assertThat;

/** Job 18: share links verified, listed, transferred into the cloud, then downloaded to the NAS. */
class ShareTest extends JobTestBase {
    /**
     * The service sends this link without its first character as short_url, as the verify
     * assertion below checks.
     */
    private static final String LONG_URL = "1abcdefghijklmnopqrstuv";
    /**
     * The spwd value returned by verification is what the transfer call later sends as spwd.
     */
    private static final String VERIFIED = "{\"errno\":0,\"data\":{\"spwd\":\"K\"}}";

    private int shareToNas(String token) throws Exception {
        return post("/nas/share/shareUrlToNas", token, "{\"shortUrl\":\"" + LONG_URL + "\",\"pwd\":\"ab12\",\"savePanPath\":\"/shared\",\"saveNasPath\":\""
                + NAS + "/got\"}").at("/code").asInt();
    }

    @Test
    void shareIsTransferredThenQueuedForDownload() throws Exception {
        String token = login("alice");
        HOSTS.reply("/rest/2.0/xpan/share/verify", VERIFIED);
        HOSTS.reply("/rest/2.0/xpan/share/list", "{\"errno\":0,\"data\":{\"count\":2,\"list\":[{\"fsid\":\"1\"},{\"fsid\":\"2\"}]}}");
        HOSTS.reply("/rest/2.0/xpan/share/transfer", "{\"errno\":0,\"data\":{\"task_id\":\"T1\"}}");
        AtomicInteger queries = new AtomicInteger();
        // The first poll reports running and later ones success, so the service has to poll the
        // task more than once before it reads to_fs_id 31.
        HOSTS.reply("/rest/2.0/xpan/share/taskquery", p -> queries.incrementAndGet() == 1
                ? "{\"errno\":0,\"data\":{\"status\":\"running\",\"desc\":{}}}"
                : "{\"errno\":0,\"data\":{\"status\":\"success\",\"desc\":{\"succNum\":1,\"list\":[{\"to_fs_id\":31}]}}}");
        HOSTS.reply("/rest/2.0/xpan/multimedia#filemetas", "{\"errno\":0,\"list\":[{\"fs_id\":\"31\",\"path\":\"/shared/a.txt\",\"filename\":\"a.txt\",\"isdir\":0}]}");

        assertThat(post("/nas/share/verifyUrl", token, "{\"shortUrl\":\"" + LONG_URL + "\",\"pwd\":\"ab12\"}").at("/data").asBoolean()).isTrue();
        assertThat(shareToNas(token)).isEqualTo(200);
        assertThat(HOSTS.calls("/rest/2.0/xpan/share/verify")).allSatisfy(c -> {
            assertThat(c.get("short_url")).isEqualTo(LONG_URL.substring(1));
            assertThat(c.get("pwd")).isEqualTo("ab12");
        });
        assertThat(HOSTS.calls("/rest/2.0/xpan/share/transfer")).singleElement().satisfies(c -> {
            assertThat(c.get("fsid_list")).isEqualTo("[\"1\",\"2\"]");
            assertThat(c.get("to_path")).isEqualTo("/shared");
            assertThat(c.get("spwd")).isEqualTo("K");
        });
        // Queuing happens off the request thread, so the test waits for the row.
        await(() -> queueService.count() > 0);
        NasTaskQueue queued = queueService.list().get(0);
        // The fs_id 31 from the finished transfer ends up as the queued JSON list [31].
        assertThat(queued.getFsIds()).isEqualTo("[31]");
        assertThat(queued.getSavePath()).isEqualTo(NAS + "/got");
    }

    @Test
    void shareErrorsAreReportedWithTheirCodes() throws Exception {
        String token = login("alice");
        // errno -9 on verify fails the first step, and a successful verify without spwd fails the
        // next one.
        HOSTS.reply("/rest/2.0/xpan/share/verify", "{\"errno\":-9}");
        assertThat(shareToNas(token)).isEqualTo(AjaxStatusEnum.PAN_URL_VERIFY_FAIL.code);
        HOSTS.reply("/rest/2.0/xpan/share/verify", "{\"errno\":0,\"data\":{}}");
        assertThat(shareToNas(token)).isEqualTo(AjaxStatusEnum.PAN_S_PWD_MISSING_FAIL.code);

        HOSTS.reply("/rest/2.0/xpan/share/verify", VERIFIED);
        HOSTS.reply("/rest/2.0/xpan/share/list", "{\"errno\":0,\"data\":{\"count\":0,\"list\":[]}}");
        assertThat(shareToNas(token)).isEqualTo(AjaxStatusEnum.PAN_FILE_LIST_DATA_COUNT_FAIL.code);
        HOSTS.reply("/rest/2.0/xpan/share/list", "{\"errno\":0,\"data\":{\"count\":1,\"list\":[{\"fsid\":\"1\"}]}}");
        // A task_id of "0" counts as no transfer task.
        HOSTS.reply("/rest/2.0/xpan/share/transfer", "{\"errno\":0,\"data\":{\"task_id\":\"0\"}}");
        assertThat(shareToNas(token)).isEqualTo(AjaxStatusEnum.PAN_TRANSFER_MISSING_DATA_FAIL.code);
    }
}
