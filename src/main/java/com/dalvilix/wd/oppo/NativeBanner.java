/*
 * Shows a native banner ad over an activity's window and keeps it rotating on a timer. The
 * constructor reads per-slot size, position and refresh settings from manifest metadata, inflates
 * the banner layout and attaches it to the decor view. createAd then builds the SDK NativeAd,
 * whose listener receives the results. showAd checks the openId, a persisted show count and
 * readiness, then calls loadAd, which requests an ad and starts the timer once; a successful load
 * fills the views in showAdContent. The runnable calls showAd every refreshInterval seconds until
 * destroyAd, or a closeBanner call not made by the close button, removes it.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.heytap.msp.mobad.api.ad.NativeAd;
import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdError;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import java.util.List;

/**
 * 原生Banner广告
 */
public class NativeBanner extends BannerWrapper {

    private static final String TAG = "NativeBannerManager";

    /**
     * Banner size in dp, kept when the manifest size entry is empty or lacks a '*'; a width of -1
     * means full width.
     */
    private int bannerWidth = 300;
    private int bannerHeight = 60;

    /**
     * Seconds between automatic reloads; it is multiplied by 1000 for postDelayed, so 10 gives
     * 10000 ms.
     */
    private int refreshInterval;

    private View bannerView;
    private ViewBuilder viewBuilder;
    private NativeAd nativeAd;
    private INativeAdData nativeAdData;

    /**
     * Set by the close button just before it calls closeBanner, so closeBanner can tell a user
     * close, which keeps the timer running, from a direct call, which stops it.
     */
    private boolean closeClicked = false;

