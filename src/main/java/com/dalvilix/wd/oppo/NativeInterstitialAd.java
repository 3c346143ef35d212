/*
 * Shows the ad SDK's native ad as an interstitial popup over the host activity. requestAd creates
 * the NativeAd with a listener and starts a load. The listener keeps the first returned ad, sets
 * the inherited ready flag, and reports ready or failure to the slot listener. showAd runs a chain
 * of guards: openId config, the stored per-slot show count against the limit, the activity, the ad
 * data, openId loaded, ready, and a probability draw. If all pass, showAdView inflates a
 * style-specific layout into a PopupWindow, counts the show and reports the impression. Closing
 * the popup reports the close and starts the next load, so requestAd must run before loadAd or
 * showAd can do anything.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import java.util.List;

/**
 * 原生插屏广告
 */
public class NativeInterstitialAd extends InterstitialWrapper {
    private static final String TAG = "NativeInterstitialManager";
    /**
     * Created by requestAd and set back to null by destroyAd; while it is null, loadAd only logs.
     */
    private NativeAd nativeAd;
    /**
     * Holds the first item of the last successful load and is not cleared on failure or destroy.
     * The ready flag, not this field, tells whether the held ad is current.
     */
    private INativeAdData nativeAdData;
    /**
     * The popup currently shown. Each show dismisses and replaces it, and dismissAd closes it.
     */
    private PopupWindow popupWindow;
    private ViewBuilder viewHolder;

