/*
 * Every five seconds, turns each user's queued upload and download entries into remote work, one
 * user at a time. For each user it claims a per-user cache key, reads that user's queue, and asks
 * the remote work-list API how many works of the entry's type are running. It creates an entry
 * only while that count is below GlobalConstants.QUEUE_NUM. Created or throwing entries are
 * deleted from the queue under the shared FullCodeUpdateLock monitor. Entries left behind by a
 * break wait for a later run.
 */
package com.welnodor.nasfilemanage.task;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.CreateWorkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkListSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkListSdkVo;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasTaskQueueService;
import com.welnodor.nasfilemanage.strategy.WorkCreateContext;
import com.welnodor.nasfilemanage.strategy.util.WorkCreateUtil;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.FilterLocalWorkTaskUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 执行任务创建
 */
@Component
public class PopWorkQueueTask {

    private static final Logger log = LoggerFactory.getLogger(PopWorkQueueTask.class);

    @Resource
    private NasTaskQueueService nasTaskQueueService;
    @Resource
    private NasBaiduUserService baiduUserService;
    @Resource
    private WorkCreateContext  workCreateContext;
    @Resource
    private ApiHelper apiHelper;
    @Resource
    private FilterLocalWorkTaskUtils filterLocalWorkTaskUtils;



    /**
     * Spring's six-field cron with the seconds field first, so this fires every 5 seconds.
     */
    @Scheduled(cron = "*/5 * * * * ?")
    public void popWorkQueue() {

        log.info("[popWorkQueue]自动创建上传｜下载任务执行");

        List<NasBaiduUser> userList = baiduUserService.list();
        if (CollectionUtils.isEmpty(userList)) {
            log.info("[popWorkQueue]暂无用户");
            return;
        }
        for (NasBaiduUser user : userList) {

            Long userId = user.getId();
            String baiduName = user.getBaiduName();
            // The key is per user, so different users never block each other, and only one holder
            // can work through a given user's queue at a time.
            String popQueueKey = CacheConstants.POP_WORK_QUEUE_KEY + userId;
            Boolean aBoolean = false;
            try {
                // setNX succeeds only if the key is absent, with a 60-second expiry. If another
                // run holds it, this user is skipped this tick and aBoolean stays false, so the
                // finally block leaves that run's key in place.
                aBoolean = CacheUtils.setNX(popQueueKey, userId + "", 60L, TimeUnit.SECONDS);
                if (!aBoolean) {
                    log.info("获取队列锁失败:{}", userId);
                    continue;
                }
                log.info("获取队列锁成功:{}", userId);
                // Entries are handled in the order this list gives. A break part-way leaves the
                // remaining entries queued for a later tick.
                List<NasTaskQueue> queueList = nasTaskQueueService.getQueueListByAsc(userId);
                if (CollectionUtils.isEmpty(queueList)) {
                    log.info("[popWorkQueue]用户:{},{}暂无任务", userId, baiduName);
                    //释放用户锁
                    CacheUtils.del(popQueueKey);
                    log.info("移除队列成功:{}", popQueueKey);
                    continue;
                }
                // Called with no arguments, once per user whose queue is non-empty, before any
                // entry of that user is handled.
                filterLocalWorkTaskUtils.executeFilter();

                for (NasTaskQueue nasTaskQueue : queueList) {

                    // Resets the key's expiry to 180 seconds before each entry. Otherwise the
                    // 60-second claim from setNX could lapse while a long queue is still being
                    // worked.
                    CacheUtils.set(popQueueKey, userId + "", 180L, TimeUnit.SECONDS);

                    Integer taskStatus = nasTaskQueue.getTaskStatus();

                    String accessToken = nasTaskQueue.getAccessToken();
                    String deviceId = nasTaskQueue.getDeviceId();

                    log.info("[popWorkQueue]用户:{},任务:{},请求process接口获取数据}", userId, StatusEnum.QueueTaskStatusEnum.getMsgByCode(taskStatus));

                    // Starts as an empty list, so if the API call below throws, getCanBeUseNum
                    // sees no running work and creation goes ahead anyway.
                    List<GetWorkListSdkDto.GetWorkListSdkDetailDto> workRunningList = new ArrayList<>();
                    try {
                        // taskStatus is passed as the request type, so the running count is
                        // checked per kind of entry, not for all of the user's works together.
                        workRunningList = getWorkRunningList(taskStatus, accessToken, deviceId);
                    } catch (Exception e) {
                        log.error("请求process接口失败:", e);
                    }
                    boolean canContinue = getCanBeUseNum(workRunningList);
                    if (canContinue) {

                        try {
                            // WorkCreateContext picks the creation strategy from taskStatus and
                            // returns its outcome.
                            CreateWorkDto createWorkDto = workCreateContext.executeStrategy(taskStatus, nasTaskQueue);

                            // On a failed result whose error number excludeErrNo accepts, the loop
                            // stops without deleting the entry, so it and every later entry are
                            // retried on a later tick. Any other failed result falls through and
                            // the entry is deleted like a success.
                            if (!createWorkDto.isSuccess()) {
                                boolean b = WorkCreateUtil.excludeErrNo(createWorkDto.getErrNo());
                                if (b) {
                                    break;
                                }

                            }

                            // Deletion holds FullCodeUpdateLock.FULL_CODE_LOCK, so it is
                            // serialized with any other code in this JVM that synchronizes on the
                            // same monitor.
                            synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
                                log.info("[popWorkQueue]用户:{},删除数据:{}", userId, JSON.toJSONString(nasTaskQueue));
                                nasTaskQueueService.removeById(nasTaskQueue.getId());
                            }

                        } catch (Exception e) {

                            // An entry whose creation throws is also deleted, so it is not retried
                            // and does not hold up the rest of the queue.
                            synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
                                log.error("[popWorkQueue]用户:{},请求创建队列异常:{},{}", userId, JSON.toJSONString(nasTaskQueue), e);
                                log.info("[popWorkQueue]用户:{},删除数据:{}", userId, JSON.toJSONString(nasTaskQueue));
                                nasTaskQueueService.removeById(nasTaskQueue.getId());
                            }
                        }

                    } else {

                        log.info("[popWorkQueue]用户:{},任务:{},接口返回队列可用数量不足", userId, StatusEnum.QueueTaskStatusEnum.getMsgByCode(taskStatus));
                        // With no capacity left, this user's remaining entries stay queued and are
                        // checked again on the next 5-second tick.
                        break;
                    }

                }

                //每个账号任务执行完成，释放锁
                CacheUtils.del(popQueueKey);
                log.info("移除队列成功:{}", popQueueKey);

            } catch (Exception e) {
                log.error("[popWorkQueue]异常:", e);
            } finally {
                // Releases the key this run claimed on every path, including the continue
                // statements and exceptions inside the try; another run's claim is left alone.
                if (aBoolean) {
                    CacheUtils.del(popQueueKey);
                }
            }
        }
    }


    //获取当前队列中可用名额
    public static synchronized Boolean getCanBeUseNum(List<GetWorkListSdkDto.GetWorkListSdkDetailDto> workRunningList) {

        // A null or empty running list means capacity is free. This includes the case where the
        // API call failed or returned no list.
        if (CollectionUtils.isEmpty(workRunningList)) {
            return true;
        }
        int runningSize = workRunningList.size();
        log.info("百度正在执行的任务数量:{}", runningSize);
        // True only while the running count is below QUEUE_NUM. For example, with QUEUE_NUM at 3,
        // two running works allow creation and three stop it.
        return GlobalConstants.QUEUE_NUM.compareTo(runningSize) > 0;
    }


    //获取正在执行的任务列表
    public List<GetWorkListSdkDto.GetWorkListSdkDetailDto> getWorkRunningList(Integer type, String accessToken, String deviceId) {

        // Builds the work-list query from the queue entry's own token and device, with taskStatus
        // as the type.
        GetWorkListSdkVo requestVo = new GetWorkListSdkVo();
        requestVo.setAccessToken(accessToken);
        requestVo.setDeviceId(deviceId);
        requestVo.setType(type);
        requestVo.setStatus(1);
        requestVo.setIotVersion(GlobalConstants.getIotVersion());

        log.info("[getWorkRunningList]请求任务进度列表参数:{}", JSON.toJSONString(requestVo));
        GetWorkListSdkDto getWorkListSdkDto = apiHelper.getWorkList(requestVo);
        // A null list is returned as is. getCanBeUseNum treats it as no running work.
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> list = getWorkListSdkDto.getList();

        return list;
    }


}
