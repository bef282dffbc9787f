/*
 * Maintains the table linking a sync work to the remote task ids it started, and answers which
 * local paths or fsIds already appear there. The two add methods build one NasSyncWorkTaskRef per
 * detail of a download or upload response. The refs share one timestamp and creator and are saved
 * in a batch while holding FullCodeUpdateLock.FULL_CODE_LOCK. NasTaskQueueService takes the same
 * monitor around its saves, so writes made under it run one at a time within this JVM. The
 * existPath and filterExistFsIdList queries read without taking the lock.
 */
package com.welnodor.nasfilemanage.service;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.welnodor.nasfilemanage.lock.FullCodeUpdateLock;
import com.welnodor.nasfilemanage.mapper.NasSyncWorkTaskRefMapper;
import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.DownloadNasDto;
import com.welnodor.nasfilemanage.model.sdkRemote.dto.UploadPanDto;
import com.welnodor.nasfilemanage.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class NasSyncWorkTaskRefService extends ServiceImpl<NasSyncWorkTaskRefMapper, NasSyncWorkTaskRef> {

    private static final Logger log = LoggerFactory.getLogger(NasSyncWorkTaskRefService.class);


    /**
     * 添加下载任务关系
     */
    public void addDownLoadWorks(String createBy, Long workId, DownloadNasDto downloadWork) {
        // A null or empty detail list returns before any write. The refs set only work id, task
        // id, times and creator. localPath and fsId, which the lookup methods below query, are not
        // filled in here.
        log.info("[addDownLoadWorks]workId:{}添加下载关系开始", workId);
        List<DownloadNasDto.DownloadDetailDto> list = downloadWork.getList();
        if(CollectionUtils.isEmpty(list)) {
            log.info("[addDownLoadWorks]workId:{}添加下载关系返回，list为空", workId);
            return;
        }

        Date now = DateUtils.getNowDate();
        List<NasSyncWorkTaskRef> refs = new ArrayList<>(list.size());
        for (DownloadNasDto.DownloadDetailDto downloadDetailDto : list) {
            NasSyncWorkTaskRef ref = new NasSyncWorkTaskRef();
            ref.setWorkId(workId);
            ref.setTaskId(String.valueOf(downloadDetailDto.getTask_id()));
            ref.setCreateTime(now);
            ref.setUpdateTime(now);
            ref.setCreateBy(createBy);
            ref.setUpdateBy(createBy);
            refs.add(ref);
        }
        if(CollectionUtils.isEmpty(refs)) {
            log.info("[addDownLoadWorks]workId:{}添加下载关系,暂无数据", workId);
            return;
        }

        // All refs of one work go into a single saveBatch call while the shared lock is held.
        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
            saveBatch(refs);
        }
        log.info("[addDownLoadWorks]workId:{}添加下载关系结束:{}", workId, refs.size());
    }

    /**
     * 添加上传任务关系
     */
    public void addUploadWorks(String createBy, Long workId, UploadPanDto downloadWork) {
        // Mirrors addDownLoadWorks, except that task_id is stored without conversion.
        log.info("[addDownLoadWorks]workId:{}添加上传关系开始", workId);
        List<UploadPanDto.UploadDetailDto> list = downloadWork.getList();
        if(CollectionUtils.isEmpty(list)) {
            log.info("[addDownLoadWorks]workId:{}添加上传关系返回，list为空", workId);
            return;
        }

        Date now = DateUtils.getNowDate();
        List<NasSyncWorkTaskRef> refs = new ArrayList<>(list.size());
        for (UploadPanDto.UploadDetailDto downloadDetailDto : list) {
            NasSyncWorkTaskRef ref = new NasSyncWorkTaskRef();
            ref.setWorkId(workId);
            ref.setTaskId(downloadDetailDto.getTask_id());
            ref.setCreateTime(now);
            ref.setUpdateTime(now);
            ref.setCreateBy(createBy);
            ref.setUpdateBy(createBy);
            refs.add(ref);
        }
        if(CollectionUtils.isEmpty(refs)) {
            log.info("[addDownLoadWorks]workId:{}添加上传关系,暂无数据", workId);
            return;
        }

        synchronized (FullCodeUpdateLock.FULL_CODE_LOCK) {
            saveBatch(refs);
        }
        log.info("[addDownLoadWorks]workId:{}添加上传关系结束:{}", workId, refs.size());
    }

    /**
     * True when at least one row has exactly this localPath. Matching rows are loaded in full
     * rather than counted.
     */
    public boolean existPath(String relativePath) {
        List<NasSyncWorkTaskRef> list = this.lambdaQuery()
                .eq(NasSyncWorkTaskRef::getLocalPath, relativePath)
                .list();

        return CollectionUtils.isNotEmpty(list);
    }

    /**
     * Removes every already recorded path from the given list and returns that same list, so the
     * caller's list is changed in place and must support Iterator.remove. For example, [a, b, c]
     * with b recorded becomes [a, c]. Duplicate entries such as [a, a] are both removed. With no
     * matches the list comes back untouched.
     */
    public List<String> existPath(List<String> relativePathList) {
        List<NasSyncWorkTaskRef> list = this.lambdaQuery()
                .in(NasSyncWorkTaskRef::getLocalPath, relativePathList)
                .list();

        if(CollectionUtils.isEmpty(list)) {
            return relativePathList;
        }

        // The merge function keeps the first row when several share a localPath, which prevents
        // toMap from throwing on duplicate keys.
        Map<String, NasSyncWorkTaskRef> localPathMap = list.stream()
                .collect(Collectors.toMap(NasSyncWorkTaskRef::getLocalPath, Function.identity(), (k1,k2)->k1));
        Iterator<String> iterator = relativePathList.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if(localPathMap.containsKey(next)) {
                iterator.remove();
            }
        }
        return relativePathList;
    }

    /**
     * 过滤数据表中已存在的fsId
     */
    public List<Long> filterExistFsIdList(List<Long> fsIdList) {
        // Unlike existPath, this builds a new list that keeps input order and duplicates. For
        // example, [1, 2, 3] with 2 recorded gives [1, 3]. When no row matches, the input list
        // itself is returned.
        log.info("[filterExistFsIdList]过滤fsId,过滤前大小:{}", fsIdList.size());
        List<NasSyncWorkTaskRef> nasSyncWorkTaskRefList =  this.lambdaQuery()
                .in(NasSyncWorkTaskRef::getFsId, fsIdList)
                .list();
        if(CollectionUtils.isEmpty(nasSyncWorkTaskRefList)) {
            log.info("[filterExistFsIdList]数据表暂无数据");
            return fsIdList;
        }
        // The map serves only as a lookup set. The merge function stops toMap from throwing when
        // several rows share an fsId, and using a parallel stream does not change which keys end
        // up in the map.
        Map<Long, Long> existWorkTaskRefMap = nasSyncWorkTaskRefList.parallelStream().collect(Collectors.toMap(item -> item.getFsId(), item -> item.getFsId(), (k1, k2) -> k1));
        List<Long> result = new ArrayList<>();
        for (Long aLong : fsIdList) {
            // 过滤已经存在数据表的file
            if(existWorkTaskRefMap.containsKey(aLong)) {
                continue;
            }
            result.add(aLong);
        }
        log.info("[filterExistFsIdList]过滤后大小:{}", result.size());
        return result;
    }
}
