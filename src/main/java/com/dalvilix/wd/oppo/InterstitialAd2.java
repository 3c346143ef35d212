/*
 * Wraps the HeyTap mobile ad SDK's interstitial ad behind the start/loadAd/showAd/destroy methods
 * of BaseAdManager, whose inherited fields (activityRef, posId, listener, adConfig, adReady,
 * openIdReady) carry the shared state. A Builder gathers the setup values and hands them to init.
 * Each loadAd throws away any earlier SDK ad and builds a fresh one. Its listener sets or clears
 * adReady, forwards each event to the outer listener tagged with type, and reloads after a close.
 * showAd runs a chain of gates before calling the SDK's show, and it counts shows per type in
 * persisted preferences.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd2 extends BaseAdManager {

    private static final String TAG = "InterstitialManager";

    private com.heytap.msp.mobad.api.ad.InterstitialAd interstitialAd;

    /**
     * Private, so outside code builds instances only through Builder.build(); the values are
     * passed on unchanged.
     */
    private InterstitialAd2(Builder builder) {
        this(builder.activity, builder.posId, builder.openId, builder.type, builder.limit);
    }

    /**
     * Only stores setup through the inherited init; no SDK ad exists until start or loadAd runs.
     */
    protected InterstitialAd2(Activity activity, @NonNull String posId, String openId, int type, int limit) {
        init(activity, posId, openId, type, limit);
    }

    /**
     * Setters left uncalled keep Java defaults (null or 0), and build() does not check them.
     */
    public static class Builder {
        private String posId;
        private String openId;
        private int type;
        private int limit;
        private Activity activity;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public InterstitialAd2 build() {
            return new InterstitialAd2(this);
        }
    }

    @Override
    public void start() {
        loadAd();
    }

    @Override
    public void loadAd() {
        // With no activity, loadAd returns before destroying anything, so interstitialAd keeps
        // whatever ad it held before.
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，\'插屏广告\'初始化失败");
            return;
        }
        // Destroying the previous ad first means repeated reloads leave one live SDK ad rather
        // than a growing number.
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
        }
        this.interstitialAd = new com.heytap.msp.mobad.api.ad.InterstitialAd(activityRef.get(), posId);
        this.interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                SdkLogger.e(TAG, "");
                // showAd reads this flag to decide whether the loaded ad can be shown.
                adReady = true;
                if (listener != null) {
                    listener.onAdReady(type);
                }
            }

            @Override
            public void onAdClick() {
                SdkLogger.e(TAG, "");
                if (listener != null) {
                    listener.onAdClick(type);
                }
            }

            @Override
            public void onAdClose() {
                SdkLogger.e(TAG, "");
                if (listener != null) {
                    listener.onAdClose(type);
                }
                // Reloading after close means the next showAd can find a ready ad without the
                // caller calling loadAd.
                loadAd();
            }

            @Override
            public void onAdFailed(String s) {
                SdkLogger.e(TAG, "onAdFailed, msg:" + s);
            }

            @Override
            public void onAdFailed(int code, String s) {
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + s);
                adReady = false;
                if (listener != null) {
                    // Code and message are joined with no separator; for example, code 100 and
                    // message "timeout" give "100timeout".
                    listener.onAdFailed(type, code + "" + s);
                }
            }

            @Override
            public void onAdShow() {
                SdkLogger.e(TAG, "");
                // Clearing adReady stops the same loaded ad from being shown twice; the reload in
                // onAdClose sets it again.
                adReady = false;
                if (listener != null) {
                    listener.onAdShow(type);
                }
            }
        });
        if (interstitialAd != null) {
            SdkLogger.e(TAG, "\'插屏广告\'开始加载");
            interstitialAd.loadAd();
        } else {
            SdkLogger.e(TAG, "");
        }
    }

    @Override
    public boolean showAd() {
        boolean isShow = false;
        // One counter per ad type, stored in the "wd_share" preferences. VideoInterstitialAd
        // builds the same key, so both classes with equal type share one count.
        String key = AdUtil.getKeyPrefix() + "_interstitial_" + type;
        int showedCount = (Integer) SpHelper.get(activityRef.get(), "wd_share", key, 0);
        // The limit comes from adConfig, not from the limit given to the builder.
        int limit = adConfig.getShowLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + limit);
        if (adConfig.isAdDisabled()) {
            SdkLogger.e(TAG, "");
            if (listener != null) {
                listener.onAdFailed(type, "");
            }
            return false;
        }
        // -1 means no limit. With limit 3, a count of 3 is rejected and a count of 2 goes on.
        if (showedCount >= limit && limit != -1) {
            SdkLogger.e(TAG, "展示次数已达上限，\'插屏广告\'展示失败---已展示次数:" + showedCount);
            if (listener != null) {
                listener.onAdFailed(type, "");
            }
            return false;
        }
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，\'插屏广告\'展示失败");
            if (listener != null) {
                listener.onAdFailed(type, "9999992,activity对象为空，\'插屏广告\'展示失败");
            }
            return false;
        } else if (interstitialAd == null) {
            SdkLogger.e(TAG, "InterstitialAd对象为空，\'插屏广告\'展示失败");
            if (listener != null) {
                listener.onAdFailed(type, "9999992,InterstitialAd对象为空，\'插屏广告\'展示失败");
            }
            return false;
        } else if (openIdReady) {
            if (adReady) {
                float showRate = adConfig.getShowRate();
                // A miss leaves adReady true, so a later call can try again with the same loaded
                // ad.
                if (AdUtil.hitProbability(showRate)) {
                    isShow = true;
                    // The count goes up before the SDK show call, so it counts show attempts, not
                    // confirmed impressions.
                    SpHelper.put(activityRef.get(), "wd_share", key, showedCount + 1);
                    SdkLogger.e(TAG, "showAd方法调用成功");
                    interstitialAd.showAd();
                } else {
                    SdkLogger.e(TAG, "本次不展示\'插屏广告\'---展示概率:" + showRate);
                    if (listener != null) {
                        listener.onAdFailed(type, "9999994,本次不展示\'插屏广告\'");
                    }
                }
            } else {
                SdkLogger.e(TAG, "" + showedCount);
                if (listener != null) {
                    listener.onAdFailed(type, "");
                }
                // The ad is not ready, so a fresh load starts; this call still returns false.
                loadAd();
            }
            return isShow;
        } else {
            SdkLogger.e(TAG, "\'openId\'数据还未请求到，\'插屏广告\'展示失败");
            if (listener != null) {
                listener.onAdFailed(type, "9999992,\'openId\'数据还未请求到，\'插屏广告\'展示失败");
            }
            return false;
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
            // Nulling the field makes later showAd calls fail at the null check until loadAd
            // creates a new ad.
            interstitialAd = null;
        }
    }
}
