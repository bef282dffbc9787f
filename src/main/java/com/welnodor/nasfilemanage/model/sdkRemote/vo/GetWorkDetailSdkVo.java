/*
 * Carries one task id list string; Lombok supplies all accessors.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class GetWorkDetailSdkVo {
    private String taskid_list;
}
