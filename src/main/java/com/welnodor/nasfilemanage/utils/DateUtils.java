/*
 * Commons-lang DateUtils extended with getNowDate, which returns the current time as a new Date.
 */
package com.welnodor.nasfilemanage.utils;

import java.util.Date;

/**
 * 时间工具类
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
    public static Date getNowDate() {
        return new Date();
    }
}
