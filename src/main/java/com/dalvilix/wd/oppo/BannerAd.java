/*
 * Wraps the SDK banner behind BannerWrapper. The constructor adds a hidden, bottom-centered
 * FrameLayout to the activity's decor view. The first setAdListener call triggers createAd, which
 * builds the SDK banner, wires its callbacks and places its view in the container. showAd checks
 * the openId, the day's show count in the wd_share preferences and the SDK object, then shows the
 * container and loads. onAdShow increments the counter that showAd reads. Every callback forwards
 * paramIndex to the listener.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

/**
 * Banner广告：广告视图放在窗口底部居中的容器中，展示时显示容器并加载广告
 */
public class BannerAd extends BannerWrapper {

    private static final String TAG = "BannerManager";

    private com.heytap.msp.mobad.api.ad.BannerAd bannerAd;
    private final FrameLayout container;

    /**
     * init must run first so that activityHolder, posId and adConfig exist. A null activity makes
     * the FrameLayout constructor throw, and the container is attached to the window at once.
     */
    private BannerAd(Builder builder) {
        init(builder.activity, builder.openId, builder.adId, builder.param, builder.limit);
        container = new FrameLayout(builder.activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(lp);
        // The container starts hidden. Only showAd makes it visible, and onAdClose or closeBanner
        // hide it again.
        container.setVisibility(View.GONE);
        ((ViewGroup) builder.activity.getWindow().getDecorView()).addView(container);
    }

    @Override
    public void createAd() {
        // The activity is weakly held and may already be collected. In that case creation is
        // skipped and bannerAd stays null, so loadAd only logs and showAd reports a failure.
        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'Banner广告'初始化失败");
            return;
        }
        bannerAd = new com.heytap.msp.mobad.api.ad.BannerAd(activityHolder.get(), posId);
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdReady() {
                SdkLogger.e(TAG, "onAdReady");
                adReady = true;
                if (listener != null) listener.onAdReady(paramIndex);
            }

            @Override
            public void onAdShow() {
                SdkLogger.e(TAG, "onAdShow");
                adReady = false;
                // The key is the date prefix, then _banner_, then the param; param 2 gives
                // <yyyyMMdd>_banner_2. showAd builds the same key, so each day starts counting
                // from 0.
                String key = MultiAdCleaner.getKeyPrefix() + "_banner_" + paramIndex;
                // The Integer default makes SpHelper read with getInt, and the value is written
                // back plus one.
                int count = (int) SpHelper.get(activityHolder.get(), "wd_share", key, 0);
                SpHelper.put(activityHolder.get(), "wd_share", key, count + 1);
                if (listener != null) listener.onAdShow(paramIndex);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + msg);
                adReady = false;
                if (listener != null) listener.onAdFailed(paramIndex, code + "," + msg);
            }

            // This message-only variant just logs; it neither clears adReady nor notifies the
            // listener.
            @Override
            public void onAdFailed(String msg) {
                SdkLogger.e(TAG, "onAdFailed, msg:" + msg);
            }

            @Override
            public void onAdClick() {
                if (listener != null) listener.onAdClick(paramIndex);
            }

            @Override
            public void onAdClose() {
                SdkLogger.e(TAG, "onAdClose");
                container.setVisibility(View.GONE);
                if (listener != null) listener.onAdClose(paramIndex);
            }
        });
        // If the SDK has no view yet, nothing is added to the container.
        View adView = bannerAd.getAdView();
        if (adView != null) {
            container.addView(adView);
        }
    }

    @Override
    public void loadAd() {
        if (bannerAd != null) {
            SdkLogger.e(TAG, "'Banner广告'开始加载");
            bannerAd.loadAd();
        } else {
            SdkLogger.e(TAG, "'Banner广告'加载失败，BannerAd 为空");
        }
    }

    @Override
    public boolean showAd() {
        // Checks run in a fixed order: openId, then daily limit, then SDK object. The first that
        // fails sends a code,message string to onAdFailed and returns false. For example, limit 3
        // with count 3 stops at the limit check, limit -1 never does, and limit 0 stops every
        // show.
        String key = MultiAdCleaner.getKeyPrefix() + "_banner_" + paramIndex;
        int showCount = (int) SpHelper.get(activityHolder.get(), "wd_share", key, 0);
        int limit = adConfig.getShowLimit();
        if (adConfig.isOpenIdInvalid()) {
            if (listener != null) listener.onAdFailed(paramIndex, "9999992,请检查'openId'是否正确配置");
            return false;
        }
        if (showCount >= limit && limit != -1) {
            if (listener != null) listener.onAdFailed(paramIndex, "9999993,展示次数已达上限，'Banner广告'展示失败");
            return false;
        }
        if (bannerAd == null) {
            if (listener != null) listener.onAdFailed(paramIndex, "9999992,BannerAd对象为空，'Banner广告'展示失败");
            return false;
        }
        // The container becomes visible before loading so the banner appears when the SDK fills
        // it. A true result means loading started, not that the ad was shown.
        container.setVisibility(View.VISIBLE);
        loadAd();
        return true;
    }

    @Override
    public void closeBanner() {
        // This override only hides the container and notifies the listener; unlike the base
        // version, it keeps the SDK banner for reuse.
        container.setVisibility(View.GONE);
        if (listener != null) listener.onAdClose(paramIndex);
    }

    @Override
    public void destroyAd() {
        // bannerAd is nulled, so later showAd calls fail the null check until createAd runs again.
        // The empty container stays attached to the decor view.
        if (bannerAd != null) {
            bannerAd.destroyAd();
            bannerAd = null;
        }
        container.removeAllViews();
    }

    /**
     * Collects the constructor arguments. Unset limit and param stay 0, and build returns the base
     * type.
     */
    public static class Builder {
        private Activity activity;
        private String adId;
        private String openId;
        private int limit;
        private int param;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setParam(int param) {
            this.param = param;
            return this;
        }

        public BannerWrapper build() {
            return new BannerAd(this);
        }
    }
}
