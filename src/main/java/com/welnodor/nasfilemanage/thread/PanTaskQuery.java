/*
 * Runs on its own thread to wait for a share-link transfer task to finish, then hands the
 * transferred files to the NAS as a download job. Each pass sleeps one second and queries the task
 * by its id and access token. It retries on empty data, on a status other than "success" or on a
 * zero success count. On the first usable answer it builds the job from the target file ids,
 * submits it with the stored login and save path, and returns.
 */
package com.welnodor.nasfilemanage.thread;

import com.alibaba.fastjson2.JSONArray;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlTaskQueryDto;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTaskQueryVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.service.RemoteSdkService;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.spring.SpringUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanTaskQuery implements Runnable{
    private static final Logger log = LoggerFactory.getLogger(PanTaskQuery.class);

    private ApiHelper apiHelper;

    private RemoteSdkService remoteSdkService;

    private String taskId;

    private String accessToken;

    private String saveNasPath;

    private LoginDto loginDto;


    /**
     * Only stores the values. The Spring beans are looked up later in run, so the task can be
     * built with new and handed to an executor.
     */
    public PanTaskQuery(String taskId,String accessToken,String saveNasPath,LoginDto loginDto){
        this.taskId = taskId;
        this.accessToken = accessToken;
        this.saveNasPath = saveNasPath;
        this.loginDto = loginDto;
    }


    @Override
    public void run() {
        this.apiHelper = SpringUtils.getBean(ApiHelper.class);
        this.remoteSdkService = SpringUtils.getBean(RemoteSdkService.class);
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        // i is incremented before each query and the loop ends once it reaches 10. Passes run with
        // i = 2 through 10, so at most nine queries are made, about nine seconds in all, before
        // the thread gives up without a download job.
        Integer i = 1;
        do {
            i++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the run with an unchecked exception, and no
                // download job is created.
                throw new RuntimeException(e);
            }
            log.info("[taskId]:{},开始执行转存任务查询",taskId);
            ShareUrlTaskQueryVo vo = new ShareUrlTaskQueryVo();
            vo.setAppid(GlobalConstants.BAIDU_APP_ID);
            vo.setTaskId(taskId);
            vo.setAccessToken(accessToken);
            ShareUrlTaskQueryDto dto = apiHelper.shareUrlTaskQuery(vo);
            ShareUrlTaskQueryDto.ShareUrlTaskDetail data = dto.getData();
            if(ObjectUtils.isEmpty(data)){
                log.info("[taskId]:{},data数据为空",taskId);
                // continue in a do-while jumps to the loop condition, so an empty answer still
                // uses up one of the nine passes.
                continue;
            }
            String status = data.getStatus();
            log.info("[taskId]:{},任务状态:{}",taskId,status);
            if(!status.equals("success")){
                log.info("[taskId]:{},任务状态:{},状态错误",taskId,status);
                continue;
            }
            ShareUrlTaskQueryDto.ShareUrlTaskQueryDetail desc = data.getDesc();
            Integer succNum = desc.getSuccNum();
            log.info("[taskId]:{},执行成功文件数:{}",taskId,succNum);
            if(succNum ==0){
                log.info("[taskId]:{},执行成功文件数为空",taskId);
                continue;
            }
            List<ShareUrlTaskQueryDto.ShareUlrTaskWork> list = desc.getList();
            // Each to_fs_id is parsed into a Long. A value that is not a decimal number throws
            // NumberFormatException and ends the run.
            List<Long> fsIdList = list.stream().map(item -> Long.valueOf(item.getTo_fs_id())).collect(Collectors.toList());

            // Serialised as a JSON array, so ids 11 and 22 become [11,22], the form stored in
            // fsIds.
            String fsIds = JSONArray.toJSONString(fsIdList);
            CreateFileDownloadWorkVo downloadWorkVo = new CreateFileDownloadWorkVo();
            // The enum's numeric code is turned into a String by concatenation because the setter
            // takes text.
            downloadWorkVo.setAutoSync(StatusEnum.WorkAutoStatusEnum.MACHINE.code + "");
            downloadWorkVo.setSavePath(saveNasPath);
            downloadWorkVo.setFsIds(fsIds);
            downloadWorkVo.setRtype(StatusEnum.FileStrategyRtypeEnum.FILE_RENAME.code);
            remoteSdkService.createDownloadWork(downloadWorkVo,loginDto,0L);
            log.info("[taskId]:{},创建下载任务返回",taskId);
            atomicBoolean.set(true);
            return;
        } while (!atomicBoolean.get() && i < 10);
    }


}
