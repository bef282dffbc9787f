/*
 * Lists what lies under the NAS root directory, GlobalConstants.NAS_PATH, either one level below a
 * requested path (fileList) or as a full nested tree (fileTree). fileList resolves the requested
 * path, refuses any path whose canonical form lies outside the root, and turns each visible child
 * into a FileTreeDto. fileTree walks every level through recursionFile. Both fill entries through
 * setFileTreeDto, so a listed entry and a tree node carry the same fields.
 */
package com.welnodor.nasfilemanage.service;

import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.model.file.dto.FileTreeDto;
import com.welnodor.nasfilemanage.model.file.vo.FileListVo;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FileService {

    private static final Logger log = LoggerFactory.getLogger(FileService.class);

    @Resource
    private ApiHelper apiHelper;

    /**
     * Returns an empty list, never null, when the path is outside the root, is not a directory,
     * cannot be read or has no children. An empty or missing path falls back to the root itself.
     */
    public List<FileTreeDto> fileList(FileListVo vo) {

        log.info("[fileList]获取文件列表:{}", vo.getPath());

        List<FileTreeDto> list = new ArrayList<>();

        String path = StringUtils.isEmpty(vo.getPath()) ? GlobalConstants.NAS_PATH : vo.getPath();
        File file = new File(path);
        // Canonical paths resolve ".." and symlinks before comparing. With a root of /nas,
        // "/nas/../etc" becomes /etc and is rejected. Path.startsWith compares whole name
        // elements, so a sibling such as /nas2 is rejected too.
        if(!isWithinBase(new File(GlobalConstants.NAS_PATH), file)) {
            log.info("[fileList]路径不在nas目录内:{}", path);
            return list;
        }
        if(!file.isDirectory()) {
            log.info("[fileList]非文件");
            return list;
        }

        // listFiles gives null on an I/O error, so an unreadable directory and an empty one both
        // yield the empty list.
        File[] files = file.listFiles();
        log.info("[fileList]自文件个数:{}", files == null ? 0 : files.length);
        if(files == null || files.length == 0) {
            return list;
        }

        for (File eachFile : files) {
            // Hidden entries are dropped, and only direct children are listed, so the children
            // field stays unset here.
            if(eachFile.isHidden()) {
                continue;
            }
            FileTreeDto dto = new FileTreeDto();
            setFileTreeDto(dto, eachFile);
            list.add(dto);
        }

        return list;
    }

    /**
     * The root itself counts as within, because a path starts with itself. That lets a request for
     * the root succeed. A failure to canonicalize either path counts as outside.
     */
    private static boolean isWithinBase(File base, File target) {
        try {
            return target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The path is stored as given and absolutePath is resolved against the working directory, so
     * neither is canonical. File.length() is 0 for a missing file, and its value for a directory
     * is not specified by Java.
     */
    private void setFileTreeDto(FileTreeDto fileTreeDto, File file) {
        fileTreeDto.setFileName(file.getName());
        fileTreeDto.setPath(file.getPath());
        fileTreeDto.setIsDirectory(file.isDirectory());
        fileTreeDto.setParent(file.getParent());
        fileTreeDto.setAbsolutePath(file.getAbsolutePath());
        fileTreeDto.setSize(file.length());
    }

    /**
     * Builds the whole tree in one call with no depth limit. Time and memory therefore grow with
     * every entry under the root, and the result is null if the root itself is hidden.
     */
    public FileTreeDto fileTree() {
        File file = new File(GlobalConstants.NAS_PATH);
        FileTreeDto fileTreeDto = recursionFile(file);
        return fileTreeDto;
    }

    /**
     * Returns null for a hidden entry so the caller can drop it. Plain files become leaves. A
     * directory whose listing is empty or null keeps children unset rather than getting an empty
     * list.
     */
    private FileTreeDto recursionFile(File file) {
        if(file.isHidden()) {
            return null;
        }
        FileTreeDto fileTreeDto = new FileTreeDto();
        setFileTreeDto(fileTreeDto, file);
        if(!file.isDirectory()) {
            return fileTreeDto;
        }
        System.out.println(file.list());
        File[] files = file.listFiles();
        if(files == null || files.length == 0) {
            return fileTreeDto;
        }
        // Children appear in listFiles order, which Java does not guarantee.
        List<FileTreeDto> dtoList = new ArrayList<>(files.length);
        for (File eachFile : files) {
            FileTreeDto eachFileDto = recursionFile(eachFile);
            if(eachFileDto != null) {
                dtoList.add(eachFileDto);
            }
        }
        fileTreeDto.setChildren(dtoList);
        return fileTreeDto;
    }
}
