/*
 * Runs shell commands on the host through Runtime.exec or ProcessBuilder in several styles: launch
 * without waiting (noWait), wait and return the exit code (callShellCode), wait and then collect
 * standard output (callShellByExec), or wait in a chosen working directory (callShell).
 * getMacAddress and getMacAddressBySyno build "sh -c" pipelines and hand them to callShellByExec.
 * startSdk assembles the sdk.sh argument list and starts it through noWait so the caller is not
 * blocked. Nothing is shared between calls except the logger, and each call starts a new process.
 */
package com.welnodor.nasfilemanage.utils;

import com.alibaba.fastjson2.JSON;
import com.welnodor.nasfilemanage.constant.GlobalConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: shell工具
 */
public class ShUtils {
    private static final Logger log = LoggerFactory.getLogger(ShUtils.class);

    /**
     * The nulls are accepted because startSdk takes what it uses from constants.
     */
    public static void main(String[] args) {

       startSdk(null, null, null, null, null, null);
    }

    /**
     * 获取群晖的mac地址
     */
    public static String getMacAddress() {

        // Wrapping the command in "sh -c" lets the shell read the file; the result is the output
        // with line breaks dropped, or "" when the command fails.
        String[] cmd = new String[]{"sh", "-c", "cat /proc/sys/kernel/syno_mac_addresses"};
        String address = callShellByExec(cmd);
        return address;
    }

    /**
     * 获取seriId
     */
    public static String getMacAddressBySyno() {
        // The pipe needs a shell; grep exits non-zero when nothing matches, which callShellByExec
        // treats as failure, so the result is then "".
        String[] cmd = new String[]{"sh", "-c", "sysctl -a | grep syno_serial"};
        String address = callShellByExec(cmd);
        return address;
    }

    /**
     * ip, type, tmppath and downloadpath are reassigned from constants and port and macId are not
     * read, so the sdk.sh arguments come only from GlobalConstants, in this order: ip, port,
     * address, device type, tmp path, download path, SDK directory plus "/baiduNas", NAS path.
     */
    public static void startSdk(String ip, String port, String macId, String type, String tmppath, String downloadpath) {
        ip = "0.0.0.0";
        type = GlobalConstants.BAIDU_DEVICE_TYPE;
        tmppath = GlobalConstants.NAS_TMPPATH;
        downloadpath = GlobalConstants.NAS_DOWNLOADPATH;
        String nasFilePath = GlobalConstants.NAS_PATH;
        String baiduNasPath = GlobalConstants.NAS_SDK_PATH + "/baiduNas";
        String[] cmd = new String[]{"sh", GlobalConstants.NAS_SH_PATH + "/sdk.sh", ip, GlobalConstants.NAS_PORT, GlobalConstants.NAS_ADDRESS, type, tmppath, downloadpath, baiduNasPath, nasFilePath};
        // Not waiting lets the caller return while the SDK script keeps running.
        noWait(cmd);
    }

    /**
     * Returns as soon as the process starts, without reading its output or exit code; an exec
     * exception is only logged, so the caller cannot tell whether the launch worked.
     */
    public static void noWait(String[] shellString) {
        log.info("\u547d\u4ee4:{},\u6267\u884c", JSON.toJSONString(shellString));
        try {
            // Runtime.getRuntime().exec()可以被看作
            // new ProcessBuilder(cmdarray).start();
            Runtime.getRuntime().exec(shellString);
        } catch (Exception e) {
            log.error("\u547d\u4ee4:{},call shell failed", JSON.toJSONString(shellString), e);
        }
    }

    /**
     * 执行shll
     */
    public static String callShellCode(String[] shellString) {
        log.info("\u547d\u4ee4:{},\u6267\u884c", JSON.toJSONString(shellString));
        // -1 stays the result when exec or waitFor throws, so "-1" means the process did not run
        // to completion; otherwise the real exit code is returned as text, e.g. "0".
        Integer code = -1;
        try {
            Process process = Runtime.getRuntime().exec(shellString);
            code = process.waitFor();
            if (0 != code) {
                log.error("call shell failed. error code is :" + code); //$NON-NLS-1$
            }
        } catch (Throwable e) {
            log.error("\u547d\u4ee4:{},call shell failed", JSON.toJSONString(shellString), e);
        }
        return code + "";
    }

    /**
     * 执行shll
     */
    public static String callShellByExec(String[] shellString) {
        log.info("\u547d\u4ee4:{},\u6267\u884c", JSON.toJSONString(shellString));
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        // 执行shell脚本
        try {
            // Runtime.getRuntime().exec()可以被看作
            // new ProcessBuilder(cmdarray).start();
            Process process = Runtime.getRuntime().exec(shellString);
            // The exit code is checked before any output is read, so stdout is only collected from
            // successful runs.
            int exitValue = process.waitFor();
            if (0 != exitValue) {
                log.error("call shell failed. error code is :" + exitValue); //$NON-NLS-1$
                // This exception is caught just below, so a non-zero exit code ends up as an empty
                // result string.
                throw new RuntimeException("call shell failed");
            }
            // 只能接收正常返回的数据
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                log.info("\u547d\u4ee4:{},\u8bfb\u53d6\u5230\u7684\u5185\u5bb9:{}", JSON.toJSONString(shellString), line);
                // Lines are joined with no separator, so output "a" then "b" returns "ab".
                sb.append(line);
            }

        } catch (Throwable e) {
            log.error("\u547d\u4ee4:{},call shell failed", JSON.toJSONString(shellString), e);
        }
        log.info("\u547d\u4ee4:{},\u8fd4\u56de:{}", JSON.toJSONString(shellString), sb.toString());
        return sb.toString();
    }

    /**
     * param is the command and its arguments, and shellDir becomes its working directory; the
     * method only waits and logs, returning no status or output.
     */
    public static void callShell(String shellDir, String... param) {
        ProcessBuilder pb = new ProcessBuilder(param);
        pb.directory(new File(shellDir)); // 设置shell脚本的执行目录
        int runningStatus = 0; // 启动sh脚本后的返回状态：0表示正常结束，1：非正常结束；
        String s = null;
        Process p = null;
        try {
            p = pb.start();
            try {
                runningStatus = p.waitFor(); // 获取Shell的返回状态
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to callers further
                // up the stack.
                Thread.currentThread().interrupt();
                runningStatus = 1;
            }
        } catch (IOException e) {
            log.error("call shell failed", e);
            // A failure to start is counted as abnormal termination, like a non-zero exit.
            runningStatus = 1;
        }
        // 判断状态
        if (runningStatus != 0) {
            log.error("");
        }

        if (p == null) {
            return;
        }

    }
}
