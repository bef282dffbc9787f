/*
 * Mutable bean holding a success flag with an error number and message.
 */
package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

@Data
public class CreateWorkDto {

    /**
     * Lombok strips the is prefix from this primitive boolean, so its accessors are isSuccess()
     * and setSuccess().
     */
    private boolean isSuccess;
    private Long errNo;
    private String errMsg;

}
