/*
 * Reads application meta-data and the version code through PackageManager. Any failure becomes
 * null or 0 instead of an exception, so callers must handle those values.
 */
package com.dalvilix.wd.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * AndroidManifest.xml 的 Meta 数据与版本号；数字、布尔值以文本返回，未配置返回null
 */
public class ManifestMeta {

    public static String getMeta(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // A missing bundle or key gives null. Other values are turned into text, so an integer
            // 5 returns "5" and a boolean true returns "true".
            if (meta == null || meta.get(name) == null) {
                return null;
            }
            return String.valueOf(meta.get(name));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMetaString(Context context, String name) {
        return getMeta(context, name);
    }

    public static String getMetaData(Context context, String name) {
        return getMeta(context, name);
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the int versionCode field; any exception, such as a package-not-found error,
            // yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
