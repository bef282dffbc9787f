package com.welnodor.nasfilemanage.model.file.vo;

import lombok.Data;

/**
 * Request holding the NAS folder path whose entries should be listed.
 */
@Data
public class FileListVo {
    private String path;
}
