/*
 * File endpoints under /nas/fileManage. Two read endpoints return FileTreeDto data from
 * FileService, and two write endpoints push data into the SDK through LocalSdkService. writeToken
 * reads the access token from the logged-in user, so the request carries no token.
 */
package com.welnodor.nasfilemanage.controller;

import com.welnodor.nasfilemanage.common.AjaxResult;
import com.welnodor.nasfilemanage.model.file.dto.FileTreeDto;
import com.welnodor.nasfilemanage.model.file.vo.FileListVo;
import com.welnodor.nasfilemanage.service.FileService;
import com.welnodor.nasfilemanage.service.LocalSdkService;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/nas/fileManage")
public class FileController {

    @Resource
    private FileService fileService;

    @Resource
    private LocalSdkService localSdkService;


    /*
       说明
            查询目录下的文件列表
     */
    @GetMapping("/fileList")
    public AjaxResult fileList(FileListVo vo) {
        // FileListVo has no @RequestBody, so it is bound from query parameters; the result is a
        // flat list of nodes, not the single root that fileTree returns.
        List<FileTreeDto> fileTreeDtoList = fileService.fileList(vo);
        return AjaxResult.success(fileTreeDtoList);
    }

    /*
        说明
           获取树形结构的文件树
     */
    @GetMapping("/fileTree")
    public AjaxResult fileTree() {
        FileTreeDto fileTreeDto = fileService.fileTree();
        return AjaxResult.success(fileTreeDto);
    }


    /*
      说明
          将当前登录用户的accessToken写入sdk
  */
    @GetMapping("/writeToken")
    public AjaxResult writeToken() {
        String accessToken = UserUtils.getLoginUser().getAccessToken();
        localSdkService.writeAccessTokenToSdk(accessToken);
        return AjaxResult.success();
    }



    /*
      将空间信息写入sdk
  */
    @GetMapping("/writeSpaceToSdk")
    public AjaxResult writeSpaceToSdk() {
        // No user or parameter is passed, so the space data written is gathered entirely inside
        // the service.
        localSdkService.writeSpaceToSdk();
        return AjaxResult.success();
    }




}
