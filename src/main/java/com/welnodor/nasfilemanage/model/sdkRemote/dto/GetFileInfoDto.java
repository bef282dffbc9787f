/*
 * Mutable bean pairing an error number and message with a list of nested per-file entries; Lombok
 * @Data generates accessors at both levels.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import java.util.List;

import lombok.Data;

@Data
public class GetFileInfoDto {

    private Long errno;
    private String errmsg;
    private List<FileInfoDetailDto> list;
    /**
     * Typed as Object, like thumbs below, so a caller must check or cast whatever value is set.
     */
    private Object names;

    @Data
    public static class FileInfoDetailDto {

        private Integer category;
        /**
         * A String here, while GetDeviceFileListVo holds fs_id as an Integer.
         */
        private String fs_id;
        private String path;
        private String dlink;
        private String filename;
        private Integer isdir;
        private Long server_ctime;
        private Long server_mtime;
        private Long size;
        private Object thumbs;
        private Integer height;
        private Integer width;
        private Long date_taken;

    }
}
