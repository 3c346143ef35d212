/*
 * Loads one OPPO native ad through NativeAd, keeps the first valid item of the result, and shows
 * it in a full-screen PopupWindow when asked. loadAd creates the NativeAd and its listener, then
 * calls loadAdData; the listener callbacks set isAdReady and forward the result to listener.
 * showAd applies a chain of gates before showAdView builds the popup, counts the show and reports
 * the impression: openId validity, a per-adCode show count kept under "wd_share" against the
 * limit, the activity, adData, isDataRequested and isAdReady, then a probability roll. initTimes
 * must finish on its background thread before any show can succeed. loadAd must run before the
 * first load, and a reload follows every close.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.wd.bean.OnlyOne;

import java.util.List;

/**
 * OPPO 原生插屏广告(1对多)
 */

public class OnlyNativeInterstitialAd extends OnlyInterstitialWrapper {

    private static final String logTag = "OnlyNativeInterstitialManager";

    /**
     * Created in loadAd and reused by every loadAdData call. destroy releases it and sets it to
     * null, after which loadAdData only logs until loadAd runs again.
     */
    private NativeAd nativeAd;//1对多
    /**
     * Taken from the latest non-empty success list. Failed loads do not clear it, so an older item
     * can remain here; isAdReady is what keeps it from being shown.
     */
    private INativeAdData adData;
    //--------------------------------------------------- ui -------------------------------------------------------------
    private ViewBuilder viewHolder;

//---------------------------------------------------- 加载广告 ----------------------------------------------


    @Override
    public void loadAd() {
        // With no activity, no NativeAd is created, so nativeAd keeps whatever value it had
        // before.
        if (activityHolder.get() == null) {
            SdkLogger.e(logTag, "activity对象为空，'原生插屏广告(1对多)'初始化失败");
            return;
        }
        nativeAd = new NativeAd(activityHolder.get(), posId, new INativeAdListener() {
            @Override
            public void onAdError(NativeAdError error, INativeAdData iNativeAdData) {
                // Error code and message are joined as "code,msg" for the listener; for example,
                // code 5 with message "x" gives "5,x".
                int code = error.getCode();
                String msg = error.getMsg();
                SdkLogger.e(logTag, "onAdError, code:" + code + ", msg:" + msg);

                isAdReady = false;
                if (listener != null) {
                    listener.onAdFailed(adCode, "" + code + "," + msg);
                }
            }

            @Override
            public void onAdFailed(NativeAdError error) {
                int code = error.getCode();
                String msg = error.getMsg();
                SdkLogger.e(logTag, "onAdFailed, code:" + code + ", msg:" + msg);

                isAdReady = false;
                if (listener != null) {
                    listener.onAdFailed(adCode, "" + code + "," + msg);
                }
            }

            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                // Only the first element is used, and any further items in the list are ignored.
                if (list != null && list.size() > 0) {
                    adData = list.get(0);
                    // A null or invalid first item is reported as a failure even though the SDK
                    // called onAdSuccess.
                    if (adData != null && adData.isAdValid()) {
                        SdkLogger.e(logTag, "onAdSuccess---onAdReady");

                        isAdReady = true;
                        if (listener != null) {
                            listener.onAdReady(adCode);
                        }
                    } else {
                        SdkLogger.e(logTag, "onAdSuccess---onAdFailed");

                        isAdReady = false;
                        if (listener != null) {
                            listener.onAdFailed(adCode, "9999992,INativeAdData为空 或 广告无效");
                        }
                    }
                } else {
                    SdkLogger.e(logTag, "onAdSuccess---'原生插屏广告(1对多)'广告列表为空");

                    isAdReady = false;
                    if (listener != null) {
                        listener.onAdFailed(adCode, "9999992,'原生插屏广告(1对多)'广告列表为空");
                    }
                }
            }
        });

        loadAdData();
    }

    @Override
    public void loadAdData() {
        // Cleared before each request so showAd cannot display data while a new load is still
        // pending.
        isAdReady = false;
        if (nativeAd != null) {
            SdkLogger.e(logTag, "'原生插屏广告(1对多)'开始加载");
            nativeAd.loadAd();
        } else {
            SdkLogger.e(logTag, "'原生插屏广告(1对多)'加载失败，NativeAd 为空");

        }
    }

