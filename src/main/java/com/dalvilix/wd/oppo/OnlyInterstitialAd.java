/*
 * Manages one interstitial ad per slot, loading it in createAd and again after each close so that
 * showAd can show it at once. showAd runs a fixed series of checks: openId setup, the per-slot
 * exposure limit, the activity, the ad object, openId readiness, ad readiness and a probability
 * draw. It reports each refusal to the listener with a numeric code prefix. The exposure count is
 * stored under a per-slot key and raised just before the SDK show call. initTimes processes the
 * OnlyOne records on a background thread and then sets openIdReady, which showAd requires.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.wd.bean.OnlyOne;

import java.util.Iterator;

public class OnlyInterstitialAd extends OnlyInterstitialWrapper{
    private static final String TAG = "OnlyInterstitialManager";

    /**
     * Null until createAd and again after destroyAd; showAd and loadAd both check it.
     */
    private InterstitialAd interstitialAd;   // 插屏广告UI

    /**
     * Only calls init, so createAd must still be called to build and preload the ad.
     */
    public OnlyInterstitialAd(OnlyInterstitialBuilder builder) {
        init(builder.activity, builder.openId, builder.posId, builder.slot, builder.limit);
    }

    public static class OnlyInterstitialBuilder {
        private Activity activity;
        private String openId;
        private String posId;
        private int slot;
        private int limit;

        public OnlyInterstitialBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public OnlyInterstitialBuilder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public OnlyInterstitialBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public OnlyInterstitialBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public OnlyInterstitialBuilder setSlot(int slot) {
            this.slot = slot;
            return this;
        }

        public OnlyInterstitialAd build() {
            return new OnlyInterstitialAd(this);
        }
    }

    @Override
    public void createAd() {
        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'插屏广告(1对多)'初始化失败");
            return;
        }

        interstitialAd = new InterstitialAd(activityHolder.get(), posId);
        // adReady becomes true in onAdReady and false on failure or show, so showAd shows only an
        // ad that has loaded and has not been shown yet.
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                SdkLogger.e(TAG, "onAdReady");
                adReady = true;
                if (listener != null) listener.onAdReady(slot);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + msg);  // 记录失败错误码与错误信息
                adReady = false;
                if (listener != null) listener.onAdFailed(slot, code + "," + msg);
            }

            @Override
            public void onAdClose() {
                SdkLogger.e(TAG, "onAdClose");
                if (listener != null) listener.onAdClose(slot);
                loadAd();     // 每次关闭之后重新加载，预加载下一条广告
            }

            @Override
            public void onAdFailed(String msg) {
            }

            @Override
            public void onAdShow() {
                SdkLogger.e(TAG, "onAdShow");
                adReady = false;
                if (listener != null) listener.onAdShow(slot);
            }

            @Override
            public void onAdClick() {
                SdkLogger.e(TAG, "onAdClick");
                if (listener != null) listener.onAdClick(slot);
            }
        });
        // Starts the first preload at once.
        loadAd();
    }

    @Override
    public void loadAd() {
        if (interstitialAd != null) {
            SdkLogger.e(TAG, "'插屏广告(1对多)'开始加载");
            interstitialAd.loadAd();
        } else {
            SdkLogger.e(TAG, "'插屏广告(1对多)'加载失败，InterstitialAd 为空");
        }
    }

    @Override
    public boolean showAd() {
        // A per-slot key in the "wd_share" store, e.g. prefix + "_only_interstitial_3" for slot 3;
        // a missing key reads as 0.
        String keyImg = MultiAdCleaner.getKeyPrefix() + "_only_interstitial_" + slot;
        int exposureCount = (int) SpHelper.get(activityHolder.get(), "wd_share", keyImg, 0);
        int limit = adConfig.getLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + limit);

        if (adConfig.isOpenIdMisconfigured()) {
            SdkLogger.e(TAG, "请检查'openId'是否正确配置");
            if (listener != null) listener.onAdFailed(slot, "9999992,请检查'openId'是否正确配置");
            return false;
        }
        // -1 means no limit; otherwise, with a limit of 2 and two recorded shows, this fails with
        // code 9999993.
        if (exposureCount >= limit && limit != -1) {
            SdkLogger.e(TAG, "展示次数已达上限，'插屏广告(1对多)'展示失败---已展示次数:" + exposureCount);
            if (listener != null) listener.onAdFailed(slot, "9999993,展示次数已达上限，'插屏广告(1对多)'展示失败");
            return false;
        }


        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'插屏广告(1对多)'展示失败");
            if (listener != null) listener.onAdFailed(slot, "9999992,activity对象为空，'插屏广告(1对多)'展示失败");
            return false;
        }
        if (interstitialAd == null) {
            SdkLogger.e(TAG, "InterstitialAd对象为空，'插屏广告(1对多)'展示失败");
            if (listener != null) listener.onAdFailed(slot, "9999992,InterstitialAd对象为空，'插屏广告(1对多)'展示失败");
            return false;
        }
        if (!openIdReady) {
            SdkLogger.e(TAG, "'openId'数据还未请求到，'插屏广告(1对多)'展示失败");
            if (listener != null) listener.onAdFailed(slot, "9999992,'openId'数据还未请求到，'插屏广告(1对多)'展示失败");
            return false;
        }

        if (adReady) {
            float probability = adConfig.getProbability();
            // The count rises only when the probability check passes, so a skipped draw (code
            // 9999994) does not use up the limit.
            if (MultiAdCleaner.isShowAllowed(probability)) {
                // The show is counted when it is requested, not in onAdShow, so a request the SDK
                // fails to display still counts.
                SpHelper.put(activityHolder.get(), "wd_share", keyImg, ++exposureCount);
                SdkLogger.e(TAG, "showAd方法调用成功");
                interstitialAd.showAd();
                return true;
            } else {
                SdkLogger.e(TAG, "本次不展示'插屏广告(1对多)'---展示概率:" + probability);
                if (listener != null) listener.onAdFailed(slot, "9999994,本次不展示'插屏广告(1对多)'");
                return false;
            }
        } else {
            SdkLogger.e(TAG, "广告未准备好，'插屏广告(1对多)'展示失败---已展示次数:" + exposureCount);
            if (listener != null) listener.onAdFailed(slot, "9999992,广告未准备好，'插屏广告(1对多)'展示失败");
            loadAd();   // 广告未就绪，重新加载
        }
        return false;
    }

    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
            interstitialAd = null;
        }
    }

    @Override
    public void initTimes() {
        new Thread(new Runnable() {    // 在子线程中处理各记录，完成后标记openId数据就绪
            @Override
            public void run() {
                int versionCode = ManifestMeta.getVersionCode(activityHolder.get());
                Iterator<String> iterator = onlyOneMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each record is handled in its own try block, so an exception in one is
                    // logged and the remaining records still run.
                    try {
                        OnlyOne onlyOne = onlyOneMap.get(key);
                        if (onlyOne != null) {
                            // Each record's key and value are passed to MultiAdCleaner.clean
                            // together with the app's version code.
                            MultiAdCleaner.clean(onlyOne.getKey(), onlyOne.getValue(), versionCode);
                        } else {
                            SdkLogger.e(TAG, "_Map---key:" + key + "---value:null");
                        }
                    } catch (Exception e) {
                        SdkLogger.e(TAG, "initTime---Exception:", e);
                    }
                }
                // Set after the loop even when some records threw, so one bad record cannot block
                // later shows.
                openIdReady = true;
            }
        }).start();
    }
}