    @Override
    public void requestAd() {
        // Without an activity no NativeAd is created, so later loadAd calls only log.
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生插屏广告'初始化失败");
            return;
        }
        // adId may carry a style as style_id or style_id_x*y, and the SDK id is the second part.
        // Example: "NativeStyle2_123_10*20" gives "123", while an id with no underscore is used
        // whole.
        String[] adIdArr = adId.split("_");
        String newAdId = (adIdArr.length >= 2) ? adIdArr[1] : adId;
        SdkLogger.e(TAG, "oppoAdId:" + newAdId);
        // The callbacks only update ready and forward to listener; none of them shows anything.
        nativeAd = new NativeAd(activityRef.get(), newAdId, new INativeAdListener() {

            @Override
            public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
                int code = nativeAdError.getCode();
                String message = nativeAdError.getMsg();
                SdkLogger.e(TAG, "onAdError, code:" + code + ", msg:" + message);
                // Error and failure callbacks both clear ready and send the message as "code,msg",
                // the same shape as the fixed failure strings in this class.
                ready = false;
                if (listener != null) {
                    listener.onAdFailed(slot, code + "," + message);
                }
            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                int code = nativeAdError.getCode();
                String message = nativeAdError.getMsg();
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + message);
                ready = false;
                if (listener != null) {
                    listener.onAdFailed(slot, code + "," + message);
                }
            }

            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                // Only the first ad in the list is kept, and it must also pass isAdValid before
                // ready is set.
                if (list != null && list.size() > 0) {
                    nativeAdData = list.get(0);
                    if (nativeAdData != null && nativeAdData.isAdValid()) {
                        SdkLogger.e(TAG, "onAdSuccess---onAdReady");
                        ready = true;
                        if (listener != null) {
                            listener.onAdReady(slot);
                        }
                    } else {
                        SdkLogger.e(TAG, "onAdSuccess---onAdFailed");
                        ready = false;
                        if (listener != null) {
                            listener.onAdFailed(slot, "9999992,INativeAdData为空 或 广告无效");
                        }
                    }
                } else {
                    SdkLogger.e(TAG, "onAdSuccess---'原生插屏广告'广告列表为空");
                    ready = false;
                    if (listener != null) {
                        listener.onAdFailed(slot, "9999992,'原生插屏广告'广告列表为空");
                    }
                }
            }
        });
        // Loads at once, so the first result arrives without a separate loadAd call.
        loadAd();
    }

    @Override
    public void loadAd() {
        // Clearing ready first makes showAd refuse until onAdSuccess fires again, even while the
        // old nativeAdData is still held.
        ready = false;
        if (nativeAd != null) {
            SdkLogger.e(TAG, "'原生插屏广告'开始加载");
            nativeAd.loadAd();
        } else {
            SdkLogger.e(TAG, "'原生插屏广告'加载失败，NativeAd 为空");
        }
    }

    @Override
    public boolean showAd() {
        // The key joins a shared prefix, the format name and the slot, so each slot has its own
        // counter in the wd_share store. showAdView rebuilds the same key to increment it.
        String wdKey = MultiAdCleaner.getPrefix() + "_native_interstitial_" + slot;
        int showCount = (int) SpHelper.get(activityRef.get(), "wd_share", wdKey, 0);
        int limit = adConfig.getLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + limit);
        // The checks run in this fixed order, and each failure makes one onAdFailed call and
        // returns false, so the caller gets exactly one failure reason.
        if (adConfig.isInvalidOpenId()) {
            SdkLogger.e(TAG, "请检查'openId'是否正确配置");
            if (listener != null) {
                listener.onAdFailed(slot, "9999992,请检查'openId'是否正确配置");
            }
            return false;
        }
        // A limit of -1 means no cap. Example: with limit 3, a stored count of 3 fails here, while
        // a count of 2 passes and showAdView then writes 3.
        if (showCount >= limit && limit != -1) {
            SdkLogger.e(TAG, "展示次数已达上限，'原生插屏广告'展示失败---已展示次数:" + showCount);
            if (listener != null) {
                listener.onAdFailed(slot, "9999993,展示次数已达上限，'原生插屏广告'展示失败");
            }
            return false;
        }
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生插屏广告'展示失败");
            if (listener != null) {
                listener.onAdFailed(slot, "9999992,activity对象为空，'原生插屏广告'展示失败");
            }
            return false;
        }

        if (nativeAdData == null) {
            SdkLogger.e(TAG, "INativeAdData 对象为空，'原生插屏广告'展示失败");
            if (listener != null) {
                listener.onAdFailed(slot, "9999992,INativeAdData 对象为空，'原生插屏广告'展示失败");
            }
            return false;
        }
        if (!openIdLoaded) {
            SdkLogger.e(TAG, "'openId'数据还未请求到，'原生插屏广告'展示失败");
            if (listener != null) {
                listener.onAdFailed(slot, "9999992,'openId'数据还未请求到，'原生插屏广告'展示失败");
            }
            return false;
        }
        if (ready) {
            float showProbability = adConfig.getShowProbability();
            // The probability draw happens only when the ad is ready. Losing the draw fails this
            // call without reloading, so the loaded ad stays for the next attempt.
            if (MultiAdCleaner.shouldShow(showProbability)) {
                SdkLogger.e(TAG, "showAd方法调用成功");
                showAdView();
                return true;
            } else {
                SdkLogger.e(TAG, "本次不展示'原生插屏广告'---展示概率:" + showProbability);
                if (listener != null) {
                    listener.onAdFailed(slot, "9999994,本次不展示'原生插屏广告'");
                }
                return false;
            }
        } else {
            SdkLogger.e(TAG, "广告未准备好，'原生插屏广告'展示失败---已展示次数:" + showCount);
            if (listener != null) {
                listener.onAdFailed(slot, "9999992,广告未准备好，'原生插屏广告'展示失败");
            }
            // When the ad is not ready, a fresh load starts so that a later showAd can succeed.
            loadAd();
            return false;
        }
    }

    @Override
    public void destroyAd() {
        // After destroy, nativeAd is null, so loadAd and the reload after a dismiss only log until
        // requestAd runs again.
        ready = false;
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }

    /**
     * Used only by AdBuilder.build and copies the builder's fields one to one.
     */
    private NativeInterstitialAd(AdBuilder builder) {
        this(builder.activity, builder.adId, builder.openId, builder.slot, builder.limit);
    }

    /**
     * Passes the values to the parent's init. No ad is requested here, so the caller must call
     * requestAd to start loading.
     */
    protected NativeInterstitialAd(Activity activity, @NonNull String adId, String openId, int slot, int limit) {
        super();
        init(activity, adId, openId, slot, limit);
    }

    private void showAdView() {
        SdkLogger.e(TAG, "show---mINativeAdData：" + nativeAdData + ", isAdValid:" + nativeAdData.isAdValid());
        String wdKey = MultiAdCleaner.getPrefix() + "_native_interstitial_" + slot;
        int showCount = (int) SpHelper.get(activityRef.get(), "wd_share", wdKey, 0);
        if (activityRef.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生插屏广告'无法展示");
            return;
        }
        // isAdValid is checked again because ready only reflects the state at load time. On
        // failure this reports and reloads without counting a show.
        if (nativeAdData == null || !nativeAdData.isAdValid()) {
            SdkLogger.e(TAG, "广告未准备好，'原生插屏广告'展示失败---已展示次数:" + showCount);
            if (listener != null) {
                listener.onAdFailed(slot, "9999992,广告未准备好，'原生插屏广告'展示失败");
            }
            loadAd();
            return;
        }
        SdkLogger.e(TAG, "show---展示'原生插屏广告'");
        // The count is written before the popup is built, so the show counts even if a later
        // layout step fails.
        SpHelper.put(activityRef.get(), "wd_share", wdKey, ++showCount);
        Context context = activityRef.get().getApplicationContext();

        //获取当前原生插屏-样式,配置格式：样式_广告id_x*y
        String[] styleArr = adId.split("_");
        // The style is the first part of adId when it has an underscore, and NativeStyle1
        // otherwise. NativeStyle1 and any unknown name both use the new1 layout.
        String newStyle = (styleArr.length >= 2) ? styleArr[0] : "NativeStyle1";
        SdkLogger.e(TAG, "当前原生插屏id：" + adId + ",当前原生插屏使用的样式：" + newStyle);
        String nativeStyle = "pld_oppo_native_interstitial_new1";
        if (newStyle.equals("NativeStyle2")) {
            nativeStyle = "pld_oppo_native_interstitial_new2";
        } else if (newStyle.equals("NativeStyle3")) {
            nativeStyle = "pld_oppo_native_interstitial_new3";
        } else if (newStyle.equals("NativeStyle4")) {
            nativeStyle = "pld_oppo_native_interstitial_new4";
        }
        SdkLogger.e(TAG, "nativeStyle" + nativeStyle);

        // The layout is looked up by name at runtime through ResourceHelper, so each style name
        // needs a matching layout resource.
        View inflate = LayoutInflater.from(activityRef.get()).inflate(ResourceHelper.getLayoutId(context, nativeStyle), null, false);

        viewHolder = new ViewBuilder(inflate);
        // Dismissing the previous popup fires its dismiss listener. That reports a close and
        // starts a reload before the new window is made, while the nativeAdData already read keeps
        // being used below.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // NativeStyle2 is a content-sized, non-focusable window that stays open on outside
        // touches. Every other style fills the screen and takes focus.
        if (newStyle.equals("NativeStyle2")) {
            popupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);//设置点击外部不关闭
            popupWindow.setFocusable(false);//不启用焦点获取。子控件不会获取到焦点
        } else {
            popupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        }
        // The close button captures this window rather than the field, so it closes its own window
        // even after popupWindow has been replaced.
        final PopupWindow currentWindow = popupWindow;

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SdkLogger.e(TAG, "popupWindow---onDismiss");
                onPopupClose();
            }
        });
        viewHolder.find(ResourceHelper.getId(context, "rl_ad_container")).setVisibility(View.VISIBLE);
        if (nativeAdData.getImgFiles() != null) {
            INativeAdFile fileImage = nativeAdData.getImgFiles().get(0);
            SdkLogger.e(TAG, "show---url:" + fileImage.getUrl());
            viewHolder.find(ResourceHelper.getId(context, "iv_ad_img")).loadImage(fileImage.getUrl().replace("https", "http"), false, true);
        }
        if (nativeAdData.getLogoFile() != null) {
            viewHolder.find(ResourceHelper.getId(context, "iv_logo")).loadImage(nativeAdData.getLogoFile().getUrl().replace("https", "http"), false, true);
        }
        String title = nativeAdData.getTitle();
        String desc = nativeAdData.getDesc();
        int interactionType = nativeAdData.getInteractionType(); // 广告交互类型：1-网页，2-应用
        SdkLogger.e(TAG, "interactionType:" + interactionType);

        // The button text is first chosen from the interaction type, then replaced by the ad's own
        // button text when that text is not blank.
        if (interactionType == 2) {//所谓应用的,即安装
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_button")).setText("点击安装");
        } else if (interactionType == 1) {//所谓网页添加的,即打开
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_button")).setText("打开");
        } else {
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_button")).setText("点击查看");
        }

        SdkLogger.e(TAG, "getClickBnText:" + nativeAdData.getClickBnText());
        String clickBnText = nativeAdData.getClickBnText();
        if (clickBnText != null && clickBnText.trim().length() > 0) {
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_button")).setText(clickBnText);
        }

        //原生插屏解析出的标题、描述处理(当解析不出标题或者描述时就隐藏)
        viewHolder.find(ResourceHelper.getId(context, "tv_ad_title")).setText(title != null ? title : "");
        // A null title or description hides its view, while an empty string still shows it.
        viewHolder.find(ResourceHelper.getId(context, "tv_ad_title")).setVisibility((title != null) ? View.VISIBLE : View.GONE);
        viewHolder.find(ResourceHelper.getId(context, "tv_ad_desc")).setText(desc != null ? desc : "");
        viewHolder.find(ResourceHelper.getId(context, "tv_ad_desc")).setVisibility((desc != null) ? View.VISIBLE : View.GONE);

        //样式四隐藏按钮和标题,其他样式显示(标题为空时仍隐藏)
        if (newStyle.equals("NativeStyle4")) {
            // NativeStyle4 always hides the button and the title, overriding the visibility set
            // just above.
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_button")).setVisibility(View.GONE);
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_title")).setVisibility(View.GONE);
        } else {
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_button")).setVisibility(View.VISIBLE);
            viewHolder.find(ResourceHelper.getId(context, "tv_ad_title")).setVisibility((title != null) ? View.VISIBLE : View.GONE);
        }
        viewHolder.find(ResourceHelper.getId(context, "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLogger.e(TAG, "dismiss");
                currentWindow.dismiss();
            }
        });
        // The whole container is the click target, and handleClick reports each click.
        viewHolder.find(ResourceHelper.getId(context, "rl_ad_container")).setText((nativeAdData.getClickBnText() != null ? nativeAdData.getClickBnText() : "")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLogger.e(TAG, "click---rl_ad_container");
                handleClick(v);
            }
        });

        SdkLogger.e(TAG, "show---popupWindow.showAtLocation()");
        /*
        样式:NativeStyle2
        该样式可配置相对居中位置的偏移
        */
        if (newStyle.equals("NativeStyle2")) {
            // The offset comes from a third adId part in dp, written x*y. Example:
            // "NativeStyle2_123_10*-20" places the window 10 dp right of and 20 dp above center,
            // each value converted to pixels. A part that is not an integer makes parseInt throw
            // NumberFormatException.
            if (styleArr.length == 3) {
                String positionStr = styleArr[2];
                String[] positionArr = positionStr.split("\\*");
                if (positionArr.length == 2) {
                    int xOffsetDp = Integer.parseInt(positionArr[0]);
                    int xOffset = DensityUtil.dpToPx(activityRef.get().getApplicationContext(), xOffsetDp);
                    int yOffsetDp = Integer.parseInt(positionArr[1]);
                    int yOffset = DensityUtil.dpToPx(activityRef.get().getApplicationContext(), yOffsetDp);
                    popupWindow.showAtLocation(activityRef.get().getWindow().getDecorView(), Gravity.CENTER, xOffset, yOffset);
                    SdkLogger.e(TAG, "showAtLocation" + xOffset + "y" + yOffset);
                } else {//未配置偏移——居中
                    popupWindow.showAtLocation(activityRef.get().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            } else {//未配置偏移——居中
                popupWindow.showAtLocation(activityRef.get().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
            //其他样式居中展示
        } else {
            popupWindow.showAtLocation(activityRef.get().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        // The impression goes to the SDK with the built container view only after the window is
        // shown, and then to the slot listener.
        nativeAdData.onAdShow(viewHolder.find(ResourceHelper.getId(context, "rl_ad_container")).build());
        if (listener != null) {
            listener.onAdShow(slot);
        }
    }

    /**
     * 监听窗口关闭事件
     */
    private void onPopupClose() {
        // Runs on every dismissal: from the close button, from dismissAd, or when a new show
        // replaces the window.
        SdkLogger.e(TAG, "close");
        if (listener != null) {
            listener.onAdClose(slot);
        }
        // Reloading here prepares the next ad, so repeated show and close cycles need no separate
        // loadAd call.
        loadAd();
    }

    private void handleClick(View view) {
        SdkLogger.e(TAG, "click");
        // A click goes to the SDK first and then to the listener, and both are skipped when no ad
        // data is held.
        if (nativeAdData != null) {
            nativeAdData.onAdClick(view);  // 上报点击
            if (listener != null) {
                listener.onAdClick(slot);
            }
        }
    }

    /**
     * 关闭广告弹窗
     */
    public void dismissAd() {
        // Dismissing runs onPopupClose, which also reports a close and starts a reload.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Collects the constructor arguments. Fields left unset keep Java defaults: null, or 0 for
     * slot and limit.
     */
    public static class AdBuilder {
        private Activity activity;
        private String openId;
        private String adId;
        private int limit;
        private int slot;

        public AdBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public AdBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public AdBuilder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public AdBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public AdBuilder setSlot(int slot) {
            this.slot = slot;
            return this;
        }

        /**
         * build only constructs the ad, so call requestAd on the result to start loading.
         */
        public NativeInterstitialAd build() {
            return new NativeInterstitialAd(this);
        }
    }
}
