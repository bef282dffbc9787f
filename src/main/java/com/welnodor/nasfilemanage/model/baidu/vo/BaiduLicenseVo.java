/*
 * Membership query arguments built positionally by the all-args constructor, in the order access
 * token, device id, iotVersion.
 */
package com.welnodor.nasfilemanage.model.baidu.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 查询网盘会员信息参数
 */
@Data
@AllArgsConstructor
public class BaiduLicenseVo {
    private String accessToken;
    private String deviceId;
    private String iotVersion;
}
