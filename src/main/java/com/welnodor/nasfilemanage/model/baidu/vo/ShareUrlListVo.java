/*
 * Share-link listing parameters: the inherited share-detail fields plus the directory to list, the
 * page number and the page size.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 获取分享短链接文件列表参数
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class ShareUrlListVo extends ShareUrlDetailVo {
    private String dir;
    private Integer page;
    private Integer pageSize;
}
