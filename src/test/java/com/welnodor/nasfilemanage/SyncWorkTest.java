/*
 * Exercises sync works both through the controllers and through NasSyncWorkService directly. The
 * controller tests log users in, add works and follow their side effects on the fake watcher and
 * diff endpoints. The service tests save works with saveWork and call the path checks and lookups
 * without HTTP. Under the path rules, a user's NAS paths may neither contain nor lie inside one
 * another, and a pan path may neither equal nor lie inside another. Other users' works and the
 * work being edited are left out of these checks.
 */
package com.welnodor.nasfilemanage;

import com.fasterxml.jackson.databind.JsonNode;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.AddWorkFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;

/** Job 14: sync works, and the path rules that keep them from overlapping. */
class SyncWorkTest extends JobTestBase {

    /**
     * Adds a work with syncStatus 0 and an empty downloadWork, and returns the reply code as text,
     * "200" on success.
     */
    private String add(String token, String nasPath, String panPath) throws Exception {
        return post("/nas/work/add", token, "{\"nasPath\":\"" + nasPath + "\",\"panPath\":\"" + panPath
                + "\",\"syncStatus\":0,\"isTransfer\":0,\"downloadWork\":{}}").at("/code").asText();
    }

    @Test
    void worksAreAddedListedEditedSwitchedAndDeleted() throws Exception {
        String token = login("alice");
        // The diff reply carries cursor c9, which the service stores on the work after adding it,
        // off the request thread.
        HOSTS.reply("/rest/2.0/xpan/sdk#file_diff", "{\"errno\":0,\"cursor\":\"c9\",\"has_more\":false,\"file_diff\":[{\"fs_id\":1,\"path\":\"/s1/a.txt\",\"isdir\":0,\"isdelete\":0}]}");
        assertThat(add(token, NAS + "/s1", "/s1")).isEqualTo("200");
        assertThat(HOSTS.calls("/filewatcher#watch")).singleElement().satisfies(c -> assertThat(c.get("path")).isEqualTo(NAS + "/s1"));
        await(() -> "c9".equals(workService.list().get(0).getCursorC()));
        // A NAS path inside the existing /s1 work is refused even though its pan path differs.
        assertThat(add(token, NAS + "/s1/sub", "/other")).isEqualTo(String.valueOf(AjaxStatusEnum.SERVICE_DIRECTORY_EXIST.code));
        assertThat(add(token, NAS + "/s2", "/s2")).isEqualTo("200");

        // Page 2 with size 1 holds the second of the two works, while total still counts both.
        JsonNode page = get("/nas/work/list?pageNo=2&pageSize=1", token).at("/data");
        assertThat(page.at("/total").asInt()).isEqualTo(2);
        assertThat(page.at("/rows")).hasSize(1);
        assertThat(get("/nas/work/list", token).at("/data/rows")).hasSize(2);

        long id = workService.list().get(0).getId();
        assertThat(get("/nas/work/get/" + id, token).at("/data/panPath").asText()).isEqualTo("/s1");
        assertThat(post("/nas/work/editPreVerify", token, "{\"workId\":" + id + "}").at("/data/enableEdit").asBoolean()).isTrue();
        // The edit keeps the NAS path and changes only the pan path.
        post("/nas/work/edit", token, "{\"id\":" + id + ",\"nasPath\":\"" + NAS + "/s1\",\"panPath\":\"/s1b\",\"syncStatus\":0,\"isTransfer\":0,\"downloadWork\":{}}");
        assertThat(workService.getById(id).getPanPath()).isEqualTo("/s1b");

        post("/nas/work/changeStatus", token, "{\"id\":" + id + ",\"status\":0}");
        assertThat(workService.getById(id).getStatus()).isZero();
        get("/nas/work/del/" + id, token);
        // The delete both removes the row and unwatches the work's NAS path on the fake watcher.
        assertThat(workService.getById(id)).isNull();
        assertThat(HOSTS.calls("/filewatcher#unwatch").stream().map(c -> c.get("path")).collect(Collectors.toSet())).contains(NAS + "/s1");
    }

