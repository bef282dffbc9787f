/*
 * Carries a remote call's error number, error message and request id, with accessors generated by
 * Lombok.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

@Data
public class WorkControlSdkDto {
    private Long errno;

    private String errmsg;

    private String request_id;
}
