package com.dalvilix.cloudconfig.oppo;

import android.util.Log;

/**
 * 日志
 */
public class Logger3 {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
