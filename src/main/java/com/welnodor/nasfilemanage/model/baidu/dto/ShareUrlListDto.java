/*
 * Share-link listing reply: errno, then data holding a count and the file entries, of which only
 * fsid is mapped.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

import java.util.List;

/**
 * 分享短链接文件列表
 */
@Data
public class ShareUrlListDto {
    private Long errno;
    private ShareUrlListDetailDto data;

    @Data
    public static class ShareUrlListDetailDto {
        private Integer count;
        private List<ShareUrlListFileDto> list;
    }

    @Data
    public static class ShareUrlListFileDto {
        private String fsid;
    }
}
