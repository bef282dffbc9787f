/*
 * Integration tests for the two scheduled jobs, invoked directly. The upload side feeds canned
 * watcher events to GetSdkFileChangeTask.pollFile and checks which files become NasTaskQueue rows
 * and with which cloud target. The download side feeds two pages of cloud diff to
 * DownLoadPanToNasTask.downloadFile and checks queued fs ids, save paths and the stored cursor. A
 * further test fixes how a changed path is matched to the job of its nearest folder and how the
 * cloud subfolder is computed.
 */
package com.welnodor.nasfilemanage;

import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.task.DownLoadPanToNasTask;
import com.welnodor.nasfilemanage.task.GetSdkFileChangeTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;

/** Jobs 16 and 17: uploads of files changed in watched folders, downloads of cloud changes. */
@ExtendWith(OutputCaptureExtension.class)
class BackgroundTaskTest extends JobTestBase {
    @Autowired
    private GetSdkFileChangeTask getSdkFileChangeTask;
    @Autowired
    private DownLoadPanToNasTask downLoadPanToNasTask;

    /**
     * Builds one poll entry as JSON by concatenation, so paths must not contain quotes or
     * backslashes.
     */
    private static String event(String path, String event, int isDir) {
        return "{\"path\":\"" + path + "\",\"event\":\"" + event + "\",\"is_dir\":" + isDir + "}";
    }

    @Test
    void createdAndWrittenFilesOfUploadWorksAreQueued() throws Exception {
        login("alice");
        Long userId = userService.list().get(0).getId();
        // Two jobs: folder w uploads (syncStatus 1) and folder d downloads (2), so events under d
        // must never queue uploads.
        saveWork(userId, NAS + "/w", "/pw", 1);
        saveWork(userId, NAS + "/d", "/pd", 2);
        Files.createDirectories(NAS.resolve("w/sub"));
        Files.createDirectories(NAS.resolve("d"));
        // Files are actually written because the task checks that a changed file exists, as the
        // log in the next test shows.
        Files.writeString(NAS.resolve("w/sub/new.txt"), "n");
        Files.writeString(NAS.resolve("w/c.txt"), "c");
        Files.writeString(NAS.resolve("d/f.txt"), "f");
        // Of these eight events only two should survive. The repeated Write on new.txt collapses
        // into one entry. The folder Create, the .downloading file, the Remove and the Rename are
        // dropped, and d/f.txt belongs to a download job.
        HOSTS.reply("/filewatcher#poll", "{\"errno\":0,\"list\":[" + String.join(",",
                event(NAS + "/w/sub/new.txt", "notify.Write", 0),
                event(NAS + "/w/sub/new.txt", "notify.Write", 0),
                event(NAS + "/w/c.txt", "notify.Create", 0),
                event(NAS + "/w/sub", "notify.Create", 1),
                event(NAS + "/w/x.baiduyun.p.downloading", "notify.Write", 0),
                event(NAS + "/w/gone.txt", "notify.Remove", 0),
                event(NAS + "/w/sub/new.txt", "notify.Rename", 0),
                event(NAS + "/d/f.txt", "notify.Write", 0)) + "]}");

        getSdkFileChangeTask.pollFile();
        // toMap throws on a duplicate key, so this collection also proves new.txt was queued only
        // once.
        Map<String, String> queued = queueService.list().stream().collect(Collectors.toMap(NasTaskQueue::getList, NasTaskQueue::getTargetPath));
        assertThat(queued).hasSize(2);
        assertThat(queued).anySatisfy((list, target) -> {
            assertThat(list).contains(NAS + "/w/sub/new.txt");
            // new.txt lies in w/sub, so its target keeps that subfolder: /pw plus /sub.
            assertThat(target).isEqualTo("/pw/sub");
        });
        assertThat(queued).anySatisfy((list, target) -> {
            assertThat(list).contains(NAS + "/w/c.txt");
            assertThat(target).isEqualTo("/pw");
        });
    }

    @Test
    void sdkDataPrefixIsRewrittenBeforeMatchingWorks(CapturedOutput output) throws Exception {
        login("alice");
        // The job path uses the SDK's view, while the event below arrives under vol1_DATA and must
        // be rewritten before it can match.
        saveWork(userService.list().get(0).getId(), "/sdkpath/music", "/m", 1);
        HOSTS.reply("/filewatcher#poll", "{\"errno\":0,\"list\":[" + event("/sdkpath/vol1_DATA/music/a.mp3", "notify.Write", 0) + "]}");
        getSdkFileChangeTask.pollFile();
        // The log line shows the rewritten path /sdkpath/music/a.mp3 and the job folder it
        // matched, followed by the file-missing message.
        assertThat(output).contains("文件路径:/sdkpath/music/a.mp3,文件相对路径:/sdkpath/music,文件不存在");
    }

