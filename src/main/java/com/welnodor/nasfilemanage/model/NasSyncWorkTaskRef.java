/*
 * Entity linking a sync job, through workId, to one SDK transfer task. It records the task id, the
 * cloud file's fsId and the local path involved.
 */
package com.welnodor.nasfilemanage.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 作业任务关联表
 */
@Data
public class NasSyncWorkTaskRef implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;
    private Long workId;

    /**
     * sdk任务id
     */
    private String taskId;
    private Long fsId;
    private String localPath;
    private String createBy;
    private String updateBy;
    private Date createTime;
    private Date updateTime;
}
