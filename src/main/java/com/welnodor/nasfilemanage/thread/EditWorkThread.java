/*
 * Runnable that carries out the background part of editing a sync work. If isTransfer equals the
 * YES code and the NAS or pan path differs from the work's previous values, it runs a full upload
 * or download and then clears the per-work sync cache key. Otherwise it either does nothing beyond
 * logging or, when no transfer is requested, updates the cursor for change-based sync. In every
 * case it then sends any pending continue controls as one batch.
 */
package com.welnodor.nasfilemanage.thread;

import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.AddWorkFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlVo;
import com.welnodor.nasfilemanage.model.work.vo.WorkEditVo;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.service.RemoteSdkService;
import com.welnodor.nasfilemanage.utils.CacheUtils;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditWorkThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(EditWorkThread.class);

    private String accessToken;
    private String deviceId;
    private LoginDto loginUser;
    private Integer isTransfer;
    /**
     * Previous state of the work, used only to compare paths. nasSyncWork is the edited work
     * passed on to the services.
     */
    private NasSyncWork originWork;
    private NasSyncWork nasSyncWork;
    private WorkEditVo vo;
    private List<WorkControlVo> continueVoList;
    private NasSyncWorkService nasSyncWorkService;
    private RemoteSdkService remoteSdkService;

    public EditWorkThread(String accessToken, String deviceId, LoginDto loginUser, Integer isTransfer,
                          NasSyncWork originWork, NasSyncWork nasSyncWork, WorkEditVo vo, List<WorkControlVo> continueVoList,
                          NasSyncWorkService nasSyncWorkService, RemoteSdkService remoteSdkService) {
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.loginUser = loginUser;
        this.isTransfer = isTransfer;
        this.originWork = originWork;
        this.nasSyncWork = nasSyncWork;
        this.vo = vo;
        this.continueVoList = continueVoList;
        this.nasSyncWorkService = nasSyncWorkService;
        this.remoteSdkService = remoteSdkService;
    }

    @Override
    public void run() {
        String nasPath = vo.getNasPath();
        String panPath = vo.getPanPath();
        Integer syncStatus = vo.getSyncStatus();
        AddWorkFileUploadWorkVo uploadWork = vo.getUploadWork();
        CreateFileDownloadWorkVo downloadWork = vo.getDownloadWork();
        if (isTransfer.intValue() == StatusEnum.FileTransferStatusEnum.YES.code) {
            log.info("[edit]编辑任务,nas地址:{},网盘地址:{},立即全量同步开始:{}", nasPath, panPath, isTransfer);
            // A full sync runs only when a path changed. Requesting a transfer with both paths
            // unchanged only logs. A null path on originWork throws here.
            if (!originWork.getNasPath().equals(nasPath) || !originWork.getPanPath().equals(panPath)) {
                nasSyncWorkService.createUploadOrDownLoadWork(syncStatus, uploadWork,
                        accessToken, deviceId, loginUser, downloadWork,
                        nasSyncWork, panPath);
                // Only deleted here, never set, and only when the path check above passed. If
                // createUploadOrDownLoadWork throws, the key is left as it was.
                CacheUtils.del(CacheConstants.SYNC_WORK_KEY + nasSyncWork.getId());
            }
            log.info("[edit]编辑任务,nas地址:{},网盘地址:{},立即全量同步结束:{}", nasPath, panPath, isTransfer);
        } else {
            log.info("[edit]编辑任务,nas地址:{},网盘地址:{},文件变化同步:{}", nasPath, panPath, isTransfer);
            //编辑游标参数
            nasSyncWorkService.editWorkCursor(accessToken, vo.getPanPath(), deviceId, nasSyncWork.getId());
        }

        // Runs after the sync or cursor step, so continue requests are sent only once that step
        // returns without throwing. All of them go in one call.
        if (CollectionUtils.isNotEmpty(continueVoList)) {
            remoteSdkService.workControl(continueVoList, loginUser);
        }
    }
}
