/*
 * Keeps each user's sync works, where a work pairs a NAS directory with a pan directory and has a
 * direction (ALL, UPLOAD or DOWNLOAD) and an open or closed status. add, edit, changeStatus and
 * del first check ownership and path overlap, then write the row under
 * FullCodeUpdateLock.FULL_CODE_LOCK and add or remove the NAS file watch through ApiHelper. The
 * slow remote steps go to AddWorkThread, EditWorkThread or ChangeWorkStatusThread on the shared
 * executor. createUploadOrDownLoadWork does the remote sync: it expands NAS paths into an upload
 * request, then pages through the pan diff from the stored cursor, saves the new cursor and
 * requests downloads for the remaining fs ids. A cache key per work id keeps download passes for
 * one work apart, and a non-empty SYNC_WORK_KEY entry blocks edit, changeStatus and del.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.mapper.NasSyncWorkMapper;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.page.TableDataInfo;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.FileDiffDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.AddFileWatchVo;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.FileDiffVo;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkDetailSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.VerifyWorkListDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.WorkControlHandlerDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.AddWorkFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkDetailVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlVo;
import com.welnodor.nasfilemanage.model.work.dto.CursorFsIdDto;
import com.welnodor.nasfilemanage.model.work.dto.EditPreVerifyDto;
import com.welnodor.nasfilemanage.model.work.vo.EditPreVerifyVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkAddVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkChangeStatusVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkEditVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkListVo;
import com.welnodor.nasfilemanage.thread.AddWorkThread;
import com.welnodor.nasfilemanage.thread.ChangeWorkStatusThread;
import com.welnodor.nasfilemanage.thread.EditWorkThread;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.DateUtils;
import com.welnodor.nasfilemanage.utils.FilterLocalWorkTaskUtils;
import com.welnodor.nasfilemanage.utils.StringUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 同步任务
 */
@Service
public class NasSyncWorkService extends ServiceImpl<NasSyncWorkMapper, NasSyncWork> {
    private static final Logger log = LoggerFactory.getLogger(NasSyncWorkService.class);

    /**
     * Remote SDK calls used here: list NAS files, create upload and download works, send pause or
     * continue controls, and delete works in batch.
     */
    @Resource
    private RemoteSdkService remoteSdkService;

    /**
     * Links between a work and its remote task ids. They are read to control or delete those tasks
     * and to narrow diff fs ids, and they are deleted when a work's paths change or the work is
     * removed.
     */
    @Resource
    private NasSyncWorkTaskRefService workTaskRefService;


    /**
     * Gateway for adding and removing NAS file watches, reading the pan diff and fetching remote
     * task details.
     */
    @Resource
    private ApiHelper apiHelper;

    /**
     * Its executeFilter runs just before fs ids are narrowed against the ref table in both
     * download branches of createUploadOrDownLoadWork.
     */
    @Resource
    private FilterLocalWorkTaskUtils filterLocalWorkTaskUtils;

    /**
     * Shared pool that runs the worker threads, so add, edit and changeStatus return before the
     * remote work finishes and the caller never sees errors raised in it.
     */
    @Resource

    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * Used only by del, to remove queue rows that belong to the deleted work.
     */
    @Resource
    private NasTaskQueueService queueService;


    /**
     * 任务列表
     */
    public TableDataInfo table(WorkListVo vo) {
        // Results are always limited to the logged-in user's works. pageNo and pageSize go
        // unchanged into the MyBatis-Plus Page, and its records and total are copied into the
        // table result.
        Long id = UserUtils.getLoginUser().getId();
        TableDataInfo tableDataInfo = new TableDataInfo();

        IPage<NasSyncWork> iPage = new Page<>(vo.getPageNo(), vo.getPageSize());


        LambdaQueryWrapper<NasSyncWork> lambdaQueryWrapper = new LambdaQueryWrapper<NasSyncWork>().eq(NasSyncWork::getUserId, id);

        IPage<NasSyncWork> page = page(iPage, lambdaQueryWrapper);

        tableDataInfo.setRows(page.getRecords());
        tableDataInfo.setTotal(page.getTotal());
        return tableDataInfo;
    }


    /**
     * 保存同步任务
     */
    public void add(WorkAddVo vo) {
        log.info("[add]添加任务,请求参数:{}", JSON.toJSONString(vo));
        LoginDto loginUser = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        String nasPath = vo.getNasPath();
        String panPath = vo.getPanPath();
        int isTransfer = vo.getIsTransfer();

        Long id = loginUser.getId();

        // Passing null as workId makes every existing work of the user count. If the NAS check
        // already hits, the pan check is skipped, and either hit rejects the request with the same
        // error.
        Boolean nasRes = this.checkNasPathIsExists(nasPath, id, null);
        if (nasRes || this.checkPanPathIsExists(panPath, id, null)) {
            throw CommonException.create(AjaxStatusEnum.SERVICE_DIRECTORY_EXIST);
        }
        String baiduName = loginUser.getBaiduName();
        Date now = DateUtils.getNowDate();


        // A new work always starts as IS_NORMAL. Its cursor is left unset, so the first diff for
        // it starts from the beginning.
        NasSyncWork nasSyncWork = new NasSyncWork();
        nasSyncWork.setUserId(loginUser.getId());
        nasSyncWork.setNasPath(nasPath);
        nasSyncWork.setStatus(StatusEnum.WorkStatusEnum.IS_NORMAL.code);
        nasSyncWork.setPanPath(vo.getPanPath());
        nasSyncWork.setSyncStatus(vo.getSyncStatus());
        nasSyncWork.setIsTransfer(isTransfer);
        nasSyncWork.setCreateBy(baiduName);
        nasSyncWork.setUpdateBy(baiduName);
        nasSyncWork.setCreateTime(now);
        nasSyncWork.setUpdateTime(now);

        // Every write in this class to the work, ref and queue tables goes through this one global
        // monitor.
        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
            this.save(nasSyncWork);
        }

        // Only ALL and UPLOAD works get a NAS file watch. A DOWNLOAD-only work never registers one
        // here, which matches the checks in edit and changeStatus.
        if (vo.getSyncStatus() == StatusEnum.WorkSyncStatusEnum.ALL.code || vo.getSyncStatus() == StatusEnum.WorkSyncStatusEnum.UPLOAD.code) {
            log.info("[add]添加sdk监听,监听路径:{}", vo.getNasPath());
            AddFileWatchVo addFileWatchVo = new AddFileWatchVo();
            addFileWatchVo.setPath(vo.getNasPath());
            apiHelper.addWatch(addFileWatchVo);
        }


