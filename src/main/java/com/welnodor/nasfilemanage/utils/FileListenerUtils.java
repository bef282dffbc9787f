/*
 * Reacts to file changes under the listened directory by creating automatic upload work on the
 * remote service for each matching sync work whose user still resolves to a login. Spring injects
 * the services into instance fields, and init copies them to static fields, so the static
 * createUploadWork can only run after this component is built. createUploadWork turns the absolute
 * path into a relative one and finds the sync works covering it. For type 1 it first runs
 * FilterLocalWorkTaskUtils.executeFilter, so stored task refs get their local paths before it
 * checks whether the path is already known. computePanPath maps the file's folder under a work's
 * NAS path onto that work's cloud path.
 */
package com.welnodor.nasfilemanage.utils;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.service.RemoteSdkService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FileListenerUtils {



    private static final Logger log = LoggerFactory.getLogger(FileListenerUtils.class);

    @Resource
    private NasSyncWorkService nasSyncWorkService;
    @Resource
    private RemoteSdkService remoteSdkService;
    @Resource
    private NasBaiduUserService userService;
    @Resource
    private NasSyncWorkTaskRefService refService;

    @Resource
    private FilterLocalWorkTaskUtils filterLocalWorkTaskUtils;

    /**
     * Static copies filled by init so that the static methods can reach the beans.
     */
    private static NasSyncWorkService staticNasSyncWorkService;
    private static RemoteSdkService staticRemoteSdkService;
    private static NasBaiduUserService staticUserService;


    private static NasSyncWorkTaskRefService staticRefService;

    private static FilterLocalWorkTaskUtils staticFilterLocalWorkTaskUtils;

    @PostConstruct
    public void init(){
        staticNasSyncWorkService = nasSyncWorkService;
        staticRemoteSdkService = remoteSdkService;
        staticUserService = userService;
        staticRefService = refService;
        staticFilterLocalWorkTaskUtils = filterLocalWorkTaskUtils;
    }

    /**
     * Returns true for an empty path or one whose last segment starts with a dot. For example,
     * "/share/docs/.hidden" gives true and "/share/docs/a.txt" gives false. split drops trailing
     * empty segments, so "/share/.cache/" also gives true.
     */
    public static boolean ignoreHideFile(String path) {
        boolean isIgnore = false;
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        String [] split = path.split("/");
        String lastPath = split[split.length - 1];
        if (lastPath.startsWith(".")){
            return true;
        }
        return isIgnore;
    }

    public static void createUploadWork(String path,Integer type) {
        log.info("[createUploadWork]文件变化地址:{},type:{}", path, type);
        // replace removes every occurrence of the listen root, not only a leading one, and yields
        // the relative form that the sync works and refs are looked up by.
        String relativePath = path.replace(GlobalConstants.FILE_LISTEN_PATH, "");

        // The log states that such a file is still downloading, so it is skipped before any
        // database lookup.
        if (path.contains("baiduyun.p.downloading")){
            log.info("[createUploadWork]文件正在下载中:{}",path);
            return;
        }

        // Looks up works by the relative path using the ALL and UPLOAD sync status codes; when
        // none match, nothing is created.
        List<NasSyncWork> workList = staticNasSyncWorkService.getNormalWorksByNasPath(relativePath, StatusEnum.WorkSyncStatusEnum.ALL.code, StatusEnum.WorkSyncStatusEnum.UPLOAD.code);
        if (CollectionUtils.isEmpty(workList)) {
            return;
        }
        List<Long> userIds = workList.stream().map(item -> item.getUserId()).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(userIds)) {
            log.info("[createUploadWork]文件路径:{},暂无用户信息", path);
            return;
        }

        // For type 1 the method waits one second and then refreshes task refs from the remote work
        // lists. It returns if a ref already records this relative local path, so a file that an
        // existing task already tracks gets no new upload work. The refresh runs before the lookup
        // because refs may lack local_path until executeFilter fills it in.
        if (type==1) {
            //过滤操作
            try {
                log.info("[createUploadWork]休息开始");
                Thread.sleep(1000);
                log.info("[createUploadWork]休息结束");
            } catch (InterruptedException e) {
                // An interrupt during the wait aborts the whole call with a RuntimeException.
                throw new RuntimeException(e);
            }

            staticFilterLocalWorkTaskUtils.executeFilter();


            if (staticRefService.existPath(relativePath)) {
                log.info("[createUploadWork]local_path已存在:{}", relativePath);
                return;
            }
            log.info("[createUploadWork]local_path不存在:{}", relativePath);
        }
        // Builds a map from user id to login. Users whose stored authorization resolves to no
        // current login are left out, and if none resolve, the call ends.
        List<NasBaiduUser> nasBaiduUsers = staticUserService.listByIds(userIds);
        Map<Long, LoginDto> cacheUserMap = new HashMap<>();
        for (NasBaiduUser nasBaiduUser : nasBaiduUsers) {
            String authorization = nasBaiduUser.getAuthorization();
            LoginDto currentUser = UserUtils.getCurrentUser(authorization);
            if (ObjectUtils.isEmpty(currentUser)) {
                log.info("[createUploadWork]当前用户不存在");
                continue;
            }
            cacheUserMap.put(nasBaiduUser.getId(), currentUser);
        }
        if (MapUtils.isEmpty(cacheUserMap)) {
            log.info("[createUploadWork]文件路径:{},缓存暂无用户信息",path);
            return;
        }

        for (NasSyncWork nasSyncWork : workList) {
            Long userId = nasSyncWork.getUserId();
            // A work whose user has no login in the map is skipped, and the remaining works are
            // still processed.
            if (!cacheUserMap.containsKey(userId)) {
                log.info("[createUploadWork]任务:{},用户:{}不匹配", nasSyncWork.getId(),userId);
                continue;
            }
            String nasPath = nasSyncWork.getNasPath();
            //创建上传任务
            File file = new File(path);
            // The file is checked inside the loop, so each work sees whether the file still exists
            // at that moment; its length becomes the upload size.
            if (!file.exists()) {
                log.info("[createUploadWork]文件路径:{},文件相对路径:{},文件不存在", path,nasPath);
                continue;
            }

            LoginDto loginDto = cacheUserMap.get(userId);
            // Each matching work gets its own request holding only this file, with auto sync on,
            // the computed cloud folder as target and rtype set to FILE_RENAME.
            CreateFileUploadWorkVo vo = new CreateFileUploadWorkVo();
            List<CreateFileUploadWorkVo.FileWork> works = new ArrayList<>();
            CreateFileUploadWorkVo.FileWork work = new  CreateFileUploadWorkVo.FileWork();
            work.setPath(relativePath);
            work.setFilesize(file.length());
            works.add(work);
            vo.setAutoSync(StatusEnum.WorkAutoStatusEnum.AUTO.code+"");
            vo.setPathList(works);
            String targetPath = computePanPath(relativePath,nasPath,nasSyncWork.getPanPath());
            vo.setTargetPath(targetPath);
            vo.setRtype(StatusEnum.FileStrategyRtypeEnum.FILE_RENAME.code);
            log.info("[createUploadWork]文件变化创建上传任务:{}", JSON.toJSONString(vo));
            staticRemoteSdkService.createAutoFileUploadWork(vo, loginDto,nasSyncWork);
        }

    }

    /**
     * Removes nasPath from relativePath and appends every remaining folder, without the file name,
     * to panPath. For example, with relativePath "/music/a/b/song.mp3", nasPath "/music/" and
     * panPath "/apps/pan", the remainder is "a/b/song.mp3" and the result is "/apps/pan/a/b". A
     * remainder with no slash, such as "song.mp3", returns panPath unchanged.
     */
    public static String computePanPath(String relativePath,String nasPath,String panPath) {
        String result = "";
        String replace = relativePath.replace(nasPath, "");
        if (replace.contains("/")){
            String [] split = replace.split("/");
            for (int i=0;i<split.length-1;i++){
                String s = split[i];
                result= result + "/"+ s;
            }
        }
        return panPath + result;
    }

    /**
     * Runs the same folder-joining loop on a fixed path: "a/b/v/a.txt" remains after the replace,
     * and it prints "/a/b/v".
     */
    public static void main(String[] args) {
        String path = "/jianting/a/b/v/a.txt";
        String replace = path.replace("/jianting/","");
        if (replace.contains("/")){
            String [] split = replace.split("/");
            String n = "";
            for (int i=0;i<split.length-1;i++){
                String s = split[i];
                n = n+"/"+s;
            }
            System.out.println(n);
        }
    }
}