//---------------------------------------------------- 展示广告 ----------------------------------------------------------

    @Override
    public boolean showAd() {
        // This key is built the same way in showAdView, so the count read here is the one
        // incremented there. It is separate for each adCode.
        String showPropName = MultiAdCleaner.getKeyPrefix() + "_only_native_interstitial_" + adCode;
        // A missing entry reads as 0 shows.
        int adCount = (int) SpHelper.get(activityHolder.get(), "wd_share", showPropName, 0);
        int maximum = adConfig.getShowLimit();//最大展示次数

        SdkLogger.e(logTag, "showAd---openId:" + openId + ", limit:" + maximum);

        if (adConfig.isOpenIdInvalid()) {
            SdkLogger.e(logTag, "请检查'openId'是否正确配置");

            if (listener != null) {
                listener.onAdFailed(adCode, "9999992,请检查'openId'是否正确配置");
            }
            return false;
        }

        //判断展示次数
        if (adCount >= maximum && maximum != -1) {
            SdkLogger.e(logTag, "展示次数已达上限，'原生插屏广告(1对多)'展示失败---已展示次数:" + adCount);

            if (listener != null) {
                listener.onAdFailed(adCode, "9999993,展示次数已达上限，'原生插屏广告(1对多)'展示失败");
            }
            return false;
        }
        if (activityHolder.get() == null) {
            SdkLogger.e(logTag, "activity对象为空，'原生插屏广告(1对多)'展示失败");

            if (listener != null) {
                listener.onAdFailed(adCode, "9999992,activity对象为空，'原生插屏广告(1对多)'展示失败");
            }
            return false;
        }
        // adData can be null here only when no load has produced a list with items yet.
        if (adData == null) {
            SdkLogger.e(logTag, "INativeAdData 对象为空，'原生插屏广告(1对多)'展示失败");

            if (listener != null) {
                listener.onAdFailed(adCode, "9999992,INativeAdData 对象为空，'原生插屏广告(1对多)'展示失败");
            }
            return false;
        }
        //判断参数数据是否初始化完毕
        if (!isDataRequested) {
            SdkLogger.e(logTag, "'openId'数据还未请求到，'原生插屏广告(1对多)'展示失败");

            if (listener != null) {
                listener.onAdFailed(adCode, "9999992,'openId'数据还未请求到，'原生插屏广告(1对多)'展示失败");
            }
            return false;
        }

        if (isAdReady) {
            //按【展示概率】判断本次是否进行展示
            float probability = adConfig.getShowProbability();//展示概率
            // The roll happens only after every other gate has passed, so a failed roll is
            // reported with its own distinct failure code.
            if(MultiAdCleaner.shouldShow(probability)){
                SdkLogger.e(logTag, "showAd方法调用成功");

                showAdView();
                return true;
            }else{
                SdkLogger.e(logTag, "本次不展示'原生插屏广告(1对多)'---展示概率:" + probability);

                if (listener != null) {
                    listener.onAdFailed(adCode, "9999994,本次不展示'原生插屏广告(1对多)'");
                }
                return false;
            }
        } else {
            SdkLogger.e(logTag, "广告未准备好，'原生插屏广告(1对多)'展示失败---已展示次数:" + adCount);

            if (listener != null) {
                listener.onAdFailed(adCode, "9999992,广告未准备好，'原生插屏广告(1对多)'展示失败");
            }
            // A not-ready show starts a fresh request, so a later showAd call can succeed once
            // onAdSuccess sets isAdReady.
            loadAdData();//广告未准备好，重新加载广告
            return false;
        }
    }

    @Override
    public void destroy() {
        isAdReady = false;
        // The null check makes a repeated destroy harmless, and nulling the field makes later
        // loadAdData calls log instead of loading.
        if(nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }

    /**
     * 在后台线程中初始化已保存的展示数据，完成后标记参数数据已初始化
     */
    @Override
    public void initTimes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread, so isDataRequested only turns true once every entry
                // in adMap has been handed to MultiAdCleaner.clean; until then showAd refuses
                // with 9999992.
                int versionCode = ManifestMeta.getVersionCode(activityHolder.get());
                // Each entry is handled in its own try, so an exception in one entry is logged and
                // the loop moves on to the rest. Null values are logged and skipped.
                for (String key : adMap.keySet()) {
                    try {
                        OnlyOne value = adMap.get(key);
                        if (value == null) {
                            SdkLogger.e(logTag, "_Map---key:" + key + "---value:null");

                        } else {
                            MultiAdCleaner.clean(value.getKey(), value.getValue(), versionCode);
                        }
                    } catch (Exception e) {
                        SdkLogger.error(logTag, "initTime---Exception:", e);
                    }
                }

                // Set even when some entries threw or were null, so showAd is unblocked once the
                // loop ends.
                isDataRequested = true;//参数初始化完毕
            }
        }).start();
    }


