/*
 * Static logging front for the SDK. Every method ends in Log.e whatever its name, so all messages
 * are written at error level. BaseSdk.initActivity sets the debug flag, but nothing in this class
 * reads it.
 */
package com.dalvilix.cloudconfig.oppo;

import android.util.Log;

/**
 * SDK日志
 */
public class SdkLogger {

    /** 调试模式：广告、推送SDK的调试开关 */
    public static boolean debug = false;

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Exception e) {
        e(tag, msg, e);
    }

    public static void log(String tag, String msg) {
        e(tag, msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        e(tag, msg, e);
    }
}
