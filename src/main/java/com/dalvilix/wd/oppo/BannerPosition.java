/*
 * Parses a banner placement string into a gravity and four pixel margins. The first comma field
 * picks top, center or, for anything else, the bottom-centered default. Up to four further fields
 * are dp values, converted with DensityUtil in top, bottom, left, right order.
 */
package com.dalvilix.wd.oppo;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

/**
 * Banner在窗口中的位置，Meta数据格式："top|bottom|center[,上,下,左,右边距(dp)]"，
 * 例如 "bottom,0,10,0,0"；未配置时底部居中
 */
public class BannerPosition {

    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private final int[] margins = new int[4];
    private final String value;

    BannerPosition(Context context, String value) {
        this.value = value;
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // For example, "top,8,0,4,4" gives top-center gravity with pixel margins for 8, 0, 4 and 4
        // dp. Missing fields stay 0, and fields after the fourth margin are ignored.
        String[] parts = value.split(",");
        String g = parts[0].trim();
        if ("top".equals(g)) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if ("center".equals(g)) {
            gravity = Gravity.CENTER;
        }
        for (int i = 1; i < parts.length && i <= 4; i++) {
            // A field that is not an integer makes parseInt throw NumberFormatException out of the
            // constructor.
            margins[i - 1] = DensityUtil.dp2px(context, Integer.parseInt(parts[i].trim()));
        }
    }

    public int getGravity() {
        return gravity;
    }

    public int getTopMargin() {
        return margins[0];
    }

    public int getBottomMargin() {
        return margins[1];
    }

    public int getLeftMargin() {
        return margins[2];
    }

    public int getRightMargin() {
        return margins[3];
    }

    @Override
    public String toString() {
        return "BannerPosition{" + value + ", gravity=" + gravity + "}";
    }
}
