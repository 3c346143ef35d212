/*
 * Shows a native template banner in a FrameLayout that the constructor adds to the Activity's
 * decor view, with its size and position read from manifest metadata keyed by the slot. createAd
 * builds the NativeTempletAd and its listener. Each loadAd then requests an ad, and onAdSuccess
 * puts the first returned view into the container and renders it. showAd checks the openId setup,
 * the per-slot exposure limit and the activity before calling loadAd. A Handler replays showAd
 * every refreshInterval seconds, onAdShow raises the exposure count that showAd compares with the
 * limit, and destroyAd and destroy stop the timer and release the SDK objects.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import java.util.List;

/*
 * '原生模板Banner广告'管理类
 * 'AndroidManifest.xml'中读取的属性(param为广告位参数):
 *   native_banner_position_param: 广告位置
 *   native_banner_size_param: 宽*高(dp)
 *   native_banner_refresh_interval_param: 轮播时间间隔(s)，未配置时为10
 */

@Deprecated
public class NativeTempletBanner extends BannerWrapper {
    private static final String TAG = "NativeTempletBannerManager";

    /**
     * Created and attached once in the constructor; each loaded ad view replaces its children, and
     * onAdClose hides it.
     */
    private FrameLayout bannerContainer;
    private NativeTempletAd nativeAd;
    /**
     * Holds the view from the last successful load so it can be destroyed before the next one
     * replaces it.
     */
    private INativeTempletAdView adView;

    /**
     * initSize keeps these values when the size metadata is missing or has no '*'.
     */
    private int widthDp = 300;   // 广告默认宽度
    private int heightDp = 60;   // 广告默认高度

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that runs this class's
     * constructor, so the refresh calls to showAd run on that thread.
     */
    private Handler handler;
    private Runnable refreshRunnable;
    /**
     * destroyAd and destroy clear this, so the next loadAd can start the timer again.
     */
    private boolean refreshScheduled = false;  // 定时任务是否已开启
    private boolean refreshEnabled = false;    // 定时请求广告
    /**
     * Seconds, set by initRefreshInterval and multiplied by 1000 for postDelayed; 10 gives 10000
     * ms.
     */
    private int refreshInterval;               // 广告刷新时间间隔

    /**
     * Delegates to the protected constructor, which does all setup, including adding the container
     * to the window.
     */
    public NativeTempletBanner(NativeTempletBannerBuilder builder) {
        this(builder.activity, builder.openId, builder.posId, builder.slot, builder.limit);
    }

    public static class NativeTempletBannerBuilder {
        private Activity activity;
        private String openId;
        private String posId;
        private int slot;
        private int limit;

        public NativeTempletBannerBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public NativeTempletBannerBuilder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public NativeTempletBannerBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public NativeTempletBannerBuilder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public NativeTempletBannerBuilder setSlot(int slot) {
            this.slot = slot;
            return this;
        }

        /**
         * The activity must be set before build, because the constructor uses it to create the
         * container and to reach the window's decor view.
         */
        public NativeTempletBanner build() {
            return new NativeTempletBanner(this);
        }
    }

    @Override
    public void createAd() {
        // Must be called after construction and before loadAd; until it runs, nativeAd stays null
        // and loadAd only logs.
        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生模板Banner广告'初始化失败");
            return;
        }

