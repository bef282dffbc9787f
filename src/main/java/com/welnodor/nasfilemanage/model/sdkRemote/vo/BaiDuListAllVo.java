/*
 * Request body for the listall call, holding only the cloud folder path.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

/**
 * listall请求体
 */
@Data
public class BaiDuListAllVo {
    private String path;
}
