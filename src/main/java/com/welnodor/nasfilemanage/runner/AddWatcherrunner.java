/*
 * Registers a file watch for each sync job's NAS path once the Spring application has started. The
 * paths come from NasSyncWorkService. Each one is wrapped in an AddFileWatchVo and passed to
 * ApiHelper.addWatch, and the returned DTO is serialized with fastjson2 and logged next to its
 * path.
 */
package com.welnodor.nasfilemanage.runner;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.model.NasSyncWork;
import com.welnodor.nasfilemanage.model.sdkLocal.dto.AddFileWatchDto;
import com.welnodor.nasfilemanage.model.sdkLocal.vo.AddFileWatchVo;
import com.welnodor.nasfilemanage.service.NasSyncWorkService;
import com.welnodor.nasfilemanage.utils.ApiHelper;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class AddWatcherrunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(AddWatcherrunner.class);

    @Resource
    private NasSyncWorkService workService;

    @Resource
    private ApiHelper apiHelper;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        List<NasSyncWork> nasSyncWorks = workService.getNasSyncWorks();
        // A null or empty job list leaves nothing to watch, so the runner returns without calling
        // the watch API.
        if (CollectionUtils.isEmpty(nasSyncWorks)) {
            return;
        }
        for (NasSyncWork nasSyncWork : nasSyncWorks) {
            // The try sits inside the loop, so an exception while registering one path is logged
            // and the remaining paths are still registered.
            try {
                log.info("项目启动监听文件:{}", nasSyncWork.getNasPath());
                AddFileWatchVo vo = new AddFileWatchVo();
                vo.setPath(nasSyncWork.getNasPath());
                AddFileWatchDto dto = apiHelper.addWatch(vo);
                log.info("项目启动监听文件:{},返回结果:{}", nasSyncWork.getNasPath(), JSON.toJSONString(dto));
            } catch (Exception e) {
                log.error("项目启动监听文件失败:{}",nasSyncWork.getNasPath(), e);
            }
        }
    }
}
