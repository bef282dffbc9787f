/*
 * Runs before every method marked with HasIotSvip and rejects the call unless the logged-in user
 * is an IoT SVIP. It reads the user's flag and throws CommonException with IS_NOT_NAS_IOT_SVIP
 * when the flag differs from the VIP-yes code, so the marked method body never runs.
 */
package com.welnodor.nasfilemanage.annoation;

import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.enums.StatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;
import com.welnodor.nasfilemanage.model.baidu.dto.LoginDto;
import com.welnodor.nasfilemanage.utils.UserUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

/**
 * 校验登录用户是否是IoT SVIP
 */

@Aspect
@Component
public class HasIotSvipAspect {

    @Before("@annotation(hasIotSvip)")
    public void doBefore(JoinPoint joinPoint,HasIotSvip hasIotSvip){
        LoginDto loginUser = UserUtils.getLoginUser();
        Integer isIotSvip = loginUser.getIsIotSvip();
        if(isIotSvip.intValue() != StatusEnum.NasVipStatusEnum.IS_VIP_YES.code){
            throw CommonException.create(AjaxStatusEnum.IS_NOT_NAS_IOT_SVIP);
        }
    }
}
