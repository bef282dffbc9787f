/*
 * Exposes a mutable lock key string and a class-synchronized method that only prints a message.
 */
package com.welnodor.nasfilemanage.lock;

/**
 * @Description 获取锁
 */
public class FullCodeUpdateLock {
    public static String FULL_CODE_LOCK = "full_code_lock";
    /**
     * 获取锁的操作
     */
    public static synchronized void getLock(){
        System.out.println("do something ...");
    }
}
