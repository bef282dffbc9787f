/*
 * Mutable bean holding an error number, an error message and a request id, with Lombok-generated
 * accessors.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

@Data
public class DelBatchWorkDto {

    private Long errno;
    private String errmsg;
    private String request_id;

}