//--------------------------------------------------- 展示 -------------------------------------------------------------

    private void showAdView() {
        SdkLogger.e(logTag, "show---mINativeAdData：" + adData + ", isAdValid:" + adData.isAdValid());
        String showPropName = MultiAdCleaner.getKeyPrefix() + "_only_native_interstitial_" + adCode;
        int adCount = (int) SpHelper.get(activityHolder.get(), "wd_share", showPropName, 0);

        if (activityHolder.get() == null) {
            SdkLogger.e(logTag, "activity对象为空，'原生插屏广告(1对多)'无法展示");

            return;
        }
        // Checked again because the ad can become invalid between showAd and this call. An invalid
        // ad triggers a reload instead of a popup.
        if (adData == null || (!adData.isAdValid())) {
            SdkLogger.e(logTag, "广告未准备好，'原生插屏广告(1对多)'展示失败---已展示次数:" + adCount);

            if (listener != null) {
                listener.onAdFailed(adCode, "9999992,广告未准备好，'原生插屏广告(1对多)'展示失败");
            }

            loadAdData();//广告未准备好，重新加载广告
            return;
        }
        SdkLogger.e(logTag, "show---展示'原生插屏广告(1对多)'");

        // The show is counted here, before the layout is inflated or the popup appears.
        SpHelper.put(activityHolder.get(), "wd_share", showPropName, adCount + 1);

        Context applicationContext = activityHolder.get().getApplicationContext();
        // The layout and every view id below are resolved by resource name at runtime, not through
        // R constants.
        int rootLayoutId = ResourceHelper.getLayoutId(applicationContext, "pld_oppo_native_interstitial");//oppo 原生插屏广告
        View view = LayoutInflater.from(activityHolder.get()).inflate(rootLayoutId, null, false);
        viewHolder = new ViewBuilder(view);
        // A focusable popup that fills the screen. It is the only place the ad view is attached.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Every dismissal path, including the close button, ends in onPopupClosed, which notifies
        // the listener and reloads.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SdkLogger.e(logTag, "popupWindow---onDismiss");

                onPopupClosed();
            }
        });

        viewHolder.find(ResourceHelper.getId(applicationContext, "rl_ad_container"))//
                .visibility(View.VISIBLE);

        // Only the first image file is shown. If the list is null or empty, the image view keeps
        // its layout default.
        if (adData.getImgFiles() != null && adData.getImgFiles().size() > 0) {
            INativeAdFile imgFile = adData.getImgFiles().get(0);
            SdkLogger.e(logTag, "show---url:" + imgFile.getUrl());

            viewHolder.find(ResourceHelper.getId(applicationContext, "iv_ad_img"))//
                    .image(imgFile.getUrl().replace("https", "http"), false, true);
        }

        if (adData.getLogoFile() != null) {
            viewHolder.find(ResourceHelper.getId(applicationContext, "iv_logo"))//
                    .image(adData.getLogoFile().getUrl().replace("https", "http"), false, true);
        }

        // A null title or description hides its TextView. A non-null value is shown, even when it
        // is empty.
        String title = adData.getTitle();
        String desc = adData.getDesc();
        viewHolder.find(ResourceHelper.getId(applicationContext, "tv_ad_title"))//
                .text(title != null ? title : "");
        viewHolder.find(ResourceHelper.getId(applicationContext, "tv_ad_title"))//
                .visibility(title != null ? View.VISIBLE : View.GONE);

        viewHolder.find(ResourceHelper.getId(applicationContext, "tv_ad_desc"))//
                .text(desc != null ? desc : "");
        viewHolder.find(ResourceHelper.getId(applicationContext, "tv_ad_desc"))//
                .visibility(desc != null ? View.VISIBLE : View.GONE);

        //关闭按钮
        viewHolder.find(ResourceHelper.getId(applicationContext, "iv_close"))//
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkLogger.e(logTag, "dismiss");
                        // Dismissal runs the OnDismissListener above, so close reporting and the
                        // reload happen there and not here.
                        popupWindow.dismiss();
                    }
                });

        //广告点击区域
        viewHolder.find(ResourceHelper.getId(applicationContext, "rl_ad_content"))//
                .text(adData.getClickBnText() != null ? adData.getClickBnText() : "")//
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkLogger.e(logTag, "click---rl_ad_content");
                        onAdClick(v);
                    }
                });

        // The popup is shown over the activity's decor view before the impression is reported.
        popupWindow.showAtLocation(activityHolder.get().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        SdkLogger.e(logTag, "show---popupWindow.showAtLocation()");

        // The impression is reported to the SDK with the container view, after the popup is
        // visible.
        adData.onAdShow(viewHolder.find(ResourceHelper.getId(applicationContext, "rl_ad_container")).getView());

        if (listener != null) {
            listener.onAdShow(adCode);
        }
    }

    /**
     * The click goes to the SDK first and then to listener. Nothing is reported when adData is
     * null.
     */
    private void onAdClick(View view) {
        SdkLogger.e(logTag, "click");
        if (adData != null) {
            adData.onAdClick(view);

            if (listener != null) {
                listener.onAdClick(adCode);
            }
        }
    }

    /**
     * Reloads after each close, so a new ad is requested for the next showAd call.
     */
    private void onPopupClosed() {
        SdkLogger.e(logTag, "close");

        if (listener != null) {
            listener.onAdClose(adCode);
        }
        loadAdData();//关闭后，重新加载
    }


//--------------------------------------------------- 其他 -------------------------------------------------------------

    public static class Builder {

        private Activity activity;
        private String openId;
        private String posId;
        /**
         * Passed to init unchanged. When unset it is 0, and showAd compares the show count against
         * adConfig.getShowLimit().
         */
        private int limit;
        private int param;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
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

        /**
         * Each call builds a new ad object from the builder's current values. It does not load
         * anything, so loadAd must still be called.
         */
        public OnlyNativeInterstitialAd build() {
            return new OnlyNativeInterstitialAd(this);
        }
    }

    public OnlyNativeInterstitialAd(Builder builder) {
        // Builder values are passed to init in this order; limit and param default to 0 when
        // unset.
        init(builder.activity, builder.openId, builder.posId, builder.param, builder.limit);
    }
}