        // 原生广告尺寸（每个参数单位为dp）
        NativeAdSize adSize = new NativeAdSize.Builder()
                .setWidthInDp(widthDp).setHeightInDp(heightDp).build();
        // The requested size comes from widthDp and heightDp, which initSize has already set
        // during construction.
        nativeAd = new NativeTempletAd(activityHolder.get(), posId, adSize, new INativeTempletAdListener() {

            @Override
            public void onAdSuccess(List<INativeTempletAdView> mTempletAdList) {
                // Only the first view in the list is used; a null or empty list is reported to the
                // listener with code 9999992.
                if (mTempletAdList != null && mTempletAdList.size() > 0) {

                    // 释放资源
                    if (adView != null) adView.destroy();
                    // onAdClose may have hidden the container, so it is made visible again before
                    // the new view goes in.
                    if (bannerContainer.getVisibility() != View.VISIBLE) {
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                    // Clears the previous ad's view so the container holds only the newest banner.
                    if (bannerContainer.getChildCount() > 0) {
                        bannerContainer.removeAllViews();
                    }

                    // 初始化
                    adView = mTempletAdList.get(0);
                    View adViewNative = adView.getAdView();
                    SdkLogger.e(TAG, "onAdSuccess---onAdReady");
                    // The listener is told the ad is ready before render is called, so
                    // onRenderFailed can still follow this notice.
                    if (listener != null) listener.onAdReady(slot);

                    // 渲染广告视图
                    if (adViewNative != null) {
                        bannerContainer.addView(adViewNative);
                        // The result of rendering arrives in onRenderSuccess or onRenderFailed.
                        adView.render();
                    }
                } else {
                    SdkLogger.e(TAG, "onAdSuccess---'原生模板Banner广告'广告列表为空");
                    if (listener != null) listener.onAdFailed(slot, "9999992,'原生模板Banner广告'广告列表为空");
                }
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView mTempletAdView) {
                SdkLogger.e(TAG, "onRenderSuccess");
            }

            @Override
            public void onRenderFailed(NativeAdError adError, INativeTempletAdView mTempletAdView) {
                int code = adError.getCode();
                String msg = adError.getMsg();
                SdkLogger.e(TAG, "onRenderFailed, code:" + code + ", msg:" + msg);
                adReady = false;
                if (listener != null) listener.onAdFailed(slot, code + "," + msg);
            }

            @Override
            public void onAdClick(INativeTempletAdView mTempletAdView) {
                SdkLogger.e(TAG, "onAdClick");
                if (listener != null) listener.onAdClick(slot);
            }

            @Override
            public void onAdShow(INativeTempletAdView mTempletAdView) {
                SdkLogger.e(TAG, "onAdShow");
                if (listener != null) listener.onAdShow(slot);
                // Uses the same key that showAd reads, e.g. prefix + "_native_banner_2" for slot
                // 2. Each show adds one, so with a limit of 3, showAd returns false once three
                // shows are recorded.
                String keyImg = MultiAdCleaner.getKeyPrefix() + "_native_banner_" + slot;
                int exposureCount = (int) SpHelper.get(activityHolder.get(), "wd_share", keyImg, 0);
                exposureCount++;
                SpHelper.put(activityHolder.get(), "wd_share", keyImg, exposureCount);
            }

            @Override
            public void onAdFailed(NativeAdError adError) {
                int code = adError.getCode();
                String msg = adError.getMsg();
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + msg);
                adReady = false;
                if (listener != null) listener.onAdFailed(slot, code + "," + msg);
            }

            @Override
            public void onAdClose(INativeTempletAdView mTempletAdView) {
                SdkLogger.e(TAG, "onAdClose");
                if (bannerContainer != null) {
                    // The container is hidden only when it still holds a view; an empty container
                    // keeps its current visibility.
                    if (bannerContainer.getChildCount() > 0) {
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }
                }
                if (listener != null) listener.onAdClose(slot);
            }
        });
    }

    @Override
    public void loadAd() {
        // showAd calls loadAd on every refresh, so without this flag each call would cancel and
        // repost the timer. The first call starts the timer, and refreshRunnable reposts itself
        // after that.
        if (!refreshScheduled) {    // 保证定时任务只能开启一次
            handler.removeCallbacks(refreshRunnable);
            if (refreshEnabled) {
                // Skipped when refreshInterval is 0 or negative, because refreshEnabled then stays
                // false.
                handler.postDelayed(refreshRunnable, refreshInterval * 1000);
                refreshScheduled = true;
            }
        }
        adReady = false;
        if (nativeAd != null) {
            SdkLogger.e(TAG, "'原生模板Banner广告'开始加载");
            nativeAd.loadAd();
        } else {
            SdkLogger.e(TAG, "'原生模板Banner广告'加载失败，NativeTempletAd 为空");
        }
    }

    /**
     * The check order decides which failure is reported: openId setup, then the limit, then the
     * activity, then openId readiness.
     */
    @Override
    public boolean showAd() {
        String keyImg = MultiAdCleaner.getKeyPrefix() + "_native_banner_" + slot;
        int exposureCount = (int) SpHelper.get(activityHolder.get(), "wd_share", keyImg, 0);
        int limit = adConfig.getLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + limit);

        if (adConfig.isOpenIdMisconfigured()) {
            SdkLogger.e(TAG, "请检查'openId'是否正确配置");
            if (listener != null) listener.onAdFailed(slot, "9999992,请检查'openId'是否正确配置");
            return false;
        }
        // A limit of -1 means no limit. Reaching the limit returns false without telling the
        // listener, unlike the other refusals; with a limit of 5, a count of 5 fails and a count
        // of 4 passes.
        if (exposureCount >= limit && limit != -1) return false;

        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'原生模板Banner广告'展示失败");
            if (listener != null) listener.onAdFailed(slot, "9999992,activity对象为空，'原生模板Banner广告'展示失败");
            return false;
        }
        // openIdReady is not set in this class; until it is true, every show fails with code
        // 9999992.
        if (!openIdReady) {
            SdkLogger.e(TAG, "'openId'数据还未请求到，'原生模板Banner广告'展示失败");
            if (listener != null) listener.onAdFailed(slot, "9999992,'openId'数据还未请求到，'原生模板Banner广告'展示失败");
            return false;
        }

        SdkLogger.e(TAG, "showAd方法调用成功");
        // The banner appears only when the requested ad arrives in onAdSuccess, so true means a
        // request was started, not that an ad is on screen.
        loadAd();
        return true;
    }

    @Override
    public void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Stops further refreshes; resetting the flag lets the first loadAd after a new createAd
        // start the timer again.
        handler.removeCallbacks(refreshRunnable);
        refreshScheduled = false;
        SdkLogger.e(TAG, "destroyAd---停止定时任务");
    }

    @Override
    public void destroy() {
        // Stops the refresh timer as destroyAd() does; the container stays in the decor view, as
        // closeBanner() creates the ad again in it.
        handler.removeCallbacks(refreshRunnable);
        refreshScheduled = false;
        // Unlike destroyAd, this also removes the ad view from the container.
        bannerContainer.removeAllViews();
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    protected NativeTempletBanner(Activity activity, @NonNull String openId, String posId, int slot, int limit) {
        handler = new Handler();
        // Each run shows again and then reposts itself at the same interval while refreshEnabled
        // holds; removing any pending copy first keeps only one in the queue.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                showAd();
                handler.removeCallbacks(refreshRunnable);
                if (refreshEnabled) {
                    handler.postDelayed(refreshRunnable, refreshInterval * 1000);
                }
            }
        };

        // init receives the activity and slot, and the init steps below read slot and
        // activityHolder, so it has to come first.
        init(activity, openId, posId, slot, limit);
        // Must run before the layout params below, which read position.
        initPosition();
        initSize();
        initRefreshInterval();

        // 初始化视图容器
        bannerContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity and margins come from the parsed position metadata, which places the
        // WRAP_CONTENT container inside the decor view.
        params.gravity = position.getGravity();
        params.topMargin = position.getTopMargin();
        params.bottomMargin = position.getBottomMargin();
        params.leftMargin = position.getLeftMargin();
        params.rightMargin = position.getRightMargin();
        bannerContainer.setLayoutParams(params);

        // 将容器添加到视图层级中
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view on top of the Activity's content, so the banner overlays that
        // content instead of taking layout space.
        decorView.addView(bannerContainer);
    }

    private void initSize() {
        String metaName = "native_banner_size_" + slot;
        SdkLogger.e(TAG, "initSize---metaName:" + metaName);
        // The metadata key is "native_banner_size_" + slot, e.g. "native_banner_size_1" for slot
        // 1.
        String size = ManifestMeta.getMetaData(activityHolder.get().getApplicationContext(), metaName);
        if (TextUtils.isEmpty(size)) {
            SdkLogger.e(TAG, "'AndroidManifest.xml'中的'" + metaName + "'属性不能为空");
        } else if (size.contains("*")) {
            // "320*50" splits into a width of 320 and a height of 50; a non-numeric part makes
            // Integer.parseInt throw NumberFormatException out of the constructor.
            String[] array = size.split("\\*");
            widthDp = Integer.parseInt(array[0]);
            heightDp = Integer.parseInt(array[1]);
        } else {
            SdkLogger.e(TAG, "'AndroidManifest.xml'中的'" + metaName +
                    "'属性配置错误: 宽高必须以'*'分隔");
        }
        SdkLogger.e(TAG, "'原生模板Banner广告'(param=" + slot + ") 尺寸(dp) " + "width:" + widthDp + ", height:" + heightDp);
    }

    private void initRefreshInterval() {
        String metaName = "native_banner_refresh_interval_" + slot;
        SdkLogger.e(TAG, "initRefreshInterval---metaName:" + metaName);
        String interval = ManifestMeta.getMetaData(activityHolder.get().getApplicationContext(), metaName);
        // Missing metadata falls back to 10 seconds; "30" gives 30, and "0" turns refreshing off.
        if (TextUtils.isEmpty(interval)) {
            this.refreshInterval = 10;
        } else {
            this.refreshInterval = Integer.parseInt(interval);
        }
        // Only a positive interval enables refreshing; 0 or a negative value leaves loadAd and
        // refreshRunnable without a timer.
        if (this.refreshInterval > 0) {
            this.refreshEnabled = true;
        }
        SdkLogger.e(TAG, "'原生模板Banner广告'轮播时间间隔(s): " + this.refreshInterval);
    }

    private void initPosition() {
        // position is parsed from "native_banner_position_" + slot and must be set before the
        // constructor builds the container's layout params.
        position = parsePosition(activityHolder.get(),
                "native_banner_position_" + slot);
        SdkLogger.e(TAG, "'原生模板Banner广告'(param=" + slot + ") 位置:" + position.toString());
    }
}