    @Test
    void anotherUsersWorkIsNeitherDeletedEditedNorSwitched() throws Exception {
        login("alice");
        String bob = login("bob");
        // The work is owned by the first stored user, alice, and carries a task ref, so a delete
        // by bob would show in both tables.
        NasSyncWork work = saveWork(userService.list().get(0).getId(), NAS + "/a", "/a", 1);
        NasSyncWorkTaskRef ref = new NasSyncWorkTaskRef();
        ref.setWorkId(work.getId());
        ref.setTaskId("7");
        taskRefService.save(ref);

        String notExist = String.valueOf(AjaxStatusEnum.WORK_NOT_EXIST.code);
        // For every action, another user's work is reported as not existing.
        assertThat(get("/nas/work/del/" + work.getId(), bob).at("/code").asText()).isEqualTo(notExist);
        assertThat(post("/nas/work/edit", bob, "{\"id\":" + work.getId() + ",\"nasPath\":\"" + NAS
                + "/b\",\"panPath\":\"/b\",\"syncStatus\":1,\"isTransfer\":0,\"downloadWork\":{}}").at("/code").asText()).isEqualTo(notExist);
        assertThat(post("/nas/work/changeStatus", bob, "{\"id\":" + work.getId() + ",\"status\":0}").at("/code").asText()).isEqualTo(notExist);
        assertThat(workService.getById(work.getId()).getStatus()).isEqualTo(1);
        assertThat(taskRefService.list()).hasSize(1);
        assertThat(HOSTS.calls("/filewatcher#unwatch")).isEmpty();
    }

    @Test
    void aRunThatFindsTheDownloadLockHeldLeavesIt() {
        NasSyncWork work = saveWork(1L, NAS + "/l", "/l", 2);
        String key = CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + work.getId();
        // Another run holds the lock with its own value for 60 s.
        CacheUtils.setNX(key, "other run", 60L, TimeUnit.SECONDS);
        for (int syncStatus : new int[]{0, 2}) {
            // Both syncStatus 0 and 2 must leave the held lock untouched, neither overwriting nor
            // deleting it.
            workService.createUploadOrDownLoadWork(syncStatus, new AddWorkFileUploadWorkVo(), "AT", "DEV-1", new LoginDto(),
                    new CreateFileDownloadWorkVo(), work, "/l");
            assertThat(CacheUtils.get(key)).isEqualTo("other run");
        }
    }

    @Test
    void nasAndPanPathsMayNotOverlapAnotherWorkOfTheUser() {
        NasSyncWork work = saveWork(1L, "/a/b", "/p/q", 0);
        // The NAS check is true for the same path, a path below it and a path above it; a sibling,
        // another user or the excluded work id gives false.
        assertThat(workService.checkNasPathIsExists("/a/b", 1L, null)).isTrue();
        assertThat(workService.checkNasPathIsExists("/a/b/c", 1L, null)).isTrue();
        assertThat(workService.checkNasPathIsExists("/a", 1L, null)).isTrue();
        assertThat(workService.checkNasPathIsExists("/a/c", 1L, null)).isFalse();
        assertThat(workService.checkNasPathIsExists("/a/b", 2L, null)).isFalse();
        assertThat(workService.checkNasPathIsExists("/a/b", 1L, work.getId())).isFalse();

        // The pan check is true for the same path and for a path below it; siblings, their
        // children and unrelated paths pass.
        assertThat(workService.checkPanPathIsExists("/p/q", 1L, null)).isTrue();
        assertThat(workService.checkPanPathIsExists("/p/q/r", 1L, null)).isTrue();
        assertThat(workService.checkPanPathIsExists("/p/r", 1L, null)).isFalse();
        assertThat(workService.checkPanPathIsExists("/p/r/s", 1L, null)).isFalse();
        assertThat(workService.checkPanPathIsExists("/x", 1L, null)).isFalse();
    }

    @Test
    void aChangedPathFindsTheNearestNormalWork() {
        NasSyncWork ab = saveWork(1L, "/a/b", "/p", 0);
        NasSyncWork closed = saveWork(1L, "/z/y", "/r", 0);
        closed.setStatus(0);
        workService.updateById(closed);

        // getNormalWorksByNasPath matches the work whose NAS path is the given path or an ancestor
        // of it, filtered to the given sync statuses.
        assertThat(workService.getNormalWorksByNasPath("/a/b", 0, 1)).extracting(NasSyncWork::getId).containsExactly(ab.getId());
        assertThat(workService.getNormalWorksByNasPath("/a/b/c/f.txt", 0, 1)).extracting(NasSyncWork::getId).containsExactly(ab.getId());
        // Only syncStatus 2 is asked for while the work has 0, so nothing matches.
        assertThat(workService.getNormalWorksByNasPath("/a/b/c/f.txt", 2)).isEmpty();
        // The closed work (status 0) is not normal, so even a matching path finds nothing.
        assertThat(workService.getNormalWorksByNasPath("/z/y/f.txt", 0, 1)).isEmpty();
    }
}
