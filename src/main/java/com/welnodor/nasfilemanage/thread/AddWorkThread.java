/*
 * Runnable that carries out the background part of adding a sync work, built with all its inputs
 * and service passed in. If isTransfer equals the YES code, it runs a full upload or download
 * through NasSyncWorkService while a per-work cache key marks the sync as running. Otherwise it
 * only updates the work's cursor for change-based sync.
 */
package com.welnodor.nasfilemanage.thread;

import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.AddWorkFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkAddVo;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.utils.CacheUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWorkThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(AddWorkThread.class);

    /**
     * Compared by value with FileTransferStatusEnum.YES.code, so it must be non-null or run()
     * throws on intValue().
     */
    private Integer isTransfer;
    private WorkAddVo vo;
    private NasSyncWork nasSyncWork;
    private String accessToken;
    private String deviceId;
    private LoginDto loginUser;
    private NasSyncWorkService nasSyncWorkService;

    public AddWorkThread(Integer isTransfer, WorkAddVo vo, NasSyncWork nasSyncWork,
                         String accessToken, String deviceId, LoginDto loginUser, NasSyncWorkService nasSyncWorkService) {

        this.isTransfer = isTransfer;
        this.vo = vo;
        this.nasSyncWork = nasSyncWork;
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.loginUser = loginUser;
        this.nasSyncWorkService = nasSyncWorkService;
    }

    @Override
    public void run() {
        Integer syncStatus = vo.getSyncStatus();
        AddWorkFileUploadWorkVo uploadWork = vo.getUploadWork();
        CreateFileDownloadWorkVo downloadWork = vo.getDownloadWork();
        log.info("[AddWorkThread]--isTransfer:{},:{}", isTransfer, (isTransfer.intValue() == StatusEnum.FileTransferStatusEnum.YES.code));
        if (isTransfer.intValue() == StatusEnum.FileTransferStatusEnum.YES.code) {

            // The key holds the work id for the length of the full sync, with
            // GlobalConstants.WORK_EXPIRE_TIME as its expiry. If createUploadOrDownLoadWork
            // throws, the del below is skipped and the key lasts until that expiry.
            CacheUtils.set(CacheConstants.SYNC_WORK_KEY + nasSyncWork.getId(), nasSyncWork.getId() + "", GlobalConstants.WORK_EXPIRE_TIME);
            log.info("[add]添加任务,nas地址:{},网盘地址:{},立即全量同步开始:{}", vo.getNasPath(), vo.getPanPath(), isTransfer);
            // Upload and download settings and the pan path all come from the add request, while
            // nasSyncWork supplies the saved work.
            nasSyncWorkService.createUploadOrDownLoadWork(syncStatus, uploadWork, accessToken, deviceId, loginUser, downloadWork, nasSyncWork, vo.getPanPath());
            log.info("[add]添加任务,nas地址:{},网盘地址:{},立即全量同步结束:{}", vo.getNasPath(), vo.getPanPath(), isTransfer);
            CacheUtils.del(CacheConstants.SYNC_WORK_KEY + nasSyncWork.getId());
        } else {
            // In this branch no transfer runs; only the cursor for the pan path and work id is
            // updated.
            log.info("[add]添加任务,nas地址:{},网盘地址:{},文件变化同步:{}", vo.getNasPath(), vo.getPanPath(), isTransfer);
            //编辑游标参数
            nasSyncWorkService.editWorkCursor(accessToken, vo.getPanPath(), deviceId, nasSyncWork.getId());
        }
    }
}
