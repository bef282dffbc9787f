/*
 * Turns user requests and sync-job runs into queued upload and download work between a NAS device
 * and a cloud drive, and reads back or controls the resulting remote tasks. On the upload side,
 * device folders are walked recursively through apiHelper.getDeviceFileList and flattened into
 * file entries. The entries are split into batches of at most GlobalConstants.QUEUE_NUM and each
 * batch goes to NasTaskQueueService.addUploadQueue. On the download side, fs_ids are resolved with
 * apiHelper.filemetas and listall, optionally grouped by relative folder, and queued through
 * addDownLoadQueue. Sync-job variants first check whether the items share one folder, and they
 * cache the job id with an expiry before each enqueue. The other methods merge remote task lists
 * with queue counts, send control and batch-delete calls, and search the device for a download
 * folder.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.FileDiffDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.GetDeviceFileListDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.GetDeviceFileListVo;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.DelBatchWorkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.DownloadNasDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetFileInfoDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetRecursionFsIdDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkDetailSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkListDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkListSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkResultDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.WorkControlDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.WorkControlSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.AddWorkFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkDetailVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DownLoadNasVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetRecursionFsIdsVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkDetailVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkListSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkListVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.UploadPanVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlVo;
import com.welnodor.nasfilemanage.model.work.dto.CursorFsIdDto;
import com.welnodor.nasfilemanage.model.work.dto.GetPathIsDifferentDto;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.StringUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;
import com.welnodor.nasfilemanage.utils.uuid.IdUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RemoteSdkService {
    private final static Logger log = LoggerFactory.getLogger(RemoteSdkService.class);

    /**
     * Client for every remote call in this class: device file listing, cloud file metadata,
     * recursive cloud listing, task list, task detail, task control and batch deletion. Its
     * results are used directly, with no retries here.
     */
    @Resource
    private ApiHelper apiHelper;
    @Resource
    private NasSyncWorkTaskRefService refService;
    /**
     * Receives every upload and download batch. No remote task is created in this class; batches
     * are stored through this service. getWorkList also reads its rows to count files still
     * waiting in the queue.
     */
    @Resource
    private NasTaskQueueService nasTaskQueueService;

    /**
     * 添加任务获取文件创建上传任务
     *
     * @param vo        目标位置
     * @param loginUser 登录用户
     */
    public void getAllFileCreateUploadWork(CreateFileUploadWorkVo vo,LoginDto loginUser) {
        // Final flat list handed to createFileUploadWork. Files expanded from selected directories
        // are added first, then the plain files the caller picked, in that order.
        List<CreateFileUploadWorkVo.FileWork> allFileWorkList = new ArrayList<>();
        List<CreateFileUploadWorkVo.FileWork> pathList = vo.getPathList();
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        Long userId = loginUser.getId();
        // Read once and passed into every recursive device listing so all pages use the same
        // version value.
        String iotVersion = GlobalConstants.getIotVersion();
        //获取需要递归的文件路径,文件名,重新获取文件路径和文件大小
        List<String> directoryPathList = pathList.stream().filter(item -> item.getIsDir() == StatusEnum.BaiduFileStatusEnum.DIRECTORY.code).map(item -> item.getPath()).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(directoryPathList)) {
            List<AddWorkFileUploadWorkVo.FileWork> recursionFileList = new ArrayList<>();
            for (String eachPath : directoryPathList) {
                // Walks each directory depth-first, including its further pages. A folder with
                // nested subfolders therefore contributes all of its descendant files but no
                // directory entries.
                List<AddWorkFileUploadWorkVo.FileWork> fileWorkList = recursionGetNasDeviceFileList(accessToken, deviceId, eachPath, 0, 100, iotVersion);
                recursionFileList.addAll(fileWorkList);
            }
            // Conversion is skipped when every selected directory turned out to contain no files.
            if (CollectionUtils.isNotEmpty(recursionFileList)) {
                // 转换数据
                List<CreateFileUploadWorkVo.FileWork> works = addWorkTransferCreateFileUploadWorkFileWorkList(recursionFileList);
                if (CollectionUtils.isNotEmpty(works)) {
                    allFileWorkList.addAll(works);
                }
            }
        }
        //获取文件列表
        List<CreateFileUploadWorkVo.FileWork> fileList = pathList.parallelStream()
                .filter(item -> item.getIsDir() == StatusEnum.BaiduFileStatusEnum.FILE.code)
                .collect(Collectors.toList());
        // Picked plain files are passed through unchanged. An entry whose flag matches neither the
        // file code nor the directory code is dropped by both filters and never queued.
        if (CollectionUtils.isNotEmpty(fileList)){
            allFileWorkList.addAll(fileList);
        }
        // Overwrites the caller's list in place, so vo afterwards holds only files.
        // createFileUploadWork then batches them with workId 0, which means no sync-job cache key
        // is written.
        vo.setPathList(allFileWorkList);
        createFileUploadWork(vo, loginUser);
    }

    /**
     * 判断是否在同一文件夹下
     */
    public GetPathIsDifferentDto isDifferentDir(List<CreateFileUploadWorkVo.FileWork> fileWorkList, NasSyncWork nasSyncWork) {
        // Decides whether every file sits in one folder by keying a map on each path's parent
        // folder. One key means one shared folder; two or more keys mean the files are spread out.
        GetPathIsDifferentDto getPathIsDifferentDto = new GetPathIsDifferentDto();

        Map<String, CreateFileUploadWorkVo.FileWork> map = new HashMap<>();
        //获取到总的文件夹地址
        String lastKey = "";
        // Parent folder is everything before the last slash, so /nas/a/b.txt gives /nas/a. Each
        // path must contain a slash; otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        for (CreateFileUploadWorkVo.FileWork item : fileWorkList) {
            //文件全路径
            String path = item.getPath();
            //文件夹地址
            String substring = path.substring(0, path.lastIndexOf("/"));
            lastKey = substring;
            map.put(substring, item);
        }
        // When there are several parent folders, no target path is set and isDifferent is true.
        // createAutoFileUploadWork then maps each file's folder separately.
        if (map.size() > 1) {
            getPathIsDifferentDto.setIsDifferent(true);
        } else {
            //说明在同一文件夹下
            //替换为源地址
            String replace = lastKey.replace(nasSyncWork.getNasPath(), nasSyncWork.getPanPath());
            getPathIsDifferentDto.setPath(replace);
            getPathIsDifferentDto.setIsDifferent(false);
        }
        return getPathIsDifferentDto;
    }

    /**
     * 校验是否在同一地址
     * @param dto   文件差异信息
     * @param fsIds 下载文件fsId列表
     * @return
     */
    public GetPathIsDifferentDto isDifferentDownloadDir(CursorFsIdDto dto, List<Long> fsIds, NasSyncWork nasSyncWork) {
        GetPathIsDifferentDto getPathIsDifferentDto = new GetPathIsDifferentDto();

        Map<Long, String> map = new HashMap<>();
        List<FileDiffDto.FileDiffDetailDto> fileDiffDetailDtos = dto.getFileDiffDetailDtos();
        // Keeps only diff entries whose fs_id is among the requested ids and maps each fs_id to
        // its full pan path. A duplicate fs_id keeps the first path seen. The contains check scans
        // the list for every entry.
        Map<Long, String> fsIdPathMap = fileDiffDetailDtos.parallelStream()
                .filter(item -> fsIds.contains(item.getFs_id()))
                .collect(Collectors.toMap(item -> item.getFs_id(), item -> item.getPath(), (k1, k2) -> k1));
        String lastValue = "";
        // The copy ends with as many entries as fsIdPathMap, so the size test below counts matched
        // files, not parent folders. Two files in the same folder therefore still take the
        // per-file branch.
        for (Map.Entry<Long, String> item : fsIdPathMap.entrySet()) {
            Long key = item.getKey();
            //文件全路径
            String value = item.getValue();
            lastValue = value;
            map.put(key, value);
        }
        // More than one matched fs_id sets isDifferent, and the caller then builds one save path
        // per file from fsIdPathMap.
        if (map.size() > 1) {
            getPathIsDifferentDto.setIsDifferent(true);
        } else {
            // With one matched file, its parent folder is mapped from the pan root to the NAS
            // root: panPath /apps/sync, nasPath /nas/sync and /apps/sync/docs/a.txt give
            // /nas/sync/docs. This needs a matched path containing a slash, or substring receives
            // -1 and throws.
            String substring = lastValue.substring(0, lastValue.lastIndexOf("/"));
            //说明在同一文件夹下
            //替换为源地址
            String replace = substring.replace(nasSyncWork.getPanPath(),nasSyncWork.getNasPath());
            getPathIsDifferentDto.setIsDifferent(false);
            getPathIsDifferentDto.setPath(replace);
        }
        // The map is returned in both branches so the per-file branch of createAutoDownloadWork
        // can look up each file's original pan path.
        getPathIsDifferentDto.setFsIdPathMap(fsIdPathMap);
        return getPathIsDifferentDto;
    }

    /**
     * 用户定时任务创建上传
     *
     * @param vo 发送nas上传文件地址
     */
    public void createAutoFileUploadWork(CreateFileUploadWorkVo vo, LoginDto loginUser, NasSyncWork nasSyncWork) {
        log.info("[createAutoFileUploadWork] 文件列表:{},请求创建上传任务", JSON.toJSONString(vo.getPathList()));
        // A single request object serves every batch of this call. Only list and target_path
        // change between enqueues, so the rid drawn below is shared by all of them.
        UploadPanVo requestVo = new UploadPanVo();
        requestVo.setAccess_token(loginUser.getAccessToken());
        requestVo.setTarget_path(vo.getTargetPath());
        requestVo.setDevice_id(loginUser.getDeviceId());
        requestVo.setRid(IdUtils.intRandom());
        requestVo.setIot_version(GlobalConstants.getIotVersion());
        requestVo.setAuto_sync(vo.getAutoSync());
        // rtype is copied only when the caller set one; otherwise the field keeps the value
        // UploadPanVo gives it.
        if (vo.getRtype() != null) {
            requestVo.setRtype(vo.getRtype());
        }
        List<CreateFileUploadWorkVo.FileWork> pathList = vo.getPathList();
        // An empty list queues nothing and returns without touching the cache.
        if (CollectionUtils.isEmpty(pathList)) {
            return;
        }
        Long workId = nasSyncWork.getId();
        Long userId = loginUser.getId();
        //判断列表是否在一个文件夹下
        GetPathIsDifferentDto differentDir = isDifferentDir(pathList, nasSyncWork);
        // The folder check picks the route. One shared folder gets batched requests aimed at its
        // mapped pan folder; several folders get one request per file.
        Boolean isDifferent = differentDir.getIsDifferent();
        String replacePath = differentDir.getPath();
        // Same-folder case: every batch shares the mapped target path computed by isDifferentDir.
        if (!isDifferent) {
            //将目标地址替换为网盘地址
            requestVo.setTarget_path(replacePath);
            int size = pathList.size();
            log.info("[createAutoFileUploadWork] 文件数量:{}", size);
            // Up to QUEUE_NUM files go into one queue entry, serialized as a single JSON array.
            if (size <= GlobalConstants.QUEUE_NUM){
                //向任务队列中添加任务
                requestVo.setList(JSON.toJSONString(pathList));
                executeCreateUpLoadWork(requestVo, workId, userId);
            }else {
                // Splits the list into getNum(size) batches. With 250 files and a QUEUE_NUM of 100
                // that is 3 batches of 100, 100 and 50, taken with skip(i*100).limit(100). The
                // list is overwritten on the shared request before each enqueue.
                Integer num = getNum(size);
                for (int i = 0; i < num; i++) {
                    List<CreateFileUploadWorkVo.FileWork> collect = pathList.stream().skip(i*GlobalConstants.QUEUE_NUM).limit(GlobalConstants.QUEUE_NUM).collect(Collectors.toList());
                    requestVo.setList(JSON.toJSONString(collect));
                    log.info("[createAutoFileUploadWork] 文件总数量:{},第:{}次,请求数量:{}",size,i+1,collect.size());
                    //向任务队列中添加任务
                    executeCreateUpLoadWork(requestVo, workId, userId);
                }
            }
        }else {
            log.info("[createAutoFileUploadWork]执行不同文件的方法");
            //目标路径
            List<CreateFileUploadWorkVo.FileWork> itemPathList = new ArrayList<>();
            for (CreateFileUploadWorkVo.FileWork item : pathList) {
                // Target is the file's parent folder under the pan root. nasPath /nas/sync,
                // panPath /apps/sync and /nas/sync/docs/a.txt give /apps/sync/docs. A file outside
                // nasPath gets panPath itself.
                String path = item.getPath();
                log.info("[createAutoFileUploadWork]替换前路径:{}", path);
                //替换地址
                String substring = replacePath(nasSyncWork.getNasPath(), nasSyncWork.getPanPath(), path);
                log.info("[createAutoFileUploadWork]替换后路径:{}", substring);
                //向任务队列中添加任务
                itemPathList.clear();
                // The one-element list is cleared and refilled for each file, so each queue entry
                // carries exactly one file with its own target folder.
                itemPathList.add(item);
                requestVo.setList(JSON.toJSONString(itemPathList));
                requestVo.setTarget_path(substring);
                executeCreateUpLoadWork(requestVo, workId, userId);
            }
        }
    }

    /**
     * 创建文件上传任务
     *
     * @param vo
     * @param loginUser
     */
    public void createFileUploadWork(CreateFileUploadWorkVo vo, LoginDto loginUser) {
        log.info("[createFileUploadWork] 文件列表:{},请求创建上传任务", JSON.toJSONString(vo.getPathList()));
        // Same batching as createAutoFileUploadWork, but with the caller's single target path for
        // every batch. No folder mapping happens here.
        UploadPanVo requestVo = new UploadPanVo();
        requestVo.setAccess_token(loginUser.getAccessToken());
        requestVo.setTarget_path(vo.getTargetPath());
        requestVo.setDevice_id(loginUser.getDeviceId());
        requestVo.setRid(IdUtils.intRandom());
        requestVo.setIot_version(GlobalConstants.getIotVersion());
        requestVo.setAuto_sync(vo.getAutoSync());
        Long userId = loginUser.getId();
        if (vo.getRtype() != null) {
            requestVo.setRtype(vo.getRtype());
        }
        List<CreateFileUploadWorkVo.FileWork> pathList = vo.getPathList();
        // An empty list returns before anything is queued.
        if (CollectionUtils.isEmpty(pathList)) {
            return;
        }
        int size = pathList.size();
        log.info("[createFileUploadWork] 文件数量:{}", size);
        // Up to QUEUE_NUM files go into one queue entry. workId 0 marks this as a manual upload,
        // so executeCreateUpLoadWork skips the cache write.
        if (size <= GlobalConstants.QUEUE_NUM) {
            requestVo.setList(JSON.toJSONString(pathList));
            //向任务队列中添加任务
            executeCreateUpLoadWork(requestVo, 0L, userId);
        } else {
            // Larger lists are cut into getNum(size) consecutive slices of QUEUE_NUM. They reuse
            // one request object and therefore share its rid.
            Integer num = getNum(size);
            for (int i = 0; i < num; i++) {
                List<CreateFileUploadWorkVo.FileWork> collect = pathList.stream().skip(i * GlobalConstants.QUEUE_NUM).limit(GlobalConstants.QUEUE_NUM).collect(Collectors.toList());
                requestVo.setList(JSON.toJSONString(collect));
                log.info("[createFileUploadWork] 文件总数量:{},第:{}次,请求数量:{}", size, i + 1, collect.size());
                //向任务队列中添加任务
                executeCreateUpLoadWork(requestVo, 0L, userId);
            }
        }

    }

    /**
     * 执行创建上传任务
     *
     * @param requestVo
     * @param workId
     */
    public void executeCreateUpLoadWork(UploadPanVo requestVo, Long workId, Long userId) {
        // Unpacks the request into addUploadQueue's argument list. is_abs and use_local_mtime are
        // forwarded exactly as the request holds them; the two builders in this class never set
        // them.
        String accessToken = requestVo.getAccess_token();
        String list = requestVo.getList();
        Integer isAbs = requestVo.getIs_abs();
        String targetPath = requestVo.getTarget_path();
        String deviceId = requestVo.getDevice_id();
        Integer rtype = requestVo.getRtype();
        Integer rid = requestVo.getRid();
        String iotVersion = requestVo.getIot_version();
        String autoSync = requestVo.getAuto_sync();
        Integer useLocalMtime = requestVo.getUse_local_mtime();
        //向缓存中添加当前workId
        if (workId != null && workId != 0) {
            // Only a real sync-job id (non-null and non-zero) is cached. It is stored under
            // SYNC_WORK_KEY plus the id, expires after WORK_EXPIRE_TIME, and is refreshed by each
            // batch. The cache write happens before queuing, so the key exists even if queuing
            // then throws.
            CacheUtils.set(CacheConstants.SYNC_WORK_KEY + workId, workId + "", GlobalConstants.WORK_EXPIRE_TIME);
        }
        // No remote task starts here. The queue service stores the batch and returns the queued
        // row, which is only logged.
        NasTaskQueue nasTaskQueue = nasTaskQueueService.addUploadQueue(accessToken, list, isAbs, targetPath, deviceId, rtype, rid, iotVersion, autoSync, useLocalMtime, workId, userId);
        log.info("[executeCreateUpLoadWork]添加下载任务队列:{}", JSON.toJSONString(nasTaskQueue));
    }


    /**
     * 百度pan服务端任务创建下载
     *
     * @param vo        请求参数
     * @param loginUser 用户
     */
    public void preCreateDownloadWork(CreateFileDownloadWorkVo vo, LoginDto loginUser) {
        // Manual downloads pass workId 0, so no sync-job cache entry is written and
        // createDownloadWork groups files by folder.
        createDownloadWork(vo, loginUser, 0L);
    }

    /**
     * 同步任务创建下载
     *
     * @param vo 参数
     * @param loginUser 登录用户
     */
    public void createAutoDownloadWork(CreateFileDownloadWorkVo vo, LoginDto loginUser, CursorFsIdDto cursorFsIdDto, NasSyncWork nasSyncWork) {
        log.info("[createAutoDownloadWork] 文件列表:{},请求创建下载任务", vo.getFsIds());
        DownloadNasDto downloadNasDto = new DownloadNasDto();
        // One request object is reused for every enqueue. fs_ids, save_path and a fresh rid are
        // set on it before each call.
        DownLoadNasVo downLoadNasVo = new DownLoadNasVo();
        downLoadNasVo.setAccess_token(loginUser.getAccessToken());
        downLoadNasVo.setDevice_id(loginUser.getDeviceId());
        downLoadNasVo.setIot_version(GlobalConstants.getIotVersion());
        downLoadNasVo.setAuto_sync(vo.getAutoSync());
        if (vo.getRtype() != null) {
            downLoadNasVo.setRtype(vo.getRtype());
        }
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        // fsIds arrives as a JSON array string. For example, "[11,22,22]" is parsed and
        // deduplicated to [11,22]; distinct on this ordered stream keeps first-seen order even
        // though it runs in parallel.
        List<Long> allFsIds = JSON.parseArray(vo.getFsIds(), Long.class);
        //去重
        List<Long> distinctFsIds = allFsIds.parallelStream().distinct().collect(Collectors.toList());
        // No ids after parsing means nothing is queued and the cursor diff is never consulted.
        if (CollectionUtils.isEmpty(distinctFsIds)) {
            log.info("[createAutoDownloadWork] 文件列表:{},fsId为空", vo.getFsIds());
            return;
        }
        //判断是否是统一地址
        GetPathIsDifferentDto differentDownloadDir = isDifferentDownloadDir(cursorFsIdDto, distinctFsIds, nasSyncWork);
        // The path is set only in the shared-folder branch. fsIdPathMap is always filled and feeds
        // the per-file branch.
        String path = differentDownloadDir.getPath();
        Boolean isDifferent = differentDownloadDir.getIsDifferent();
        Map<Long, String> fsIdPathMap = differentDownloadDir.getFsIdPathMap();

        Long workId = nasSyncWork.getId();
        Long userId = nasSyncWork.getUserId();
        log.info("[createAutoDownloadWork]替换前地址:{},替换后地址:{}", vo.getSavePath(), path);
        // Shared-path case, taken when at most one id matched a diff entry. Every deduplicated id,
        // matched or not, is saved to the same computed NAS folder.
        if (!isDifferent) {
            downLoadNasVo.setSave_path(path);
            int size = distinctFsIds.size();
            log.info("[createAutoDownloadWork] 文件数量:{}", size);
            //向任务队列中添加任务
            if (size <= GlobalConstants.QUEUE_NUM) {
                // A single batch draws its rid right before enqueueing.
                downLoadNasVo.setRid(IdUtils.intRandom());
                String allFsIdsStr = JSON.toJSONString(distinctFsIds);
                downLoadNasVo.setFs_ids(allFsIdsStr);
                //向任务队列中添加任务
                executeCreateDownLoadWork(downLoadNasVo, workId, userId);
            } else {
                // Same ceiling-division batching as uploads, but each batch draws a new rid, so
                // every download batch carries its own.
                Integer num = getNum(size);
                for (int i = 0; i < num; i++) {
                    List<Long> collect = distinctFsIds.stream().skip(i * GlobalConstants.QUEUE_NUM).limit(GlobalConstants.QUEUE_NUM).collect(Collectors.toList());
                    log.info("[createAutoDownloadWork] 文件总数量:{},第:{}次,请求数量:{}", size, i + 1, collect.size());
                    String eachFsIdsStr = JSON.toJSONString(collect);
                    downLoadNasVo.setFs_ids(eachFsIdsStr);
                    downLoadNasVo.setRid(IdUtils.intRandom());
                    // A failing batch is logged and skipped so the remaining batches are still
                    // queued. The single-batch and per-file paths have no such guard and let
                    // exceptions propagate.
                    try {
                        //向任务队列中添加任务
                        executeCreateDownLoadWork(downLoadNasVo, workId, userId);
                    }catch (Exception e){
                        log.error("[createAutoDownloadWork]异常:",e);
                    }
                }
            }
        } else {
            List<Long> fsIds = new ArrayList<>();
            for (Long distinctFsId : distinctFsIds) {
                // Ids with no diff entry have no known pan path, so this branch never queues them.
                if (!fsIdPathMap.containsKey(distinctFsId)){
                    continue;
                }
                // Full pan path of the file recorded in the cursor's diff details.
                String originPath = fsIdPathMap.get(distinctFsId);
                log.info("[createAutoDownloadWork]替换前路径:{}", originPath);
                //本地地址替换
                String substring = replacePath(nasSyncWork.getPanPath(), nasSyncWork.getNasPath(), originPath);
                // The one-element id list is cleared and refilled so each queue entry downloads a
                // single file into its own mapped folder. For example, panPath /apps/sync, nasPath
                // /nas/sync and /apps/sync/docs/a.txt give /nas/sync/docs.
                fsIds.clear();
                fsIds.add(distinctFsId);
                downLoadNasVo.setRid(IdUtils.intRandom());
                String eachFsIdsStr = JSON.toJSONString(fsIds);
                downLoadNasVo.setFs_ids(eachFsIdsStr);
                log.info("[createAutoDownloadWork]替换后路径:{}", substring);
                downLoadNasVo.setSave_path(substring);
                executeCreateDownLoadWork(downLoadNasVo, workId, userId);
            }
        }

    }

    /**
     * 根据原地址进行添加
     *
     * @param firstPath   相同地址
     * @param secondPath  后来地址
     * @param originPath  原始地址
     * @return
     */
    public String replacePath(String firstPath, String secondPath, String originPath) {
        log.info("原地址:{},被替换的地址:{},替换地址:{}", originPath, firstPath, secondPath);
        String resultPath = "";
        // Swaps the leading root and drops the file name. The result is secondPath plus originPath
        // after its first firstPath.length() characters, cut at the last slash. If firstPath does
        // not occur anywhere, secondPath is returned as is and the item lands in the target root.
        int firstIndex = originPath.indexOf(firstPath);
        if (firstIndex == -1) {
            return secondPath;
        }
        // The cut assumes firstPath begins originPath, because the first firstPath.length()
        // characters are removed regardless of where indexOf found the match.
        resultPath = secondPath + originPath.substring(firstPath.length(), originPath.length());
        // Drops the final segment. /apps/sync/docs/a.txt becomes /apps/sync/docs, and
        // /apps/sync/a.txt becomes /apps/sync.
        resultPath = resultPath.substring(0, resultPath.lastIndexOf("/"));
        return resultPath;
    }

    /**
     * 创建文件下载任务
     * 1: 判断是否需要分割
     * 2: 根据文件fsIds来获取
     *
     * @param vo 参数
     */
    public void createDownloadWork(CreateFileDownloadWorkVo vo,LoginDto loginUser, Long workId) {
        log.info("[createDownloadWork] 文件列表:{},请求创建下载任务", vo.getFsIds());
        // Base save folder. Each group's relative folder key from getAllFileMap is appended to it.
        String savePath = vo.getSavePath();

        DownLoadNasVo downLoadNasVo = new DownLoadNasVo();
        // The rid is drawn once and copied into every per-group request, so all batches of one
        // call share it.
        downLoadNasVo.setRid(IdUtils.intRandom());
        downLoadNasVo.setAccess_token(loginUser.getAccessToken());
        downLoadNasVo.setSave_path(vo.getSavePath());
        downLoadNasVo.setDevice_id(loginUser.getDeviceId());
        downLoadNasVo.setIot_version(GlobalConstants.getIotVersion());
        downLoadNasVo.setAuto_sync(vo.getAutoSync());
        if (vo.getRtype() != null) {
            downLoadNasVo.setRtype(vo.getRtype());
        }
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        Long userId = loginUser.getId();
        // Maps every file reachable from the requested ids to a relative folder key. Picked files
        // sit under the key passed as name, which here is an empty string, so their save path is
        // savePath itself. Files inside selected folders sit under keys such as /photos/sub.
        Map<String, List<Long>> allFileMap = getAllFileMap(accessToken, vo.getFsIds(), deviceId, "");
        if (MapUtils.isEmpty(allFileMap)) {
            return;
        }
        for (Map.Entry<String, List<Long>> item : allFileMap.entrySet()) {
            // Each folder group gets its own copy of the base request, so save_path and fs_ids set
            // for one group don't carry over to the next. A failed copy skips only that group.
            DownLoadNasVo downLoadNasVoCopy = new DownLoadNasVo();
            try {
                BeanUtils.copyProperties(downLoadNasVoCopy, downLoadNasVo);
            } catch (Exception e) {
                log.error("[createDownloadWork] copy下载对象出错");
                continue;
            }
            List<Long> allFsIds = item.getValue();
            // The key is appended to savePath: /nas/dl plus /photos/sub gives /nas/dl/photos/sub.
            // Batches inside one group share that copy and differ only in fs_ids.
            String key = item.getKey();
            //拼接下载地址
            downLoadNasVoCopy.setSave_path(savePath + key);
            //去重
            List<Long> distinctFsIds = allFsIds.parallelStream().distinct().collect(Collectors.toList());
            // Groups that ended with no files, such as the top-level entry when only folders were
            // picked, are skipped.
            if (CollectionUtils.isEmpty(distinctFsIds)) {
                log.info("[createDownloadWork] 文件列表:{},fsId为空", vo.getFsIds());
                continue;
            }
            // Batches of at most QUEUE_NUM ids per group. With 150 ids and a QUEUE_NUM of 100, a
            // group yields two entries of 100 and 50.
            int size = distinctFsIds.size();
            log.info("[createDownloadWork] 文件数量:{}", size);
            //向任务队列中添加任务
            if (size <= GlobalConstants.QUEUE_NUM) {
                String allFsIdsStr = JSON.toJSONString(distinctFsIds);
                downLoadNasVoCopy.setFs_ids(allFsIdsStr);
                //向任务队列中添加任务
                executeCreateDownLoadWork(downLoadNasVoCopy, workId, loginUser.getId());
            } else {
                Integer num = getNum(size);
                for (int i = 0; i < num; i++) {
                    List<Long> collect = distinctFsIds.stream().skip(i * GlobalConstants.QUEUE_NUM).limit(GlobalConstants.QUEUE_NUM).collect(Collectors.toList());
                    log.info("[createDownloadWork] 文件总数量:{},第:{}次,请求数量:{}", size, i + 1, collect.size());
                    String eachFsIdsStr = JSON.toJSONString(collect);
                    downLoadNasVoCopy.setFs_ids(eachFsIdsStr);
                    //向任务队列中添加任务
                    executeCreateDownLoadWork(downLoadNasVoCopy, workId, userId);
                }
            }
        }
    }

    /**
     * 执行创建任务队列添加
     *
     * @param downLoadNasVo
     * @param workId
     */
    public void executeCreateDownLoadWork(DownLoadNasVo downLoadNasVo, Long workId, Long userId) {
        // Unpacks the request for addDownLoadQueue. type is forwarded as it stands on the request;
        // none of the builders in this class set it.
        String accessToken = downLoadNasVo.getAccess_token();
        String fsIds = downLoadNasVo.getFs_ids();
        String savePath = downLoadNasVo.getSave_path();
        String deviceId = downLoadNasVo.getDevice_id();
        Integer rtype = downLoadNasVo.getRtype();
        Integer rid = downLoadNasVo.getRid();
        Integer type = downLoadNasVo.getType();
        String iotVersion = downLoadNasVo.getIot_version();
        String autoSync = downLoadNasVo.getAuto_sync();
        //向缓存中添加当前workId
        if (workId != null && workId != 0) {
            // Same job marker as uploads. A non-zero workId is cached with WORK_EXPIRE_TIME before
            // the batch is queued.
            CacheUtils.set(CacheConstants.SYNC_WORK_KEY + workId, workId + "", GlobalConstants.WORK_EXPIRE_TIME);
        }
        // The returned queue row is only logged; the remote download is not started here.
        NasTaskQueue nasTaskQueue = nasTaskQueueService.addDownLoadQueue(accessToken, fsIds, savePath, deviceId, rtype, rid, type, iotVersion, autoSync, workId, userId);
        log.info("[executeCreateDownLoadWork]添加下载任务队列:{}", JSON.toJSONString(nasTaskQueue));
    }


    /**
     * 获取指定任务进度
     *
     * @param vo
     * @return
     */
    public GetWorkResultDto getWorkList(GetWorkListVo vo) {
        GetWorkResultDto dtoResult = new GetWorkResultDto();
        List<GetWorkListDto> result = new ArrayList<>();
        log.info("[getWorkList],请求获取任务进度列表,请求参数:{}", JSON.toJSONString(vo));
        // The current user comes from UserUtils rather than a parameter, and supplies both the
        // remote credentials and the id for the queue query.
        LoginDto loginUser = UserUtils.getLoginUser();
        GetWorkListSdkVo requestVo = new GetWorkListSdkVo();
        String accessToken = loginUser.getAccessToken();
        String deviceId = loginUser.getDeviceId();
        requestVo.setAccessToken(accessToken);
        requestVo.setDeviceId(deviceId);
        requestVo.setType(vo.getType());
        requestVo.setIotVersion(GlobalConstants.getIotVersion());
        // Fetches the remote task list for the requested type. An empty list returns a result with
        // neither list nor count set.
        GetWorkListSdkDto getWorkListSdkDto = apiHelper.getWorkList(requestVo);
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> list = getWorkListSdkDto.getList();
        if (CollectionUtils.isEmpty(list)) {
            return dtoResult;
        }
        //统计任务队列中的文件数量
        List<NasTaskQueue> nasTaskQueueList = nasTaskQueueService.lambdaQuery()
                .eq(NasTaskQueue::getUserId, loginUser.getId())
                .eq(vo.getType() != null, NasTaskQueue::getTaskStatus, vo.getType())
                .list();
        // Counts files still waiting in the local queue for this user, limited to the requested
        // task status when a type is given.
        Integer count = 0;
        if (CollectionUtils.isNotEmpty(nasTaskQueueList)){
            for (NasTaskQueue item : nasTaskQueueList) {
                // Download rows hold a JSON array of fs_ids and other rows a JSON array of upload
                // entries. The count adds each array's length, so rows [1,2] and [3] give 3.
                if (vo.getType() == StatusEnum.QueueTaskStatusEnum.DOWNLOAD.code){
                    String fsIds = item.getFsIds();
                    if (StringUtils.isNotEmpty(fsIds)){
                        JSONArray objects = JSONArray.parseArray(fsIds);
                        count += objects.size();
                    }
                }else {
                    String list1 = item.getList();
                    if (StringUtils.isNotEmpty(list1)){
                        JSONArray objects = JSONArray.parse(list1);
                        count += objects.size();
                    }
                }
            }
        }
        // 添加筛选
        if (vo.getWorkStatus() != null) {
            // The status and auto-sync filters narrow only the remote list. The queue count
            // computed above is left unchanged.
            log.info("[getWorkList] [workStatus] 过滤前列表:{},过滤参数:{}", list.size(), vo.getWorkStatus());
            list = list.stream().filter(item -> item.getStatus() == vo.getWorkStatus()).collect(Collectors.toList());
            log.info("[getWorkList] [workStatus] 过滤后列表:{},过滤参数:{}", list.size(), vo.getWorkStatus());
        }
        if (vo.getAutoStatus() != null) {
            log.info("[getWorkList] [autoStatus] 过滤前列表:{},过滤参数:{}", list.size(), vo.getAutoStatus());
            list = list.stream().filter(item -> item.getAuto_sync() == vo.getAutoStatus()).collect(Collectors.toList());
            log.info("[getWorkList] [autoStatus] 过滤后列表:{},过滤参数:{}", list.size(), vo.getAutoStatus());
        }
        // 组装数据
        List<Long> taskIds = list.stream().map(item -> item.getTask_id()).collect(Collectors.toList());
        // Details for all surviving task ids are fetched in one call and grouped by task id. Only
        // the first detail per task supplies the modification time.
        GetWorkDetailVo getWorkDetailVo = new GetWorkDetailVo();
        getWorkDetailVo.setAccessToken(accessToken);
        getWorkDetailVo.setDeviceId(deviceId);
        getWorkDetailVo.setTaskidList(JSON.toJSONString(taskIds));
        GetWorkDetailSdkDto getWorkDetailSdkDto = apiHelper.getWorkDetailList(getWorkDetailVo);
        List<GetWorkDetailSdkDto.GetWorkDetailArrayDto> taskMetaList = getWorkDetailSdkDto.getTask_meta();
        // Tasks absent from the detail response keep no time fields in their result entry.
        Map<Long, List<GetWorkDetailSdkDto.GetWorkDetailArrayDto>> taskIdsMap = taskMetaList.stream().collect(Collectors.groupingBy(item -> item.getTask_id()));
        //替换时间为具体时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // Maps each remote task into the response DTO. The numeric task id becomes a string, and
        // the fail code is kept alongside its text.
        for (GetWorkListSdkDto.GetWorkListSdkDetailDto eachDto : list) {
            GetWorkListDto dto = new GetWorkListDto();
            dto.setCategory(eachDto.getCategory());
            dto.setCurrentSize(eachDto.getCurrent_size());
            dto.setSize(eachDto.getSize());
            dto.setSpeed(eachDto.getSpeed());
            dto.setStatus(eachDto.getStatus());
            dto.setTaskId(eachDto.getTask_id() + "");
            dto.setAutoSync(eachDto.getAuto_sync());
            dto.setLocalPath(eachDto.getLocal_path());
            dto.setName(eachDto.getName());
            dto.setFsid(eachDto.getFsid());
            dto.setFailCode(eachDto.getFail_code());
            if (taskIdsMap.containsKey(eachDto.getTask_id())) {
                List<GetWorkDetailSdkDto.GetWorkDetailArrayDto> getWorkDetailArrayDtos = taskIdsMap.get(eachDto.getTask_id());
                GetWorkDetailSdkDto.GetWorkDetailArrayDto getWorkDetailArrayDto = getWorkDetailArrayDtos.get(0);
                // mtime arrives in seconds and is multiplied by 1000 for the formatter, so
                // 1700000000 becomes 1700000000000. The formatter prints yyyy/MM/dd in the JVM
                // default time zone.
                Long mtime = getWorkDetailArrayDto.getMtime() * 1000L;
                //得到时间格式的时间戳
                String format = sdf.format(mtime);
                // The formatted day is for display; the raw millisecond value is kept for sorting
                // below.
                dto.setMTime(format);
                dto.setMTimeOrigin(mtime);
            }
            //状态不为6或存在失败码时设置失败原因
            if (dto.getStatus() != StatusEnum.NasWorkStatusEnum.WORK_FAIL.code || eachDto.getFail_code() != BaiduStatusEnum.WORK_FAIL_CODE_0.code) {
                //失败原因
                dto.setFailCodeStr(BaiduStatusEnum.getMsgByCode(eachDto.getFail_code()));
            }
            result.add(dto);
        }
        // Strips NAS_DOWNLOADPATH from local paths so only the part below the download root is
        // shown. Entries are then sorted newest first by the millisecond mtime.
        result = result.stream().map(item -> {
            //本地地址转换
            if (StringUtils.isNotEmpty(item.getLocalPath())) {
                String newPath = item.getLocalPath().replace(GlobalConstants.NAS_DOWNLOADPATH, "");
                item.setLocalPath(newPath);
            }
            return item;
        }).sorted(Comparator.comparingLong(GetWorkListDto::getMTimeOrigin).reversed()).collect(Collectors.toList());
        dtoResult.setList(result);
        // count reflects queued files, independent of how many tasks the list shows.
        dtoResult.setCount(count);
        return dtoResult;
    }

    /**
     * 用户创建任务控制
     *
     * @param param     参数
     * @param loginUser 用户
     * @return 返回
     */
    public WorkControlDto workControl(List<WorkControlVo> param, LoginDto loginUser) {
        WorkControlDto result = new WorkControlDto();
        List<String> errorTaskIds = new ArrayList<>();
        // Each task gets its own control call. A failure records that task id and the loop goes
        // on, so the caller receives partial success plus errorTaskIds.
        for (WorkControlVo item : param) {
            String eachTaskId = item.getTaskId();
            WorkControlSdkVo workControlSdkVo = new WorkControlSdkVo();
            workControlSdkVo.setAction(item.getAction());
            workControlSdkVo.setTaskId(eachTaskId);
            workControlSdkVo.setIotVersion(GlobalConstants.getIotVersion());
            workControlSdkVo.setAccessToken(loginUser.getAccessToken());
            workControlSdkVo.setDeviceId(loginUser.getDeviceId());
            log.info("[workControl]任务控制,请求参数:{}", JSON.toJSONString(workControlSdkVo));
            try {
                WorkControlSdkDto dto = apiHelper.workControl(workControlSdkVo);
                log.info("[workControl]任务控制,请求参数:{},返回结果:{}", JSON.toJSONString(workControlSdkVo), JSON.toJSONString(dto));
            } catch (Exception e) {
                errorTaskIds.add(eachTaskId);
                log.error("[workControl]任务控制,请求参数:{},处理失败:", JSON.toJSONString(workControlSdkVo), e);
            }
        }
        result.setErrorTaskIds(errorTaskIds);
        return result;
    }

    /**
     * 任务清理
     *
     * @param vo
     */
    public void delBatchWork(DelBatchWorkVo vo) {
        // The delete action requires explicit task ids and the remove action requires a status to
        // select tasks. Either missing throws PARAM_MISS_ERROR before any remote call.
        if (vo.getAction() == BaiduStatusEnum.DelWorkActionEnum.IS_DEL.code && CollectionUtils.isEmpty(vo.getTaskIds())) {
            throw CommonException.create(AjaxStatusEnum.PARAM_MISS_ERROR);
        }
        if (vo.getAction() == BaiduStatusEnum.DelWorkActionEnum.IS_REMOVE.code && vo.getStatus() == null){
            throw CommonException.create(AjaxStatusEnum.PARAM_MISS_ERROR);
        }
        // Credentials come from the logged-in user, like getWorkList.
        LoginDto loginUser = UserUtils.getLoginUser();
        DelBatchWorkDetailVo detailVo = new DelBatchWorkDetailVo();
        detailVo.setAccessToken(loginUser.getAccessToken());
        detailVo.setDeviceId(loginUser.getDeviceId());
        if (CollectionUtils.isNotEmpty(vo.getTaskIds())) {
            List<String> taskIds = vo.getTaskIds();
            // Task ids arrive as strings and are sent as a JSON array of numbers, so ["5","7"]
            // becomes [5,7]. A non-numeric id throws NumberFormatException before the request is
            // sent.
            List<Long> taskIdList = taskIds.parallelStream().map(item -> Long.valueOf(item)).collect(Collectors.toList());
            String taskIdStr = JSON.toJSONString(taskIdList);
            detailVo.setTaskIds(taskIdStr);
        }
        detailVo.setAction(vo.getAction());
        detailVo.setType(vo.getType());
        detailVo.setStatus(vo.getStatus());
        detailVo.setAutoSync(vo.getAutoSync());
        detailVo.setIotVersion(GlobalConstants.getIotVersion());
        log.info("[delBatchWork]批量清除任务,请求参数:{}", JSON.toJSONString(detailVo));
        // The remote result is logged, not returned, so callers learn of failure only through
        // exceptions apiHelper raises.
        DelBatchWorkDto dto = apiHelper.delBatchWork(detailVo);
        log.info("[delBatchWork]批量清除任务,请求参数:{},返回结果:{}", JSON.toJSONString(detailVo), JSON.toJSONString(dto));
    }

    /**
     * 从 FsIds 获取所有 fsIds
     *
     * @param accessToken accessToken
     * @param fsIds       前端传递过来的需要的下载的 fsIds
     * @return 处理过的 fsIds
     */
    public Map<String, List<Long>> getAllFileMap(String accessToken, String fsIds, String deviceId, String name) {
        // Builds a map from relative folder key to file fs_ids, which createDownloadWork turns
        // into per-folder download groups.
        Map<String, List<Long>> fileFsIdMap = new HashMap<>();
        //1:查询文件信息
        GetFileInfoDto dto = apiHelper.filemetas(accessToken, fsIds);
        // filemetas resolves the requested ids, a JSON array string, into entries carrying type,
        // path, file name and fs_id.
        List<GetFileInfoDto.FileInfoDetailDto> list = dto.getList();
        if (CollectionUtils.isEmpty(list)) {
            log.info("[getAllFsIds]获取文件fsids为空");
            return fileFsIdMap;
        }
        // fs_id is converted with Long.valueOf, so a non-numeric value throws
        // NumberFormatException.
        List<Long> fileFsIds = list.parallelStream().filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code).map(item -> Long.valueOf(item.getFs_id())).collect(Collectors.toList());
        //放入当前层级的文件列表
        if (CollectionUtils.isNotEmpty(list)) {
            // Picked files go under the key given by name. The entry is created even when no
            // picked item is a file, leaving an empty list that createDownloadWork skips.
            fileFsIdMap.put(name, fileFsIds);
        }
        //2:筛选路径为文件夹的数据,递归获取
        List<GetFileInfoDto.FileInfoDetailDto> directoryDtoList = list.parallelStream()
                .filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.DIRECTORY.code)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(directoryDtoList)) {
            return fileFsIdMap;
        }
        // Each selected folder is expanded through the recursive listing from cursor 0. Its own
        // file name becomes the root of the relative keys.
        for (GetFileInfoDto.FileInfoDetailDto item : directoryDtoList) {
            String path = item.getPath();
            String fileName = item.getFilename();
            recursionGetFsIdsMap(fileFsIdMap, accessToken, path, deviceId, 0L, fileName);
        }
        return fileFsIdMap;
    }

    /**
     * 递归获取百度nas接口
     *
     * @param fileFsIdMap
     * @param accessToken
     * @param path
     * @param deviceId
     * @param start
     * @param parentName  父文件名称
     */
    public void recursionGetFsIdsMap(Map<String, List<Long>> fileFsIdMap, String accessToken, String path, String deviceId, Long start, String parentName) {
        // Fetches one page of the recursive listing of path, groups its files by folder rewritten
        // relative to parentName, merges them into fileFsIdMap, then recurses for the next page.
        GetRecursionFsIdsVo vo = new GetRecursionFsIdsVo();
        vo.setAccess_token(accessToken);
        vo.setPath(path);
        vo.setStart(start);
        // Only the access token, path and start are sent; deviceId travels along the recursion but
        // is not part of the request.
        GetRecursionFsIdDto dto = apiHelper.listall(vo);
        Integer hasMore = dto.getHas_more();
        Long cursor = dto.getCursor();
        List<GetRecursionFsIdDto.GetRecursionFsIdDetail> list = dto.getList();
        if (CollectionUtils.isEmpty(list)) {
            log.info("[recursionGetFsIds]百度递归接口返回文件为空");
            return;
        }
        // Only file entries are grouped. Folder entries in the listing are not queued themselves.
        Map<String, List<GetRecursionFsIdDto.GetRecursionFsIdDetail>> listMap = list.parallelStream().filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code).collect(Collectors.groupingBy(item -> {
            //相对父文件目录
            //当前文件路径
            String filePath = item.getPath();
            //当前文件名称
            String fileName = item.getServer_filename();
            // Removes the file name from the file's path to get its folder. With path
            // /apps/a/photos, parentName photos and file /apps/a/photos/sub/x.jpg named x.jpg,
            // relativePath is /apps/a/photos/sub.
            String relativePath = filePath.replace("/" + fileName, "");
            //保存路径
            String downloadParentPath = "/" + parentName;
            log.info("relativePath:{},downloadParentPath:{},path:{}", relativePath, downloadParentPath, path);
            // The rewrite turns the example above into /photos/sub. When the selected folder
            // already sits at the root, path equals /parentName and the folder is kept as is.
            if (!downloadParentPath.equals(path)) {
                //去掉文件地址
                relativePath = relativePath.replace(path, downloadParentPath);
            }
            return relativePath;
        }));
        if (MapUtils.isNotEmpty(listMap)) {
            for (Map.Entry<String, List<GetRecursionFsIdDto.GetRecursionFsIdDetail>> item : listMap.entrySet()) {
                String key = item.getKey();
                List<GetRecursionFsIdDto.GetRecursionFsIdDetail> value = item.getValue();
                List<Long> fsIds = value.stream().map(each -> Long.valueOf(each.getFs_id())).collect(Collectors.toList());
                // computeIfAbsent merges groups across pages and folders, so one folder seen on
                // two pages accumulates all its ids under one key.
                fileFsIdMap.computeIfAbsent(key, k -> new ArrayList<>()).addAll(fsIds);
            }
        }
        //没有下一页了直接返回
        if (hasMore == StatusEnum.BaiduFileHasMoreEnum.HAS_MORE_NO.code) {
            // When has_more is the no-more code the walk ends; any other value continues from the
            // returned cursor.
            return;
        }
        // Each further page is a nested call, so stack depth grows with the number of pages.
        recursionGetFsIdsMap(fileFsIdMap, accessToken, path, deviceId, cursor, parentName);
    }

    /**
     * 从 FsIds 获取所有 fsIds
     *
     * @param accessToken accessToken
     * @param fsIds       前端传递过来的需要的下载的 fsIds
     * @return 处理过的 fsIds
     */
    public List<Long> getAllFsIds(String accessToken, String fsIds, List<Long> fsIdList, String deviceId) {
        //1:查询文件信息
        GetFileInfoDto dto = apiHelper.filemetas(accessToken, fsIds);
        // Flat variant of getAllFileMap. It does the same lookup and expansion but appends every
        // file id to the caller's fsIdList, which is mutated and also returned.
        List<GetFileInfoDto.FileInfoDetailDto> list = dto.getList();
        if (CollectionUtils.isEmpty(list)) {
            log.info("[getAllFsIds]获取文件fsids为空");
            return fsIdList;
        }
        List<Long> fileFsIds = list.parallelStream().filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code).map(item -> Long.valueOf(item.getFs_id())).collect(Collectors.toList());
        // Ids are appended without deduplication; repeated ids stay in the list.
        fsIdList.addAll(fileFsIds);
        //2:筛选路径为文件夹的数据,递归获取
        List<GetFileInfoDto.FileInfoDetailDto> directoryDtoList = list.parallelStream().filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.DIRECTORY.code).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(directoryDtoList)) {
            return fsIdList;
        }
        // Folders are expanded through recursionGetFsIds, which appends into the same list.
        for (GetFileInfoDto.FileInfoDetailDto item : directoryDtoList) {
            String path = item.getPath();
            recursionGetFsIds(accessToken, path, deviceId, 0L, fsIdList);
        }
        return fsIdList;
    }

    /**
     * Appends the file ids from every page of the recursive listing of path to fsIdList and
     * returns that same list. Folder entries are skipped, and deviceId is carried along but not
     * sent.
     */
    public List<Long> recursionGetFsIds(String accessToken, String path, String deviceId, Long start, List<Long> fsIdList) {
        GetRecursionFsIdsVo vo = new GetRecursionFsIdsVo();
        vo.setAccess_token(accessToken);
        vo.setPath(path);
        vo.setStart(start);
        GetRecursionFsIdDto dto = apiHelper.listall(vo);
        Integer hasMore = dto.getHas_more();
        Long cursor = dto.getCursor();
        List<GetRecursionFsIdDto.GetRecursionFsIdDetail> list = dto.getList();
        if (CollectionUtils.isEmpty(list)) {
            log.info("[recursionGetFsIds]百度递归接口返回文件为空");
            return fsIdList;
        }
        // Only file entries contribute ids; each fs_id is parsed with Long.valueOf.
        List<Long> fsIds = list.parallelStream().filter(item -> item.getIsdir() == StatusEnum.BaiduFileStatusEnum.FILE.code).map(item -> Long.valueOf(item.getFs_id())).collect(Collectors.toList());
        fsIdList.addAll(fsIds);
        //没有下一页了直接返回
        if (hasMore == StatusEnum.BaiduFileHasMoreEnum.HAS_MORE_NO.code) {
            return fsIdList;
        }
        // The next page starts at the returned cursor. Its return value is ignored because it is
        // the same list object.
        recursionGetFsIds(accessToken, path, deviceId, cursor, fsIdList);
        return fsIdList;
    }


    /**
     * 递归获取文件上传任务
     *
     * @param accessToken 用户
     * @param path        当前地址
     * @param start       起始位置
     * @param limit       区间
     * @return 返回任务列表
     */
    public List<AddWorkFileUploadWorkVo.FileWork> recursionGetNasDeviceFileList(String accessToken, String deviceId, String path, Integer start, Integer limit, String iotVersion) {
        log.info("[recursionGetNasDeviceFileList]请求获取设备文件列表参数，deviceId:{},path:{},start:{},limit:{},iotVersion:{}", deviceId, path, start, limit, iotVersion);
        // Depth-first walk of one device folder. Files on this page come first, then each
        // subfolder in full, then the next page of this folder.
        List<AddWorkFileUploadWorkVo.FileWork> fileWorkList = new ArrayList<>();
        //请求本地文件夹获取文件信息列表
        GetDeviceFileListVo vo = new GetDeviceFileListVo();
        vo.setAccess_token(accessToken);
        vo.setDevice_id(deviceId);
        vo.setPath(path);
        // A null start or limit falls back to 0 and 100.
        start = start == null ? 0 : start;
        limit = limit == null ? 100 : limit;
        vo.setStart(start);
        vo.setLimit(limit);
        vo.setIot_version(iotVersion);
        log.info("[recursionGetNasDeviceFileList]获取本地文件,请求参数:{}", JSON.toJSONString(vo));
        // The device's reply is logged in full before use; its list may be empty while has_more
        // still asks for another page.
        GetDeviceFileListDto dto = apiHelper.getDeviceFileList(vo);
        log.info("[recursionGetNasDeviceFileList]请求设备文件接口返回:{}", JSON.toJSONString(dto));
        List<GetDeviceFileListDto.DeviceFileListDetail> fileList = dto.getList();
        // Entries whose name contains baiduyun.p.downloading are filtered out first, so such files
        // never become upload entries. Their folders are not walked either.
        if (CollectionUtils.isNotEmpty(fileList)) {
            //1:文件过滤,过滤掉.downloading文件
            fileList = fileList.parallelStream().filter(item -> !item.getFile_name().contains("baiduyun.p.downloading")).collect(Collectors.toList());
            //2:展示文件转换数据
            List<AddWorkFileUploadWorkVo.FileWork> filePathSizeList = fileList.parallelStream().filter(item -> item.getIs_dir() == StatusEnum.BaiduFileStatusEnum.FILE.code)
                    .map(item -> {
                        // Each device file becomes an upload entry with its path, size and
                        // directory flag.
                        AddWorkFileUploadWorkVo.FileWork fileWork = new AddWorkFileUploadWorkVo.FileWork();
                        String eachPath = item.getPath();
                        Long size = item.getSize();
                        fileWork.setFilesize(size);
                        fileWork.setPath(eachPath);
                        fileWork.setIsDir(item.getIs_dir());
                        return fileWork;
                    }).collect(Collectors.toList());
            log.info("[recursionGetNasDeviceFileList]文件个数:{}", filePathSizeList.size());
            fileWorkList.addAll(filePathSizeList);
            //3:文件夹添加
            //文件夹递归调用接口获取所有文件
            List<String> directoryList = fileList.parallelStream().filter(item -> item.getIs_dir() == StatusEnum.BaiduFileStatusEnum.DIRECTORY.code)
                    .map(item -> item.getPath()).collect(Collectors.toList());
            // Subfolders are walked one after another. Each restarts at offset 0 with limit 100
            // regardless of this call's limit.
            log.info("[recursionGetNasDeviceFileList]文件夹个数:{}", directoryList.size());
            if (CollectionUtils.isNotEmpty(directoryList)) {
                for (String item : directoryList) {
                    List<AddWorkFileUploadWorkVo.FileWork> childrenList = recursionGetNasDeviceFileList(accessToken, deviceId, item, 0, 100, iotVersion);
                    fileWorkList.addAll(childrenList);
                    log.info("fileWorks 文件夹获取数据:{}", JSON.toJSONString(childrenList));
                }
            }
        }
        // A missing has_more is treated as the last page.
        Integer hasMore = dto.getHas_more();
        if (hasMore == null || hasMore == StatusEnum.BaiduFileHasMoreEnum.HAS_MORE_NO.code) {
            return fileWorkList;
        }
        log.info("[recursionGetNasDeviceFileList]文件夹:{}有下一页:{}", path, hasMore);
        // Next page offset: start 0 with limit 100 asks for start 100 next, and that page's files
        // are appended after the subfolder contents.
        start += limit;
        List<AddWorkFileUploadWorkVo.FileWork> fileWorks = recursionGetNasDeviceFileList(accessToken, deviceId, path, start, limit, iotVersion);
        log.info("recursionGetNasDeviceFileList下一页:{}", JSON.toJSONString(fileWorks));
        fileWorkList.addAll(fileWorks);
        log.info("[recursionGetNasDeviceFileList]请求设备文件列表返回结果:{}", JSON.toJSONString(fileWorkList));
        return fileWorkList;
    }

    /**
     * 获取批次
     *
     * @param size
     * @return
     */
    public Integer getNum(Integer size) {
        // Ceiling division. With a QUEUE_NUM of 100, 200 gives 2 and 201 gives 3. Callers use it
        // only once size exceeds QUEUE_NUM, so the result is always at least 2 there.
        if (size % GlobalConstants.QUEUE_NUM == 0) {
            return size / GlobalConstants.QUEUE_NUM;
        } else {
            return size / GlobalConstants.QUEUE_NUM + 1;
        }
    }


    /**
     * 转换传参
     *
     * @param addWorkList
     * @return
     */
    public List<CreateFileUploadWorkVo.FileWork> addWorkTransferCreateFileUploadWorkFileWorkList(List<AddWorkFileUploadWorkVo.FileWork> addWorkList) {
        // Null or empty input gives an empty list. Null elements are dropped because the
        // single-entry converter returns null for them.
        List<CreateFileUploadWorkVo.FileWork> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(addWorkList)) {
            return result;
        }
        // Pre-sized to the input, since at most one output entry is made per input entry.
        result = new ArrayList<>(addWorkList.size());
        for (AddWorkFileUploadWorkVo.FileWork item : addWorkList) {
            CreateFileUploadWorkVo.FileWork fileWork = addWorkTransferCreateFileUploadWorkFileWork(item);
            if (ObjectUtils.isNotEmpty(fileWork)) {
                result.add(fileWork);
            }
        }
        return result;
    }

    /**
     * Copies path, directory flag and size into a new upload entry; a null input returns null.
     */
    public CreateFileUploadWorkVo.FileWork addWorkTransferCreateFileUploadWorkFileWork(AddWorkFileUploadWorkVo.FileWork addFileWork) {
        if (ObjectUtils.isEmpty(addFileWork)) {
            return null;
        }
        CreateFileUploadWorkVo.FileWork fileWork = new CreateFileUploadWorkVo.FileWork();
        fileWork.setPath(addFileWork.getPath());
        fileWork.setIsDir(addFileWork.getIsDir());
        fileWork.setFilesize(addFileWork.getFilesize());
        return fileWork;
    }

    /**
     * 获取nas本地文件列表
     *
     * @param vo
     * @return
     */
    public GetDeviceFileListDto getNasLocalFiles(GetDeviceFileListVo vo) {
        //根目录替换为nas默认路径
        if (Objects.equals(vo.getPath(), "/")) {
            // Mutates the caller's request: a path of exactly / becomes NAS_PATH before listing,
            // and every other path is sent as given.
            vo.setPath(GlobalConstants.NAS_PATH);
        }
        // Returns the device reply unchanged, including its paging fields.
        GetDeviceFileListDto deviceFileList = apiHelper.getDeviceFileList(vo);
        return deviceFileList;
    }


    /**
     * 获取nas本地路径
     *
     * @return
     */
    public String getNasLocalPath() {
        // Delegates to getDownloadPath and returns its result unchanged.
        String downloadPath = getDownloadPath();
        return downloadPath;
    }

    /**
     * 获取下载文件地址
     *
     * @return
     */
    public String getDownloadPath() {
        // Searches NAS_DOWNLOADPATH in pages of 50 for an entry containing BAIDU_DIRECTORY2,
        // possibly one level deeper. The first match wins.
        int start = 0;
        int limit = 50;
        String path = "";
        GetDeviceFileListVo vo = new GetDeviceFileListVo();
        vo.setPath(GlobalConstants.NAS_DOWNLOADPATH);
        vo.setStart(start);
        vo.setLimit(limit);
        // The request carries only path, start and limit; no token or device id is set here.
        GetDeviceFileListDto dto = apiHelper.getDeviceFileList(vo);
        List<GetDeviceFileListDto.DeviceFileListDetail> list = dto.getList();
        if (CollectionUtils.isEmpty(list)) {
            return path;
        }
        //递归获取文件路径
        path = recursionLocalPathList(vo, list);
        //不为空直接返回
        if (StringUtils.isNotEmpty(path)) {
            // A match on the first page returns at once without paging further.
            return path;
        }
        //如果没有下一页结束循环
        while (dto.getHas_more() == StatusEnum.BaiduFileHasMoreEnum.HAS_MORE_YES.code) {
            // Each further page moves start forward by limit. The loop ends on a match, an empty
            // page, or when has_more is no longer the yes code.
            start += limit;
            vo.setStart(start);
            dto = apiHelper.getDeviceFileList(vo);
            List<GetDeviceFileListDto.DeviceFileListDetail> list1 = dto.getList();
            if (CollectionUtils.isEmpty(list1)) {
                return path;
            }
            path = recursionLocalPathList(vo, list1);
            if (StringUtils.isNotEmpty(path)) {
                return path;
            }
        }
        return path;
    }

    /**
     * 递归获取文件列表地址
     *
     * @param vo
     * @return
     */
    public String recursionLocalPathList(GetDeviceFileListVo vo, List<GetDeviceFileListDto.DeviceFileListDetail> list) {
        // Looks for BAIDU_DIRECTORY2 among the given entries or at most one level below them.
        String path = "";
        for (GetDeviceFileListDto.DeviceFileListDetail eachFile : list) {
            // When BAIDU_DIRECTORY1 is empty, the first entry whose path contains BAIDU_DIRECTORY2
            // is returned directly and nothing is listed deeper.
            if (StringUtils.isEmpty(GlobalConstants.BAIDU_DIRECTORY1)) {
                if (eachFile.getPath().contains(GlobalConstants.BAIDU_DIRECTORY2)) {
                    return eachFile.getPath();
                } else {
                    continue;
                }
            } else {
                // When BAIDU_DIRECTORY1 is set, only entries containing it are opened; the rest
                // are passed over.
                if (!eachFile.getPath().contains(GlobalConstants.BAIDU_DIRECTORY1)) {
                    continue;
                }
            }
            GetDeviceFileListVo vo1 = new GetDeviceFileListVo();
            try {
                // The copy keeps the current page's start and limit, so a child listing made
                // during page two starts at offset 50. A failed copy throws NAS_DEVICE_LIST_FAIL.
                BeanUtils.copyProperties(vo1, vo);
            } catch (Exception e) {
                throw CommonException.create(AjaxStatusEnum.NAS_DEVICE_LIST_FAIL);
            }
            vo1.setPath(eachFile.getPath());
            // One extra device call per opened entry; an empty child list moves on to the next
            // entry.
            GetDeviceFileListDto dto1 = apiHelper.getDeviceFileList(vo1);
            List<GetDeviceFileListDto.DeviceFileListDetail> list1 = dto1.getList();
            if (CollectionUtils.isEmpty(list1)) {
                continue;
            }
            // Only the first child whose path contains BAIDU_DIRECTORY2 is used. A parent without
            // one falls through to the next entry, and the empty path comes back when nothing
            // matches.
            Optional<GetDeviceFileListDto.DeviceFileListDetail> docker = list1.stream().filter(item -> item.getPath().contains(GlobalConstants.BAIDU_DIRECTORY2)).findFirst();
            if (docker.isPresent()) {
                GetDeviceFileListDto.DeviceFileListDetail deviceFileListDetail = docker.get();
                path = deviceFileListDetail.getPath();
                return path;
            }
        }
        return path;
    }


}
