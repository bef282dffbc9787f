/*
 * Pushes values to the local SDK through ApiHelper: an access token in writeAccessTokenToSdk, and
 * a free/total space report with a path in writeSpaceToSdk. Each call logs its request and the
 * JSON of the response. Any exception is turned into a CommonException carrying a fixed status,
 * NAS_REGISTER_FAIL for the token and NAS_EVENT_FAIL for space, so callers see one exception type
 * per operation.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.WriteTokenToSdkDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.WriteSpaceToSdkVo;
import com.welnodor.nasfilemanage.utils.ApiHelper;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LocalSdkService {

    private static final Logger log = LoggerFactory.getLogger(LocalSdkService.class);

    @Resource
    private ApiHelper apiHelper;

    @Resource
    private RemoteSdkService remoteSdkService;

    /**
     * The token reaches the logs only through maskToken. Only the status enum is passed to
     * CommonException.create, so the underlying cause appears only in the error log.
     */
    public void writeAccessTokenToSdk(String accessToken) {

        try {
            log.info("[writeAccessTokenToSdk] accessToken:{},写入sdk", maskToken(accessToken));
            WriteTokenToSdkDto dto = apiHelper.writeAccessTokenToSdk(accessToken);
            log.info("[writeAccessTokenToSdk] accessToken:{},返回结果:{}", maskToken(accessToken), JSON.toJSONString(dto));
        } catch (Exception e) {
            log.error("[writeAccessTokenToSdk] accessToken:{},写入失败:", maskToken(accessToken), e);
            throw CommonException.create(AjaxStatusEnum.NAS_REGISTER_FAIL);
        }
    }

    // 日志中只保留token前缀
    private static String maskToken(String token) {
        // Tokens of eight characters or fewer are fully hidden, so the four characters that are
        // kept are never more than half the token. For example, "abcdefghij" logs as "abcd****",
        // and null logs as "****".
        if (token == null || token.length() <= 8) {
            return "****";
        }
        return token.substring(0, 4) + "****";
    }

    public void writeSpaceToSdk() {
        try {
            log.info("[writeSpaceToSdk]睡1秒开始");
            // An interrupt during the one-second wait is logged and kept, and the space report is
            // still sent afterwards.
            Thread.sleep(1000);
            log.info("[writeSpaceToSdk]睡1秒结束");
        } catch (InterruptedException e) {
            log.info("[writeSpaceToSdk]睡1秒出错", e);
            // Restoring the interrupt flag lets callers further up the stack still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        // 1024 * 1024 * 1024 is 1,073,741,824, which fits below Integer.MAX_VALUE (2,147,483,647).
        // Doubling it in int arithmetic would overflow.
        Integer free = 1024 * 1024 * 1024;
        Integer total = 1024 * 1024 * 1024;
        String path = "";
        try {
            path = GlobalConstants.NAS_PATH;
        } catch (Exception e) {
            log.error("[writeSpaceToSdk]获取nas默认下载地址失败", e);
            path = "/volume1/docker";
        }

        try {
            log.info("[writeSpaceToSdk] 空闲容量:{},总容量:{},地址:{},写入sdk", free, total, path);
            WriteSpaceToSdkVo vo = new WriteSpaceToSdkVo(free, total, path);
            WriteTokenToSdkDto dto = apiHelper.writeSpaceToSdk(vo);
            log.info("[writeSpaceToSdk]空闲容量:{},总容量:{},返回结果:{}", free, total, JSON.toJSONString(dto));
        } catch (Exception e) {
            log.info("[writeSpaceToSdk] 空闲容量:{},总容量:{},写入失败:", free, total, e);
            // Any failure from building the report or from the SDK call surfaces as NAS_EVENT_FAIL
            // after being logged.
            throw CommonException.create(AjaxStatusEnum.NAS_EVENT_FAIL);
        }
    }

    public static void main(String[] args) {
        Integer free = 1024 * 1024 * 1024;
        System.out.println(free);
    }

}
