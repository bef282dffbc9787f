package com.welnodor.nasfilemanage.model.sdkRemote.dto;

import lombok.Data;

/**
 * Result of a task control call, carrying only a descriptive message for the client.
 */
@Data
public class WorkControlHandlerDto {
    private String desc;
}
