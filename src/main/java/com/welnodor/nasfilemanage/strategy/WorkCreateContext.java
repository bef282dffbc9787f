/*
 * Picks the work-creation strategy for a queued task by its status code: the DOWNLOAD code maps to
 * WorkCreateDownloadService and the UPLOAD code to WorkCreateUploadService.
 */
package com.welnodor.nasfilemanage.strategy;

import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.CreateWorkDto;
import com.welnodor.nasfilemanage.strategy.impl.WorkCreateDownloadService;
import com.welnodor.nasfilemanage.strategy.impl.WorkCreateUploadService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class WorkCreateContext {

    /**
     * The map is static, so every instance shares it. Only init fills it, after injection.
     */
    private static Map<Integer,WorkCreateStrategy> workCreateStrategyMap = new HashMap<>();

    @Resource
    private WorkCreateUploadService workCreateUploadService;

    @Resource
    private WorkCreateDownloadService workCreateDownloadService;

    @PostConstruct
    public void init(){
        workCreateStrategyMap.put(StatusEnum.QueueTaskStatusEnum.DOWNLOAD.code,workCreateDownloadService);
        workCreateStrategyMap.put(StatusEnum.QueueTaskStatusEnum.UPLOAD.code,workCreateUploadService);
    }

    public CreateWorkDto executeStrategy(Integer executeStatus, NasTaskQueue nasTaskQueue){
        // Any code other than DOWNLOAD or UPLOAD gets null from the map, so this call throws a
        // NullPointerException.
        return workCreateStrategyMap.get(executeStatus).createWork(nasTaskQueue);
    }
}
