/*
 * Prefixes for cache keys; each ends with a colon so that an identifier appended after it forms
 * one entry's full key.
 */
package com.welnodor.nasfilemanage.constant;

/**
 * 缓存KEY常量
 *
 */
public class CacheConstants {
    /**
     * login 用户 baidu授权code KEY
     */
    public static String BAIDU_AUTHORIZE_STATE_KEY = "baidu_authorize_code:";

    public static String BAIDU_AUTHORIZE_KEY = "baidu_authorize:";

    public static String BAIDU_USER_CODE_KEY = "baidu_user_code:";

    public static String BAIDU_USER_CODE_DTO_KEY = "baidu_user_code_dto:";

    public static String CREATE_DOWN_LOAD_WORK_KEY = "create_down_load_key:";

    public static String SYNC_WORK_KEY = "sync_work_key:";

    /**
     * For example, appending 7 to POP_WORK_QUEUE_KEY gives pop_queue_key:7.
     */
    public static String POP_WORK_QUEUE_KEY = "pop_queue_key:";

}
