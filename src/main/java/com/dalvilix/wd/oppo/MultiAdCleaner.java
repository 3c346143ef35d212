/*
 * Static helpers around the wd_share preferences. The key prefix and the probability draw delegate
 * to AdUtil. clean drops earlier days' interstitial counters for one param, and destroyAll tears
 * down a map of interstitial wrappers. clean needs the static context, which
 * OnlyInterstitialWrapper.init sets; until then clean does nothing.
 */
package com.dalvilix.wd.oppo;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import java.util.Map;

/**
 * 展示次数记录的键前缀、展示概率，(1对多)广告记录的清理，(多对1)广告的销毁
 */
public class MultiAdCleaner {

    private static final String TAG = "MultiAdCleaner";

    static Context context;

    public static String getKeyPrefix() {
        return AdUtil.getKeyPrefix();
    }

    public static String getPrefix() {
        return getKeyPrefix();
    }

    public static boolean shouldShow(float probability) {
        return AdUtil.hitProbability(probability);
    }

    public static boolean isShowAllowed(float probability) {
        return shouldShow(probability);
    }

    /**
     * 清理参数 param 在以前日期的展示次数记录
     *
     * @param posId       广告位id
     * @param param       参数
     * @param versionCode 当前版本号
     */
    public static void clean(String posId, int param, int versionCode) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("wd_share", Context.MODE_PRIVATE);
        String today = getKeyPrefix();
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            // A key is removed only if all three hold: it ends with _param, contains
            // interstitial_, and does not start with today's prefix. For param 3, an earlier day's
            // key ending interstitial_3 is removed, while today's key and any _banner_ keys are
            // kept.
            if (key.endsWith("_" + param) && key.contains("interstitial_") && !key.startsWith(today)) {
                editor.remove(key);
            }
        }
        // All removals go through one editor and are applied asynchronously in a single batch.
        editor.apply();
        // posId and versionCode appear only in this log line.
        SdkLogger.e(TAG, "clean---posId:" + posId + ", param:" + param + ", versionCode:" + versionCode);
    }

    /**
     * 销毁全部广告并清空
     */
    public static void destroyAll(Map<String, InterstitialWrapper> map) {
        for (InterstitialWrapper wrapper : map.values()) {
            if (wrapper != null) {
                wrapper.destroyAd();
            }
        }
        // The map is cleared after every wrapper is destroyed, so it must be mutable; null entries
        // are skipped but still removed.
        map.clear();
    }
}
