/*
 * SDK local file listing: errno, a has_more flag for further pages, and entries with path, name,
 * is_dir flag and size, named as in the JSON.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.dto;

import lombok.Data;

import java.util.List;

/**
 * sdk本地文件列表
 */
@Data
public class GetDeviceFileListDto {
    private Long errno;
    private Integer has_more;
    private List<DeviceFileListDetail> list;

    @Data
    public static class DeviceFileListDetail {
        private String path;
        private String file_name;
        private Integer is_dir;
        private Long size;
    }
}
