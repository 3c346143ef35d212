/*
 * Shows a one-off toast with the given text at short or long duration; BaseSdk uses it for its
 * network and unsupported-feature notices.
 */
package com.dalvilix.cloudconfig.oppo;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
