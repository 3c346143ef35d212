/*
 * Drives the HeyTap SDK's interstitial video ad through the same BaseAdManager methods and
 * inherited state as InterstitialAd2. Unlike that class, start creates the SDK object once, binds
 * its listener in the constructor and triggers the first load. loadAd only reloads that existing
 * object, so start must run first or loadAd does nothing and showAd fails. The listener sets or
 * clears adReady and forwards events tagged with type, reloading after close. showAd applies the
 * same gates and uses the same persisted per-type count key as InterstitialAd2.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class VideoInterstitialAd extends BaseAdManager {

    private static final String TAG = "InterstitialVideoManager";

    private InterstitialVideoAd interstitialVideoAd;

    /**
     * Private, so instances come only from Builder.build(); the values are passed on unchanged.
     */
    private VideoInterstitialAd(Builder builder) {
        this(builder.activity, builder.posId, builder.openId, builder.type, builder.limit);
    }

    /**
     * Stores setup through the inherited init; the SDK ad is created later in start.
     */
    protected VideoInterstitialAd(Activity activity, @NonNull String posId, String openId, int type, int limit) {
        init(activity, posId, openId, type, limit);
    }

    /**
     * Setters left uncalled keep Java defaults (null or 0), and build() does not check them.
     */
    public static class Builder {

        private String posId;
        private String openId;
        private Activity activity;
        private int type;
        private int limit;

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

        public VideoInterstitialAd build() {
            return new VideoInterstitialAd(this);
        }
    }

    @Override
    public void start() {
        // Returning here leaves interstitialVideoAd null, so loadAd logs only and showAd reports a
        // missing ad.
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，\'插屏视频广告\'初始化失败");
            return;
        }
        // The listener is bound at construction, and each call to start assigns a new instance.
        this.interstitialVideoAd = new InterstitialVideoAd(activityRef.get(), posId, new IInterstitialVideoAdListener() {
            @Override
            public void onAdReady() {
                SdkLogger.e(TAG, "");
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
                // Reloads the same instance so the next showAd can find a ready video.
                loadAd();
            }

            // This single-argument failure callback does nothing; only the code-and-message form
            // clears adReady and notifies the listener.
            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdFailed(int code, String s) {
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + s);
                adReady = false;
                if (listener != null) {
                    // Joined without a separator; for example, code 100 and message "timeout" give
                    // "100timeout".
                    listener.onAdFailed(type, code + "" + s);
                }
            }

            @Override
            public void onAdShow() {
                SdkLogger.e(TAG, "");
                // Stops the same loaded video from being shown again until onAdClose reloads it.
                adReady = false;
                if (listener != null) {
                    listener.onAdShow(type);
                }
            }

            // Completion is only logged; the outer listener receives no event for it.
            @Override
            public void onVideoPlayComplete() {
                SdkLogger.e(TAG, "onVideoPlayComplete");
            }
        });
        // Starts the first load right after the SDK object and its listener exist.
        loadAd();
    }

    @Override
    public void loadAd() {
        // Reuses the instance made in start; before start has run there is nothing to load.
        if (interstitialVideoAd != null) {
            SdkLogger.e(TAG, "");
            interstitialVideoAd.loadAd();
        } else {
            SdkLogger.e(TAG, "");
        }
    }

    @Override
    public boolean showAd() {
        boolean isShow = false;
        // Same key format and "wd_share" preferences as InterstitialAd2, so both classes count
        // against one limit per type.
        String key = AdUtil.getKeyPrefix() + "_interstitial_" + type;
        int showedCount = (Integer) SpHelper.get(activityRef.get(), "wd_share", key, 0);
        int limit = adConfig.getShowLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + limit);
        if (adConfig.isAdDisabled()) {
            SdkLogger.e(TAG, "");
            if (listener != null) {
                listener.onAdFailed(type, "");
            }
            return false;
        }
        // -1 means no limit. With limit 2, a count of 2 is rejected and a count of 1 goes on.
        if (showedCount >= limit && limit != -1) {
            SdkLogger.e(TAG, "展示次数已达上限，\'插屏视频广告\'展示失败---已展示次数:" + showedCount);
            if (listener != null) {
                listener.onAdFailed(type, "");
            }
            return false;
        }
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，\'插屏视频广告\'展示失败");
            if (listener != null) {
                listener.onAdFailed(type, "9999992,activity对象为空，\'插屏视频广告\'展示失败");
            }
            return false;
        } else if (interstitialVideoAd == null) {
            SdkLogger.e(TAG, "InterstitialAd对象为空，\'插屏视频广告\'展示失败");
            if (listener != null) {
                listener.onAdFailed(type, "9999992,InterstitialVideoAd对象为空，\'插屏视频广告\'展示失败");
            }
            return false;
        } else if (openIdReady) {
            if (adReady) {
                float showRate = adConfig.getShowRate();
                // A miss keeps adReady true, so the loaded video stays available for the next
                // attempt.
                if (AdUtil.hitProbability(showRate)) {
                    isShow = true;
                    // Counted before the SDK show call, so attempts are counted, not confirmed
                    // impressions.
                    SpHelper.put(activityRef.get(), "wd_share", key, showedCount + 1);
                    SdkLogger.e(TAG, "showAd方法调用成功");
                    interstitialVideoAd.showAd();
                } else {
                    SdkLogger.e(TAG, "本次不展示\'插屏视频广告\'---展示概率:" + showRate);
                    if (listener != null) {
                        listener.onAdFailed(type, "9999994,本次不展示\'插屏视频广告\'");
                    }
                }
            } else {
                SdkLogger.e(TAG, "" + showedCount);
                if (listener != null) {
                    listener.onAdFailed(type, "");
                }
                // Not ready yet, so a reload starts and false is returned.
                loadAd();
            }
            return isShow;
        } else {
            // Reached when openIdReady is false; the listener is told of the failure and nothing
            // loads.
            SdkLogger.e(TAG, "");
            if (listener != null) {
                listener.onAdFailed(type, "");
            }
            return false;
        }
    }

    @Override
    public void destroy() {
        // Releases the SDK video ad if start created one.
        if (interstitialVideoAd != null) {
            interstitialVideoAd.destroyAd();
        }
    }
}
