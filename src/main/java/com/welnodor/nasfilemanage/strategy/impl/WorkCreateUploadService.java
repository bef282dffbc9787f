/*
 * Creates an upload work for one queued task through ApiHelper.uploadPan. The queue entry's JSON
 * file list is parsed, entries whose path NasSyncWorkTaskRefService reports as existing are
 * removed, and the remaining list is written back onto the entry and sent.
 * WorkCreateUtil.getCreateWork marks the result failed when the reply's errno is non-zero. A
 * successful reply is recorded with addUploadWorks only when the entry carries a non-zero work id.
 * The request helper makes at most three attempts against connection errors and waits one second
 * after each attempt.
 */
package com.welnodor.nasfilemanage.strategy.impl;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.CreateWorkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.UploadPanDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.UploadPanVo;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.strategy.WorkCreateStrategy;
import com.welnodor.nasfilemanage.strategy.util.WorkCreateUtil;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.uuid.IdUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WorkCreateUploadService implements WorkCreateStrategy {

    private static final Logger log = LoggerFactory.getLogger(WorkCreateUploadService.class);

    @Resource
    private ApiHelper apiHelper;
    @Resource
    private NasSyncWorkTaskRefService workTaskRefService;

    @Override
    public CreateWorkDto createWork(NasTaskQueue nasTaskQueue) {
        // Success is the default: the empty-list returns and the missing work id return below all
        // report success, and only getCreateWork can set failure.
        CreateWorkDto createWorkDto = new CreateWorkDto();
        createWorkDto.setSuccess(true);
        // 判断请求参数
        String pathList = nasTaskQueue.getList();
        // Each element of the entry's list JSON becomes a FileWork; a missing or empty list ends
        // the call here without a request.
        List<CreateFileUploadWorkVo.FileWork> works = JSON.parseArray(pathList, CreateFileUploadWorkVo.FileWork.class);
        if (CollectionUtils.isEmpty(works)) {
            log.info("[createWork]设备文件列表参数为空:{}", JSON.toJSONString(nasTaskQueue));
            return createWorkDto;
        }

        // 二次效验localpath是否存在
        Iterator<CreateFileUploadWorkVo.FileWork> iterator = works.iterator();
        // Removing through the iterator rather than the list keeps the iteration valid while
        // matching entries are dropped in place; for example, three paths with one already known
        // leave two.
        while (iterator.hasNext()) {
            CreateFileUploadWorkVo.FileWork next = iterator.next();
            String path = next.getPath();
            if (workTaskRefService.existPath(path)) {
                log.info("[createWork]local_path已存在:{}", path);
                iterator.remove();
            }
        }
        // If every path was already known, no request is made and the call still reports success.
        if (CollectionUtils.isEmpty(works)) {
            log.info("[createWork]过滤后localpath为空:{}", JSON.toJSONString(nasTaskQueue));
            return createWorkDto;
        }
        // 重组path列表
        String filterPathList = JSON.toJSONString(works);
        // The filtered JSON replaces the entry's list, so the request built in
        // queueCreateUploadWork carries only the remaining paths, and the caller's entry is
        // changed too.
        nasTaskQueue.setList(filterPathList);
        // 发起请求
        UploadPanDto dto = new UploadPanDto();
        // The dto passed in is returned unchanged when all three attempts fail with a connection
        // error.
        dto = this.queueCreateUploadWork(nasTaskQueue, dto);
        // 判断任务是否创建成功
        WorkCreateUtil.getCreateWork(dto.getErrno(), nasTaskQueue, JSON.toJSONString(dto), createWorkDto);
        if (!createWorkDto.isSuccess()) {
            return createWorkDto;
        }
        // 创建任务成功,插入对应数据
        Long workId = nasTaskQueue.getWorkId();
        // A missing or zero work id leaves nothing to link the reply to, so recording is skipped
        // and success is still returned.
        if (workId == null || workId == 0) {
            return createWorkDto;
        }
        // 创建任务成功,插入对应数据
        log.info("[createWork]:添加数据{},返回数据:{}", JSON.toJSONString(nasTaskQueue), JSON.toJSONString(dto));
        // Concatenating with an empty string turns the user id into text, so a null id becomes the
        // text null.
        workTaskRefService.addUploadWorks(nasTaskQueue.getUserId() + "", workId, dto);
        return createWorkDto;
    }

    /**
     * Builds the upload request from the queue entry and calls uploadPan, retrying only when the
     * exception's class is exactly IOException or ConnectException; every other exception,
     * including other IOException subclasses, propagates at once.
     */
    public UploadPanDto queueCreateUploadWork(NasTaskQueue nasTaskQueue, UploadPanDto uploadPanDto) {
        Integer num = 0;
        UploadPanVo requestVo = new UploadPanVo();
        requestVo.setAccess_token(nasTaskQueue.getAccessToken());
        requestVo.setList(nasTaskQueue.getList());
        requestVo.setIs_abs(nasTaskQueue.getIsAbs());
        requestVo.setTarget_path(nasTaskQueue.getTargetPath());
        requestVo.setDevice_id(nasTaskQueue.getDeviceId());
        requestVo.setRtype(nasTaskQueue.getRtype());
        requestVo.setRid(Integer.valueOf(nasTaskQueue.getRId()));
        requestVo.setIot_version(nasTaskQueue.getIotVersion());
        requestVo.setAuto_sync(nasTaskQueue.getAutoSync());
        requestVo.setUse_local_mtime(nasTaskQueue.getUseLocalMtime());
        while (true) {
            try {
                num++;
                // The rid taken from the entry above is replaced by a fresh random value before
                // every attempt, so a retry never resends the previous rid.
                requestVo.setRid(IdUtils.intRandom());
                log.info("[createFileUploadWork]请求参数:{}", JSON.toJSONString(requestVo));
                uploadPanDto = apiHelper.uploadPan(requestVo);
                try {
                    log.info("[executeCreateUpLoadWork]开始睡");
                    // The one-second pause after a successful call delays the return; an interrupt
                    // during it is only logged, and the reply is still returned.
                    Thread.sleep(1000);
                    log.info("[executeCreateUpLoadWork]结束睡");
                } catch (Exception e) {
                    log.error("[createFileUploadWork]睡眠异常");
                }
                return uploadPanDto;
            } catch (Exception e) {
                if (e.getClass() != IOException.class &&
                        e.getClass() != ConnectException.class) {
                    throw e;
                }
                log.info("[createFileUploadWork]创建上传任务执行次数:{},失败原因:", num, e);
                if (num.intValue() == 0) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ee) {
                    log.error("[createFileUploadWork]sleep异常:", ee);
                }
                // Trace: failures at num 1 and 2 wait one second and loop; the third failure
                // reaches num 3 and returns the dto passed in, since no reply was assigned.
                if (num.intValue() >= 3) {
                    return uploadPanDto;
                }
            }
        }
    }
}
