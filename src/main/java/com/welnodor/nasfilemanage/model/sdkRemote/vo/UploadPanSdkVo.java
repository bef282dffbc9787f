/*
 * Holds upload parameters: a JSON string list, a path mode flag and a target directory.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class UploadPanSdkVo {
    /**
     * json字符串
     */
    private String list;

    /**
     * 该参数表示在这个list里面的下载地址是:
     * 1:完整路径的；
     * 0:虚拟路径的，需要上级目录加持。
     */
    private Integer is_abs = 1;

    /**
     * 云存储目标目录，相对路径或绝对路径。
     */
    private String target_path;
}
