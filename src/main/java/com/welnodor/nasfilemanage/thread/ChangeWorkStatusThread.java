/*
 * Runnable that sends one batched control action for the subset of a work's task references whose
 * numeric ids appear in a given id list. It builds a WorkControlVo for each match and makes a
 * single remote call, or none if nothing matched.
 */
package com.welnodor.nasfilemanage.thread;

import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.WorkControlVo;
import com.welnodor.nasfilemanage.service.RemoteSdkService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeWorkStatusThread implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(ChangeWorkStatusThread.class);
	private List<Long> taskIdsByStatus;
	private List<NasSyncWorkTaskRef> workTaskRefList;
	private String action;
	private LoginDto loginUser;
	private RemoteSdkService remoteSdkService;

	public ChangeWorkStatusThread(List<Long> taskIdsByStatus,
								  List<NasSyncWorkTaskRef> workTaskRefList, String action
			, RemoteSdkService remoteSdkService, LoginDto loginUser) {
		this.taskIdsByStatus = taskIdsByStatus;
		this.workTaskRefList = workTaskRefList;
		this.action = action;
		this.remoteSdkService = remoteSdkService;
		this.loginUser = loginUser;
	}

	@Override
	public void run() {
		List<WorkControlVo> workControlVos = new ArrayList<>();
		for (NasSyncWorkTaskRef item : workTaskRefList) {
			String taskId = item.getTaskId();
			// Each task id string is parsed with Long.valueOf, so a non-numeric id throws
			// NumberFormatException and ends the run before any request is sent.
			if (!taskIdsByStatus.contains(Long.valueOf(taskId))) {
				continue;
			}
			WorkControlVo workControlVo = new WorkControlVo();
			workControlVo.setAction(action);
			workControlVo.setTaskId(item.getTaskId());
			workControlVos.add(workControlVo);
		}
		// If no reference matched, no remote call is made.
		if (CollectionUtils.isEmpty(workControlVos)) {
			log.info("[changeStatus]可修改任务为空");
			return;
		}
		// All matched tasks go in one call, each with the same action.
		remoteSdkService.workControl(workControlVos, loginUser);
	}


}
