package com.dalvilix.cloudconfig.oppo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 跳转应用商店的应用详情页
 */
public class MarketHelper {

    private static final String TAG = "MarketHelper";

    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a context that is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SdkLogger.e(TAG, "openMarket---没有可以打开的应用商店", e);
            ToastUtils.show(context, "没有可以打开的应用商店");
        }
    }
}
