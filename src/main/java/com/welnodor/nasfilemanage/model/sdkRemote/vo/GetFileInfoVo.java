/*
 * Lombok-generated data holder pairing an access token with file ids.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.vo;

import lombok.Data;

@Data
public class GetFileInfoVo {
    private String access_token;
    private String fsids;
}
