/*
 * One node of the NAS file tree. Children use the same type, so a directory node holds its whole
 * subtree.
 */
package com.welnodor.nasfilemanage.model.file.dto;

import lombok.Data;

import java.util.List;

/**
 * nas文件树
 */
@Data
public class FileTreeDto {
    private String fileName;
    private String path;
    private Boolean isDirectory;
    private String parent;
    private String absolutePath;
    private Long size;
    private List<FileTreeDto> children;
}
