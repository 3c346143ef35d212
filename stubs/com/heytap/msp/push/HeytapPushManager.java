// Stand-in for the push SDK (com.heytap.msp.push.HeytapPushManager): keeps the registration and
// pause state on this machine and answers register/unregister through the ICallBackResultService
// given at register, on the main looper (under Robolectric: shadowOf(Looper.getMainLooper()).idle()).
// A register with an empty app key or secret, or before init, answers a failure code.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_NOT_INITIALIZED = -1;
    private static final int CODE_EMPTY_KEY = -2;
    private static final int CODE_NOT_REGISTERED = -3;

    private static Context appContext;
    private static boolean debug;
    private static ICallBackResultService callback;
    private static String registerId;
    private static boolean paused;
    private static boolean notificationPermissionRequested;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean isDebug) {
        appContext = context.getApplicationContext();
        debug = isDebug;
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService resultService) {
        callback = resultService;
        final int code;
        final String result;
        if (appContext == null) {
            code = CODE_NOT_INITIALIZED;
            result = "push is not initialized";
        } else if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            code = CODE_EMPTY_KEY;
            result = "appKey or appSecret is empty";
        } else {
            code = CODE_SUCCESS;
            // One id per app key and package, as a device keeps its id across registrations.
            result = UUID.nameUUIDFromBytes((appKey + "/" + context.getPackageName())
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            registerId = result;
            paused = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (resultService != null) {
                    resultService.onRegister(code, result);
                }
            }
        });
    }

    /** The stand-in shows no system prompt; it records that the prompt was asked for. */
    public static void requestNotificationPermission() {
        notificationPermissionRequested = true;
    }

    public static void pausePush() {
        if (registerId != null) {
            paused = true;
        }
    }

    public static void resumePush() {
        paused = false;
    }

    public static void unRegister() {
        final ICallBackResultService resultService = callback;
        final int code = registerId != null ? CODE_SUCCESS : CODE_NOT_REGISTERED;
        registerId = null;
        paused = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (resultService != null) {
                    resultService.onUnRegister(code);
                }
            }
        });
    }
}
