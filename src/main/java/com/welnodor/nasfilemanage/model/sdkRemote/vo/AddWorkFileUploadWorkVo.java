/*
 * Input for adding an upload task. It holds a non-empty list of files, each with a path, size and
 * folder flag, plus an auto-task flag, an optional auto-task type and a required cloud-disk target
 * path. Validating it rejects a null or empty list, or a blank flag or target path.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * In the nested FileWork, isDir is an Integer, so it can stay null when not supplied.
 */
@Data
public class AddWorkFileUploadWorkVo {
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
     * 自动任务类型
     */
    private Integer rtype;

    /**
     * 网盘空间的存储路径
     */
    @NotBlank(message = "网盘路径不能为空")
    private String targetPath;

    /**
     * 文件实体类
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
        private Integer isDir;
    }
}
