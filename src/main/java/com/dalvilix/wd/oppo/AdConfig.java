/*
 * Built once per ad wrapper from the openId and the daily limit. A null or empty openId marks the
 * config invalid. Every alias getter delegates to one of the three stored values, so all the
 * openId aliases always agree.
 */
package com.dalvilix.wd.oppo;

import android.text.TextUtils;

/**
 * 广告展示配置：openId 是否配置正确、每日展示次数上限(-1 不限)、展示概率(0~1)
 */
public class AdConfig {

    private final boolean openIdInvalid;
    private final int showLimit;
    /**
     * Package-visible and mutable so that same-package code can change it. The default of 1 always
     * passes AdUtil.hitProbability, because nextFloat is below 1.
     */
    float showRate = 1f;

    public AdConfig(String openId, int showLimit) {
        // Only emptiness is checked; any non-empty text counts as a valid openId.
        this.openIdInvalid = TextUtils.isEmpty(openId);
        this.showLimit = showLimit;
    }

    public boolean isOpenIdInvalid() {
        return openIdInvalid;
    }

    public boolean isInvalidOpenId() {
        return isOpenIdInvalid();
    }

    public boolean isOpenIdMisconfigured() {
        return isOpenIdInvalid();
    }

    public boolean isAdDisabled() {
        return isOpenIdInvalid();
    }

    public boolean isBlocked() {
        return isOpenIdInvalid();
    }

    public int getShowLimit() {
        return showLimit;
    }

    public int getLimit() {
        return getShowLimit();
    }

    public float getShowRate() {
        return showRate;
    }

    public float getShowProbability() {
        return getShowRate();
    }

    public float getProbability() {
        return getShowRate();
    }
}
