/*
 * Holds the result of an edit pre-check; the primitive flag defaults to false when never set.
 */
package com.welnodor.nasfilemanage.model.work.dto;

import lombok.Data;

import java.util.List;

@Data
public class EditPreVerifyDto {

    /** 是否能否操作 */
    private boolean enableEdit;

    /** 使用当前目录的任务 */
    private List<String> taskIds;

}
