/*
 * Runnable that logs a start message and launches the local SDK through ShUtils.startSdk, passing
 * null for all six arguments; the constructor's hash is only stored.
 */
package com.welnodor.nasfilemanage.thread;

import com.welnodor.nasfilemanage.utils.ShUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 启动本地sdk
 * </p>
 *
 */
public class StartLocalSdk implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(StartLocalSdk.class);

    private String hash;

    public StartLocalSdk(String hash) {
        this.hash = hash;
    }

    @Override
    public void run() {
        log.info("sdk启动中......");
        ShUtils.startSdk(null,null,null,null,null,null);
    }



}
