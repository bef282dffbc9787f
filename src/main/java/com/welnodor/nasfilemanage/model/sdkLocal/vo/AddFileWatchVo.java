/*
 * Mutable bean carrying a path and an except value, with accessors generated by Lombok.
 */
package com.welnodor.nasfilemanage.model.sdkLocal.vo;

import lombok.Data;

@Data
public class AddFileWatchVo {
    private String path;
    private String except;

}
