/*
 * Holds request parameters for a path lookup with Lombok accessors.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class GetRecursionFsIdsVo {
    private String access_token;
    private String path;
    /**
     * Starts at 1 until set otherwise.
     */
    private Integer recursion = 1;
    private Long start;
    private String device_id;
}
