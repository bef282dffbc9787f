package com.welnodor.nasfilemanage;

import com.alibaba.fastjson2.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.service.RemoteSdkService;
import com.welnodor.nasfilemanage.task.PopWorkQueueTask;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;

/** Jobs 13 and 15: manual transfers, the task list and its control, and the queue pop. */
class TransferTest extends JobTestBase {
    @Autowired
    private PopWorkQueueTask popWorkQueueTask;
    @Autowired
    private RemoteSdkService remoteSdkService;

    /** The SDK's /filelist over the real folder, paged by start and limit. */
    static String listFolder(Map<String, String> p) {
        File[] files = new File(p.get("path")).listFiles();
        List<File> all = files == null ? new ArrayList<>() : Arrays.stream(files).sorted(Comparator.comparing(File::getName)).collect(Collectors.toList());
        int start = Integer.parseInt(p.get("start")), end = Math.min(all.size(), start + Integer.parseInt(p.get("limit")));
        String list = all.subList(Math.min(start, end), end).stream().map(f -> "{\"path\":\"" + f.getPath() + "\",\"file_name\":\"" + f.getName()
                + "\",\"is_dir\":" + (f.isDirectory() ? 1 : 0) + ",\"size\":" + f.length() + "}").collect(Collectors.joining(","));
        return "{\"errno\":0,\"has_more\":" + (end < all.size() ? 1 : 0) + ",\"list\":[" + list + "]}";
    }

    @Test
    void uploadOfAFolderIsQueuedInBatchesOfQueueNum() throws Exception {
        String token = login("alice");
        Path up = Files.createDirectories(NAS.resolve("up"));
        for (int i = 1; i <= 4; i++) {
            Files.writeString(up.resolve("f" + i + ".txt"), "x");
        }
        HOSTS.reply("/filelist", TransferTest::listFolder);
        post("/nas/nasSdk/createFileUploadWork", token,
                "{\"pathList\":[{\"path\":\"" + up + "\",\"isDir\":1}],\"targetPath\":\"/up\",\"autoSync\":\"0\",\"rtype\":1}");

        List<NasTaskQueue> queue = queueService.list();
        assertThat(queue).extracting(q -> JSON.parseArray(q.getList(), CreateFileUploadWorkVo.FileWork.class).size()).containsExactly(3, 1);
        assertThat(queue).allSatisfy(q -> {
            assertThat(q.getTargetPath()).isEqualTo("/up");
            assertThat(q.getTaskStatus()).isEqualTo(1);
        });
    }

    @Test
    void downloadOfACloudFolderReadsEveryListallPage() throws Exception {
        String token = login("alice");
        HOSTS.reply("/rest/2.0/xpan/multimedia#filemetas", "{\"errno\":0,\"list\":[{\"fs_id\":\"10\",\"path\":\"/c/dir\",\"filename\":\"dir\",\"isdir\":1}]}");
        HOSTS.reply("/rest/2.0/xpan/multimedia#listall", p -> "0".equals(p.get("start"))
                ? "{\"errno\":0,\"has_more\":1,\"cursor\":2,\"list\":[" + file(11, "/c/dir/a.txt") + "," + file(12, "/c/dir/b.txt") + "]}"
                : "{\"errno\":0,\"has_more\":0,\"cursor\":4,\"list\":[" + file(13, "/c/dir/c.txt") + "," + file(14, "/c/dir/sub/d.txt") + "]}");
        post("/nas/nasSdk/createDownloadWork", token, "{\"fsIds\":\"[10]\",\"savePath\":\"" + NAS + "/dl\",\"autoSync\":\"0\",\"rtype\":1}");

        Map<String, String> queued = queueService.list().stream().collect(Collectors.toMap(NasTaskQueue::getSavePath, NasTaskQueue::getFsIds));
        assertThat(queued).containsEntry(NAS + "/dl/dir", "[11,12,13]").containsEntry(NAS + "/dl/dir/sub", "[14]");
    }

    private static String file(long id, String path) {
        return "{\"fs_id\":\"" + id + "\",\"path\":\"" + path + "\",\"server_filename\":\"" + path.substring(path.lastIndexOf('/') + 1) + "\",\"isdir\":0}";
    }

