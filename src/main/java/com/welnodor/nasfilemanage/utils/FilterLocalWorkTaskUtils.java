/*
 * Backfills fs_id and local_path on stored sync task refs from the remote work lists.
 * executeFilter asks the remote API for the upload and download work lists of every stored user on
 * the device. getAllFsIdLocalPathList collects the entries that carry an fsid or a local path into
 * two lists. filterFsIdList and filterLocalPathList match those entries by task id against refs
 * whose column is still empty and set the value on the ref objects. executeFilter then writes each
 * ref back by id while holding FullCodeUpdateLock.FULL_CODE_LOCK.
 */
package com.welnodor.nasfilemanage.utils;

import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.model.NasBaiduUser;
import com.welnodor.nasfilemanage.model.NasDevice;
import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.GetWorkListSdkDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.GetWorkListSdkVo;
import com.welnodor.nasfilemanage.service.NasBaiduUserService;
import com.welnodor.nasfilemanage.service.NasDeviceService;
import com.welnodor.nasfilemanage.service.NasSyncWorkTaskRefService;
import com.welnodor.nasfilemanage.service.NasUserDeviceRefService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FilterLocalWorkTaskUtils {

    private static final Logger log = LoggerFactory.getLogger(FilterLocalWorkTaskUtils.class);

    @Resource
    private NasSyncWorkTaskRefService taskRefService;
    @Resource
    private NasBaiduUserService baiduUserService;

    @Resource
    private NasUserDeviceRefService userDeviceRefService;

    @Resource
    private NasDeviceService nasDeviceService;
    @Resource
    private ApiHelper apiHelper;




    /**
     * 更新兼容的本地任务
     */
    public void executeFilter() {
        // Every stored user is processed; with none, the method returns before any remote call.
        List<NasBaiduUser> userList = baiduUserService.list();
        if (CollectionUtils.isEmpty(userList)) {
            log.info("[updateFsIdLocalPath]暂无用户");
            return;
        }

        // getOne with a null wrapper reads a single device row, and its deviceId goes into every
        // user's request.
        NasDevice nasDevice = nasDeviceService.getOne(null);
        if (ObjectUtils.isEmpty(nasDevice)) {
            log.info("[updateFsIdLocalPath]暂无设备");
            return;
        }

        String deviceId = nasDevice.getDeviceId();

        // These lists gather entries across all users and both work types before any database
        // write.
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> updateFsIdList = new ArrayList<>();
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> updateLocalPathList = new ArrayList<>();


        for (NasBaiduUser nasBaiduUser : userList) {
            // One request object serves both calls and only its type changes, so the upload list
            // is fetched first and the download list second.
            GetWorkListSdkVo requestVo = new GetWorkListSdkVo();
            String accessToken = nasBaiduUser.getAccessToken();
            requestVo.setAccessToken(accessToken);
            requestVo.setDeviceId(deviceId);

            // 1上传 2 下载
            requestVo.setType(StatusEnum.TaskActionTypeStatusEnum.UPLOAD.code);
            requestVo.setIotVersion(GlobalConstants.getIotVersion());
            GetWorkListSdkDto uploadWorkListSdkDto = null;
            // A failed call is logged and leaves the result null, which getAllFsIdLocalPathList
            // ignores, so one failure does not stop the other call or the other users.
            try {
                uploadWorkListSdkDto = apiHelper.getWorkList(requestVo);
            } catch (Exception e) {
                log.error("getWorkList error:",e);
            }

            requestVo.setType(StatusEnum.TaskActionTypeStatusEnum.DOWNLOAD.code);
            GetWorkListSdkDto downloadWorkListSdkDto = null;
            try {
                downloadWorkListSdkDto = apiHelper.getWorkList(requestVo);
            } catch (Exception e) {
                log.error("getWorkList error:",e);
            }
            getAllFsIdLocalPathList(uploadWorkListSdkDto, updateFsIdList, updateLocalPathList);
            log.info("[updateFsIdLocalPath]updateFsIdList大小:{},updateLocalPathList大小:{}", updateFsIdList.size(), updateLocalPathList.size());
            getAllFsIdLocalPathList(downloadWorkListSdkDto, updateFsIdList, updateLocalPathList);
            log.info("[updateFsIdLocalPath]updateFsIdList大小:{},updateLocalPathList大小:{}", updateFsIdList.size(), updateLocalPathList.size());
        }
        /**
         * 根据任务id来过滤
         */
        if (CollectionUtils.isNotEmpty(updateFsIdList)) {
            //查询出fs_id为空或为0的任务
            List<NasSyncWorkTaskRef> waitUpdateFsIds = taskRefService.lambdaQuery().isNull(NasSyncWorkTaskRef::getFsId)
                    .or()
                    .eq(NasSyncWorkTaskRef::getFsId, 0)
                    .list();
            List<NasSyncWorkTaskRef> refList = filterFsIdList(waitUpdateFsIds, updateFsIdList);
            if (CollectionUtils.isNotEmpty(refList)) {
                for (NasSyncWorkTaskRef ref : refList) {
                    // Each ref is written by its own update by id inside the shared lock, so it
                    // cannot run while other code holds FULL_CODE_LOCK. The set condition holds
                    // for every ref that filterFsIdList returns, since that method keeps only
                    // nonzero fsids.
                    synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
                            taskRefService.lambdaUpdate()
                            .set(ref.getFsId()!=null && ref.getFsId()!=0,NasSyncWorkTaskRef::getFsId, ref.getFsId())
                            .eq(NasSyncWorkTaskRef::getId,ref.getId()).update();
                    }
                }
            }
        }

        /**
         * 根据任务id来过滤
         */
        if (CollectionUtils.isNotEmpty(updateLocalPathList)) {
            // Same pattern for local_path: only refs with a null or empty value are loaded, so
            // existing paths are not overwritten.
            List<NasSyncWorkTaskRef> waitUpdateLocalPaths = taskRefService.lambdaQuery().isNull(NasSyncWorkTaskRef::getLocalPath)
                    .or()
                    .eq(NasSyncWorkTaskRef::getLocalPath, "")
                    .list();
            List<NasSyncWorkTaskRef> refList = filterLocalPathList(waitUpdateLocalPaths, updateLocalPathList);
            if (CollectionUtils.isNotEmpty(refList)) {
                for (NasSyncWorkTaskRef ref : refList) {
                    synchronized (FullCodeUpdateLock.FULL_CODE_LOCK){
                        taskRefService.lambdaUpdate().set(StringUtils.isNotEmpty(ref.getLocalPath()), NasSyncWorkTaskRef::getLocalPath, ref.getLocalPath())
                                .eq(NasSyncWorkTaskRef::getId, ref.getId())
                                .update();
                    }
                }
            }
        }
    }

    /**
     * Builds a map from the task_id string to its entry, dropping entries whose fsid is null or 0;
     * duplicate task ids keep one entry instead of throwing. Each ref whose taskId is a key gets
     * that fsid set on the passed object itself, and only matched refs are returned. For example,
     * an entry with task_id 42 and fsid 9001 and a ref with taskId "42" yield that ref with fsId
     * 9001, while a ref with taskId "43" is left out.
     */
    public List<NasSyncWorkTaskRef> filterFsIdList(List<NasSyncWorkTaskRef> nasSyncWorkTaskRefs, List<GetWorkListSdkDto.GetWorkListSdkDetailDto> source) {
        Map<String, GetWorkListSdkDto.GetWorkListSdkDetailDto> sourceMap = source.parallelStream().filter(item -> item.getFsid() != null && item.getFsid() != 0).collect(Collectors.toMap(item -> item.getTask_id().toString(), Function.identity(), (k1, k2) -> k1));
        List<NasSyncWorkTaskRef> nasSyncWorkFsIdList = nasSyncWorkTaskRefs.parallelStream().filter(item -> sourceMap.containsKey(item.getTaskId())).map(item -> {
            Long fsid = sourceMap.get(item.getTaskId()).getFsid();
            item.setFsId(fsid);
            return item;
        }).collect(Collectors.toList());

        return nasSyncWorkFsIdList;
    }

    /**
     * Same matching as filterFsIdList but keyed on entries with a non-empty local_path, copying
     * that path onto each matched ref.
     */
    public List<NasSyncWorkTaskRef> filterLocalPathList(List<NasSyncWorkTaskRef> nasSyncWorkTaskRefs, List<GetWorkListSdkDto.GetWorkListSdkDetailDto> source) {
        Map<String, GetWorkListSdkDto.GetWorkListSdkDetailDto> sourceMap = source.parallelStream().filter(item -> StringUtils.isNotEmpty(item.getLocal_path())).collect(Collectors.toMap(item -> item.getTask_id().toString(), Function.identity(), (k1, k2) -> k1));
        List<NasSyncWorkTaskRef> nasSyncWorkFsIdList = nasSyncWorkTaskRefs.parallelStream().filter(item -> sourceMap.containsKey(item.getTaskId())).map(item -> {
            String localPath = sourceMap.get(item.getTaskId()).getLocal_path();
            item.setLocalPath(localPath);
            return item;
        }).collect(Collectors.toList());
        return nasSyncWorkFsIdList;
    }

    /**
     * Appends to the caller's lists rather than replacing them, and a null or empty response adds
     * nothing. One entry can land in both lists. Entries with fsid 0 are still collected here and
     * are dropped later by filterFsIdList.
     */
    public void getAllFsIdLocalPathList(GetWorkListSdkDto vo, List<GetWorkListSdkDto.GetWorkListSdkDetailDto> fsIdList, List<GetWorkListSdkDto.GetWorkListSdkDetailDto> localPathList) {
        if (ObjectUtils.isEmpty(vo)) {
            return;
        }
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> list = vo.getList();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> fsIds = list.parallelStream().filter(item -> item.getFsid() != null).collect(Collectors.toList());
        List<GetWorkListSdkDto.GetWorkListSdkDetailDto> localPaths = list.parallelStream().filter(item -> StringUtils.isNotEmpty(item.getLocal_path())).collect(Collectors.toList());
        fsIdList.addAll(fsIds);
        localPathList.addAll(localPaths);

    }


}
