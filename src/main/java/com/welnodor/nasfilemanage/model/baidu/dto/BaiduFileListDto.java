/*
 * Holds a file-list response: a status code, request identifiers and a list of nested entries,
 * each describing one path with its id, name, size, timestamps, directory flag, checksum and
 * thumbnails, with Lombok-generated accessors.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class BaiduFileListDto {

    private Long errno;
    private String guid_info;
    private Long request_id;
    private Integer guid;
    /**
     * Nothing initialises this list, so it stays null until it is set.
     */
    private List<BaiduFile> list;

    @Data
    public static class BaiduFile{
        private Long fs_id;
        private String path;
        private String server_filename;
        private Long size;
        /**
         * 服务器修改时间,时间戳
         */
        private Long server_mtime;
        private Long server_ctime;
        private Long local_mtime;
        private Long local_ctime;
        private Integer isdir;
        private Integer category;
        private String md5;
        private Integer dir_empty;
        private List<String> thumbs;

    }


}