    @Test
    void aChangedPathBelongsToTheWorkOfItsNearestFolderAndKeepsItsSubfolderInTheCloud() {
        NasSyncWork work = new NasSyncWork();
        NasSyncWork outer = new NasSyncWork();
        // Nested jobs: /a and /a/b, each mapped to its own job list.
        Map<String, List<NasSyncWork>> works = Map.of("/a", List.of(outer), "/a/b", List.of(work));
        // The deepest folder wins, so /a/b/c/f.txt belongs to the /a/b job rather than /a.
        assertThat(getSdkFileChangeTask.getWorkByChangePath("/a/b/c/f.txt", works)).containsExactly(work);
        // Matching is by whole path segment: /a/bc is not under /a/b, so it falls back to /a.
        assertThat(getSdkFileChangeTask.getWorkByChangePath("/a/bc/f.txt", works)).containsExactly(outer);
        // When no folder matches the result is null, whereas an empty path yields an empty list.
        assertThat(getSdkFileChangeTask.getWorkByChangePath("/x/bc/f.txt", works)).isNull();
        assertThat(getSdkFileChangeTask.getWorkByChangePath("", works)).isEmpty();
        // Target is panPath plus the file's parent relative to the job folder: /a/b/c/f.txt under
        // /a/b gives /p/c, while a file directly in /a/b gives /p.
        assertThat(GetSdkFileChangeTask.computePanPath("/a/b/c/f.txt", "/a/b", "/p")).isEqualTo("/p/c");
        assertThat(GetSdkFileChangeTask.computePanPath("/a/b/f.txt", "/a/b", "/p")).isEqualTo("/p");
    }

    @Test
    void cloudChangesOfEveryDiffPageAreQueuedAndTheLastCursorKept() throws Exception {
        login("alice");
        NasSyncWork work = saveWork(userService.list().get(0).getId(), NAS + "/d", "/pd", 2);
        // Stored cursor c0 is where the first diff request starts.
        work.setCursorC("c0");
        workService.updateById(work);
        // The HOSTS server answers cursor c0 with page one, which has has_more true and cursor c1,
        // and any other cursor with page two, which ends with c2. The task must therefore request
        // a second time.
        HOSTS.reply("/rest/2.0/xpan/sdk#file_diff", p -> "c0".equals(p.get("cursor"))
                ? "{\"errno\":0,\"cursor\":\"c1\",\"has_more\":true,\"file_diff\":[" + diff(21, "/pd/a.txt", 0, 0) + ","
                + diff(20, "/pd/sub", 1, 0) + "," + diff(22, "/pd/old.txt", 0, 1) + "]}"
                : "{\"errno\":0,\"cursor\":\"c2\",\"has_more\":false,\"file_diff\":[" + diff(23, "/pd/sub/b.txt", 0, 0) + "]}");

        // Expected: fs 21 and 23 are queued, while fs 20 (a directory) and 22 (isdelete 1) are
        // skipped.
        downLoadPanToNasTask.downloadFile();
        Map<String, String> queued = queueService.list().stream().collect(Collectors.toMap(NasTaskQueue::getFsIds, NasTaskQueue::getSavePath));
        // Save paths map /pd onto NAS/d while keeping subfolders, so /pd/sub/b.txt is saved under
        // NAS/d/sub; fs ids are stored as JSON array text.
        assertThat(queued).containsOnly(Map.entry("[21]", NAS + "/d"), Map.entry("[23]", NAS + "/d/sub"));
        // Only the last page's cursor is kept, so the next run resumes after c2.
        assertThat(workService.getById(work.getId()).getCursorC()).isEqualTo("c2");
    }

    /**
     * Builds one file_diff entry, where isdir and isdelete are 0/1 flags.
     */
    private static String diff(long fsId, String path, int isDir, int isDelete) {
        return "{\"fs_id\":" + fsId + ",\"path\":\"" + path + "\",\"isdir\":" + isDir + ",\"isdelete\":" + isDelete + "}";
    }
}
