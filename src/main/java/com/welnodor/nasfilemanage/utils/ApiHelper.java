/*
 * Wraps the Baidu netdisk web calls and the device's local SDK calls behind one method per
 * operation. Each public method copies its input object into a string-keyed parameter map, and
 * sometimes into a separate request-body object, then passes both to the matching static ApiUtils
 * method and gets a typed DTO back. Most methods then pass the DTO's errno to a private
 * validOrException overload, which turns a failure into a CommonException carrying an
 * operation-specific status. The methods that skip this check return the DTO as received, so their
 * callers must read errno themselves. The class keeps no state besides its logger, so calls do not
 * depend on each other or on call order.
 */
package com.welnodor.nasfilemanage.utils;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.BaiduStatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduDeviceCodeToTokenDto;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduGetDeviceCodeDto;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduLicenseDto;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduUserInfoDto;
import com.welnodor.nasfilemanage.model.baidu.dto.Code2TokenDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlListDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlTaskQueryDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlTransferDto;
import com.welnodor.nasfilemanage.model.baidu.dto.ShareUrlVerifyDto;
import com.welnodor.nasfilemanage.model.baidu.vo.BaiduLicenseVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlListPanVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlListVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTaskQueryVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTransferPanVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlTransferVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareUrlVerifyVo;
import com.welnodor.nasfilemanage.model.baidu.vo.ShareVerifyShortUrlPanVo;
import com.welnodor.nasfilemanage.model.device.dto.DeviceBindDto;
import com.welnodor.nasfilemanage.model.device.dto.DeviceRegisterDto;
import com.welnodor.nasfilemanage.model.device.dto.DeviceUnbindDto;
import com.welnodor.nasfilemanage.model.device.vo.DeviceBindVo;
import com.welnodor.nasfilemanage.model.device.vo.DeviceRegisterVo;
import com.welnodor.nasfilemanage.model.device.vo.DeviceUnbindVo;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.AddFileWatchDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.FileDiffDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.GetDeviceFileListDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.PollFileDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.WriteTokenToSdkDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.AddFileWatchVo;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.FileDiffVo;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.GetDeviceFileListVo;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.WriteSpaceToSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.DelBatchWorkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.DownloadNasDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetFileInfoDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetRecursionFsIdDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkDetailSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkListSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.UploadPanDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.WorkControlSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkDetailVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DownLoadNasSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DownLoadNasVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetRecursionFsIdsVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkDetailSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkDetailVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkListSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.UploadPanSdkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.UploadPanVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlSdkVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so other components can inject it; because it has no mutable fields,
 * one shared instance can serve all callers.
 */
@Component
public class ApiHelper {

    private static final Logger log = LoggerFactory.getLogger(ApiHelper.class);

    /**
     * 检查返回结果，如果结果异常则抛出异常
     *
     * @param errno      api调用错误码
     * @param statusEnum 错误码
     */
    private void validOrException(Long errno, AjaxStatusEnum statusEnum) {
        // Only a Long equal to 0 passes: errno 0 returns normally, while errno 2 or a null errno
        // (null never equals 0L) throws a CommonException built from statusEnum.
        if (!Objects.equals(errno, 0L)) {
            throw CommonException.create(statusEnum);
        }
    }


    /**
     * 转换百度API错误码
     */
    private void validOrException(Long errno, BaiduStatusEnum baiduStatusEnum, AjaxStatusEnum statusEnum) {
        // The Baidu-specific enum takes priority: when the errno mapped to a non-null enum whose
        // code is not 0, that enum becomes the exception; a null mapping (an unknown errno) falls
        // through to the generic check.
        if (baiduStatusEnum != null && !Objects.equals(baiduStatusEnum.code, 0)) {
            throw CommonException.create(baiduStatusEnum);
        }
        // Reached when the Baidu mapping was null or had code 0; any non-zero errno still fails
        // here with the caller's generic status.
        validOrException(errno, statusEnum);
    }


