/*
 * Endpoints under /nas/nasSdk that front the remote SDK work flow. They create upload and download
 * work for the logged-in user, list, control and batch-delete work, refresh the user's VIP state,
 * and read NAS-side files and the download path. Most calls go to RemoteSdkService, but work
 * control goes through NasSyncWorkService and the VIP refresh goes through BaiduAuthService. The
 * creation endpoints pass UserUtils.getLoginUser() alongside the body, so the user comes from the
 * request context and not from client input.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.GetDeviceFileListDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.GetDeviceFileListVo;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.WorkControlHandlerDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.DelBatchWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkListVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlVo;
import com.welnodor.nasfilemanage.service.BaiduAuthService;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.service.RemoteSdkService;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/*
    调用sdk
*/
@RestController
@RequestMapping("/nas/nasSdk")
public class NasSdkController {

    @Resource
    private RemoteSdkService remoteSdkService;

    @Resource
    private BaiduAuthService baiduAuthService;

    @Resource
    private NasSyncWorkService workService;

    @Resource
    private NasBaiduUserService baiduUserService;

    @PostMapping("/createFileUploadWork")
    public AjaxResult createFileUploadWork(@RequestBody @Valid CreateFileUploadWorkVo vo) {
        remoteSdkService.getAllFileCreateUploadWork(vo, UserUtils.getLoginUser());
        // 注释，创建一次上传任务的业务逻辑：全量扫描文件->通知remoteSdk创建上传任务
        return AjaxResult.success();
    }


    @PostMapping("/createDownloadWork")
    public AjaxResult createDownloadWork(@RequestBody @Valid CreateFileDownloadWorkVo vo) {
        // As with upload creation, the current login user is passed with the validated body, and
        // the endpoint returns only success.
        remoteSdkService.preCreateDownloadWork(vo, UserUtils.getLoginUser());
        return AjaxResult.success();
    }



    @GetMapping("/getWorkList")
    public AjaxResult getWorkList(@Valid GetWorkListVo vo) {
        return AjaxResult.success(remoteSdkService.getWorkList(vo));
    }


    @PostMapping("/workControl")
    public AjaxResult workControl(@RequestBody @Valid List<WorkControlVo> vo) {
        // The body is a JSON array of control requests handled in one call, and the returned
        // WorkControlHandlerDto becomes the response data.
        WorkControlHandlerDto dto = workService.workControlHandler(vo);

        return AjaxResult.success(dto);
    }

    @PostMapping("/delBatchWork")
    public AjaxResult delBatchWork(@RequestBody @Valid DelBatchWorkVo vo) {
        remoteSdkService.delBatchWork(vo);
        return AjaxResult.success();
    }

    @GetMapping("/flushUserNasVip")
    public AjaxResult flushUserNasVip() {
        // The refreshed LoginDto is returned, so the client gets the updated user record in the
        // same round trip.
        LoginDto loginDto = baiduAuthService.flushUserNasVip();
        return AjaxResult.success(loginDto);
    }

    /*
      查询本地文件列表
   */
    @GetMapping("/getNasLocalFiles")
    public GetDeviceFileListDto getNasLocalFiles(GetDeviceFileListVo vo) {
       // Unlike the other endpoints, this one returns the service's GetDeviceFileListDto directly
       // with no AjaxResult wrapper, so its response shape differs.
       return remoteSdkService.getNasLocalFiles(vo);
    }


    /**
     * 远程传输下载。得到下载路径并且给前端
     */
    @GetMapping("/getDownloadPath")
    public AjaxResult getDownloadPath() {
        // The path is the fixed NAS_DOWNLOADPATH constant, and no service or user state is
        // consulted.
        String downloadPath = GlobalConstants.NAS_DOWNLOADPATH;
        return AjaxResult.success(downloadPath);
    }


    @GetMapping("/test")
    public AjaxResult test() {
        // Deletes, through NasBaiduUserService.removeById, the record whose id equals the current
        // login user's id.
        baiduUserService.removeById(UserUtils.getLoginUser().getId());
        return AjaxResult.success();
    }


}
