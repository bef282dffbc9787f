/*
 * Hex MD5 of a string's UTF-8 bytes, as 32 lowercase characters; a null argument throws
 * NullPointerException.
 */
package com.welnodor.nasfilemanage.utils.sign;

import org.springframework.util.DigestUtils;

import java.nio.charset.StandardCharsets;

/**
 * Md5加密方法
 */
public class Md5Utils {
    public static String hash(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }
}