    /**
     * 获取百度用户信息
     */
    public BaiduUserInfoDto baiduUserInfo(String accessToken) {
        // 拼接url
        StringBuffer sb = new StringBuffer();
        // The query string is built by hand: method=uinfo plus the token, appended exactly as
        // passed with no URL encoding in this method.
        sb.append(GlobalConstants.BAIDU_USERINFO_URL)
                .append("?method=uinfo")
                .append("&access_token=")
                .append(accessToken);
        // The reply is bound straight to BaiduUserInfoDto, and its errno decides whether the user
        // info is returned or BAIDU_USER_INFO_FAIL is thrown.
        BaiduUserInfoDto baiduUserInfoDto = ApiUtils.getForObject(sb.toString(), BaiduUserInfoDto.class);
        validOrException(baiduUserInfoDto.getErrno(), AjaxStatusEnum.BAIDU_USER_INFO_FAIL);
        return baiduUserInfoDto;
    }

    /**
     * 获取百度网盘用户的会员信息
     */
    public BaiduLicenseDto getPanVipInfo(BaiduLicenseVo baiduLicenseVo) {
        // 拼接url
        StringBuffer sb = new StringBuffer();
        // Access token, device id and IoT version from the VO are appended in that order after
        // method=IotQueryUinfo; a null field would be appended as the text "null" by
        // StringBuffer.append.
        sb.append(GlobalConstants.BAIDU_LICENSE_URL)
                .append("?method=IotQueryUinfo")
                .append("&access_token=").append(baiduLicenseVo.getAccessToken())
                .append("&device_id=").append(baiduLicenseVo.getDeviceId())
                .append("&iot_version=").append(baiduLicenseVo.getIotVersion());
        // Any non-zero or missing errno in the membership reply is reported as
        // BAIDU_PAN_INFO_FAIL; otherwise the whole DTO goes back to the caller.
        BaiduLicenseDto baiduLicenseDto = ApiUtils.getForObject(sb.toString(), BaiduLicenseDto.class);
        validOrException(baiduLicenseDto.getErrno(), AjaxStatusEnum.BAIDU_PAN_INFO_FAIL);
        return baiduLicenseDto;
    }


    /**
     * nas设备注册
     */
    public DeviceRegisterDto deviceRegister(DeviceRegisterVo deviceRegisterVo) {

        // Registration sends only device type, device address and method=register; no token is
        // involved at this step.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("device_type", deviceRegisterVo.getDeviceType());
        paramMap.put("device_addr", deviceRegisterVo.getDeviceAddr());
        paramMap.put("method", "register");

        // The DTO returned after the errno check is the caller's source for the registration
        // result; a non-zero errno becomes DEVICE_REGISTER_FAIL.
        DeviceRegisterDto resultDto = ApiUtils.deviceRegister(paramMap, DeviceRegisterDto.class);
        validOrException(resultDto.getErrno(), AjaxStatusEnum.DEVICE_REGISTER_FAIL);
        return resultDto;
    }


