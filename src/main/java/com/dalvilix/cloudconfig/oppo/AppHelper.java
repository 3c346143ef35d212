/*
 * Reads a manifest meta-data value and the app's version code, passing both lookups to
 * ManifestMeta.
 */
package com.dalvilix.cloudconfig.oppo;

import android.content.Context;

import com.dalvilix.wd.oppo.ManifestMeta;

/**
 * 应用信息：Meta数据、版本号
 */
public class AppHelper {

    public static String getMetaData(Context context, String name) {
        return ManifestMeta.getMeta(context, name);
    }

    public static int getVersionCode(Context context) {
        return ManifestMeta.getVersionCode(context);
    }
}
