/*
 * Checks on a new thread whether an su binary exists and has its owner execute slot set. It tests
 * two fixed paths and reports to the Handler with message code 785 when either passes and 786
 * otherwise.
 */
package com.ralreno.core.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootChecker {


    public static void checkRootAsync(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ((new File("/system/bin/su").exists() && hasSuBinary("/system/bin/su")) ||
                        new File("/system/xbin/su").exists() && hasSuBinary("/system/xbin/su")) {
                    Message message = Message.obtain();
                    message.what = 785;
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 786;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * The instance is built when Holder is first loaded, on the first call here. checkRootAsync is
     * static and needs no instance.
     */
    public final static RootChecker getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final RootChecker INSTANCE = new RootChecker();
    }

    private RootChecker() {

    }

    /**
     * Runs ls -l and reads the fourth character of the first line. "-rwsr-xr-x" gives 's' and
     * "-rwxr-xr-x" gives 'x', both true, while "-rw-r--r--" gives '-' and false. No output, a line
     * under four characters, or an IOException also gives false.
     */
    private static boolean hasSuBinary(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = in.readLine();
            // 如果有正常输出，那么就有这个文件
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
}
