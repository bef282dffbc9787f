/*
 * Share transfer task status: data.status, plus data.desc holding the success count and, for each
 * transferred file, its to_fs_id.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import lombok.Data;

import java.util.List;

/**
 * 分享转存任务查询结果
 */
@Data
public class ShareUrlTaskQueryDto {
    private ShareUrlTaskDetail data;

    @Data
    public static class ShareUrlTaskDetail {
        private String status;
        private ShareUrlTaskQueryDetail desc;
    }

    @Data
    public static class ShareUrlTaskQueryDetail {
        private Integer succNum;
        private List<ShareUlrTaskWork> list;
    }

    @Data
    public static class ShareUlrTaskWork {
        private String to_fs_id;
    }
}
