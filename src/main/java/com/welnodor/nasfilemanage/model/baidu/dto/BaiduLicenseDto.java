/*
 * Holds a membership query result whose nested detail carries the privilege window and vip flags;
 * setBaiduUser copies that detail onto a NasBaiduUser, so data must be set first.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import com.welnodor.nasfilemanage.model.NasBaiduUser;
import lombok.Data;
import lombok.ToString;

/**
 * 百度网盘会员相关的类
 */
@Data
@ToString
public class BaiduLicenseDto {
    private Long errno;
    private String errmsg;
    private String request_id;
    private BaiduLicenseDetail data;
    @Data
    @ToString
    public static class BaiduLicenseDetail {

        private Long end_time;
        private Integer has_privilege;
        private Integer is_iot_svip;
        private Integer is_svip;
        private Long start_time;

    }

    /**
     * Calls getData() for each copy, so a null data field throws NullPointerException before
     * anything is copied.
     */
    public void setBaiduUser(NasBaiduUser baiduUser){
        baiduUser.setLiecenseStartTime(getData().start_time);
        baiduUser.setLiecenseEndTime(getData().end_time);
        baiduUser.setIsIotSvip(getData().getIs_iot_svip());
        baiduUser.setIsSvip(getData().getIs_svip());

    }

}
