/*
 * Holds a user-info response and copies its profile fields onto a NasBaiduUser through
 * setBaiduUser, while errno, errmsg and request_id are not copied.
 */
package com.welnodor.nasfilemanage.model.baidu.dto;

import com.welnodor.nasfilemanage.model.NasBaiduUser;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class BaiduUserInfoDto {
    private String avatar_url;
    private String baidu_name;
    private String errmsg;
    private Long errno;
    private String netdisk_name;
    private String request_id;
    private Long uk;
    private Integer vip_type;


    /**
     * Overwrites every copied target field, even with null when a value is absent; a null argument
     * throws.
     */
    public void setBaiduUser(NasBaiduUser nasBaiduUser){
        nasBaiduUser.setAvatarUrl(avatar_url);
        nasBaiduUser.setBaiduName(baidu_name);
        nasBaiduUser.setNetdiskName(netdisk_name);
        nasBaiduUser.setUk(uk);
        nasBaiduUser.setVipType(vip_type);
    }

}
