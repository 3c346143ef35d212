/*
 * Looks up resource ids by name in the app's own package with getIdentifier, which returns 0 when
 * no layout or view id has that name.
 */
package com.dalvilix.wd.oppo;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class ResourceHelper {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
