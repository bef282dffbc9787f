/*
 * Records upload and download requests as NasTaskQueue rows and reads them back per user. Each add
 * method copies its arguments onto a new entity and marks it with the UPLOAD or DOWNLOAD task
 * status and the RUNNING execute status. It then saves the entity under
 * FullCodeUpdateLock.FULL_CODE_LOCK, the monitor that NasSyncWorkTaskRefService also holds for its
 * batch saves. getQueueListByAsc returns a user's rows in ascending id order, capped at 300.
 */
package com.welnodor.nasfilemanage.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.mapper.NasTaskQueueMapper;
import com.welnodor.nasfilemanage.model.NasTaskQueue;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NasTaskQueueService extends ServiceImpl<NasTaskQueueMapper, NasTaskQueue> {

    /**
     * rId must not be null: its toString call would throw NullPointerException before anything is
     * saved. Upload rows carry list, isAbs, targetPath and useLocalMtime, and leave the download
     * fields unset.
     */
    public NasTaskQueue addUploadQueue(String accessToken, String list, Integer isAbs, String targetPath, String deviceId, Integer rType, Integer rId, String iotVersion, String autoSync, Integer useLocalMtime, Long workId, Long userId) {
        NasTaskQueue nasTaskQueue = new NasTaskQueue();
        nasTaskQueue.setAccessToken(accessToken);
        nasTaskQueue.setList(list);
        nasTaskQueue.setIsAbs(isAbs);
        nasTaskQueue.setTargetPath(targetPath);
        nasTaskQueue.setDeviceId(deviceId);
        nasTaskQueue.setRtype(rType);
        nasTaskQueue.setRId(rId.toString());
        nasTaskQueue.setIotVersion(iotVersion);
        nasTaskQueue.setAutoSync(autoSync);
        nasTaskQueue.setUseLocalMtime(useLocalMtime);
        nasTaskQueue.setWorkId(workId);
        nasTaskQueue.setUserId(userId);

        nasTaskQueue.setTaskStatus(StatusEnum.QueueTaskStatusEnum.UPLOAD.code);
        nasTaskQueue.setExecuteStatus(StatusEnum.QueueExcuteStatusEnum.RUNNING.code);

        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
            this.save(nasTaskQueue);
        }

        return nasTaskQueue;
    }

    /**
     * Download rows carry fsIds, savePath and type in place of the upload fields. The same
     * non-null rule for rId applies.
     */
    public NasTaskQueue addDownLoadQueue(String accessToken, String fsIds, String savePath, String deviceId,
                                  Integer rType, Integer rId, Integer type, String iotVersion, String autoSync,
                                  Long workId, Long userId) {


        NasTaskQueue nasTaskQueue = new NasTaskQueue();
        nasTaskQueue.setAccessToken(accessToken);
        nasTaskQueue.setFsIds(fsIds);
        nasTaskQueue.setSavePath(savePath);
        nasTaskQueue.setDeviceId(deviceId);
        nasTaskQueue.setRtype(rType);
        nasTaskQueue.setRId(rId.toString());
        nasTaskQueue.setType(type);
        nasTaskQueue.setIotVersion(iotVersion);
        nasTaskQueue.setAutoSync(autoSync);
        nasTaskQueue.setWorkId(workId);
        nasTaskQueue.setUserId(userId);

        nasTaskQueue.setTaskStatus(StatusEnum.QueueTaskStatusEnum.DOWNLOAD.code);
        nasTaskQueue.setExecuteStatus(StatusEnum.QueueExcuteStatusEnum.RUNNING.code);

        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
            this.save(nasTaskQueue);
        }

        return nasTaskQueue;
    }

    /**
     * No status filter is applied, so finished rows count toward the 300. The limit is appended as
     * raw SQL through last(), and the lowest ids are returned first.
     */
    public List<NasTaskQueue> getQueueListByAsc(Long userId) {
        List<NasTaskQueue> queueList = this.lambdaQuery()
                .eq(NasTaskQueue::getUserId, userId)
                .orderByAsc(NasTaskQueue::getId)
                .last(" limit 300 ")
                .list();
        return queueList;
    }

}
