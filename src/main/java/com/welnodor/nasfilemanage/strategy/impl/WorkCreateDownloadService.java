/*
 * Creates a download-to-NAS work for one queued task. The queue entry's JSON fs id list is
 * filtered through NasSyncWorkTaskRefService, written back onto the entry and sent through
 * ApiHelper.downloadToNas. The reply's errno goes through WorkCreateUtil.getCreateWork, which
 * turns the returned CreateWorkDto to failed on a non-zero code. The reply is recorded with
 * addDownLoadWorks only after success and only when the entry carries a non-zero work id. The
 * request helper makes at most three attempts against connection errors and pauses one second
 * after each attempt.
 */
package com.welnodor.nasfilemanage.strategy.impl;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.CreateWorkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.DownloadNasDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DownLoadNasVo;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.strategy.WorkCreateStrategy;
import com.welnodor.nasfilemanage.strategy.util.WorkCreateUtil;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.uuid.IdUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WorkCreateDownloadService implements WorkCreateStrategy {

    private static final Logger log = LoggerFactory.getLogger(WorkCreateDownloadService.class);

    @Resource
    private ApiHelper apiHelper;
    @Resource
    private NasSyncWorkTaskRefService taskRefService;

    @Override
    public CreateWorkDto createWork(NasTaskQueue nasTaskQueue) {
        // The result starts as success, so every early return below (no ids left, no work id)
        // reports success, and only getCreateWork can turn it to failure.
        CreateWorkDto createWorkDto = new CreateWorkDto();
        createWorkDto.setSuccess(true);
        String fsIds = nasTaskQueue.getFsIds();
        List<Long> fsIdLongList = JSON.parseArray(fsIds, Long.class);
        // 二次校验fsId是否已经创建
        fsIdLongList = taskRefService.filterExistFsIdList(fsIdLongList);
        // CollectionUtils.isEmpty also covers a null list, so no request is made when the filter
        // leaves no ids.
        if (CollectionUtils.isEmpty(fsIdLongList)) {
            return createWorkDto;
        }
        // 重组fsId列表
        String filterFsIds = JSON.toJSONString(fsIdLongList);
        // Overwriting the entry's fs ids makes queueCreateDownLoadWork send only the filtered ids,
        // and the caller's entry keeps this reduced list.
        nasTaskQueue.setFsIds(filterFsIds);
        // 发起请求
        DownloadNasDto dto = new DownloadNasDto();
        // The dto passed in is what comes back when all three attempts fail with a connection
        // error, because no reply replaces it then.
        dto = this.queueCreateDownLoadWork(nasTaskQueue, dto);
        // 判断任务是否创建成功
        WorkCreateUtil.getCreateWork(dto.getErrno(), nasTaskQueue, JSON.toJSONString(dto), createWorkDto);
        if (!createWorkDto.isSuccess()) {
            return createWorkDto;
        }
        // 创建任务成功,插入对应数据
        Long workId = nasTaskQueue.getWorkId();
        // With a missing or zero work id there is nothing to link the reply to, so the call still
        // ends as success without recording anything.
        if (workId == null || workId == 0) {
            return createWorkDto;
        }
        // 记录生成任务
        log.info("[createWork]:添加数据{},返回数据:{}", JSON.toJSONString(nasTaskQueue), JSON.toJSONString(dto));
        // The user id becomes a string by concatenation, so a null id becomes the text null.
        taskRefService.addDownLoadWorks(nasTaskQueue.getUserId() + "", workId, dto);
        return createWorkDto;
    }

    /**
     * Builds the request from the queue entry and calls downloadToNas, retrying only when the
     * thrown exception's class is exactly IOException or ConnectException; any other exception,
     * including other IOException subclasses, propagates at once.
     */
    public DownloadNasDto queueCreateDownLoadWork(NasTaskQueue nasTaskQueue, DownloadNasDto dto) {
        Integer num = 0;
        DownLoadNasVo downLoadNasVo = new DownLoadNasVo();
        downLoadNasVo.setAccess_token(nasTaskQueue.getAccessToken());
        downLoadNasVo.setFs_ids(nasTaskQueue.getFsIds());
        downLoadNasVo.setDevice_id(nasTaskQueue.getDeviceId());
        downLoadNasVo.setRtype(nasTaskQueue.getRtype());
        downLoadNasVo.setRid(Integer.valueOf(nasTaskQueue.getRId()));
        downLoadNasVo.setSave_path(nasTaskQueue.getSavePath());
        downLoadNasVo.setType(nasTaskQueue.getType());
        downLoadNasVo.setIot_version(nasTaskQueue.getIotVersion());
        downLoadNasVo.setAuto_sync(nasTaskQueue.getAutoSync());
        while (true) {
            try {
                num++;
                // The random rid set before every attempt replaces the rid copied from the entry
                // above, so the entry's own rid is never the one sent.
                downLoadNasVo.setRid(IdUtils.intRandom());
                //每次生成不同的rid
                log.info("[queueCreateDownLoadWork]请求参数:{}", JSON.toJSONString(downLoadNasVo));
                dto = apiHelper.downloadToNas(downLoadNasVo);
                try {
                    log.info("[queueCreateDownLoadWork]开始睡");
                    // The one-second pause after a successful call delays the return; an interrupt
                    // during it is only logged, and the reply is still returned.
                    Thread.sleep(1000);
                    log.info("[queueCreateDownLoadWork]结束睡");
                } catch (Exception e) {
                    log.error("[queueCreateDownLoadWork]睡眠异常");
                }
                return dto;
            } catch (Exception e) {
                if (e.getClass() != IOException.class &&
                        e.getClass() != ConnectException.class) {
                    throw e;
                }
                log.info("[queueCreateDownLoadWork]创建下载任务执行次数:{},失败原因:", num, e);
                if (num.intValue() == 0) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    log.error("[queueCreateDownLoadWork]sleep异常:", ex);
                }
                // Trace: attempts one and two fail with num at 1 and 2, and the loop retries after
                // a one-second wait; the third failure reaches num 3 and returns the dto passed
                // in.
                if (num.intValue() >= 3) {
                    return dto;
                }
            }
        }
    }
}
