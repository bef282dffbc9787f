/*
 * Input for creating a download task from file ids, a save path, an auto-task flag and an optional
 * type.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class CreateFileDownloadWorkVo {
    /**
     * 要下载的文件 id
     */
    @NotEmpty(message = "文件不能为空")
    private String fsIds;
    /**
     * 下载保存路径
     */
    @NotBlank(message = "下载地址不能为空")
    private String savePath;
    /**
     * 是否为自动任务
     */
    @NotBlank(message = "是否为自动任务不能为空")
    private String autoSync;
    /**
     * 自动任务类型
     */
    private Integer rtype;
}
