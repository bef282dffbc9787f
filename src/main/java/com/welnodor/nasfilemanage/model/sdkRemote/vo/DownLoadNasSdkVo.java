/*
 * Holds file ids and a save path under snake_case names, with Lombok accessors.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class DownLoadNasSdkVo {
    private String fs_ids;
    private String save_path;
}
