/*
 * Starts the SDK when the application starts, by logging a start message and then calling
 * ShUtils.startSdk with every argument set to null.
 */
package com.welnodor.nasfilemanage.runner;

import com.welnodor.nasfilemanage.constant.GlobalConstants;
import com.welnodor.nasfilemanage.service.NasDeviceService;
import com.welnodor.nasfilemanage.utils.ShUtils;
import com.welnodor.nasfilemanage.utils.sign.Md5Utils;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class SdkInitRunner  implements ApplicationRunner {



    private static final Logger log = LoggerFactory.getLogger(SdkInitRunner.class);

    @Resource
    private NasDeviceService nasDeviceService;

    @Resource
    private GlobalConstants globalConstants;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        log.info("[SdkInitRunner]开始启动sdk");
        // All six arguments are null; how they are handled is decided inside ShUtils.startSdk.
        ShUtils.startSdk(null, null, null, null, null, null);
    }

    /**
     * A standalone entry point that Spring does not invoke; it prints the result of Md5Utils.hash
     * for an empty input to standard output.
     */
    public static void main(String[] args) {
        System.out.println(Md5Utils.hash(""));
    }

}
