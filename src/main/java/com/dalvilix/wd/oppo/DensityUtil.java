/*
 * Converts dp to pixels using the display density, adding 0.5 so the cast rounds; 10 dp at density
 * 2.75 gives 27.5 + 0.5, which is 28 px.
 */
package com.dalvilix.wd.oppo;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }
}
