/*
 * Flattens a bean into a form-ready map of property names to single String values using Commons
 * BeanUtils, for the form POSTs built in ApiUtils.
 */
package com.welnodor.nasfilemanage.utils;

import com.welnodor.nasfilemanage.enums.AjaxStatusEnum;
import com.welnodor.nasfilemanage.exception.CommonException;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class BeanUtilsExt {

    private static final Logger log = LoggerFactory.getLogger(BeanUtilsExt.class);

    /**
     * 实体类转MultiValueMap
     * bean属性不可重复;传输给第三方接口时,一般用于post请求发送数据
     */
    public static MultiValueMap<String, Object> objToMultiValueMap(Object obj){
        MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<>();
        Map properties = null;
        try {
            // describe reads each readable property through its getter and converts the value to a
            // String. It also includes the class property, so that entry is sent as a form field
            // too.
            properties = BeanUtils.describe(obj);
        } catch (Exception e) {
            log.error("实体类转MultiValueMap异常 ",e);
            // Any reflection failure is logged with its cause and rethrown as a generic
            // server-error CommonException.
            throw CommonException.create(AjaxStatusEnum.SERVER_ERROR);
        }
        // setAll wraps each value in a one-element list, so each name maps to exactly one value.
        multiValueMap.setAll(properties);
        return multiValueMap;
    }

}
