/*
 * Every five seconds, polls the local SDK for file system events and creates an automatic upload
 * to the Baidu pan for each changed file that lies under the NAS path of a normal upload or full
 * sync work. pollFile filters and deduplicates the events, rewrites the SDK data prefix, groups
 * the works by NAS path and builds a map of logged-in users. It then uses getWorkByChangePath to
 * pick the works for each file and computePanPath to place the file inside the work's pan folder.
 * Create events are delayed and checked against paths already recorded, while write events go
 * straight to upload creation.
 */
package com.welnodor.nasfilemanage.task;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.CacheConstants;
import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.PollFileDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileUploadWorkVo;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.service.RemoteSdkService;
import com.welnodor.nasfilemanage.utils.ApiHelper;
import com.welnodor.nasfilemanage.utils.CacheUtils;
import com.welnodor.nasfilemanage.utils.FilterLocalWorkTaskUtils;
import com.welnodor.nasfilemanage.utils.StringUtils;
import com.welnodor.nasfilemanage.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class GetSdkFileChangeTask {

    private static final Logger log = LoggerFactory.getLogger(GetSdkFileChangeTask.class);

    @Resource
    private NasSyncWorkService workService;

    @Resource
    private ApiHelper apiHelper;

    @Resource
    private NasBaiduUserService userService;

    @Resource
    private RemoteSdkService remoteSdkService;

    @Resource
    private FilterLocalWorkTaskUtils filterLocalWorkTaskUtils;

    @Resource
    private NasSyncWorkTaskRefService refService;

    /**
     * 轮询获取变化文件
     * 定时扫描文件更新,发送到本地sdk新增上传任务
     * /sdkpath/xxx_DATA1+work路径
     */
    @Scheduled(cron = "*/5 * * * * ?")
    public void pollFile() {
        log.info("定时调用百度接口,获取文件变化开始");
        // 调用sdk的api获取变化列表
        PollFileDto sdkFileChangeList = apiHelper.getSdkFileChangeList();

        // A null response or an empty list ends the run before any database query.
        if (Objects.isNull(sdkFileChangeList)) {
            log.info("[pollFile]请求sdk获取对象为空");
            return;
        }

        List<PollFileDto.SdkFileChangeDetail> fileChangeList = sdkFileChangeList.getList();
        if (CollectionUtils.isEmpty(fileChangeList)) {
            log.info("[pollFile]请求sdk文件暂无变化");
            return;
        }
        // 只使用文件
        Map<String, String> distinctMap = new HashMap<>();
        // Keeps file entries with a create or write event whose path does not contain the
        // in-progress download marker, then drops repeated paths. distinctMap serves as a seen-set
        // on this sequential stream, so the first event for a path wins and a later write for the
        // same file is dropped.
        fileChangeList = fileChangeList
                .stream()
                .filter(item -> item.getIs_dir() == StatusEnum.BaiduFileStatusEnum.FILE.code)
                // 只过滤出notify.Create或notify.Write事件
                .filter(item -> StringUtils.equals(item.getEvent(), "notify.Create")
                        || StringUtils.equals(item.getEvent(), "notify.Write"))
                // 不等于正在下载的文件
                .filter(item -> !item.getPath().contains("baiduyun.p.downloading"))
                // 对同名文件去重
                .filter(item -> {
                    String path = item.getPath();
                    if (distinctMap.containsKey(path)) {
                        return false;
                    }
                    distinctMap.put(path, path);
                    return true;
                })
                .collect(Collectors.toList());

        // 将/sdkpath/xxx_DATA前缀转换成/sdkpath
        if (CollectionUtils.isNotEmpty(fileChangeList)) {
            // The regex is anchored at the start, so only a leading /sdkpath/<word
            // characters>_DATA is matched, and that matched text is then replaced with /sdkpath.
            // Example: /sdkpath/vol_DATA/photos/a.jpg becomes /sdkpath/photos/a.jpg, and the
            // rewritten path is what is compared with work NAS paths below.
            String patternString = "^/sdkpath/\\w+_DATA";
            fileChangeList.forEach(item -> {
                String path = item.getPath();
                Pattern pattern = Pattern.compile(patternString);
                Matcher matcher = pattern.matcher(path);
                // 如果匹配,转换路径
                if (matcher.find()) {
                    String group = matcher.group();
                    String replace = path.replace(group, "/sdkpath");
                    item.setPath(replace);
                }
            });
        }

        log.info("[pollFile]定时获取sdk文件变化开始");
        // 查询所有本地任务(正常任务) 且为上传任务或全量任务
        List<NasSyncWork> workList = workService
                .lambdaQuery()
                .eq(NasSyncWork::getStatus, StatusEnum.WorkStatusEnum.IS_NORMAL.code)
                .and(query -> query.eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.ALL.code).or()
                        .eq(NasSyncWork::getSyncStatus, StatusEnum.WorkSyncStatusEnum.UPLOAD.code))
                .list();

        if (CollectionUtils.isEmpty(workList)) {
            log.info("[pollFile]暂无本地任务");
            return;
        }

        List<Long> userIds = workList
                .stream()
                .map(item -> item.getUserId())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(userIds)) {
            log.info("[pollFile]暂无用户信息");
            return;
        }

        // 路径变化任务对象
        Map<String, List<NasSyncWork>> nasPathWorkMap = workList
                .stream()
                .collect(Collectors.groupingBy(NasSyncWork::getNasPath));

        /************************* 查询所有用户列表***************************/
        List<NasBaiduUser> nasBaiduUsers = userService.list();
        // Rebuilt on every run from all user records and keyed by the user record id, which is
        // compared with each work's user id; users whose authorization yields no LoginDto are left
        // out, so their works are skipped later.
        Map<Long, LoginDto> cacheUserMap = new HashMap<>();
        log.info("[pollFile]获取所有用户数量:{}", CollectionUtils.isEmpty(nasBaiduUsers) ? 0 : nasBaiduUsers.size());
        // 用户信息的缓存列表（list或者map）
        for (NasBaiduUser nasBaiduUser : nasBaiduUsers) {
            String authorization = nasBaiduUser.getAuthorization();
            LoginDto currentUser = UserUtils.getCurrentUser(authorization);
            if (ObjectUtils.isEmpty(currentUser)) {
                log.info("[pollFile]当前用户不存在");
                continue;
            }
            // 封装到缓存中
            cacheUserMap.put(nasBaiduUser.getId(), currentUser);
        }
        /*********************** 查询所有用户结束****************************/
        log.info("[pollFile]获取缓存中用户信息列表为:{}", JSON.toJSONString(cacheUserMap.keySet()));
        // With no usable user, no upload can be created, so the run ends here.
        if (MapUtils.isEmpty(cacheUserMap)) {
            log.info("[pollFile]缓存暂无用户信息");
            return;
        }
        log.info("[pollFile]开始执行任务列表:{}", JSON.toJSONString(fileChangeList));

        // 根据任务路径查询所有任务和用户列表
        for (PollFileDto.SdkFileChangeDetail itemSdkChange : fileChangeList) {
            String path = itemSdkChange.getPath();
            String event = itemSdkChange.getEvent();

            // A null or empty list means no work's NAS path is a prefix of this file's path.
            List<NasSyncWork> nasWorkByPathList = getWorkByChangePath(path, nasPathWorkMap);
            if (CollectionUtils.isEmpty(nasWorkByPathList)) {
                log.info("[pollFile]文件变化路径:{},暂无任务", path);
                continue;
            }
            // Only create events wait one second, run the filter and are skipped when refService
            // already knows the path; write events skip all three. An interrupt during the wait is
            // rethrown unchecked and ends this run.
            if (ObjectUtils.equals(event, "notify.Create")) {
                // 休息1秒
                try {
                    log.info("[pollFile]休息开始");
                    Thread.sleep(1000L);
                    log.info("[pollFile]休息结束");
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // 过滤不需要文件
                filterLocalWorkTaskUtils.executeFilter();
                // 过滤已经执行过的任务
                if (refService.existPath(path)) {
                    log.info("[pollFile]local_path已存在:{}", path);
                    continue;
                } else {
                    log.info("[pollFile]local_path不存在:{}", path);
                }
            }
            // 任务校验,查看该用户是否符合条件
            for (NasSyncWork nasSyncWork : nasWorkByPathList) {
                Long userId = nasSyncWork.getUserId();
                // A work whose user has no entry in cacheUserMap is skipped, while the other works
                // for the same path still proceed.
                if (!cacheUserMap.containsKey(userId)) {
                    log.info("[pollFile]任务:{},用户:{}不匹配", nasSyncWork.getId(), userId);
                    continue;
                }
                String nasPath = nasSyncWork.getNasPath();

                // The rewritten path is opened directly on the local file system; a path that does
                // not exist is skipped, and an existing file's current length becomes the upload
                // size.
                File file = new File(path);
                if (!file.exists()) {
                    log.info("[pollFile]文件路径:{},文件相对路径:{},文件不存在", path, nasPath);
                    continue;
                }

                LoginDto loginDto = cacheUserMap.get(userId);
                // 调用创建上传任务
                CreateFileUploadWorkVo vo = new CreateFileUploadWorkVo();
                // Each upload work carries exactly this one file.
                List<CreateFileUploadWorkVo.FileWork> works = new ArrayList<>();
                CreateFileUploadWorkVo.FileWork work = new CreateFileUploadWorkVo.FileWork();
                work.setPath(path);
                work.setFilesize(file.length());
                works.add(work);
                // 自动调用
                vo.setAutoSync((StatusEnum.WorkAutoStatusEnum.AUTO.code + ""));
                vo.setPathList(works);
                // Example: for file /sdkpath/photos/trip/a.jpg, NAS path /sdkpath/photos and pan
                // path /pan, the target is /pan/trip.
                String targetPath = computePanPath(path, nasPath, nasSyncWork.getPanPath());
                vo.setTargetPath(targetPath);
                vo.setRtype(StatusEnum.FileStrategyRtypeEnum.FILE_RENAME.code);
                log.info("[createUploadWork]文件变化创建上传任务:{}", JSON.toJSONString(vo));
                // The work is marked as syncing only around the create call. A failure is logged,
                // the mark is cleared and the poll goes on with the next work.
                CacheUtils.set(CacheConstants.SYNC_WORK_KEY + nasSyncWork.getId(), nasSyncWork.getId() + "", GlobalConstants.WORK_EXPIRE_TIME);
                try {
                    remoteSdkService.createAutoFileUploadWork(vo, loginDto, nasSyncWork);
                } catch (Exception e) {
                    log.error("[pollFile]文件变化创建上传任务失败:{}", path, e);
                } finally {
                    // 清除任务同步缓存标记
                    Long workId = nasSyncWork.getId();
                    if (workId != null && workId != 0L) {
                        CacheUtils.del(CacheConstants.SYNC_WORK_KEY + workId);
                    }
                }
            }
        }
        log.info("[pollFile]定时获取sdk文件变化开始");
        log.info("定时调用百度接口,获取文件变化结束");
    }

    /**
     * 计算相对于百度云的路径
     *
     * @param relativePath
     * @param nasPath
     * @param panPath
     * @return
     */
    public static String computePanPath(String relativePath, String nasPath, String panPath) {
        // Removes nasPath from the file path and keeps the directory part without the file name.
        // Empty split elements are skipped. With nasPath /nas and panPath /pan, /nas/a.jpg gives
        // /pan and /nas/trip/a.jpg gives /pan/trip.
        String result = "";
        // 获取路径
        String replace = relativePath.replace(nasPath, "");
        // String.replace removes every occurrence of nasPath, not only a leading one. When the
        // remainder has no slash, result stays empty and panPath is returned unchanged.
        if (replace.contains("/")) {
            String[] split = replace.split("/");
            for (int i = 0; i < split.length - 1; i++) {
                String s = split[i];
                if (StringUtils.isEmpty(s)) {
                    continue;
                }
                result = result + "/" + s;
            }
        }
        return panPath + result;
    }

    /**
     * 获取改变路径最近的work
     *
     * @param path
     * @param nasPathWorkMap
     * @return
     */
    public List<NasSyncWork> getWorkByChangePath(String path, Map<String, List<NasSyncWork>> nasPathWorkMap) {
        List<NasSyncWork> result = new ArrayList<>();
        // An empty path or map gives an empty list, but the final lookup below can return null,
        // which the caller treats the same as empty.
        if (StringUtils.isEmpty(path) || MapUtils.isEmpty(nasPathWorkMap)) {
            return result;
        }

        // Builds the path one segment at a time and keeps the last prefix that is a key. The
        // longest matching NAS path wins, so /sdkpath/photos/a.jpg picks /sdkpath/photos over
        // /sdkpath. Whole segments are compared, so /sdkpath/photo does not match it.
        String[] split = path.split("/");

        String resultPath = "";
        String nearestPath = null;
        // Each prefix is checked before the next segment is appended. For /sdkpath/photos/a.jpg
        // the empty root, /sdkpath and /sdkpath/photos are tested, and the full path is never
        // tested inside the loop.
        for (String s : split) {
            if (StringUtils.isEmpty(s)) {
                continue;
            }
            // 如果存在此map,则成功赋值
            if (nasPathWorkMap.containsKey(resultPath)) {
                nearestPath = resultPath;
            }
            resultPath = resultPath + "/" + s;
        }
        // With no matching prefix, the full path is looked up as a last try; if that is not a key
        // either, get returns null.
        return nasPathWorkMap.get(nearestPath == null ? resultPath : nearestPath);
    }

    /**
     * Runs the download-marker filter on two sample paths and prints the paths kept, which is only
     * the one without the marker.
     */
    public static void main(String[] args) {
        String baiduDownloadingFileSuffix = "baiduyun.p.downloading";
        List<PollFileDto.SdkFileChangeDetail> fileChangeList = new ArrayList<>();
        PollFileDto.SdkFileChangeDetail sdkFileChangeDetail = new PollFileDto.SdkFileChangeDetail();
        sdkFileChangeDetail.setPath("/sdadlalfas.baiduyun.p.downloading");
        PollFileDto.SdkFileChangeDetail sdkFileChangeDetail1 = new PollFileDto.SdkFileChangeDetail();
        sdkFileChangeDetail1.setPath("/李明明.jpg");
        fileChangeList.add(sdkFileChangeDetail);
        fileChangeList.add(sdkFileChangeDetail1);

        fileChangeList = fileChangeList
                .stream()
                .filter(item -> !item.getPath().contains("baiduyun.p.downloading"))
                .collect(Collectors.toList());
        fileChangeList.forEach(item -> System.out.println(item.getPath()));
    }
}