    /**
     * 设备绑定
     */
    public DeviceBindDto deviceBind(DeviceBindVo deviceBindVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "bind");
        paramMap.put("access_token", deviceBindVo.getAccessToken());
        paramMap.put("device_id", deviceBindVo.getDeviceId());
        paramMap.put("device_name", deviceBindVo.getDeviceName());
        // The bind reply is checked in two stages: its errno is first mapped through
        // BaiduStatusEnum.getByCode so that known Baidu codes produce their own error, and only
        // unknown codes fall back to DEVICE_BIND_FAIL.
        DeviceBindDto deviceBindDto = ApiUtils.deviceBind(paramMap, DeviceBindDto.class);
        // 特殊返回码处理
        validOrException(deviceBindDto.getErrno(), BaiduStatusEnum.getByCode(deviceBindDto.getErrno().intValue()), AjaxStatusEnum.DEVICE_BIND_FAIL);
        return deviceBindDto;
    }


    /**
     * 推送Token到SDK
     */
    public WriteTokenToSdkDto writeAccessTokenToSdk(String accessToken) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "upload");
        paramMap.put("access_token", accessToken);
        // 日志中不输出token
        Map<String, Object> logMap = new HashMap<>(paramMap);
        // The token is removed from a copy, not from paramMap, because paramMap is still sent
        // below; removing it there would send the upload without access_token.
        logMap.remove("access_token");
        log.info("[writeAccessTokenToSdk]请求参数:{}", JSON.toJSONString(logMap));
        // The reply is logged in full before the errno check, so a failing reply still shows up in
        // the log before NAS_REGISTER_FAIL is thrown.
        WriteTokenToSdkDto dto = ApiUtils.writeAccessTokenToSdk(paramMap, WriteTokenToSdkDto.class);
        log.info("[writeAccessTokenToSdk]返回参数:{}", JSON.toJSONString(dto));
        validOrException(dto.getErrno(), AjaxStatusEnum.NAS_REGISTER_FAIL);
        return dto;
    }


    /**
     * 向sdk写入空间信息
     */
    public WriteTokenToSdkDto writeSpaceToSdk(WriteSpaceToSdkVo writeSpaceToSdkVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("free", writeSpaceToSdkVo.getFree());
        paramMap.put("total", writeSpaceToSdkVo.getTotal());
        paramMap.put("path", writeSpaceToSdkVo.getPath());
        log.info("[writeSpaceToSdk]请求参数:{}", JSON.toJSONString(paramMap));
        // This endpoint is read as a raw String rather than a DTO, so an empty body can be
        // detected and rejected before JSON parsing is attempted.
        String result = ApiUtils.writeSpaceToSdk(paramMap, String.class);
        // Both null and "" count as empty here and raise NAS_EVENT_FAIL, the same status used for
        // a non-zero errno below.
        if (StringUtils.isEmpty(result)) {
            throw CommonException.create(AjaxStatusEnum.NAS_EVENT_FAIL);
        }
        log.info("[writeSpaceToSdk]请求参数:{}", result);
        // The reply reuses the token-write DTO type because only its errno is examined; a body
        // whose errno is not 0 throws NAS_EVENT_FAIL.
        WriteTokenToSdkDto writeSpaceToSdkDto = JSON.parseObject(result,WriteTokenToSdkDto.class);
        validOrException(writeSpaceToSdkDto.getErrno(), AjaxStatusEnum.NAS_EVENT_FAIL);
        return writeSpaceToSdkDto;
    }


    /**
     * 上传文件到百度网盘
     */
    public UploadPanDto uploadPan(UploadPanVo uploadPanVo) {

        Map<String, Object> headMap = new HashMap<>();
        Map<String, Object> paramMap = new HashMap<>();

        // Query parameters carry the identity and task options (token, device, rtype, rid, IoT
        // version, auto_sync), while the file list and target path travel in the separate request
        // body built below.
        paramMap.put("method", "upload");
        paramMap.put("access_token", uploadPanVo.getAccess_token());
        paramMap.put("device_id", uploadPanVo.getDevice_id());
        paramMap.put("rtype", uploadPanVo.getRtype());
        paramMap.put("rid", uploadPanVo.getRid());
        paramMap.put("iot_version", uploadPanVo.getIot_version());
        paramMap.put("auto_sync", uploadPanVo.getAuto_sync());

        headMap.put("list", uploadPanVo.getList());
        headMap.put("is_abs", uploadPanVo.getIs_abs());
        headMap.put("target_path", uploadPanVo.getTarget_path());
        // The body object gets exactly the list, target path and is_abs flag that
        // ApiUtils.uploadPan sends alongside paramMap.
        UploadPanSdkVo uploadNasRequestVo = new UploadPanSdkVo();
        uploadNasRequestVo.setList(uploadPanVo.getList());
        uploadNasRequestVo.setTarget_path(uploadPanVo.getTarget_path());
        uploadNasRequestVo.setIs_abs(uploadPanVo.getIs_abs());
        // The result is returned without an errno check, so a failed upload reaches the caller as
        // a DTO whose errno the caller has to inspect.
        UploadPanDto dto = ApiUtils.uploadPan(paramMap, uploadNasRequestVo, UploadPanDto.class);
        return dto;
    }


    /**
     * 下载网盘文件到本地
     */
    public DownloadNasDto downloadToNas(DownLoadNasVo downLoadNasVo) {

        // Same split as uploadPan: the identity and task options go in paramMap, and the file ids
        // and save path go in the body object.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "download");
        paramMap.put("access_token", downLoadNasVo.getAccess_token());
        paramMap.put("device_id", downLoadNasVo.getDevice_id());
        paramMap.put("rtype", downLoadNasVo.getRtype());
        paramMap.put("rid", downLoadNasVo.getRid());
        paramMap.put("type", downLoadNasVo.getType());
        paramMap.put("iot_version", downLoadNasVo.getIot_version());
        paramMap.put("auto_sync", downLoadNasVo.getAuto_sync());
        DownLoadNasSdkVo requestVo = new DownLoadNasSdkVo();
        requestVo.setFs_ids(downLoadNasVo.getFs_ids());
        // String.replaceFirst treats GlobalConstants.NAS_DOWNLOADPATH as a regular expression and
        // removes only its first match; for example, a save path made of that prefix followed by
        // /movies becomes /movies. The save path must not be null, or this line throws a
        // NullPointerException.
        requestVo.setSave_path(downLoadNasVo.getSave_path().replaceFirst(GlobalConstants.NAS_DOWNLOADPATH, ""));
        // Like uploadPan, the download reply is returned unchecked; the caller decides what a
        // non-zero errno means.
        DownloadNasDto dto = ApiUtils.downloadNas(paramMap, requestVo, DownloadNasDto.class);
        return dto;
    }


    /**
     * 获取任务列表
     */
    public GetWorkListSdkDto getWorkList(GetWorkListSdkVo getWorkListSdkVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "progress");
        paramMap.put("access_token", getWorkListSdkVo.getAccessToken());
        paramMap.put("device_id", getWorkListSdkVo.getDeviceId());
        paramMap.put("type", getWorkListSdkVo.getType());
        // The status key is added only when a status is given, so the request then leaves the
        // filter out entirely instead of sending a null value; the other keys are added even when
        // their values are null.
        if (getWorkListSdkVo.getStatus() != null) {
            paramMap.put("status", getWorkListSdkVo.getStatus());
        }
        paramMap.put("iot_version", getWorkListSdkVo.getIotVersion());
        GetWorkListSdkDto dto = ApiUtils.getWorkList(paramMap, GetWorkListSdkDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.NAS_WORK_LIST_FAIL);
        return dto;
    }


    /**
     * 获取多个任务详情信息
     */
    public GetWorkDetailSdkDto getWorkDetailList(GetWorkDetailVo getWorkDetailVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "batchtaskmeta");
        paramMap.put("access_token", getWorkDetailVo.getAccessToken());
        paramMap.put("device_id", getWorkDetailVo.getDeviceId());
        // The task id list goes in the request body under the taskid_list name, so many tasks can
        // be queried in one call.
        GetWorkDetailSdkVo getWorkDetailSdkVo = new GetWorkDetailSdkVo();
        getWorkDetailSdkVo.setTaskid_list(getWorkDetailVo.getTaskidList());
        GetWorkDetailSdkDto dto = ApiUtils.getWorkDetailList(paramMap, getWorkDetailSdkVo, GetWorkDetailSdkDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.NAS_WORK_DETAIL_FAIL);
        return dto;
    }


    /**
     * 任务控制
     */
    public WorkControlSdkDto workControl(WorkControlSdkVo workControlSdkVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "operate");
        paramMap.put("access_token", workControlSdkVo.getAccessToken());
        paramMap.put("device_id", workControlSdkVo.getDeviceId());
        paramMap.put("task_id", workControlSdkVo.getTaskId());
        paramMap.put("action", workControlSdkVo.getAction());
        paramMap.put("iot_version", workControlSdkVo.getIotVersion());
        WorkControlSdkDto dto = ApiUtils.workControl(paramMap, WorkControlSdkDto.class);
        // Known Baidu codes raise their own exception first; any other non-zero errno is reported
        // with NAS_UPLOAD_FAIL, whatever action was requested.
        validOrException(dto.getErrno(), BaiduStatusEnum.getByCode(dto.getErrno().intValue()), AjaxStatusEnum.NAS_UPLOAD_FAIL);
        return dto;
    }

    /**
     * 批量删除任务
     */
    public DelBatchWorkDto delBatchWork(DelBatchWorkDetailVo delBatchWorkDetailVo) {

        // The body object is created first and filled after the query map; the query carries
        // token, device, action and IoT version, and the body carries the task ids, type, status
        // and auto_sync values.
        DelBatchWorkSdkVo delBatchWorkSdkVo = new DelBatchWorkSdkVo();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "batch");
        paramMap.put("access_token", delBatchWorkDetailVo.getAccessToken());
        paramMap.put("device_id", delBatchWorkDetailVo.getDeviceId());
        paramMap.put("action", delBatchWorkDetailVo.getAction());
        paramMap.put("iot_version", delBatchWorkDetailVo.getIotVersion());
        delBatchWorkSdkVo.setTask_ids(delBatchWorkDetailVo.getTaskIds());
        delBatchWorkSdkVo.setType(delBatchWorkDetailVo.getType());
        delBatchWorkSdkVo.setStatus(delBatchWorkDetailVo.getStatus());
        delBatchWorkSdkVo.setAuto_sync(delBatchWorkDetailVo.getAutoSync());

        DelBatchWorkDto dto = ApiUtils.delBatchWork(paramMap, delBatchWorkSdkVo, DelBatchWorkDto.class);
        // Uses the same two-stage check as workControl, with NAS_DEL_WORK_FAIL as the fallback
        // status for errno values that BaiduStatusEnum does not map.
        validOrException(dto.getErrno(), BaiduStatusEnum.getByCode(dto.getErrno().intValue()), AjaxStatusEnum.NAS_DEL_WORK_FAIL);
        return dto;
    }


    /**
     * 根据refreshToken刷新accessToken
     */
    public Code2TokenDto refreshToken(String refreshToken) {

        StringBuffer sb = new StringBuffer();
        // An OAuth refresh_token grant: the refresh token and the app's client id and secret from
        // GlobalConstants are all appended to the URL as query parameters.
        sb.append(GlobalConstants.BAIDU_REFRESH_TOKEN_URL)
                .append("?grant_type=refresh_token")
                .append("&refresh_token=")
                .append(refreshToken)
                .append("&client_id=")
                .append(GlobalConstants.BAIDU_APP_KEY)
                .append("&client_secret=")
                .append(GlobalConstants.BAIDU_SECRET_KEY);
        // No errno check follows, so a rejected refresh comes back as a Code2TokenDto, and the
        // caller must check whether it holds a usable token.
        Code2TokenDto code2TokenDto = ApiUtils.getForObject(sb.toString(), Code2TokenDto.class);
        return code2TokenDto;
    }


    /**
     * 验证页面分享的短链接和提取码
     */
    public ShareUrlVerifyDto verifyShortUrl(ShareUrlVerifyVo shareUrlVerifyVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("appid", shareUrlVerifyVo.getAppid());
        paramMap.put("access_token", shareUrlVerifyVo.getAccessToken());
        paramMap.put("short_url", shareUrlVerifyVo.getShortUrl());
        paramMap.put("product", "netdisk");

        // The extraction code goes in the body while the short link goes in the query; product is
        // fixed to netdisk for every share call in this class.
        ShareVerifyShortUrlPanVo shareVerifyShortUrlPanVo = new ShareVerifyShortUrlPanVo();
        shareVerifyShortUrlPanVo.setPwd(shareUrlVerifyVo.getPwd());
        ShareUrlVerifyDto dto = ApiUtils.verifyShortUrl(paramMap, shareVerifyShortUrlPanVo, ShareUrlVerifyDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.PAN_URL_VERIFY_FAIL);
        return dto;
    }


    /**
     * 获取短链接内容
     */
    public ShareUrlListDto shareUrlList(ShareUrlListVo shareUrlListVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("appid", shareUrlListVo.getAppid());
        paramMap.put("access_token", shareUrlListVo.getAccessToken());
        paramMap.put("short_url", shareUrlListVo.getShortUrl());
        paramMap.put("product", "netdisk");
        // Paging for the share listing is carried in the body: spwd, directory, page number and
        // page_size, with the last renamed from the VO's pageSize.
        ShareUrlListPanVo shareUrlListPanVo = new ShareUrlListPanVo();
        shareUrlListPanVo.setSpwd(shareUrlListVo.getSpwd());
        shareUrlListPanVo.setDir(shareUrlListVo.getDir());
        shareUrlListPanVo.setPage(shareUrlListVo.getPage());
        shareUrlListPanVo.setPage_size(shareUrlListVo.getPageSize());
        ShareUrlListDto dto = ApiUtils.shareUrlList(paramMap, shareUrlListPanVo, ShareUrlListDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.PAN_URL_LIST_FAIL);
        return dto;
    }


    /**
     * 转存短链接中的文件
     */
    public ShareUrlTransferDto shareUrlTransfer(ShareUrlTransferVo shareUrlTransferVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("appid", shareUrlTransferVo.getAppid());
        paramMap.put("access_token", shareUrlTransferVo.getAccessToken());
        paramMap.put("product", "netdisk");
        paramMap.put("short_url", shareUrlTransferVo.getShortUrl());

        // The VO's fsIdList and savePath are renamed to fsid_list and to_path for the body; async
        // and ondup are passed through unchanged.
        ShareUrlTransferPanVo shareUrlTransferPanVo = new ShareUrlTransferPanVo();
        shareUrlTransferPanVo.setFsid_list(shareUrlTransferVo.getFsIdList());
        shareUrlTransferPanVo.setTo_path(shareUrlTransferVo.getSavePath());
        shareUrlTransferPanVo.setSpwd(shareUrlTransferVo.getSpwd());
        shareUrlTransferPanVo.setAsync(shareUrlTransferVo.getAsync());
        shareUrlTransferPanVo.setOndup(shareUrlTransferVo.getOndup());
        // A non-zero errno becomes PAN_URL_TRANSFER_FAIL; for an async transfer, shareUrlTaskQuery
        // is the method in this class that reads the later result.
        ShareUrlTransferDto dto = ApiUtils.shareUrlTransfer(paramMap, shareUrlTransferPanVo, ShareUrlTransferDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.PAN_URL_TRANSFER_FAIL);
        return dto;
    }


    /**
     * 短链接异步转存结果查询
     */
    public ShareUrlTaskQueryDto shareUrlTaskQuery(ShareUrlTaskQueryVo shareUrlTaskQueryVo) {
        // This empty instance is the return value whenever desc is empty, so callers get a DTO
        // with unset fields rather than null.
        ShareUrlTaskQueryDto dto = new ShareUrlTaskQueryDto();

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("appid", shareUrlTaskQueryVo.getAppid());
        paramMap.put("access_token", shareUrlTaskQueryVo.getAccessToken());
        paramMap.put("task_id", shareUrlTaskQueryVo.getTaskId());

        // Read as a String so that the data and desc keys can be checked before the reply is bound
        // to a DTO.
        String result = ApiUtils.shareUrlTaskQuery(paramMap, String.class);

        JSONObject jsonObject = JSONObject.parseObject(result);
        // An empty reply or a missing data or desc key raises PAN_FILE_LIST_MISSING_DATA_FAIL,
        // while an empty desc is not an error.
        if (jsonObject == null || !jsonObject.containsKey("data")) throw CommonException.create(AjaxStatusEnum.PAN_FILE_LIST_MISSING_DATA_FAIL);
        JSONObject data = jsonObject.getJSONObject("data");
        if (!data.containsKey("desc")) throw CommonException.create(AjaxStatusEnum.PAN_FILE_LIST_MISSING_DATA_FAIL);
        JSONObject desc = data.getJSONObject("desc");
        // ObjectUtils.isEmpty treats a null value and a map with zero entries alike, so both
        // "desc": null and "desc": {} return the empty DTO.
        if (ObjectUtils.isEmpty(desc)) {
            return dto;
        }
        // The DTO is parsed again from the original text, not from the JSONObject above; no errno
        // check is made on this path.
        dto = JSONObject.parseObject(result, ShareUrlTaskQueryDto.class);
        return dto;
    }

    /**
     * 获取sdk是否发生变化、变化列表
     */
    public FileDiffDto getFileDiff(FileDiffVo fileDiffVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "file_diff");
        paramMap.put("access_token", fileDiffVo.getAccess_token());
        paramMap.put("path", fileDiffVo.getPath());
        // The cursor is passed back to the service so it can report only the changes after that
        // position; the caller supplies it from an earlier diff result.
        paramMap.put("cursor", fileDiffVo.getCursor());
        paramMap.put("device_id", fileDiffVo.getDevice_id());
        paramMap.put("iot_version", fileDiffVo.getIot_version());
        FileDiffDto dto = ApiUtils.getFileDiff(paramMap, FileDiffDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.PAN_FILE_DIFF_FAIL);
        return dto;
    }


    /**
     * 获取设备码
     */
    public BaiduGetDeviceCodeDto getDeviceCode() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("response_type", "device_code");
        paramMap.put("client_id", GlobalConstants.BAIDU_APP_KEY);
        // Starts the device-code login flow with the basic and netdisk scopes; only the app key is
        // needed, and no token exists yet at this step.
        paramMap.put("scope", "basic,netdisk");
        // The reply is returned without an errno check; the device code inside it is the input
        // that deviceCodeToToken expects.
        BaiduGetDeviceCodeDto dto = ApiUtils.getDeviceCode(paramMap, BaiduGetDeviceCodeDto.class);
        return dto;
    }

    /**
     * 使用设备码换取token
     */
    public BaiduDeviceCodeToTokenDto deviceCodeToToken(String deviceCode) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("grant_type", "device_token");
        paramMap.put("code", deviceCode);
        paramMap.put("client_id", GlobalConstants.BAIDU_APP_KEY);
        paramMap.put("client_secret", GlobalConstants.BAIDU_SECRET_KEY);
        // Exchanges the device code for a token using the app key and secret; the reply is
        // returned as received, so the caller must check it for errors or a pending state.
        BaiduDeviceCodeToTokenDto dto = ApiUtils.deviceCodeToToken(paramMap, BaiduDeviceCodeToTokenDto.class);
        return dto;
    }


    /**
     * 获取文件具体信息
     */
    public GetFileInfoDto filemetas(String accessToken, String fsIds) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "filemetas");
        paramMap.put("access_token", accessToken);
        paramMap.put("fsids", fsIds);
        // fsIds is sent as a single string value, so the caller must already have formatted the
        // list of ids; the reply is not checked for errno.
        GetFileInfoDto dto = ApiUtils.filemetas(paramMap, GetFileInfoDto.class);
        return dto;
    }


    /**
     * 获取目录下文件id
     */
    public GetRecursionFsIdDto listall(GetRecursionFsIdsVo getRecursionFsIdsVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "listall");
        paramMap.put("access_token", getRecursionFsIdsVo.getAccess_token());
        paramMap.put("recursion", getRecursionFsIdsVo.getRecursion());
        paramMap.put("start", getRecursionFsIdsVo.getStart());
        paramMap.put("device_id", getRecursionFsIdsVo.getDevice_id());
        // The directory path is passed to ApiUtils.listall as its own argument rather than as a
        // map entry; recursion and start control how deep and from which offset the ids are
        // listed.
        GetRecursionFsIdDto dto = ApiUtils.listall(paramMap, getRecursionFsIdsVo.getPath(), GetRecursionFsIdDto.class);
        return dto;
    }


    /**
     * 获取Nas文件列表
     */
    public GetDeviceFileListDto getDeviceFileList(GetDeviceFileListVo getDeviceFileListVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "filelist");
        paramMap.put("access_token", getDeviceFileListVo.getAccess_token());
        paramMap.put("device_id", getDeviceFileListVo.getDevice_id());
        paramMap.put("path", getDeviceFileListVo.getPath());
        paramMap.put("fs_id", getDeviceFileListVo.getFs_id());
        paramMap.put("start", getDeviceFileListVo.getStart());
        paramMap.put("limit", getDeviceFileListVo.getLimit());
        paramMap.put("iot_version", getDeviceFileListVo.getIot_version());
        // 日志中不输出token
        Map<String, Object> logMap = new HashMap<>(paramMap);
        // Same copy-then-remove step as writeAccessTokenToSdk: the log entry leaves out the token
        // while paramMap keeps it for the request.
        logMap.remove("access_token");
        log.info("[getDeviceFileList]获取设备本地文件请求参数:{}",JSON.toJSONString(logMap));
        // start and limit page through the device's file list; a non-zero errno in the reply
        // becomes NAS_DEVICE_LIST_FAIL after the reply is logged.
        GetDeviceFileListDto dto = ApiUtils.getDeviceFileListLocalUrl(paramMap, GetDeviceFileListDto.class);
        log.info("[getDeviceFileList]获取设备本地文件返回结果:{}",JSON.toJSONString(dto));
        validOrException(dto.getErrno(), AjaxStatusEnum.NAS_DEVICE_LIST_FAIL);
        return dto;
    }


    /**
     * 设备解除绑定
     */
    public DeviceUnbindDto deviceUnbind(DeviceUnbindVo deviceUnbindVo) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "unbind");
        paramMap.put("access_token", deviceUnbindVo.getAccessToken());
        paramMap.put("device_id", deviceUnbindVo.getDeviceId());
        // Unbind sends only token and device id; any non-zero errno is reported as
        // DEVICE_UN_BIND_FAIL, without the Baidu code mapping used by deviceBind.
        DeviceUnbindDto dto = ApiUtils.deviceUnbind(paramMap, DeviceUnbindDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.DEVICE_UN_BIND_FAIL);
        return dto;
    }


    /**
     * 添加监听文件夹
     */
    public AddFileWatchDto addWatch(AddFileWatchVo addFileWatchVo) {
        // The whole VO is logged, including the except value that tells the SDK which entries to
        // leave out of the watch.
        log.info("[addWatch]请求参数:{}",JSON.toJSONString(addFileWatchVo));
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "watch");
        paramMap.put("path", addFileWatchVo.getPath());
        paramMap.put("except", addFileWatchVo.getExcept());
        // The watch reply is logged and returned without an errno check.
        AddFileWatchDto dto = ApiUtils.addWatch(paramMap, AddFileWatchDto.class);
        log.info("[addWatch]响应参数:{}",JSON.toJSONString(dto));
        return dto;
    }


    /**
     * 获取SDK文件更改列表
     */
    public PollFileDto getSdkFileChangeList() {

        // Polling needs only method=poll: no token, device id or path is sent, and the changes
        // returned depend on folders registered earlier through addWatch.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "poll");
        PollFileDto dto = ApiUtils.pollFile(paramMap, PollFileDto.class);
        validOrException(dto.getErrno(), AjaxStatusEnum.GET_SDK_FILE_CHANGE_FAIL);
        return dto;
    }

    /**
     * 取消文件夹监听
     */
    public AddFileWatchDto unFileWatch(AddFileWatchVo unFileWatchVo) {
        log.info("[unFileWatch]请求参数:{}",JSON.toJSONString(unFileWatchVo));
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", "unwatch");
        paramMap.put("path", unFileWatchVo.getPath());
        // Unwatch sends only the path and reuses the watch DTO type for its reply, which, like
        // addWatch, is logged and returned without an errno check.
        AddFileWatchDto dto = ApiUtils.unWatch(paramMap, AddFileWatchDto.class);
        log.info("[unFileWatch]响应参数:{}",JSON.toJSONString(dto));
        return dto;
    }
}
