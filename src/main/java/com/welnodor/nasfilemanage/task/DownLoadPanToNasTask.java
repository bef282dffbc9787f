/*
 * Every 15 minutes, reads Baidu pan file changes for each normal download or full sync work and
 * turns newly created files into automatic download works on the NAS. downloadFile takes a
 * per-work cache lock, reloads the work and asks ApiHelper for the diff from the stored cursor. It
 * hands each page to dealFileDiffDto, which submits downloads through RemoteSdkService and follows
 * further pages recursively. The cursor is carried from page to page on the NasSyncWork object in
 * memory. It is written to the database once, after all pages succeed, under
 * FullCodeUpdateLock.FULL_CODE_LOCK.
 */
package com.welnodor.nasfilemanage.task;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.FileDiffDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.FileDiffVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.model.work.dto.CursorFsIdDto;
import com.welnodor.nasfilemanage.service.BaiduAuthService;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.service.RemoteSdkService;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.FilterLocalWorkTaskUtils;
import com.welnodor.nasfilemanage.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DownLoadPanToNasTask {

    private static final Logger log = LoggerFactory.getLogger(DownLoadPanToNasTask.class);

    @Resource
    private NasSyncWorkService nasSyncWorkService;

    @Resource
    private ApiHelper apiHelper;

    @Resource
    private RemoteSdkService remoteSdkService;

    @Resource
    private NasSyncWorkTaskRefService taskRefService;

    @Resource
    private BaiduAuthService baiduAuthService;

    @Resource
    private NasBaiduUserService userService;

    @Resource
    private FilterLocalWorkTaskUtils filterLocalWorkTaskUtils;

    /**
     * 每隔15分钟调用百度接口获取文件变化
     * cursor 确保每次调用时返回可以拿上次的值拿下次增量的文件
     */
    @Scheduled(cron = "0 */15 * * * ?")
    public void downloadFile() {
        // 查询正常状态的下载任务和全量任务
        log.info("[downloadFile]定时获取网盘变化文件开始");
        // The two codes select works whose sync mode is full or download; an empty result ends the
        // run before any user lookup.
        List<NasSyncWork> workList = nasSyncWorkService.getNormalWorks(StatusEnum.WorkSyncStatusEnum.ALL.code, StatusEnum.WorkSyncStatusEnum.DOWNLOAD.code);
        if (CollectionUtils.isEmpty(workList)) {
            log.info("[downloadFile]定时获取网盘变化文件,暂无任务");
            return;
        }
        // 查询出用户信息
        List<Long> userIds = workList.stream().map(NasSyncWork::getUserId).collect(Collectors.toList());
        // Login data for all works' users is loaded in one call, and a work whose user id has no
        // entry in the map is skipped, so the later map lookup for a processed work always finds
        // its key.
        Map<Long, LoginDto> userIdLoginDtoMap = userService.getLoginDtoByUserIds(userIds);
        for (NasSyncWork item : workList) {
            // 查询该用户是否存在
            if (!userIdLoginDtoMap.containsKey(item.getUserId())) {
                continue;
            }
            Long id = item.getId();

            // Cache set-if-absent acts as a per-work lock that expires after 60 seconds, so a run
            // that dies cannot block the work forever; if the key is already held the work is
            // skipped for this run and the finally block below is never reached.
            Boolean locked = CacheUtils.setNX(CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + id, id + "", 60L, TimeUnit.SECONDS);
            if (!locked) {
                log.info("[downloadFile]定时任务获取下载任务锁失败:{}", id);
                continue;
            }
            log.info("[downloadFile]定时任务成功获取下载任务锁:{}", id);
            // 重新查一遍
            item = nasSyncWorkService.getById(id);
            // Kept so the stored cursor is written only when the pages read produce a different
            // value.
            String originCursour = item.getCursorC();
            LoginDto loginDto = userIdLoginDtoMap.get(item.getUserId());
            FileDiffVo fileDiffVo = new FileDiffVo();
            fileDiffVo.setAccess_token(loginDto.getAccessToken());
            fileDiffVo.setPath(item.getPanPath());
            fileDiffVo.setCursor(item.getCursorC());
            fileDiffVo.setDevice_id(loginDto.getDeviceId());
            fileDiffVo.setIot_version(GlobalConstants.getIotVersion());
            // Each page's cursor is set on the in-memory work before dealFileDiffDto runs, because
            // that method reads it back both as its return value and as the cursor for the next
            // request. Example: page one returns C1 with has_more true and page two returns C2
            // with has_more false; the work holds C1, then C2, and C2 is written if it is
            // non-empty and differs from the original.
            try {
                // 获取百度云数据
                FileDiffDto fileDiff = apiHelper.getFileDiff(fileDiffVo);
                // 更新cursour
                item.setCursorC(fileDiff.getCursor());
                // The returned cursor is the one from the last page read.
                String currentCursour = dealFileDiffDto(fileDiff, loginDto, item);
                // 更新光标
                if (!StringUtils.equals(currentCursour, originCursour)
                        && StringUtils.isNotEmpty(currentCursour)) {
                    // 更新光标
                    synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
                        // Only the cursor column is updated, matched by id, so the other fields of
                        // the reloaded work are left alone; FULL_CODE_LOCK makes this write
                        // exclusive with other code synchronized on the same object.
                        nasSyncWorkService.lambdaUpdate()
                                .set(NasSyncWork::getCursorC, currentCursour)
                                .eq(NasSyncWork::getId, item.getId())
                                .update();
                    }
                }
            } catch (Exception e) {
                // A failure on any page skips the database write, so the stored cursor stays
                // unchanged and the next run requests the same changes again; download works
                // already created for earlier pages remain.
                log.error("[downloadFile]定时获取网盘变化失败,网盘地址:{},本地地址:{},失败原因:", item.getPanPath(), item.getNasPath(), e);
            } finally {
                // Runs on success and on failure, so the lock is released before its 60-second
                // expiry and the next run can take it.
                CacheUtils.del(CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + id);
                log.info("[downloadFile]定时任务释放下载任务锁:{}", id);
            }
        }
        log.info("[downloadFile]定时获取网盘变化文件结束");
    }

    /**
     * 递归获取赋值
     *
     * @param fileDiffDto
     */
    public String dealFileDiffDto(FileDiffDto fileDiffDto, LoginDto loginDto, NasSyncWork nasSyncWork) {
        // 光标拿到递归内
        String cursor = nasSyncWork.getCursorC();
        // 获取本次文件
        List<FileDiffDto.FileDiffDetailDto> fileDiff = fileDiffDto.getFile_diff();

        // 过滤不需要文件
        filterLocalWorkTaskUtils.executeFilter();
        // 获取所有新建文件
        if (CollectionUtils.isNotEmpty(fileDiff)) {
            // 过滤所有文件夹
            fileDiff = fileDiff
                    .stream()
                    .filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code)
                    .collect(Collectors.toList());
            // 创建
            List<FileDiffDto.FileDiffDetailDto> createFileList = fileDiff
                    .stream()
                    .filter(item -> item.getIsdelete() == StatusEnum.FileDiffStatusEnum.CREATE.code)
                    .collect(Collectors.toList());

            // Folders are dropped and only entries whose delete flag equals the create code are
            // kept. When none remain, the method returns this page's cursor at once and does not
            // fetch further pages even if has_more is set, so the following run continues from
            // this cursor.
            if (CollectionUtils.isEmpty(createFileList)) {
                return cursor;
            }
            // Only the ids that filterExistFsIdList returns are downloaded; when it returns none,
            // no work is created but has_more is still followed.
            List<Long> fsIdList = createFileList
                    .stream()
                    .map(item -> item.getFs_id())
                    .collect(Collectors.toList());

            // 过滤掉已存在的fsId
            fsIdList = taskRefService.filterExistFsIdList(fsIdList);
            if (CollectionUtils.isNotEmpty(fsIdList)) {
                // 创建下载任务
                String fsIds = JSON.toJSONString(fsIdList);
                // All remaining ids of the page go into a single download work: the fs ids as a
                // JSON array string, the work's NAS path as the save location, auto sync on and
                // the FILE_RENAME rtype.
                CreateFileDownloadWorkVo vo = new CreateFileDownloadWorkVo();
                vo.setFsIds(fsIds);
                vo.setSavePath(nasSyncWork.getNasPath());
                vo.setAutoSync(StatusEnum.WorkAutoStatusEnum.AUTO.code + "");
                vo.setRtype(StatusEnum.FileStrategyRtypeEnum.FILE_RENAME.code);
                // Carries the page cursor, the filtered ids and the unfiltered list of created
                // entries into createAutoDownloadWork.
                CursorFsIdDto cursorFsIdDto = new CursorFsIdDto();
                cursorFsIdDto.setCursor(cursor);
                cursorFsIdDto.setFsIds(fsIdList);
                cursorFsIdDto.setFileDiffDetailDtos(createFileList);
                remoteSdkService.createAutoDownloadWork(vo, loginDto, cursorFsIdDto, nasSyncWork);
                // 清除任务同步缓存标记
                Long workId = nasSyncWork.getId();
                // The sync mark is removed only when the work id is present and not zero.
                if (workId != null && workId != 0L) {
                    CacheUtils.del(CacheConstants.SYNC_WORK_KEY + workId);
                }
            }
        }
        // 是否存在下次迭代
        boolean hasMore = fileDiffDto.getHas_more();
        // The next request uses the cursor already set on the work for this page. Each further
        // page adds one recursion level, and the cursor from the deepest call is returned up the
        // chain.
        if (hasMore) {
            // 拉取下一批文件变化
            FileDiffVo nextFileDiffVo = new FileDiffVo();
            nextFileDiffVo.setAccess_token(loginDto.getAccessToken());
            nextFileDiffVo.setPath(nasSyncWork.getPanPath());
            nextFileDiffVo.setCursor(nasSyncWork.getCursorC());
            nextFileDiffVo.setDevice_id(loginDto.getDeviceId());
            nextFileDiffVo.setIot_version(GlobalConstants.getIotVersion());
            FileDiffDto nextFileDiff = apiHelper.getFileDiff(nextFileDiffVo);
            // 存储新的cursor
            nasSyncWork.setCursorC(nextFileDiff.getCursor());
            // 递归处理下一批
            return dealFileDiffDto(nextFileDiff, loginDto, nasSyncWork);
        }
        // Reached when the page has no more data; cursor is the value the work held on entry, that
        // is, this page's cursor.
        return cursor;
    }
}
