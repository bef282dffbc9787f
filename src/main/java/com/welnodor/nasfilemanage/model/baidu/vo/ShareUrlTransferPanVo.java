/*
 * Transfer parameters in snake_case; fsid_list is one plain String, not a parsed list.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

@Data
public class ShareUrlTransferPanVo {

    private String fsid_list;

    private String to_path;

    private String spwd;

    private Integer async;

    private String ondup;
}
