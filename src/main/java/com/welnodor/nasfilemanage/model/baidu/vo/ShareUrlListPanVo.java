/*
 * Share-listing parameters; Lombok names the snake_case accessors getPage_size and setPage_size.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.Data;

@Data
public class ShareUrlListPanVo {

    private String spwd;

    private String dir;

    private Integer page;

    private Integer page_size;
}