    @Test
    void taskListControlAndCleanUp() throws Exception {
        String token = login("alice");
        HOSTS.reply("/rest/2.0/xpan/sdk#progress", "{\"errno\":0,\"list\":[{\"task_id\":5,\"status\":3,\"auto_sync\":0,\"name\":\"a.txt\",\"local_path\":\""
                + DIR + "/nas/a.txt\",\"fail_code\":0}]}");
        HOSTS.reply("/rest/2.0/xpan/sdk#batchtaskmeta", "{\"errno\":0,\"task_meta\":[{\"task_id\":5,\"mtime\":1700000000}]}");
        JsonNode list = get("/nas/nasSdk/getWorkList?type=1", token).at("/data/list/0");
        assertThat(list.at("/taskId").asText()).isEqualTo("5");
        assertThat(list.at("/localPath").asText()).isEqualTo("/nas/a.txt");
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#batchtaskmeta")).singleElement().satisfies(c -> assertThat(c.get("taskid_list")).isEqualTo("[5]"));

        post("/nas/nasSdk/workControl", token, "[{\"taskId\":\"5\",\"action\":\"1\",\"autoSync\":0}]");
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#operate")).singleElement().satisfies(c -> {
            assertThat(c.get("task_id")).isEqualTo("5");
            assertThat(c.get("action")).isEqualTo("1");
        });

        assertThat(post("/nas/nasSdk/delBatchWork", token, "{\"action\":1,\"type\":1,\"autoSync\":0}").at("/code").asInt())
                .isEqualTo(AjaxStatusEnum.PARAM_MISS_ERROR.code);
        post("/nas/nasSdk/delBatchWork", token, "{\"action\":1,\"taskIds\":[\"5\",\"6\"],\"type\":1,\"autoSync\":0}");
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#batch")).singleElement().satisfies(c -> assertThat(c.get("task_ids")).isEqualTo("[5,6]"));
    }

    @Test
    void localFilesDownloadPathVipFlushAndUserReset() throws Exception {
        login("bob");
        String token = login("alice");
        HOSTS.reply("/filelist", TransferTest::listFolder);
        Files.writeString(NAS.resolve("n.txt"), "n");
        JsonNode files = get("/nas/nasSdk/getNasLocalFiles?path=/&start=0&limit=10", token);
        assertThat(files.findValuesAsText("file_name")).contains("n.txt");
        assertThat(get("/nas/nasSdk/getDownloadPath", token).at("/data").asText()).isEqualTo(DIR.toString());

        assertThat(get("/nas/nasSdk/flushUserNasVip", token).at("/data/isIotSvip").asInt()).isZero();
        HOSTS.reply("/rest/2.0/xpan/iot#IotQueryUinfo", "{\"errno\":0,\"data\":{\"is_iot_svip\":1,\"is_svip\":1,\"start_time\":1,\"end_time\":2}}");
        get("/nas/nasSdk/flushUserNasVip", token);
        assertThat(userService.lambdaQuery().eq(NasBaiduUser::getBaiduName, "alice").one().getIsIotSvip()).isEqualTo(1);

        get("/nas/nasSdk/test", token);
        assertThat(userService.list()).extracting(NasBaiduUser::getBaiduName).containsExactly("bob");
    }

    @Test
    void queuePopSendsWorksToTheSdkAndRecordsTaskRefs() throws Exception {
        String token = login("alice");
        Long userId = userService.list().get(0).getId();
        NasSyncWork work = saveWork(userId, NAS + "/w", "/w", 0);
        Files.createDirectories(NAS.resolve("w"));
        Files.writeString(NAS.resolve("w/u.txt"), "u");
        post("/nas/nasSdk/createFileUploadWork", token,
                "{\"pathList\":[{\"path\":\"" + NAS + "/w/u.txt\",\"isDir\":0}],\"targetPath\":\"/w\",\"autoSync\":\"0\",\"rtype\":1}");
        queueService.addDownLoadQueue("AT-alice", "[7,8]", NAS + "/w", "DEV-1", 1, 42, null, "v", "1", work.getId(), userId);
        HOSTS.reply("/rest/2.0/xpan/sdk#progress", "{\"errno\":0,\"list\":[]}");
        HOSTS.reply("/rest/2.0/xpan/sdk#upload", "{\"errno\":0,\"list\":[{\"path\":\"u\",\"task_id\":\"100\"}]}");
        HOSTS.reply("/rest/2.0/xpan/sdk#download", "{\"errno\":0,\"list\":[{\"task_id\":200},{\"task_id\":201}]}");

        popWorkQueueTask.popWorkQueue();
        assertThat(queueService.list()).isEmpty();
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#upload")).singleElement().satisfies(c -> assertThat(c.get("list")).contains(NAS + "/w/u.txt"));
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#download")).singleElement().satisfies(c -> {
            assertThat(c.get("fs_ids")).isEqualTo("[7,8]");
            assertThat(c.get("save_path")).isEqualTo("/nas/w");
        });
        assertThat(taskRefService.list()).extracting(NasSyncWorkTaskRef::getTaskId).containsExactlyInAnyOrder("200", "201");
    }

    @Test
    void queuePopStopsWhenTheSdkIsFullOrRefusesForALimit() throws Exception {
        String token = login("alice");
        Files.writeString(NAS.resolve("q.txt"), "q");
        String body = "{\"pathList\":[{\"path\":\"" + NAS + "/q.txt\",\"isDir\":0}],\"targetPath\":\"/\",\"autoSync\":\"0\",\"rtype\":1}";
        post("/nas/nasSdk/createFileUploadWork", token, body);
        HOSTS.reply("/rest/2.0/xpan/sdk#progress", "{\"errno\":0,\"list\":[{\"task_id\":1},{\"task_id\":2},{\"task_id\":3}]}");
        popWorkQueueTask.popWorkQueue();
        assertThat(HOSTS.calls("/rest/2.0/xpan/sdk#upload")).isEmpty();
        assertThat(queueService.list()).hasSize(1);

        HOSTS.reply("/rest/2.0/xpan/sdk#progress", "{\"errno\":0,\"list\":[{\"task_id\":1},{\"task_id\":2}]}");
        HOSTS.reply("/rest/2.0/xpan/sdk#upload", "{\"errno\":42611}");
        popWorkQueueTask.popWorkQueue();
        assertThat(queueService.list()).hasSize(1);

        HOSTS.reply("/rest/2.0/xpan/sdk#upload", "{\"errno\":2}");
        popWorkQueueTask.popWorkQueue();
        assertThat(queueService.list()).isEmpty();
    }

    @Test
    void queuePopSkipsAUserThatAnotherRunHoldsAndLeavesItsClaim() throws Exception {
        login("alice");
        String key = CacheConstants.POP_WORK_QUEUE_KEY + userService.list().get(0).getId();
        CacheUtils.setNX(key, "other run", 60L, TimeUnit.SECONDS);
        popWorkQueueTask.popWorkQueue();
        assertThat(CacheUtils.get(key)).isEqualTo("other run");
    }

    @Test
    void filesOfOneFolderGoToOneTargetOthersEachToTheirOwn() {
        NasSyncWork work = new NasSyncWork();
        work.setNasPath("/nas/w");
        work.setPanPath("/pan/w");
        assertThat(remoteSdkService.isDifferentDir(List.of(fileWork("/nas/w/s/a"), fileWork("/nas/w/s/b")), work))
                .satisfies(d -> {
                    assertThat(d.getIsDifferent()).isFalse();
                    assertThat(d.getPath()).isEqualTo("/pan/w/s");
                });
        assertThat(remoteSdkService.isDifferentDir(List.of(fileWork("/nas/w/a"), fileWork("/nas/w/s/b")), work).getIsDifferent()).isTrue();
    }

    private static CreateFileUploadWorkVo.FileWork fileWork(String path) {
        CreateFileUploadWorkVo.FileWork fileWork = new CreateFileUploadWorkVo.FileWork();
        fileWork.setPath(path);
        return fileWork;
    }
}
