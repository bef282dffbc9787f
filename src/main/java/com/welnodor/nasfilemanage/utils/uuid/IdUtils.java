/*
 * Random identifier helpers: UUID text with hyphens (36 characters) or without them (32), and a
 * positive int.
 */
package com.welnodor.nasfilemanage.utils.uuid;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * ID生成器工具类
 */
public class IdUtils {
    /**
     * 简化的UUID，去掉了横线
     */
    public static String simpleUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String fastUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 正整数随机数
     */
    public static Integer intRandom() {
        // The upper bound of nextInt is exclusive, so results run from 1 to Integer.MAX_VALUE - 1.
        return ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    }
}
