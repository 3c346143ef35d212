/*
 * Runtime permission requests through one shared instance. requestPermissions asks only for the
 * permissions not yet granted and keeps the callback. handleResult must be fed from the activity's
 * permission result; it reports the outcome to that callback once and then clears it. Only one
 * pending callback is held, so a second request made before the result arrives replaces the first
 * callback.
 */
package com.dalvilix.cloudconfig.oppo;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 1001;

    private PermissionCallback mCallback;

    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * 申请权限，结果交给callback；已全部授予时直接回调
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = getDenied(activity, permissions);
        // When nothing is missing, the callback fires at once with true and an empty list, and no
        // system dialog is shown.
        if (missing.isEmpty()) {
            if (callback != null) callback.onResult(true, missing);
            return;
        }
        mCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 权限申请结果
     */
    public void handleResult(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied: with three
            // permissions and two results, the third is denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionCallback callback = mCallback;
        // Cleared before the call, so a repeated delivery of the result does not reach the
        // callback a second time.
        mCallback = null;
        if (callback != null) {
            // 申请被打断时结果为空，不算授予
            callback.onResult(permissions.length > 0 && denied.isEmpty(), denied);
        }
    }

    private List<String> getDenied(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }
}
