/*
 * Builds the payment page link for the logged-in user by appending the NAS id and that user's
 * access token as query parameters to the configured pay URL. The link is returned wrapped in a
 * BaiduPayUrlDto.
 */
package com.welnodor.nasfilemanage.service;

import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.model.baidu.dto.BaiduPayUrlDto;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.utils.UserUtils;

import org.springframework.stereotype.Service;

@Service
public class PayService {

    /**
     * 获取支付链接
     * @return
     */
    public BaiduPayUrlDto getPayUrl() {
        LoginDto loginUser  = UserUtils.getLoginUser();
        String accessToken = loginUser.getAccessToken();
        StringBuffer sb = new StringBuffer();
        // The result has the form PAY_WEB_URL?nas_id=<NAS_ID>&access_token=<token>.
        sb.append(GlobalConstants.PAY_WEB_URL).append("?nas_id=")
                .append(GlobalConstants.NAS_ID)
                .append("&access_token=").append(accessToken);

        BaiduPayUrlDto payUrlDto = new BaiduPayUrlDto();
        payUrlDto.setPayUrl(sb.toString());
        return payUrlDto;
    }
}
