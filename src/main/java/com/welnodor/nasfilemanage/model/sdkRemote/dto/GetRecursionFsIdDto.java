/*
 * Holds a response made of errno, errmsg, has_more, cursor and a list of entries. Each entry
 * records one item's category, fs_id, isdir flag, path, name, md5, size, thumbs and local and
 * server times, and Lombok @Data generates the accessors.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

import java.util.List;

@Data
public class GetRecursionFsIdDto {
    private Long errno;
    private String errmsg;
    private Integer has_more;
    private Long cursor;
    private List<GetRecursionFsIdDetail> list;

    @Data
    public static class GetRecursionFsIdDetail{
        private Integer category;
        private String fs_id;
        private Integer isdir;
        private Long local_ctime;
        private Long local_mtime;
        private String path;
        private Long server_ctime;
        private Long server_mtime;
        private String md5;
        private String server_filename;
        private Long size;
        private String thumbs;
    }
}
