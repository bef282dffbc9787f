/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for this flat, camelCase
 * record of one work-list task; unlike the nested SDK detail record, it holds taskId as a String
 * and adds failCodeStr, mTime and mTimeOrigin.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

/**
* 包含工作列表中的具体任务信息
*/
@Data
public class GetWorkListDto {

    private Integer category;
    private Long currentSize; // 当前大小
    private Long size;
    private Integer speed; // 速度
    private Integer status;
    private String taskId;
    private Integer autoSync;
    private String localPath;
    private String name;
    private Long fsid;
    private Integer failCode;
    private String failCodeStr;
    private String mTime;
    private Long mTimeOrigin;

}
