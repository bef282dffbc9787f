/*
 * Quota values and NAS path sent to the SDK; the constructor takes free, total and path in that
 * order.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 向sdk写入空间信息参数
 */
@Data
@AllArgsConstructor
public class WriteSpaceToSdkVo {
    private Integer free;
    private Integer total;
    private String path;
}