        // The thread receives the saved entity, the request and the login data. Anything that
        // fails inside it is not reported to the caller of add.
        AddWorkThread addWorkThread = new AddWorkThread(isTransfer, vo, nasSyncWork, accessToken, deviceId, loginUser, this);
        this.threadPoolTaskExecutor.execute(addWorkThread);
    }


    /**
     * 上传转存任务
     */
    public CreateFileUploadWorkVo addEditCommon(AddWorkFileUploadWorkVo uploadWork, String accessToken, String deviceId) {

        // A null request or an empty path list is only logged and passed on unchanged. Otherwise
        // every entry with an empty path is dropped, and every other entry is replaced by the
        // entries recursionGetNasDeviceFileList returns for it.
        if (ObjectUtils.isEmpty(uploadWork) || CollectionUtils.isEmpty(uploadWork.getPathList())) {
            log.info("[add]上传网盘参数为空");
        } else {
            List<AddWorkFileUploadWorkVo.FileWork> pathList = uploadWork.getPathList();
            List<AddWorkFileUploadWorkVo.FileWork> allFileWorks = new ArrayList<>();
            for (AddWorkFileUploadWorkVo.FileWork fileWork : pathList) {
                if (StringUtils.isEmpty(fileWork.getPath())) {
                    continue;
                }
                // The listing is made with the same token and device as the request and with the
                // global IoT version.
                List<AddWorkFileUploadWorkVo.FileWork> fileWorks = this.remoteSdkService.recursionGetNasDeviceFileList(accessToken, deviceId, fileWork.getPath(), 0, 100, GlobalConstants.getIotVersion());
                allFileWorks.addAll(fileWorks);
            }
            // The original path list is replaced. If every path was empty, the list becomes empty,
            // and createUploadOrDownLoadWork then skips the upload.
            uploadWork.setPathList(allFileWorks);
        }
        CreateFileUploadWorkVo createFileUploadWorkVo = this.addWorkFileTransfertoCreateWorkFile(uploadWork);
        return createFileUploadWorkVo;
    }


    /**
     * Only path and filesize are copied for each entry, together with target path, rtype and
     * autoSync. With an empty path list, the result's pathList stays unset.
     */
    private CreateFileUploadWorkVo addWorkFileTransfertoCreateWorkFile(AddWorkFileUploadWorkVo uploadWork) {
        CreateFileUploadWorkVo vo = new CreateFileUploadWorkVo();

        if (CollectionUtils.isNotEmpty(uploadWork.getPathList())) {
            List<AddWorkFileUploadWorkVo.FileWork> pathList = uploadWork.getPathList();
            List<CreateFileUploadWorkVo.FileWork> fileWorkList = new ArrayList<>(pathList.size());
            for (AddWorkFileUploadWorkVo.FileWork fileWork : pathList) {
                CreateFileUploadWorkVo.FileWork eachFileWork = new CreateFileUploadWorkVo.FileWork();
                eachFileWork.setFilesize(fileWork.getFilesize());
                eachFileWork.setPath(fileWork.getPath());
                fileWorkList.add(eachFileWork);
            }
            vo.setPathList(fileWorkList);
        }
        vo.setTargetPath(uploadWork.getTargetPath());
        vo.setRtype(uploadWork.getRtype());
        vo.setAutoSync(uploadWork.getAutoSync());
        return vo;
    }


    /**
     * 创建任务 修改一下百度文件游标
     */
    public void editWorkCursor(String accessToken, String panPath, String deviceId, Long nasSyncWorkId) {
        // Moves the stored cursor to the current end of the pan diff without creating any
        // download. The diff is read from an empty cursor, so it covers the whole history from the
        // start.
        log.info("[editWorkCursor]请求diff接口获取变化文件");
        CursorFsIdDto dto = new CursorFsIdDto();
        // cursorGetFsIds follows every has_more page. It leaves the last page's cursor in dto and
        // collects the fs ids of created files from all pages.
        this.cursorGetFsIds(accessToken, panPath, deviceId, "", dto);
        log.info("[editWorkCursor]请求diff接口返回内容:{}", JSON.toJSONString(dto));
        List<Long> panFsIds = dto.getFsIds();
        String cursor = dto.getCursor();

        // With no created files, the cursor is not saved at all, so the row keeps whatever cursor
        // it had before.
        if (CollectionUtils.isEmpty(panFsIds)) {
            log.info("[editWorkCursor]网盘文件暂无变化");
            return;
        }

        log.info("[editWorkCursor]执行修改cursor:{}", cursor);
        //修改游标
        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
        // The conditional set leaves the column out when the diff returned an empty cursor, so an
        // empty value never overwrites a stored one.
        this.lambdaUpdate()
                .set(StringUtils.isNotEmpty(cursor), NasSyncWork::getCursorC, cursor)
                .eq(NasSyncWork::getId, nasSyncWorkId)
                .update();
         }
        log.info("[editWorkCursor]执行修改cursor结束");
    }


    /**
     * 真正创建上传转存任务/或者下载任务
     */
    public void createUploadOrDownLoadWork(Integer syncStatus, AddWorkFileUploadWorkVo uploadWork, String accessToken, String deviceId, LoginDto loginUser, CreateFileDownloadWorkVo downloadWork, NasSyncWork nasSyncWork, String panPath) {
        // Downloads always use FILE_RENAME as their rtype, whatever the caller put in
        // downloadWork. The upload request is forced the same way a few lines below.
        downloadWork.setRtype(StatusEnum.FileStrategyRtypeEnum.FILE_RENAME.code);

        Long id = nasSyncWork.getId();

        // ALL and UPLOAD first build and send the upload. Then ALL goes on to the download pass,
        // and UPLOAD only moves the cursor.
        if (syncStatus == StatusEnum.WorkSyncStatusEnum.ALL.code || syncStatus == StatusEnum.WorkSyncStatusEnum.UPLOAD.code) {
            try {
                // Errors during expansion or upload creation are logged and swallowed here, so an
                // ALL work still reaches its download step.
                CreateFileUploadWorkVo createFileUploadWorkVo = this.addEditCommon(uploadWork, accessToken, deviceId);
                createFileUploadWorkVo.setRtype(StatusEnum.FileStrategyRtypeEnum.FILE_RENAME.code);

                // The upload is sent only when expansion produced at least one entry.
                if (CollectionUtils.isNotEmpty(createFileUploadWorkVo.getPathList())) {
                    this.remoteSdkService.createAutoFileUploadWork(createFileUploadWorkVo, loginUser, nasSyncWork);
                }

            } catch (Exception e) {
                log.error("[createUploadOrDownLoadWork]上传nas出错", e);

            }

            // ALL direction: same download pass as the DOWNLOAD branch below, but with a
            // one-second pause first and a 120-second lock expiry.
            if (syncStatus == StatusEnum.WorkSyncStatusEnum.ALL.code) {
                Boolean aBoolean = false;
                try {
                    log.info("[createUploadOrDownLoadWork]睡一下,防止任务重复");
                    // The pause comes before the lock attempt, so another pass for the same work
                    // that is still running holds the key when this one tries.
                    Thread.sleep(1000);
                    log.info("[createUploadOrDownLoadWork]睡一下结束");
                    // setNX with expiry acts as a per-work lock. For work id 42 the key is
                    // CREATE_DOWN_LOAD_WORK_KEY + 42 with value "42". If the key is already set,
                    // this call ends without downloading, and the expiry frees the key even if
                    // finally never runs.
                    aBoolean = CacheUtils.setNX(CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + id, id + "", 120L, TimeUnit.SECONDS);
                    if (!aBoolean) {
                        log.info("[createUploadOrDownLoadWork]获取下载任务锁失败");
                        return;
                    }
                    log.info("[createUploadOrDownLoadWork]成功获取下载任务锁:{}", id);

                    // The row is read again so the cursor is the latest one stored, not the one on
                    // the entity the caller passed in.
                    nasSyncWork = this.getById(id);
                    // A null or empty cursor becomes "", which makes cursorGetFsIds omit it and
                    // read the diff from the start.
                    String originCursor = StringUtils.isEmpty(nasSyncWork.getCursorC()) ? "" : nasSyncWork.getCursorC();
                    log.info("[createUploadOrDownLoadWork]请求diff接口获取变化文件");
                    CursorFsIdDto dto = new CursorFsIdDto();
                    this.cursorGetFsIds(accessToken, panPath, deviceId, originCursor, dto);
                    List<Long> panFsIds = dto.getFsIds();
                    String cursor = dto.getCursor();

                    // Returning here still runs finally, so the lock is released. The cursor is
                    // not advanced when there are no created files.
                    if (CollectionUtils.isEmpty(panFsIds)) {
                        log.info("[createUploadOrDownLoadWork]网盘文件暂无变化");
                        return;
                    }

                    // The cursor is saved before filtering and download creation, so an exception
                    // after this point is only logged and the row keeps the advanced cursor.
                    synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
                        this.lambdaUpdate()
                            .set(StringUtils.isNotEmpty(cursor), NasSyncWork::getCursorC, cursor)
                            .eq(NasSyncWork::getId, nasSyncWork.getId())
                            .update();
                    }
                    //同步链中任务
                    this.filterLocalWorkTaskUtils.executeFilter();
                    // The created-file fs ids from the diff are narrowed by filterExistFsIdList,
                    // and a download is requested only for what remains.
                    List<Long> fsIdList = this.workTaskRefService.filterExistFsIdList(panFsIds);
                    log.info("[createUploadOrDownLoadWork]可用fsId数量:{}", fsIdList.size());
                    if (CollectionUtils.isNotEmpty(fsIdList)) {
                        // The remaining ids go out as a JSON array string; for example the ids 101
                        // and 102 become "[101,102]".
                        String effectiveFsIds = JSON.toJSONString(fsIdList);
                        downloadWork.setFsIds(effectiveFsIds);
                        this.remoteSdkService.createAutoDownloadWork(downloadWork, loginUser, dto, nasSyncWork);
                    }
                } catch (Exception e) {
                    log.error("[createUploadOrDownLoadWork]睡一下出错:", e);
                } finally {
                    // Only the caller that actually set the key deletes it, so a caller that lost
                    // the race never clears another pass's lock.
                    if (aBoolean) {
                        CacheUtils.del(CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + id);
                        log.info("[createUploadOrDownLoadWork]释放下载任务锁:{}", id);
                    }
                }
            } else {
                log.info("[createUploadOrDownLoadWork]同步方向为仅上传到网盘");
                // The row's own pan path is used here, not the panPath argument. The cursor is
                // moved to the end so later diffs report only changes made after this point.
                this.editWorkCursor(accessToken, nasSyncWork.getPanPath(), deviceId, nasSyncWork.getId());
            }
        } else if (syncStatus == StatusEnum.WorkSyncStatusEnum.DOWNLOAD.code) {
            // DOWNLOAD direction: no upload and no pause, and the lock expires after 60 seconds.
            // Any other syncStatus value does nothing beyond the rtype set above.
            log.info("[createUploadOrDownLoadWork]单独执行下载方法开始");
            Boolean aBoolean = false;
            try {
                // Same per-work key as the ALL branch, so an ALL pass and a DOWNLOAD pass for one
                // work id also exclude each other.
                aBoolean = CacheUtils.setNX(CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + id, id + "", 60L, TimeUnit.SECONDS);
                if (!aBoolean) {
                    log.info("[createUploadOrDownLoadWork]单独执行下载方法,获取下载任务锁失败");
                    return;
                }
                log.info("[createUploadOrDownLoadWork]单独执行下载方法,成功获取下载任务锁:{}", id);

                // The row is read again for the latest cursor. A missing cursor again means the
                // diff starts from the beginning.
                nasSyncWork = this.getById(id);
                CursorFsIdDto dto = new CursorFsIdDto();
                String originCursor = StringUtils.isEmpty(nasSyncWork.getCursorC()) ? "" : nasSyncWork.getCursorC();
                //请求diff接口 让diff接口准备好FsIds
                this.cursorGetFsIds(accessToken, panPath, deviceId, originCursor, dto);
                List<Long> panFsIds = dto.getFsIds();
                String cursor = dto.getCursor();

                // No created files means nothing to download. The cursor stays where it was and
                // finally releases the lock.
                if (CollectionUtils.isEmpty(panFsIds)) {
                    log.info("[createUploadOrDownLoadWork]网盘文件暂无变化");
                    return;
                }
                log.info("[createUploadOrDownLoadWork]执行修改sql");
                //修改游标
                synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){

                // As in the ALL branch, the cursor is saved only when the diff returned a
                // non-empty one, and it is saved before the download request.
                this.lambdaUpdate()
                        .set(StringUtils.isNotEmpty(cursor), NasSyncWork::getCursorC, cursor)
                        .eq(NasSyncWork::getId, nasSyncWork.getId())
                        .update();
                }
                //同步链中任务
                this.filterLocalWorkTaskUtils.executeFilter();
                // The diff's fs ids are narrowed by filterExistFsIdList after executeFilter has
                // run, and only the remainder is downloaded.
                List<Long> fsIdList = this.workTaskRefService.filterExistFsIdList(panFsIds);
                log.info("[createUploadOrDownLoadWork]可用fsId数量:{}", fsIdList.size());
                if (CollectionUtils.isNotEmpty(fsIdList)) {
                    String effectiveFsIds = JSON.toJSONString(fsIdList);
                    downloadWork.setFsIds(effectiveFsIds);
                    this.remoteSdkService.createAutoDownloadWork(downloadWork, loginUser, dto, nasSyncWork);
                }
            } catch (Exception e) {
                // Any failure in the download pass is logged and swallowed, so the caller of
                // createUploadOrDownLoadWork never sees it.
                log.error("[createUploadOrDownLoadWork]单独执行下载方法出错:{}", e);
            } finally {
                // The key is deleted only if this call set it, matching the ALL branch.
                if (aBoolean) {
                    CacheUtils.del(CacheConstants.CREATE_DOWN_LOAD_WORK_KEY + id);
                    log.info("[createUploadOrDownLoadWork]单独执行下载方法,释放下载任务锁:{}", id);
                }
            }
            log.info("[createUploadOrDownLoadWork]单独执行下载方法结束");
        }
    }

    /**
     * 修改一个任务
     */
    public void edit(WorkEditVo vo) {
        log.info("[edit]编辑任务,请求参数:{}", JSON.toJSONString(vo));
        Long workId = vo.getId();

        // Editing is refused while the work's SYNC_WORK_KEY cache entry holds a non-empty value.
        if (StringUtils.isNotEmpty(CacheUtils.get(CacheConstants.SYNC_WORK_KEY + workId))) {
            throw CommonException.create(AjaxStatusEnum.WORK_FINDING_FILE_ERROR);
        }

        //老同步任务数据
        NasSyncWork originWork = this.lambdaQuery().eq(NasSyncWork::getId, workId).eq(NasSyncWork::getUserId, UserUtils.getLoginUser().getId()).oneOpt()
                .orElseThrow(() -> CommonException.create(AjaxStatusEnum.WORK_NOT_EXIST));


        // The login user is read again. Ownership was already enforced by the user filter in the
        // lookup just above.
        LoginDto loginUser = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        Long userId = loginUser.getId();

        String nasPath = vo.getNasPath();
        String panPath = vo.getPanPath();
        int isTransfer = vo.getIsTransfer();


        // Passing workId leaves the work itself out of the overlap checks, so keeping its current
        // paths is never reported as a conflict.
        Boolean nasRes = this.checkNasPathIsExists(nasPath, userId, workId);

        if (nasRes || this.checkPanPathIsExists(panPath, userId, workId)) {
            throw CommonException.create(AjaxStatusEnum.SERVICE_DIRECTORY_EXIST);
        }

        // Task ids the caller wants paused during the edit. They arrive as strings and are sent to
        // the SDK unchanged.
        List<String> taskIds = vo.getTaskIds();

        List<WorkControlVo> continueVoList = null;

        //下发改变状态任务
        if (CollectionUtils.isNotEmpty(taskIds)) {
            // For each task a WAIT control is built and sent now, and a matching CONTINUE control
            // is kept in continueVoList. If no task ids are given, continueVoList stays null.
            List<WorkControlVo> workControlVos = new ArrayList<>(taskIds.size());
            continueVoList = new ArrayList<>(taskIds.size());
            for (String taskId : taskIds) {
                WorkControlVo workControlVo = new WorkControlVo();
                workControlVo.setAction(StatusEnum.TaskStatusEnum.TASK_WAIT.code + "");
                workControlVo.setTaskId(taskId);
                workControlVos.add(workControlVo);

                WorkControlVo continueVo = new WorkControlVo();
                continueVo.setAction(StatusEnum.TaskStatusEnum.TASK_CONTINUE.code + "");
                continueVo.setTaskId(taskId);
                continueVoList.add(continueVo);
            }
            // Pausing is sent before the row is changed, so the listed tasks are held while paths
            // and direction are rewritten.
            this.remoteSdkService.workControl(workControlVos,loginUser);
        }

        Date now = DateUtils.getNowDate();

        // The update is limited by both id and user, so it cannot touch another user's row.
        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
            //更新任务
            this.lambdaUpdate()

                    .set(NasSyncWork::getNasPath, vo.getNasPath())
                    .set(NasSyncWork::getPanPath, vo.getPanPath())
                    .set(NasSyncWork::getSyncStatus, vo.getSyncStatus())
                    .set(NasSyncWork::getUpdateTime, now)
                    .set(NasSyncWork::getUpdateBy, loginUser.getBaiduName())
                    .set(NasSyncWork::getIsTransfer, isTransfer)

                    .eq(NasSyncWork::getId, workId)
                    .eq(NasSyncWork::getUserId, userId)
                    .update();
        }


        //如果修改了nas或网盘地址，则删除任务关联并清空游标
        if (ObjectUtils.notEqual(vo.getNasPath(), originWork.getNasPath()) || ObjectUtils.notEqual(vo.getPanPath(), originWork.getPanPath())) {
            // When either path changed, all ref rows of the work are deleted and the cursor is set
            // to "". The next diff then starts from the beginning for the new paths.
            synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
                //删除任务关联
                this.workTaskRefService.lambdaUpdate().eq(NasSyncWorkTaskRef::getWorkId, originWork.getId()).remove();
                //清空本地游标
                this.lambdaUpdate()
                        .set(NasSyncWork::getCursorC, "")
                        .eq(NasSyncWork::getId, workId)
                        .eq(NasSyncWork::getUserId, userId)
                        .update();
            }
        }


        // The NAS watch is reset when the NAS path or the direction changed. A failure to remove
        // the old watch is logged and ignored, and a new watch is added only for ALL or UPLOAD.
        if (ObjectUtils.notEqual(vo.getNasPath(), originWork.getNasPath()) || vo.getSyncStatus().intValue() != originWork.getSyncStatus().intValue()) {
            try {
                log.info("[edit]移除监听:{}", originWork.getNasPath());
                AddFileWatchVo unFileWatchVo = new AddFileWatchVo();
                unFileWatchVo.setPath(originWork.getNasPath());
                apiHelper.unFileWatch(unFileWatchVo);
            } catch (Exception e) {
                log.error("[edit]移除监听失败", e);
            }

            if (vo.getSyncStatus() == StatusEnum.WorkSyncStatusEnum.ALL.code || vo.getSyncStatus() == StatusEnum.WorkSyncStatusEnum.UPLOAD.code) {
                log.info("[edit]添加sdk监听,监听路径:{}", vo.getNasPath());
                AddFileWatchVo addFileWatchVo = new AddFileWatchVo();
                addFileWatchVo.setPath(vo.getNasPath());
                apiHelper.addWatch(addFileWatchVo);
            }
        }


        // The row is read again after all updates, so the thread gets the new paths and any
        // cleared cursor. originWork still holds the values from before the edit.
        NasSyncWork currentWork = this.getById(workId);
        EditWorkThread editWorkThread = new EditWorkThread(accessToken, deviceId, loginUser, isTransfer, originWork, currentWork, vo, continueVoList, this,this.remoteSdkService);
        threadPoolTaskExecutor.execute(editWorkThread);
    }


    /**
     * 修改同步任务状态
     */
    public void changeStatus(WorkChangeStatusVo vo) {
        Long id = vo.getId();
        // Same guard as edit: a non-empty SYNC_WORK_KEY entry blocks the status change.
        if (StringUtils.isNotEmpty(CacheUtils.get(CacheConstants.SYNC_WORK_KEY + id))) {
            throw CommonException.create(AjaxStatusEnum.WORK_FINDING_FILE_ERROR);
        }

        // The lookup is filtered by the login user, so another user's work id fails as
        // WORK_NOT_EXIST.
        NasSyncWork nasSyncWork = this.lambdaQuery().eq(NasSyncWork::getId, id).eq(NasSyncWork::getUserId, UserUtils.getLoginUser().getId()).oneOpt()
                .orElseThrow(() -> CommonException.create(AjaxStatusEnum.WORK_NOT_EXIST));

        Long userId = UserUtils.getLoginUser().getId();
        Integer status = vo.getStatus();
        LoginDto loginUser = UserUtils.getLoginUser();
        Date now = DateUtils.getNowDate();


        // Closing removes the NAS watch. Any other status adds it again, but only when the stored
        // direction is ALL or UPLOAD. Failures either way are logged and ignored.
        if (status == StatusEnum.WorkStatusEnum.IS_CLOSE.code) {
            try {
                log.info("[changeStatus]移除监听:{}", nasSyncWork.getNasPath());
                AddFileWatchVo unFileWatchVo = new AddFileWatchVo();
                unFileWatchVo.setPath(nasSyncWork.getNasPath());
                apiHelper.unFileWatch(unFileWatchVo);
            } catch (Exception e) {
                log.error("[changeStatus]移除监听失败", e);
            }
        } else {
            if (nasSyncWork.getSyncStatus() == StatusEnum.WorkSyncStatusEnum.ALL.code || nasSyncWork.getSyncStatus() == StatusEnum.WorkSyncStatusEnum.UPLOAD.code) {
                try {
                    log.info("[changeStatus]添加监听:{}", nasSyncWork.getNasPath());
                    AddFileWatchVo addFileWatchVo = new AddFileWatchVo();
                    addFileWatchVo.setPath(nasSyncWork.getNasPath());
                    apiHelper.addWatch(addFileWatchVo);
                } catch (Exception e) {
                    log.error("[changeStatus]添加监听失败", e);
                }
            }
        }

        // The new status is written before any remote task is touched. For an unknown status value
        // the row is still updated before the method returns below.
        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
            this.lambdaUpdate()
                    .set(NasSyncWork::getStatus, status)
                    .set(NasSyncWork::getUpdateTime, now)
                    .set(NasSyncWork::getUpdateBy, loginUser.getBaiduName())
                    .eq(NasSyncWork::getId, id)
                    .eq(NasSyncWork::getUserId, userId)
                    .update();
        }

        String action = "";
        //本地队列执行状态
        Integer queueStatus = 0;
        // IS_NORMAL maps to the remote action CONTINUE and IS_CLOSE maps to WAIT. Any other status
        // leaves action empty.
        if (status == StatusEnum.WorkStatusEnum.IS_NORMAL.code) {
            action = StatusEnum.TaskStatusEnum.TASK_CONTINUE.code + "";
            queueStatus = StatusEnum.QueueExcuteStatusEnum.RUNNING.code;

        } else if (status == StatusEnum.WorkStatusEnum.IS_CLOSE.code) {
            action = StatusEnum.TaskStatusEnum.TASK_WAIT.code + "";
            queueStatus = StatusEnum.QueueExcuteStatusEnum.WAIT.code;

        }

        // Unknown status: the remote tasks are left unchanged.
        if (StringUtils.isEmpty(action)) {
            log.info("[changeStatus]状态错误");
            return;
        }
        // A work with no linked tasks needs no remote control, so the method stops after the watch
        // and row update.
        List<NasSyncWorkTaskRef> workTaskRefList = this.workTaskRefService.lambdaQuery().eq(NasSyncWorkTaskRef::getWorkId, id).list();

        if (CollectionUtils.isEmpty(workTaskRefList)) {
            return;
        }

        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        //根据任务获取状态 判断需要执行的任务ID

        GetWorkDetailVo getWorkDetailVo = new GetWorkDetailVo();
        getWorkDetailVo.setAccessToken(accessToken);
        getWorkDetailVo.setDeviceId(deviceId);
        // Stored task ids are strings and are parsed to Long for the detail request. A non-numeric
        // id throws NumberFormatException here.
        List<Long> taskIds = workTaskRefList.stream().map(item -> Long.valueOf(item.getTaskId())).collect(Collectors.toList());
        getWorkDetailVo.setTaskidList(JSON.toJSONString(taskIds));
        GetWorkDetailSdkDto workDetailSdkDto = apiHelper.getWorkDetailList(getWorkDetailVo);


        // Only tasks whose current remote status fits the action are controlled, so running tasks
        // are never told to continue and stopped tasks are never paused again.
        List<Long> taskIdsByStatus = this.getTaskIdsByStatus(workDetailSdkDto, action);
        if (CollectionUtils.isEmpty(taskIdsByStatus)) {
            log.info("[changeStatus]暂无要执行的任务:{}", action);
            return;
        }
        // The controls are sent asynchronously; changeStatus returns as soon as the thread is
        // queued.
        ChangeWorkStatusThread changeWorkStatusThread = new ChangeWorkStatusThread(taskIdsByStatus, workTaskRefList, action, this.remoteSdkService, loginUser);
        this.threadPoolTaskExecutor.execute(changeWorkStatusThread);

    }


    /**
     * 根据状态来筛选要修改的任务
     */
    public List<Long> getTaskIdsByStatus(GetWorkDetailSdkDto workDetailSdkDto, String action) {
        log.info("[getTaskIdsByStatus]筛选任务:{},控制状态:{}", JSON.toJSONString(workDetailSdkDto), action);
        List<Long> taskIds = new ArrayList<>();
        // Returns the remote task ids whose status fits the action, and an empty list when
        // task_meta is null or empty.
        List<GetWorkDetailSdkDto.GetWorkDetailArrayDto> taskMeta = workDetailSdkDto.getTask_meta();

        if (CollectionUtils.isEmpty(taskMeta)) {
            return taskIds;
        }
        List<Integer> status = new ArrayList<>();
        // CONTINUE picks tasks in WORK_STOP. WAIT picks tasks that are waiting, computing or
        // running. Any other numeric action gives an empty list, and a non-numeric action throws
        // NumberFormatException.
        if (Integer.valueOf(action) == StatusEnum.TaskStatusEnum.TASK_CONTINUE.code) {
            status.add(StatusEnum.NasWorkStatusEnum.WORK_STOP.code);

        } else if (Integer.valueOf(action) == StatusEnum.TaskStatusEnum.TASK_WAIT.code) {
            status.add(StatusEnum.NasWorkStatusEnum.WORK_WAIT.code);
            status.add(StatusEnum.NasWorkStatusEnum.WORK_COMPUTE.code);
            status.add(StatusEnum.NasWorkStatusEnum.WORK_RUNNING.code);
        }

        if (CollectionUtils.isEmpty(status)) {
            return taskIds;
        }
        // For example, with action WAIT and tasks in RUNNING, WORK_STOP and WORK_WAIT, only the
        // first and third ids are returned.
        taskIds = taskMeta.stream().filter(item -> status.contains(item.getStatus())).map(item -> item.getTask_id()).collect(Collectors.toList());
        return taskIds;
    }


    /**
     * 删除同步任务
     */
    public void del(Long id) {
        // Deletion is blocked by the same SYNC_WORK_KEY guard as edit and changeStatus.
        if (StringUtils.isNotEmpty(CacheUtils.get(CacheConstants.SYNC_WORK_KEY + id))) {
            throw CommonException.create(AjaxStatusEnum.WORK_FINDING_FILE_ERROR);
        }
        NasSyncWork originWork = this.lambdaQuery().eq(NasSyncWork::getId, id).eq(NasSyncWork::getUserId, UserUtils.getLoginUser().getId()).oneOpt()
                .orElseThrow(() -> CommonException.create(AjaxStatusEnum.WORK_NOT_EXIST));
        // The watch is removed before the row is deleted. A failure here is logged and does not
        // stop the delete.
        try {
            log.info("[del]移除监听:{}", originWork.getNasPath());
            AddFileWatchVo unFileWatchVo = new AddFileWatchVo();
            unFileWatchVo.setPath(originWork.getNasPath());
            apiHelper.unFileWatch(unFileWatchVo);
        } catch (Exception e) {
            log.error("[del]移除监听失败", e);
        }


        UserUtils.getLoginUser();

        // Only the work row is removed at this point, so its ref rows can still be read just
        // below.
        this.removeById(id);

        //根据workId查询关联表
        List<NasSyncWorkTaskRef> workTaskRefList = this.workTaskRefService.lambdaQuery().eq(NasSyncWorkTaskRef::getWorkId, id).list();
        // Without refs there are no queue rows or remote tasks to clean up.
        if (CollectionUtils.isEmpty(workTaskRefList)) {
            return;
        }

        // Ref rows and queue rows for the work are removed together under the global lock.
        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
            this.workTaskRefService.lambdaUpdate().eq(NasSyncWorkTaskRef::getWorkId, id).remove();

            this.queueService.lambdaUpdate()
                .eq(NasTaskQueue::getWorkId, id)
                .remove();
        }


        // The task ids come from the refs read before they were deleted.
        List<String> taskIds = workTaskRefList.stream().map(NasSyncWorkTaskRef::getTaskId).collect(Collectors.toList());

        DelBatchWorkVo vo = new DelBatchWorkVo();
        vo.setTaskIds(taskIds);
        vo.setAction(StatusEnum.DelTaskActionStatusEnum.DEL_BY_TASK.code);
        vo.setAutoSync(StatusEnum.TaskActionAutoSyncStatusEnum.SYNC_AUTO.code);

        // The same batch is sent twice, once with type 1 and once with type 2; the request object
        // is reused, and only its type changes between calls.
        for (int i = 1; i <= 2; i++) {
            vo.setType(i);
            this.remoteSdkService.delBatchWork(vo);
        }

    }


    /**
     * 检查nas路径是否与已有任务路径相同或互相包含
     */
    public Boolean checkNasPathIsExists(String nasPath, Long userId, Long workId) {
        AtomicBoolean atomicBoolean = new AtomicBoolean();

        // Splits the path into slash-led segments, e.g. "/share/abc" becomes ["/share", "/abc"].
        // The first segment is the root used to pre-filter in SQL, and the count is the path
        // depth.
        String[] split = this.splitWithSymbol(nasPath);

        String rootNasPath = split[0];

        Integer rootNasLength = split.length;

        // SUBSTR(nas_path,1,6) = '/share' also matches rows such as "/shared/x", so every
        // candidate is checked again in Java below. For the root path "/" it compares one
        // character and matches every row that starts with a slash.
        String nasPathColumn = "SUBSTR(nas_path,1," + rootNasPath.length() + ")";
        // When workId is given, that row is left out so an edited work is not compared with
        // itself.
        List<NasSyncWork> existsWorks = this.query().eq(nasPathColumn, rootNasPath).eq("user_id", userId).ne(workId != null, "id", workId).list();

        for (NasSyncWork item : existsWorks) {
            String existsNasPath = item.getNasPath();
            String[] existSplit = this.splitWithSymbol(existsNasPath);
            // At different depths the paths overlap only if one is an ancestor of the other.
            // Adding "/" to both keeps "/share/ab" from counting as inside "/share/abc".
            if (existSplit.length != rootNasLength) {

                if ((existsNasPath + "/").startsWith(nasPath + "/") || (nasPath + "/").startsWith(existsNasPath + "/")) {
                    atomicBoolean.set(true);
                    return atomicBoolean.get();
                }
            } else {
                // At the same depth neither path can contain the other, so only an exact match
                // counts.
                if (existsNasPath.equals(nasPath)) {
                    atomicBoolean.set(true);
                    return atomicBoolean.get();
                }
            }
        }

        return atomicBoolean.get();
    }


    /**
     * 都是以斜线开头(eg：/share/abc)
     */
    public Boolean checkPanPathIsExists(String panPath, Long userId, Long workId) {

        // Same rules as checkNasPathIsExists, applied to pan_path. The lambda cannot assign a
        // local variable, so the AtomicBoolean carries the result out, and every candidate is
        // visited.
        AtomicBoolean atomicBoolean = new AtomicBoolean();

        String[] split = this.splitWithSymbol(panPath);

        String rootPanPath = split[0];

        Integer rootPanLength = split.length;

        // Pre-filter on the first segment; the exact overlap test follows in Java.
        String panPathColumn = "SUBSTR(pan_path,1," + rootPanPath.length() + ")";

        List<NasSyncWork> existsWorks = this.query().eq(panPathColumn, rootPanPath).eq("user_id", userId).ne(workId != null, "id", workId).list();

        existsWorks.forEach(item -> {
            String existsPanPath = item.getPanPath();
            String[] existSplit = this.splitWithSymbol(existsPanPath);

            // The return inside forEach only moves on to the next item. A match found earlier
            // stays true.
            if (existSplit.length != rootPanLength) {

                if ((existsPanPath + "/").startsWith(panPath + "/") || (panPath + "/").startsWith(existsPanPath + "/")) {
                    atomicBoolean.set(true);
                }
                return;
            }

            // Same-depth candidates conflict only on exact equality.
            if (existsPanPath.equals(panPath)) {
                atomicBoolean.set(true);
                return;
            }
        });

        return atomicBoolean.get();
    }


    /**
     * 都是以斜线开头
     */
    private String[] splitWithSymbol(String param) {
        List<String> list = new ArrayList<>();
        // Empty pieces from leading, doubled or trailing slashes are dropped, and each kept piece
        // gets a leading "/". For example "/a//b/" becomes ["/a", "/b"].
        String[] split = param.split("/");
        for (String item : split) {
            if (StringUtils.isNotEmpty(item)) {
                list.add("/" + item);
            }
        }
        // "/" and "" have no non-empty pieces and become ["/"], so callers can always read element
        // 0.
        if (CollectionUtils.isEmpty(list)) {
            list.add("/");
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * 查询正常状态的同步任务
     */
    public List<NasSyncWork> getNormalWorks(Integer... syncStatus) {
        // Not filtered by user. It returns open works of every user whose direction is one of the
        // given values.
        List<NasSyncWork> list = this.lambdaQuery().eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_NORMAL.code).in(NasSyncWork::getSyncStatus, syncStatus).list();
        return list;
    }


    /**
     * 根据路径查询同步任务 支持任务间嵌套
     */
    public List<NasSyncWork> getNormalWorksByNasPath(String path, Integer... syncStatus) {
        List<NasSyncWork> list = new ArrayList<>();

        // An exact NAS path match wins outright and is returned without looking at ancestors.
        list = this.lambdaQuery().eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_NORMAL.code).in(NasSyncWork::getSyncStatus, syncStatus).eq(NasSyncWork::getNasPath, path).list();
        if (CollectionUtils.isNotEmpty(list)) {
            return list;
        }

        // Pre-filters open works of every user by the root segment of the path, as in
        // checkNasPathIsExists.
        String[] split = this.splitWithSymbol(path);

        String rootNasPath = split[0];

        String nasPathColumn = "SUBSTR(nas_path,1," + rootNasPath.length() + ")";

        List<NasSyncWork> searchList = this.query().eq("status", StatusEnum.WorkStatusEnum.IS_NORMAL.code).in("sync_status", syncStatus).eq(nasPathColumn, rootNasPath).list();

        if (CollectionUtils.isNotEmpty(searchList)) {
            // A leading slash gives an empty first element, e.g. "/a/b/c.txt" splits into ["",
            // "a", "b", "c.txt"].
            String[] matchSplit = path.split("/");

            //根目录
            if (ArrayUtils.isEmpty(matchSplit)) {
                // The path "/" splits into an empty array, so it has no parent directories and the
                // empty list is returned.
                return list;
            }

            //逐级拼接上级目录路径并匹配任务
            String flagPath = "";

            // The last element is left out because the full path was already tried above. Parents
            // are tried from the shallowest down: "/a" first, then "/a/b", and the first parent
            // that is a work's NAS path is returned, so the outermost enclosing work wins.
            for (int i = 0; i < matchSplit.length - 1; i++) {
                String each = matchSplit[i];
                if (StringUtils.isEmpty(each)) {
                    continue;
                }
                flagPath += "/" + each;

                // Only exact path equality counts. A work on "/ab" is never chosen for the parent
                // "/a".
                List<NasSyncWork> workList = this.mathByPath(flagPath, searchList);
                if (CollectionUtils.isNotEmpty(workList)) {
                    return workList;
                }
            }
        }
        return list;
    }


    /**
     * 跟路径检测
     * 需要检测 eg原始路径 /a/b
     * 检测路径 /a
     * 检测路径 /a/b
     * 可能有空目录 需要判断路径
     */
    public List<NasSyncWork> mathByPath(String flagPath, List<NasSyncWork> list) {
        // Keeps works whose NAS path equals flagPath exactly. collect keeps encounter order even
        // on a parallel stream.
        List<NasSyncWork> mathList = list.parallelStream().filter(item -> item.getNasPath().equals(flagPath)).collect(Collectors.toList());
        return mathList;


    }

    /**
     * 获取同步任务
     */
    public NasSyncWork get(Long id) {

        // Returns null, not an exception, when the id does not exist or belongs to another user.
        Long userId = UserUtils.getLoginUser().getId();
        Optional<NasSyncWork> nasSyncWorkOptional = this.lambdaQuery()
                .eq(NasSyncWork::getUserId, userId)
                .eq(NasSyncWork::getId, id)
                .oneOpt();

        if (nasSyncWorkOptional.isPresent()) {
            return nasSyncWorkOptional.get();
        }
        return null;
    }

    /**
     * 任务操作检测
     */
    public WorkControlHandlerDto workControlHandler(List<WorkControlVo> param) {
        LoginDto loginUser = UserUtils.getLoginUser();
        WorkControlHandlerDto handlerDto = new WorkControlHandlerDto();
        // verifyWorkIsAuto removes, in place, the controls for tasks that belong to closed works.
        // What is left is sent to the SDK.
        VerifyWorkListDto dto = this.verifyWorkIsAuto(param);
        List<WorkControlVo> list = dto.getList();
        if (CollectionUtils.isNotEmpty(list)) {
            this.remoteSdkService.workControl(list, loginUser);
        }

        // desc lists the NAS paths of the closed works whose tasks were held back. It stays unset
        // when nothing was removed.
        if (StringUtils.isNotEmpty(dto.getDesc())) {
            handlerDto.setDesc(dto.getDesc());
        }
        return handlerDto;
    }

    /**
     * 校验同步链任务是否开启
     * <p>
     * 检验同步链是否禁用 任务开始执行
     */
    public VerifyWorkListDto verifyWorkIsAuto(List<WorkControlVo> param) {
        VerifyWorkListDto dto = new VerifyWorkListDto();
        // The result list is the caller's own list object, and the filtering further down removes
        // items from it directly.
        dto.setList(param);
        //筛选任务开启执行动作
        List<String> taskIds = param.parallelStream().filter(item -> Integer.valueOf(item.getAction()) == StatusEnum.TaskStatusEnum.TASK_START.code).filter(item -> item.getAutoSync() == StatusEnum.WorkAutoStatusEnum.AUTO.code).map(WorkControlVo::getTaskId).collect(Collectors.toList());

        // Only START actions with autoSync AUTO trigger the check. If none are present, every
        // control passes through untouched.
        if (CollectionUtils.isEmpty(taskIds)) {
            return dto;
        }
        // Task ids that have no ref row belong to no work and are never filtered.
        List<NasSyncWorkTaskRef> refList = this.workTaskRefService.lambdaQuery().in(NasSyncWorkTaskRef::getTaskId, taskIds).list();
        if (CollectionUtils.isEmpty(refList)) {
            return dto;
        }
        List<Long> workIds = refList.parallelStream().map(NasSyncWorkTaskRef::getWorkId).collect(Collectors.toList());
        // Keeps only the linked works that are closed. If none are closed, every control is kept.
        List<NasSyncWork> closeWorkList = this.lambdaQuery()
                .in(NasSyncWork::getId, workIds)
                .eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_CLOSE.code)
                .list();
        if (CollectionUtils.isEmpty(closeWorkList)) {
            return dto;
        }

        List<Long> workIdList = closeWorkList.parallelStream().map(NasSyncWork::getId).collect(Collectors.toList());
        List<String> closeTaskIds = new ArrayList<>();
        //遍历处理出需要禁用的任务taskid
        for (NasSyncWorkTaskRef each : refList) {
            // Collects the task ids of every ref that points to one of the closed works.
            if (workIdList.contains(each.getWorkId())) {
                closeTaskIds.add(each.getTaskId());
            }
        }

        //筛选最近要发送的任务 过滤关闭的任务
        Iterator<WorkControlVo> iterator = param.iterator();
        // Removes every control whose task belongs to a closed work, whatever its action, not only
        // the START ones that triggered the check.
        while (iterator.hasNext()) {
            WorkControlVo next = iterator.next();
            if (closeTaskIds.contains(next.getTaskId())) {
                iterator.remove();
            }
        }
        // For example, closed works on "/a" and "/b" give the desc "/a;/b".
        String desc = closeWorkList.stream().map(NasSyncWork::getNasPath).collect(Collectors.joining(";"));
        dto.setList(param);
        dto.setDesc(desc);
        return dto;
    }


    /**
     * 编辑前置校验
     */
    public EditPreVerifyDto editPreVerify(EditPreVerifyVo vo) {
        EditPreVerifyDto dto = new EditPreVerifyDto();
        log.info("[editPreVerify]任务:{},编辑前置校验", vo.getWorkId());
        //老同步任务数据
        Long workId = vo.getWorkId();

        LoginDto loginUser = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        Long userId = loginUser.getId();

        // Unknown ids and works of another user both raise WORK_NOT_EXIST.
        Optional<NasSyncWork> nasSyncWorkOptional = this.lambdaQuery().eq(NasSyncWork::getId, workId).eq(NasSyncWork::getUserId, userId).oneOpt();
        if (!nasSyncWorkOptional.isPresent()) {
            log.info("[editPreVerify]任务:{},任务不存在", vo.getWorkId());
            throw CommonException.create(AjaxStatusEnum.WORK_NOT_EXIST);
        }
        NasSyncWork nasSyncWork = nasSyncWorkOptional.get();


        List<NasSyncWorkTaskRef> refList = this.workTaskRefService.lambdaQuery()
                .eq(NasSyncWorkTaskRef::getWorkId, nasSyncWork.getId())
                .list();
        // A work with no linked tasks can always be edited.
        if (CollectionUtils.isEmpty(refList)) {
            log.info("[editPreVerify]任务:{},传输列表为空", vo.getWorkId());
            dto.setEnableEdit(true);
            return dto;
        }

        // Stored string task ids are parsed to Long and sent as a JSON array to fetch their remote
        // status.
        List<Long> taskIds = refList.stream().map(item -> Long.valueOf(item.getTaskId())).collect(Collectors.toList());
        GetWorkDetailVo getWorkDetailVo = new GetWorkDetailVo();
        getWorkDetailVo.setAccessToken(accessToken);
        getWorkDetailVo.setDeviceId(deviceId);
        getWorkDetailVo.setTaskidList(JSON.toJSONString(taskIds));
        GetWorkDetailSdkDto getWorkDetailSdkDto = apiHelper.getWorkDetailList(getWorkDetailVo);

        // When no task details come back, nothing is in progress, so editing is allowed.
        List<GetWorkDetailSdkDto.GetWorkDetailArrayDto> taskList = getWorkDetailSdkDto.getTask_meta();
        if (CollectionUtils.isEmpty(taskList)) {
            log.info("[editPreVerify]任务:{},传输详情列表为空", vo.getWorkId());
            dto.setEnableEdit(true);
            return dto;
        }

        // Used only as a set of in-progress statuses: waiting, computing and running.
        Map<Integer, Integer> containMap = new HashMap<>(3);
        containMap.put(StatusEnum.NasWorkStatusEnum.WORK_WAIT.code, StatusEnum.NasWorkStatusEnum.WORK_WAIT.code);
        containMap.put(StatusEnum.NasWorkStatusEnum.WORK_COMPUTE.code, StatusEnum.NasWorkStatusEnum.WORK_COMPUTE.code);
        containMap.put(StatusEnum.NasWorkStatusEnum.WORK_RUNNING.code, StatusEnum.NasWorkStatusEnum.WORK_RUNNING.code);


        List<GetWorkDetailSdkDto.GetWorkDetailArrayDto> excutIngList = taskList.parallelStream().filter(item -> containMap.containsKey(item.getStatus())).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(excutIngList)) {
            log.info("[editPreVerify]任务:{},暂无未完成任务", vo.getWorkId());
            dto.setEnableEdit(true);
            return dto;
        }
        // Editing is refused while any linked task is in progress. Their ids are returned as
        // strings, the same type edit reads from WorkEditVo.taskIds.
        dto.setEnableEdit(false);
        List<String> excutIngTaskIds = excutIngList.parallelStream().map(item -> String.valueOf(item.getTask_id())).collect(Collectors.toList());
        dto.setTaskIds(excutIngTaskIds);
        return dto;
    }


    /**
     * 获取diff接口所有fsid (创建空文件夹 这里不处理)
     *
     * @param panPath 请求网盘地址
     */
    public void cursorGetFsIds(String accessToken, String panPath, String deviceId, String cursor, CursorFsIdDto dto) {
        log.info("[cursorGetFsIds]=====cursor:{}", cursor);
        //获取diff
        FileDiffVo fileDiffVo = new FileDiffVo();
        fileDiffVo.setAccess_token(accessToken);
        fileDiffVo.setPath(panPath);
        fileDiffVo.setDevice_id(deviceId);
        // An empty cursor is omitted from the request, so the diff starts from the beginning.
        if (StringUtils.isNotEmpty(cursor)) {
            fileDiffVo.setCursor(cursor);
        }

        fileDiffVo.setIot_version(GlobalConstants.getIotVersion());
        FileDiffDto fileDiffDto = this.apiHelper.getFileDiff(fileDiffVo);

        // The cursor is overwritten on every page, so after the last page dto holds the final
        // cursor.
        dto.setCursor(fileDiffDto.getCursor());
        List<FileDiffDto.FileDiffDetailDto> fileDiff = fileDiffDto.getFile_diff();


        if (CollectionUtils.isNotEmpty(fileDiff)) {
            log.info("[cursorGetFsIds]筛选diff接口所有文件:{}", fileDiff.size());
            //过滤文件夹
            fileDiff = fileDiff.stream().filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code).collect(Collectors.toList());
            // Directories were already removed, so the count logged here covers files only.
            log.info("[cursorGetFsIds]diff所有文件:{}", fileDiff.size());
            //筛选新增的文件
            List<FileDiffDto.FileDiffDetailDto> createFileList = fileDiff.stream().filter(item -> item.getIsdelete() == StatusEnum.FileDiffStatusEnum.CREATE.code).filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code).collect(Collectors.toList());
            // Only entries marked as created are collected. Deleted files never add fs ids.
            if (CollectionUtils.isNotEmpty(createFileList)) {
                List<Long> fsIdList = createFileList.stream().map(FileDiffDto.FileDiffDetailDto::getFs_id).collect(Collectors.toList());

                List<Long> existFsIds = dto.getFsIds();
                List<FileDiffDto.FileDiffDetailDto> fileDiffDetailDtos = dto.getFileDiffDetailDtos();

                // Later pages append to the lists built by earlier pages, and the first non-empty
                // page starts them. Example: 3 created files on page one and 2 on page two leave 5
                // fs ids.
                if (CollectionUtils.isNotEmpty(existFsIds)) {
                    existFsIds.addAll(fsIdList);
                    fileDiffDetailDtos.addAll(createFileList);
                    dto.setFsIds(existFsIds);
                    dto.setFileDiffDetailDtos(fileDiffDetailDtos);
                } else {
                    dto.setFsIds(fsIdList);
                    dto.setFileDiffDetailDtos(createFileList);
                }
            }

        }

        // While the diff reports more pages, the method calls itself with the newest cursor and
        // the same dto, one level per page.
        boolean hasMore = fileDiffDto.getHas_more();
        if (hasMore) {
            this.cursorGetFsIds(accessToken, panPath, deviceId, fileDiffDto.getCursor(), dto);
        }
    }

    /**
     * Counts the user's open works that upload (ALL or UPLOAD), the same set that holds NAS
     * watches.
     */
    public Long getCountByUserId(Long userId) {
        Long count = this.lambdaQuery()
                .eq(NasSyncWork::getUserId, userId)
                .and(i -> i.eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.ALL.code).or().eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.UPLOAD.code))
                .eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_NORMAL.code)
                .count();
        return count;
    }


    /**
     * Same count, narrowed to works whose NAS path equals nasPath exactly.
     */
    public Long getCountByUserIdAndPath(Long userId, String nasPath) {
        Long count = this.lambdaQuery()
                .eq(NasSyncWork::getUserId, userId)
                .and(i -> i.eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.ALL.code).or().eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.UPLOAD.code))
                .eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_NORMAL.code)
                .eq(NasSyncWork::getNasPath, nasPath)
                .count();
        return count;
    }

    /**
     * Not filtered by user. It returns every open ALL or UPLOAD work in the table.
     */
    public List<NasSyncWork> getNasSyncWorks() {
        List<NasSyncWork> list = this.lambdaQuery()
                .and(i -> i.eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.ALL.code).or().eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.UPLOAD.code))
                .eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_NORMAL.code)
                .list();
        return list;
    }
}
