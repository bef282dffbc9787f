/*
 * Helpers used by the download and upload work strategies to judge a remote reply by its errno.
 * getCreateWork only ever moves the caller's CreateWorkDto to failure, so both callers set success
 * to true first and then read isSuccess. excludeErrNo tests an errno against a fixed set of four
 * codes.
 */
package com.welnodor.nasfilemanage.strategy.util;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.NasTaskQueue;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.CreateWorkDto;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkCreateUtil {
    private static final Logger log = LoggerFactory.getLogger(WorkCreateUtil.class);

    /**
     * Any errno other than 0L marks failure, copies the code and its BaiduStatusEnum message into
     * the dto passed in, and logs them with the task status text; the same instance is returned
     * either way, so callers may ignore the return value.
     */
    public static CreateWorkDto getCreateWork(Long errNo, NasTaskQueue nasTaskQueue, String dto, CreateWorkDto createWorkDto) {
        Integer taskStatus = nasTaskQueue.getTaskStatus();
        String taskStatusMsg = StatusEnum.QueueTaskStatusEnum.getMsgByCode(taskStatus);
        if (!Objects.equals(errNo, 0L)) {
            // 记录失败原因
            String msgByCode = BaiduStatusEnum.getMsgByCode(errNo.intValue());
            log.info("[createWork]:{}任务请求参数:{},返回参数:{}msg:{},请求失败", taskStatusMsg, JSON.toJSONString(nasTaskQueue), dto, msgByCode);
            createWorkDto.setErrNo(errNo);
            createWorkDto.setErrMsg(msgByCode);
            createWorkDto.setSuccess(false);
            return createWorkDto;
        }
        return createWorkDto;
    }

    /**
     * Codes matched by excludeErrNo: two download codes and two upload codes.
     */
    private final static Integer[] exclude_errno = {
            BaiduStatusEnum.DOWNLOAD_42603.code,
            BaiduStatusEnum.DOWNLOAD_42605.code,
            BaiduStatusEnum.UPLOAD_42611.code,
            BaiduStatusEnum.UPLOAD_42620.code
    };

    public static boolean excludeErrNo(Long errNo) {
        // The Long is narrowed with intValue before comparing, so only its low 32 bits take part;
        // the result is true as soon as any listed code matches.
        Integer code = errNo.intValue();
        boolean b = Arrays.stream(exclude_errno).anyMatch(item -> item.intValue() == code.intValue());
        return b;
    }
}
