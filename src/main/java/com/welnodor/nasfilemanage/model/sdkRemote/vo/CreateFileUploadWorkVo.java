/*
 * Input for creating an upload task, with the same fields and constraints as the add-upload input.
 * Validation rejects a null or empty file list and a blank auto-task flag or target path.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class CreateFileUploadWorkVo {
    /**
     * 传输的文件列表
     */
    @NotEmpty(message = "文件不能为空")
    private List<FileWork> pathList;

    /**
     * 是否为自动任务
     */
    @NotBlank(message = "是否为自动任务不能为空")
    private String autoSync;

    /**
     * Auto-task type; it carries no constraint and may be null.
     */
    private Integer rtype;

    /**
     * 网盘空间的存储路径
     */
    @NotBlank(message = "网盘路径不能为空")
    private String targetPath;

    /**
     * isDir is a primitive int here, so an unset value reads as 0 rather than null.
     */
    @Data
    public static class FileWork{
        /**
         * 文件的路径
         */
        private String path;
        /**
         * 文件大小
         */
        private Long filesize;
        /**
         * 是否为文件夹
         */
        private int isDir;
    }
}
