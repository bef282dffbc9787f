/*
 * Moves the files behind a Baidu pan share link onto the NAS for the logged-in user. shareUrlToNas
 * runs the steps in a fixed order: it verifies the link and extraction code to get an spwd, lists
 * the shared files with that spwd, and transfers their fs_ids into the user's pan folder. It then
 * hands the returned task id to a PanTaskQuery on the thread pool. A failing step throws a
 * CommonException, so no later step runs. The access token comes from the current login user and
 * is passed to every remote call built here.
 */
package com.welnodor.nasfilemanage.service;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlListDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlTaskQueryDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlTransferDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlVerifyDto;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlListVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTaskQueryVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlToNasVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTransferVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlVerifyVo;
import com.welnodor.nasfilemanage.thread.PanTaskQuery;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.StringUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class ShareService {

    private static final Logger log = LoggerFactory.getLogger(ShareService.class);

    @Resource
    private ApiHelper apiHelper;

    /**
     * Runs the PanTaskQuery jobs, so shareUrlToNas can return before the transfer task finishes.
     */
    @Resource
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * 校验短链提取码是否正确
     * 提取码为空无法校验返回
     * 提取码正确 return true
     * @param vo
     * @return
     */
    public Boolean verifyUrl(ShareUrlToNasVo vo) {
        // 获取用户信息
        LoginDto loginUser  = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        // 校验短链提取码
        String sPwd =  shareUrlVerify(vo, accessToken);
        // 提取码没有必须要前端下一步操作
        if (StringUtils.isEmpty(sPwd)) {
            // verifyUrl either returns true or throws. An empty spwd is reported as a missing
            // extraction code instead of returning false.
            throw CommonException.create(AjaxStatusEnum.PAN_S_PWD_MISSING_FAIL);
        }
        return true;
    }

    /**
     * 网盘短链接下载到Nas
     * @param vo
     */
    public void shareUrlToNas(ShareUrlToNasVo vo) {
        // 获取用户信息
        LoginDto loginUser  = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        String shortUrl = vo.getShortUrl();
        String savePanPath = vo.getSavePanPath();
        String saveNasPath = vo.getSaveNasPath();
        // Links longer than 22 characters lose their first character. shareUrlVerify applies the
        // same trim to vo's link, so both calls work on the same string.
        if (shortUrl.length() > 22) {
            shortUrl = shortUrl.substring(1);
        }
        // 校验短链提取码
        String sPwd =  shareUrlVerify(vo, accessToken);
        // 提取码没有必须要前端下一步操作
        if (StringUtils.isEmpty(sPwd)) {
            throw CommonException.create(AjaxStatusEnum.PAN_S_PWD_MISSING_FAIL);
        }
        // 查询短链文件列表
        ShareUrlListDto shareUrlListDto =  shareUrlList(accessToken, shortUrl, sPwd, "", 0, 0);
        String fsIdList = getFsIdByUrlListDto(shareUrlListDto);
        // 下载短链文件
        ShareUrlTransferDto shareUrlTransferDto = shareUrlTransfer(accessToken, shortUrl, fsIdList, savePanPath, sPwd);
        String taskId = getTaskIdByUrlTransfer(shareUrlTransferDto);
        // 使用线程池异步处理队列
        PanTaskQuery panTaskQuery = new PanTaskQuery(taskId, accessToken, saveNasPath, loginUser);
        // Execution is asynchronous, so exceptions raised inside the task do not reach this
        // method's caller.
        threadPoolTaskExecutor.execute(panTaskQuery);
    }

    /**
     * 分享短链校验
     * @param vo
     * @param accessToken
     */
    public String shareUrlVerify(ShareUrlToNasVo vo, String accessToken) {
        // 拼接参数
        log.info("[shareUrlToNas]分享短链:{}", vo.getShortUrl());
        ShareUrlVerifyVo shareUrlVerifyVo = new ShareUrlVerifyVo();
        String shortUrl = vo.getShortUrl();
        if (shortUrl.length() > 22) {
            shortUrl = shortUrl.substring(1);
        }
        shareUrlVerifyVo.setShortUrl(shortUrl);
        shareUrlVerifyVo.setAppid(GlobalConstants.BAIDU_APP_ID);
        shareUrlVerifyVo.setPwd(vo.getPwd());
        shareUrlVerifyVo.setAccessToken(accessToken);
        // 调用百度通用接口校验短链
        log.info("[shareUrlToNas]分享短链请求参数:{}", shortUrl);
        ShareUrlVerifyDto shareVerifyDto = apiHelper.verifyShortUrl(shareUrlVerifyVo);
        log.info("[shareUrlToNas]分享短链返回结果:{}", JSON.toJSONString(shareVerifyDto));
        // Returns the spwd from the response data. The list and transfer calls send this value,
        // not the raw pwd the user gave.
        return shareVerifyDto.getData().getSpwd();
    }

    /**
     * 调用百度通用接口，查询短链分享文件信息
     * @param accessToken
     * @param shortUrl
     * @param spwd
     * @param dir
     * @param page
     * @param pageSize
     * @return
     */
    public ShareUrlListDto shareUrlList (String accessToken, String shortUrl, String spwd, String dir, Integer page, Integer pageSize) {
        log.info("[shareUrlList]查询分享文件信息,请求参数:分享短链:{}", shortUrl);
        // Copies every argument straight into the request object, with no defaults or validation
        // applied here.
        ShareUrlListVo vo = new ShareUrlListVo();
        vo.setAppid(GlobalConstants.BAIDU_APP_ID);
        vo.setAccessToken(accessToken);
        vo.setShortUrl(shortUrl);
        vo.setSpwd(spwd);
        vo.setDir(dir);
        vo.setPage(page);
        vo.setPageSize(pageSize);
        ShareUrlListDto dto = apiHelper.shareUrlList(vo);
        log.info("[shareUrlList]查询分享文件信息,请求参数,分享短链:{},返回结果:{}", shortUrl, JSON.toJSONString(dto));
        return dto;
    }


    /**
     * 调用百度通用接口，请求短链转存分享文件
     * @param accessToken
     * @param shortUrl
     * @param fsIdList
     * @return
     */
    public ShareUrlTransferDto shareUrlTransfer (String accessToken, String shortUrl, String fsIdList, String savePath, String spwd) {
        ShareUrlTransferVo vo = new ShareUrlTransferVo();
        vo.setAppid(GlobalConstants.BAIDU_APP_ID);
        vo.setAccessToken(accessToken);
        vo.setShortUrl(shortUrl);
        vo.setFsIdList(fsIdList);
        vo.setSavePath(savePath);
        vo.setSpwd(spwd);
        // Every transfer sends the fixed options async=2 and ondup=newcopy. The response is
        // expected to carry a task_id, which getTaskIdByUrlTransfer checks.
        vo.setAsync(2);
        vo.setOndup("newcopy");
        ShareUrlTransferDto dto = apiHelper.shareUrlTransfer(vo);
        return dto;
    }

    /**
     * 调用百度通用接口，查询短链转存文件进度
     * @param accessToken
     * @param taskId
     * @return
     */
    public ShareUrlTaskQueryDto shareUrlTaskQuery (String accessToken, String taskId) {
        // Looks up a transfer's progress by the task id that getTaskIdByUrlTransfer returned,
        // using the same access token.
        ShareUrlTaskQueryVo vo = new ShareUrlTaskQueryVo();
        vo.setAppid(GlobalConstants.BAIDU_APP_ID);
        vo.setTaskId(taskId);
        vo.setAccessToken(accessToken);
        ShareUrlTaskQueryDto dto = apiHelper.shareUrlTaskQuery(vo);
        return dto;
    }

    /**
     * 从短链文件列表信息中提取所有文件的fs_id
     * @param dto
     * @return fsIds
     */
    private String getFsIdByUrlListDto(ShareUrlListDto dto) {
        // Three checks run in order, each with its own error code: the data is missing, the count
        // is zero, or the file list is null or empty.
        ShareUrlListDto.ShareUrlListDetailDto data = dto.getData();
        if (ObjectUtils.isEmpty(data)) {
            // 短链分享文件列表无数据
            throw CommonException.create(AjaxStatusEnum.PAN_FILE_LIST_MISSING_DATA_FAIL);
        }
        if (data.getCount() == 0) {
            // 短链分享文件列表无数据
            throw CommonException.create(AjaxStatusEnum.PAN_FILE_LIST_DATA_COUNT_FAIL);
        }
        List<ShareUrlListDto.ShareUrlListFileDto> list = data.getList();
        if (CollectionUtils.isEmpty(list)) {
            // 短链分享文件列表无具体内容
            throw CommonException.create(AjaxStatusEnum.PAN_FILE_LIST_MISSING_FILE_LIST_FAIL);
        }
        // 提取 list 中所有的 fsid 组成一个新的 List
        List<String> fsIdList = list.stream()
                .map(ShareUrlListDto.ShareUrlListFileDto::getFsid)
                .collect(Collectors.toList());
        // Serialises the ids as a JSON array string, so fsids 11 and 22 give ["11","22"]. This
        // string is sent as fsIdList in the transfer request.
        String fsIds = JSONArray.toJSONString(fsIdList);

        return fsIds;
    }

    public String getTaskIdByUrlTransfer(ShareUrlTransferDto dto) {
        ShareUrlTransferDto.SharUrlTransferDetailDto data = dto.getData();
        if (ObjectUtils.isEmpty(data)) {
            // 转存结果无数据
            throw CommonException.create(AjaxStatusEnum.PAN_TRANSFER_MISSING_DATA_FAIL);
        }
        String taskId = data.getTask_id();
        // A task id of "0" is treated like an empty one. Both cases raise the same status code as
        // missing data.
        if(StringUtils.isEmpty(taskId) || taskId.equals("0")){
            // 转存任务id无效
            throw CommonException.create(AjaxStatusEnum.PAN_TRANSFER_MISSING_DATA_FAIL);
        }
        return taskId;
    }
}