    /**
     * Lets loadAd post the timer only once, since the runnable reposts itself; destroyAd or a
     * direct closeBanner clears it so a later loadAd can start the timer again.
     */
    private boolean refreshScheduled = false;
    private boolean autoRefresh = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction needs a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Each tick calls showAd, which may start a new load, then drops any pending copy of itself
     * before reposting, so at most one tick is queued; with autoRefresh false it runs once and
     * stops.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            SdkLogger.e(TAG, "mRefreshRunnable---run");
            showAd();
            handler.removeCallbacks(this);
            if (autoRefresh) {
                handler.postDelayed(this, refreshInterval * 1000);
            }
        }
    };

    /**
     * Fields never set on the builder keep Java defaults: null for the strings and activity, 0 for
     * limit and paramIndex.
     */
    public NativeBanner(NativeBannerBuilder builder) {
        this(builder.activity, builder.openId, builder.posId, builder.paramIndex, builder.limit);
    }

    @Override
    public void createAd() {
        // Without an activity no NativeAd is built, so a later loadAd only logs that NativeAd is
        // null.
        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生Banner广告'初始化失败");
            return;
        }

        nativeAd = new NativeAd(activityHolder.get(), posId, new INativeAdListener() {
            @Override
            public void onAdSuccess(List<INativeAdData> list) {
                if (list != null && list.size() > 0) {
                    SdkLogger.e(TAG, "onAdSuccess---onAdReady");
                    // Only the first entry is kept; if three ads arrive, the other two are
                    // dropped.
                    nativeAdData = list.get(0);
                    adReady = true;
                    if (listener != null) {
                        listener.onAdReady(paramIndex);
                    }
                    // The ad is rendered whether or not a listener is set.
                    showAdContent();
                } else { // 监测到广告列表为空
                    SdkLogger.e(TAG, "onAdSuccess---'原生Banner广告'广告列表为空");
                    if (listener != null) {
                        listener.onAdFailed(paramIndex, "9999992,'原生Banner广告'广告列表为空");
                    }
                }
            }

            @Override
            public void onAdFailed(NativeAdError adError) {
                // A plain load failure and an error tied to a returned ad are handled alike:
                // adReady is cleared and the code and message are joined with a comma, so code 5
                // with message m becomes "5,m".
                int code = adError.getCode();
                String msg = adError.getMsg();
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + msg);
                adReady = false;
                if (listener != null) {
                    listener.onAdFailed(paramIndex, code + "," + msg);
                }
            }

            @Override
            public void onAdError(NativeAdError adError, INativeAdData nativeAdData) {
                int code = adError.getCode();
                String msg = adError.getMsg();
                SdkLogger.e(TAG, "onAdError, code:" + code + ", msg:" + msg);
                adReady = false;
                if (listener != null) {
                    listener.onAdFailed(paramIndex, code + "," + msg);
                }
            }
        });
    }

    @Override
    public void loadAd() {
        // Skipped once the timer is running, so loads started by the runnable through showAd do
        // not post a second copy.
        if (!refreshScheduled) {
            handler.removeCallbacks(refreshRunnable);
            // 启动定时任务
            if (autoRefresh) {
                handler.postDelayed(refreshRunnable, refreshInterval * 1000);
                refreshScheduled = true;
            }
            SdkLogger.e(TAG, "loadAd---启动定时任务");
        }

        // Cleared before each request, so adReady turns true again only when onAdSuccess delivers
        // a new ad.
        adReady = false;

        /*
         * 加载广告
         */
        if (nativeAd != null) {
            SdkLogger.e(TAG, "'原生Banner广告'开始加载");
            nativeAd.loadAd();
        } else {
            SdkLogger.e(TAG, "'原生Banner广告'加载失败，NativeAd 为空");
        }
    }

    @Override
    public boolean showAd() {
        // This is the key that showAdContent increments. With paramIndex 2 it is the prefix plus
        // "_native_banner_2" in the "wd_share" preferences, and it defaults to 0.
        String key = MultiAdCleaner.getKeyPrefix() + "_native_banner_" + paramIndex;
        int showCount = (int) SpHelper.get(activityHolder.get(), "wd_share", key, 0);
        int limit = adConfig.getShowLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + limit);

        // Checks run in this order: openId validity, show limit, activity, then openIdReady. Only
        // the limit check returns false without notifying the listener.
        if (adConfig.isOpenIdInvalid()) {
            SdkLogger.e(TAG, "请检查'openId'是否正确配置");
            if (listener != null) {
                listener.onAdFailed(paramIndex, "9999992,请检查'openId'是否正确配置");
            }
            return false;
        }

        // A limit of -1 means unlimited; with a limit of 5, calls are refused once the stored
        // count reaches 5.
        if (showCount >= limit && limit != -1) {
            return false;
        }
        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生Banner广告'展示失败");
            if (listener != null) {
                listener.onAdFailed(paramIndex, "9999992,activity对象为空，'原生Banner广告'展示失败");
            }
            return false;
        }
        if (!openIdReady) {
            SdkLogger.e(TAG, "'openId'数据还未请求到，'原生Banner广告'展示失败");
            if (listener != null) {
                listener.onAdFailed(paramIndex, "9999992,'openId'数据还未请求到，'原生Banner广告'展示失败");
            }
            return false;
        }

        SdkLogger.e(TAG, "showAd方法调用成功");

        // Returning true only means a load was requested; the ad appears later, when onAdSuccess
        // calls showAdContent.
        loadAd();
        return true;
    }

    @Override
    public void destroyAd() {
        adReady = false;

        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }

        handler.removeCallbacks(refreshRunnable);
        refreshScheduled = false;
        SdkLogger.e(TAG, "destroyAd---停止定时任务");

        // The banner view leaves the window, so no click reaches the destroyed ad.
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
    }

    @Override
    public void closeBanner() {
        // Hides only the ad container while the banner view stays attached; showAdContent makes
        // the container visible again on the next successful load.
        viewBuilder.id(ResourceHelper.getId(activityHolder.get().getApplicationContext(), "rl_native_ad_container")).visibility(View.INVISIBLE);

        // A direct call stops the timer. After the close button the timer keeps running, so the
        // banner returns on the next tick, and the flag is reset for the next close.
        if (!closeClicked) {
            handler.removeCallbacks(refreshRunnable);
            refreshScheduled = false;
            SdkLogger.e(TAG, "closeBanner---停止定时任务");
        } else {
            closeClicked = false;
        }

        if (listener != null) {
            listener.onAdClose(paramIndex);
        }
    }

    /**
     * initSize and initRefreshInterval run before the layout params below and before any loadAd,
     * since those read bannerWidth, bannerHeight, refreshInterval and autoRefresh.
     */
    protected NativeBanner(Activity activity, @NonNull String openId, String posId, int paramIndex, int limit) {
        init(activity, openId, posId, paramIndex, limit);
        initPosition();
        initSize();
        initRefreshInterval();
        // Inflating with a null root drops the layout root's own layout params, so explicit params
        // are built and set below.
        bannerView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity.getApplicationContext(), "pld_oppo_native_banner"), null, false);
        viewBuilder = new ViewBuilder(bannerView);

        Context appContext = activityHolder.get().getApplicationContext();
        FrameLayout.LayoutParams lp;
        // 宽度全屏
        if (bannerWidth == -1) {
            // A manifest value such as "-1*60" gives a full-width banner 60 dp tall; otherwise
            // both sides are converted from dp to pixels.
            SdkLogger.e(TAG, "'原生Banner广告'宽度全屏，高度自定义");
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(appContext, bannerHeight)
            );
        } else { // 宽度自定义
            SdkLogger.e(TAG, "'原生Banner广告'宽度自定义，高度自定义");
            lp = new FrameLayout.LayoutParams(
                    DensityUtil.dp2px(appContext, bannerWidth),
                    DensityUtil.dp2px(appContext, bannerHeight)
            );
        }

        // Gravity and margins come from the position parsed in initPosition.
        lp.gravity = bannerPosition.getGravity();
        lp.topMargin = bannerPosition.getTopMargin();
        lp.bottomMargin = bannerPosition.getBottomMargin();
        lp.leftMargin = bannerPosition.getLeftMargin();
        lp.rightMargin = bannerPosition.getRightMargin();

        bannerView.setLayoutParams(lp);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bannerView);
    }

    private void initSize() {
        // The entry is read per slot, for example "native_banner_size_1" for paramIndex 1, and
        // holds width*height in dp.
        String metaName = "native_banner_size_" + paramIndex;
        SdkLogger.e(TAG, "initSize---metaName:" + metaName);
        String size = ManifestMeta.getMetaString(activityHolder.get().getApplicationContext(), metaName);
        if (TextUtils.isEmpty(size)) {
            SdkLogger.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性不能为空");
        } else {
            if (!size.contains("*")) {
                SdkLogger.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性配置错误: 宽高必须以'*'分隔");
            } else {
                // "320*50" gives width 320 and height 50; a part that is not numeric makes
                // Integer.parseInt throw NumberFormatException.
                String[] whStrArr = size.split("\\*");
                bannerWidth = Integer.parseInt(whStrArr[0]);
                bannerHeight = Integer.parseInt(whStrArr[1]);
            }
        }

        SdkLogger.e(TAG, "'原生Banner广告'(param=" + paramIndex + ") 尺寸(dp) width:" + bannerWidth + ", height:" + bannerHeight);
    }

    private void initRefreshInterval() {
        String metaName = "native_banner_refresh_interval_" + paramIndex;
        SdkLogger.e(TAG, "initRefreshInterval---metaName:" + metaName);
        String refreshIntervalStr = ManifestMeta.getMetaString(activityHolder.get().getApplicationContext(), metaName);
        if (TextUtils.isEmpty(refreshIntervalStr)) {
            // An empty or missing entry falls back to 10 seconds; a value such as "30" gives 30,
            // while "0" or a negative number leaves autoRefresh false.
            refreshInterval = 10; // 默认10s
        } else {
            refreshInterval = Integer.parseInt(refreshIntervalStr);
        }

        if (refreshInterval > 0) {
            autoRefresh = true;
        }

        SdkLogger.e(TAG, "'原生Banner广告'轮播时间间隔(s): " + refreshInterval);
    }

    private void showAdContent() {
        SdkLogger.e(TAG, "show---mINativeAdData：" + nativeAdData + ", isAdValid:" + nativeAdData.isAdValid());
        String key = MultiAdCleaner.getKeyPrefix() + "_native_banner_" + paramIndex;
        int showCount = (int) SpHelper.get(activityHolder.get(), "wd_share", key, 0);

        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生Banner广告'无法展示");
            return;
        }

        // The ad data must still be valid when the load callback arrives; otherwise the listener
        // gets a failure and nothing is counted.
        if (nativeAdData != null && nativeAdData.isAdValid()) {
            SdkLogger.e(TAG, "show---展示'原生Banner广告'");

            // The count grows only when an ad is actually rendered, so a stored 2 becomes 3 here,
            // and showAd compares this value with the show limit.
            SpHelper.put(activityHolder.get(), "wd_share", key, ++showCount);

            Context appContext = activityHolder.get().getApplicationContext();
            viewBuilder.id(ResourceHelper.getId(appContext, "rl_native_ad_container")).visibility(View.VISIBLE);

            if (nativeAdData.getIconFiles() != null && nativeAdData.getIconFiles().size() > 0) {
                INativeAdFile file = nativeAdData.getIconFiles().get(0);
                SdkLogger.e(TAG, "show---url:" + file.getUrl());
                viewBuilder.id(ResourceHelper.getId(appContext, "iv_icon")).image(file.getUrl().replace("https", "http"), false, false);
            }
            // The logo is set only when the SDK returns one. Text fields get an empty string
            // instead of null, so text left from a previous ad is still replaced.
            if (nativeAdData.getLogoFile() != null) {
                viewBuilder.id(ResourceHelper.getId(appContext, "iv_logo")).image(nativeAdData.getLogoFile().getUrl(), false, true);
            }

            viewBuilder.id(ResourceHelper.getId(appContext, "tv_title"))
                    .text(nativeAdData.getTitle() != null ? nativeAdData.getTitle() : "");
            viewBuilder.id(ResourceHelper.getId(appContext, "tv_desc"))
                    .text(nativeAdData.getDesc() != null ? nativeAdData.getDesc() : "");
            viewBuilder.id(ResourceHelper.getId(appContext, "tv_action"))
                    .text(nativeAdData.getClickBnText() != null ? nativeAdData.getClickBnText() : "")
                    .clicked(new NativeBanner.AdClickListener());

            // Clicks on both the action button and the whole container are forwarded to the SDK.
            viewBuilder.id(ResourceHelper.getId(appContext, "rl_native_ad_container"))
                    .clicked(new NativeBanner.AdClickListener());

            // The close button marks the close as user-made before calling closeBanner, which
            // keeps the rotation timer alive.
            viewBuilder.id(ResourceHelper.getId(appContext, "iv_close")).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkLogger.e(TAG, "closeBanner");
                    closeClicked = true;
                    closeBanner();
                }
            });

            // The impression is reported with the container only after every view is filled, so
            // the reported view shows this ad's content.
            nativeAdData.onAdShow(viewBuilder.id(ResourceHelper.getId(appContext, "rl_native_ad_container")).getView());

            if (listener != null) {
                listener.onAdShow(paramIndex);
            }
        } else {
            SdkLogger.e(TAG, "广告未准备好，'原生Banner广告'展示失败" + "---已展示次数:" + showCount);
            if (listener != null) {
                listener.onAdFailed(paramIndex, "9999992,广告未准备好，'原生Banner广告'展示失败");
            }
        }
    }

    private void initPosition() {
        // The per-slot entry "native_banner_position_" plus paramIndex is parsed here; its gravity
        // and margins are applied in the constructor.
        bannerPosition = parsePosition(activityHolder.get(), "native_banner_position_" + paramIndex);
        SdkLogger.e(TAG, "'原生Banner广告'(param=" + paramIndex + ") 位置:" + bannerPosition.toString());
    }

    /**
     * Reads nativeAdData when the click happens, so the click goes to whatever ad was loaded most
     * recently.
     */
    private class AdClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            nativeAdData.onAdClick(v);
        }
    }

    /**
     * Collects the constructor arguments through chained setters. build runs all setup, including
     * attaching the view to the window, so it needs a non-null activity.
     */
    public static class NativeBannerBuilder {

        private Activity activity;
        private String posId;
        private String openId;
        private int limit;
        private int paramIndex;

        public NativeBannerBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public NativeBannerBuilder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public NativeBannerBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public NativeBannerBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public NativeBannerBuilder setParamIndex(int paramIndex) {
            this.paramIndex = paramIndex;
            return this;
        }

        public NativeBanner build() {
            return new NativeBanner(this);
        }
    }
}
