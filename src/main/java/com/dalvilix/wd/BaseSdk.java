/*
 * Abstract base for a channel's platform SDK. Subclasses supply the ad wrappers, pay, login,
 * permissions and lifecycle hooks. The base keeps each created ad wrapper in a map and routes
 * show, close, hidden-state and destroy calls to it. Most maps use the int param as a string key;
 * the one-to-many interstitial maps use the ad id. initActivity must run first, because it sets
 * mContext, which getChannel reads. Features the channel lacks log a message and report failure
 * through the given listener or callback where one exists.
 */
package com.dalvilix.wd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvilix.cloudconfig.oppo.AdCallback;
import com.dalvilix.cloudconfig.oppo.AdListener;
import com.dalvilix.cloudconfig.oppo.AppHelper;
import com.dalvilix.cloudconfig.oppo.AppUpdater;
import com.dalvilix.cloudconfig.oppo.BannerAdListener;
import com.dalvilix.cloudconfig.oppo.FullVideoAdListener;
import com.dalvilix.cloudconfig.oppo.InitCallback;
import com.dalvilix.cloudconfig.oppo.PayCallback;
import com.dalvilix.cloudconfig.oppo.PermissionCallback;
import com.dalvilix.cloudconfig.oppo.RewardVideoWrapper;
import com.dalvilix.cloudconfig.oppo.SdkCallbacks;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.cloudconfig.oppo.SpecAdListener;
import com.dalvilix.cloudconfig.oppo.ToastUtils;
import com.dalvilix.wd.oppo.BannerWrapper;
import com.dalvilix.wd.oppo.InterstitialWrapper;
import com.dalvilix.wd.oppo.OnlyInterstitialWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道SDK的基类：保存创建的广告对象(按参数param，1对多广告按广告id)，把展示、关闭、隐藏状态查询交给它们；
 * 渠道未实现的功能通过回调报告不支持
 */
public abstract class BaseSdk {

    private static final String TAG = "BaseSdk";
    private static final String NOT_SUPPORTED = "本渠道不支持";

    /**
     * Application context, set in initActivity; it stays null until then.
     */
    protected Context mContext;
    protected InitCallback mInitListener;
    /**
     * This class never sets either init flag to true; it only reads them.
     */
    protected boolean mHasInitActivity = false;
    protected boolean mHasInitApplication = false;
    protected PayCallback mPayListener;
    protected boolean mIsLogin = false;

    /**
     * Keyed by String.valueOf(param), so a second init with the same param replaces the stored
     * wrapper. Only the destroy methods below call destroyAd on stored wrappers.
     */
    protected Map<String, BannerWrapper> mBannerMap = new HashMap<>();
    protected Map<String, BannerWrapper> mNativeBannerMap = new HashMap<>();
    protected Map<String, InterstitialWrapper> mInterstitialMap = new HashMap<>();
    protected Map<String, InterstitialWrapper> mNIMap = new HashMap<>();
    /**
     * These two maps are keyed by ad id instead; the param is handed to the wrapper at show time.
     */
    protected Map<String, OnlyInterstitialWrapper> mInterstitial2Map = new HashMap<>();
    protected Map<String, OnlyInterstitialWrapper> mNativeInterstitial2Map = new HashMap<>();
    protected Map<String, RewardVideoWrapper> mRewardVideoMap = new HashMap<>();
    /**
     * These hold only listeners, so the unsupported notice can also reach the caller on show and
     * close.
     */
    protected Map<String, AdListener> mFullVideoMap = new HashMap<>();
    protected Map<String, AdListener> mSpecAdMap = new HashMap<>();

    /**
     * Created by checkUpdate; until then downloadUpdate does nothing.
     */
    private AppUpdater mAppUpdater;

    /*************************************   初始化  *********************************************/

    public abstract String getSdkVersion();

    public abstract void initSDKActivity();

    public abstract void initSDKApplication(Application application, boolean isDebug);

    /**
     * 初始化：应用级初始化(未做过时)，再初始化广告SDK，结果交给callback
     *
     * @param isDebug 调试模式
     */
    public void initActivity(Activity activity, boolean isDebug, InitCallback callback) {
        // Sets the global log flag first, so it is already in place while both init steps run.
        SdkLogger.debug = isDebug;
        mContext = activity.getApplicationContext();
        mInitListener = callback;
        // Because this class never sets mHasInitApplication, the application step runs on each
        // call unless the flag is set elsewhere.
        if (!mHasInitApplication) {
            initSDKApplication(activity.getApplication(), isDebug);
        }
        initSDKActivity();
    }

    public boolean hasInitActivity() {
        return mHasInitActivity;
    }

    /*************************************   广告  *********************************************/

    public abstract BannerWrapper getBannerWrapper(Activity activity, String code, String openId, int param, int limit, AdListener listener);

    public abstract InterstitialWrapper getInterstitialWrapper(Activity activity, String code, String openId, int param, int limit, AdListener listener);

    public abstract InterstitialWrapper getNativeInterstitialWrapper(Activity activity, String code, String openId, int param, int limit, AdListener listener);

    public abstract OnlyInterstitialWrapper getOnlyInterstitialWrapper(Activity activity, String code, String openId, int param, int limit);

    public abstract OnlyInterstitialWrapper getOnlyNativeInterstitialWrapper(Activity activity, String code, String openId, int param, int limit);

    public abstract BannerWrapper getNativeBannerWrapper(Activity activity, String code, String openId, int param, int limit, AdListener listener);

    public abstract RewardVideoWrapper getRewardVideoWrapper(Activity activity, String code, String openId, int param, int limit, AdListener listener);

    public void initBanner(Activity activity, String adId, String openId, int param, int limit, BannerAdListener listener) {
        // Example: initBanner with param 2 stores under "2". showBanner(2) then finds the wrapper,
        // while showBanner(3) only logs that the ad is not initialised.
        mBannerMap.put(String.valueOf(param), getBannerWrapper(activity, adId, openId, param, limit, listener));
    }

    public void showBanner(int param) {
        // get() logs the miss and returns null, so show or close on an unknown param does nothing
        // else.
        BannerWrapper w = get(mBannerMap, String.valueOf(param), "showBanner");
        if (w != null) w.showAd();
    }

    public void closeBanner(int param) {
        BannerWrapper w = get(mBannerMap, String.valueOf(param), "closeBanner");
        if (w != null) w.closeBanner();
    }

    public void initNativeBanner(Activity activity, String adId, String openId, int param, int limit, BannerAdListener listener) {
        mNativeBannerMap.put(String.valueOf(param), getNativeBannerWrapper(activity, adId, openId, param, limit, listener));
    }

    public void showNativeBanner(int param) {
        BannerWrapper w = get(mNativeBannerMap, String.valueOf(param), "showNativeBanner");
        if (w != null) w.showAd();
    }

    public void closeNativeBanner(int param) {
        BannerWrapper w = get(mNativeBannerMap, String.valueOf(param), "closeNativeBanner");
        if (w != null) w.closeBanner();
    }

    public void initInterstitialAd(Activity activity, String adId, String openId, int param, int limit, AdListener listener) {
        mInterstitialMap.put(String.valueOf(param), getInterstitialWrapper(activity, adId, openId, param, limit, listener));
    }

    public void showInterstitialAd(int param) {
        InterstitialWrapper w = get(mInterstitialMap, String.valueOf(param), "showInterstitialAd");
        if (w != null) w.showAd();
    }

    public boolean isInterstitialAdHide(int param) {
        InterstitialWrapper w = get(mInterstitialMap, String.valueOf(param), "isInterstitialAdHide");
        // An unknown param gives false, that is, the ad is reported as not hidden.
        return w != null && w.isAdHidden();
    }

    public void initNativeInterstitialAd(Activity activity, String adId, String openId, int param, int limit, AdListener listener) {
        mNIMap.put(String.valueOf(param), getNativeInterstitialWrapper(activity, adId, openId, param, limit, listener));
    }

    public void showNativeInterstitialAd(int param) {
        InterstitialWrapper w = get(mNIMap, String.valueOf(param), "showNativeInterstitialAd");
        if (w != null) w.showAd();
    }

    public boolean isNativeInterstitialAdHide(int param) {
        InterstitialWrapper w = get(mNIMap, String.valueOf(param), "isNativeInterstitialAdHide");
        return w != null && w.isAdHidden();
    }

    /**
     * 插屏广告(1对多)：同一广告id只创建一次，事件在 initInterstitialAd2_Over 设置监听后才回调
     */
    public void initInterstitialAd2(Activity activity, String adId, String openId, int param, int limit) {
        // A second call with the same ad id keeps the first wrapper, and its openId, param and
        // limit are ignored.
        if (!mInterstitial2Map.containsKey(adId)) {
            mInterstitial2Map.put(adId, getOnlyInterstitialWrapper(activity, adId, openId, param, limit));
        }
    }

    /**
     * Must follow initInterstitialAd2 with the same ad id; otherwise the listener is dropped with
     * a log.
     */
    public void initInterstitialAd2_Over(String adId, AdListener listener) {
        OnlyInterstitialWrapper w = get(mInterstitial2Map, adId, "initInterstitialAd2_Over");
        if (w != null) w.setAdListener(listener);
    }

    public void showInterstitialAd2(String adId, int param) {
        OnlyInterstitialWrapper w = get(mInterstitial2Map, adId, "showInterstitialAd2");
        // One wrapper serves every param under this ad id, so the param is passed on each show.
        if (w != null) w.showAd(param);
    }

    public boolean isInterstitialAdHide2(String adId, int param) {
        OnlyInterstitialWrapper w = get(mInterstitial2Map, adId, "isInterstitialAdHide2");
        // param is not used; the hidden state is tracked per ad id.
        return w != null && w.isAdHidden();
    }

    public void initNativeInterstitialAd2(Activity activity, String adId, String openId, int param, int limit) {
        // Same rule as the plain one-to-many interstitial: the first wrapper for an ad id is kept.
        if (!mNativeInterstitial2Map.containsKey(adId)) {
            mNativeInterstitial2Map.put(adId, getOnlyNativeInterstitialWrapper(activity, adId, openId, param, limit));
        }
    }

    public void initNativeInterstitialAd2_Over(String adId, AdListener listener) {
        OnlyInterstitialWrapper w = get(mNativeInterstitial2Map, adId, "initNativeInterstitialAd2_Over");
        if (w != null) w.setAdListener(listener);
    }

    public void showNativeInterstitialAd2(String adId, int param) {
        OnlyInterstitialWrapper w = get(mNativeInterstitial2Map, adId, "showNativeInterstitialAd2");
        if (w != null) w.showAd(param);
    }

    public boolean isNativeInterstitialAdHide2(String adId, int param) {
        OnlyInterstitialWrapper w = get(mNativeInterstitial2Map, adId, "isNativeInterstitialAdHide2");
        return w != null && w.isAdHidden();
    }

    public void initRewardVideo(Activity activity, String adId, String openId, int param, int limit, AdCallback callback) {
        mRewardVideoMap.put(String.valueOf(param), getRewardVideoWrapper(activity, adId, openId, param, limit, callback));
    }

    public void showRewardVideo(int param) {
        RewardVideoWrapper w = get(mRewardVideoMap, String.valueOf(param), "showRewardVideo");
        if (w != null) w.showAd();
    }

    public boolean isRewardVideoHide(int param) {
        RewardVideoWrapper w = get(mRewardVideoMap, String.valueOf(param), "isRewardVideoHide");
        return w != null && w.isAdHidden();
    }

    /**
     * 全屏视频广告：本渠道不支持，初始化和展示都回调失败
     */
    public void initFullVideo(Activity activity, String adId, String openId, int param, int limit, FullVideoAdListener listener) {
        // The listener is stored before the failure is reported, so showFullVideo can report it
        // again. A param with no stored listener only logs.
        mFullVideoMap.put(String.valueOf(param), listener);
        notSupported(listener, param, "全屏视频广告");
    }

    public void showFullVideo(int param) {
        notSupported(mFullVideoMap.get(String.valueOf(param)), param, "全屏视频广告");
    }

    public boolean isFullVideoHide(int param) {
        // Always true, since no full-screen video is ever shown here.
        return true;
    }

    /**
     * 特殊广告：本渠道不支持，初始化和展示都回调失败
     */
    public void initSpecAd(Activity activity, String adId, String openId, int param, int limit, SpecAdListener listener) {
        mSpecAdMap.put(String.valueOf(param), listener);
        notSupported(listener, param, "特殊广告");
    }

    public void showSpecAd(int param) {
        notSupported(mSpecAdMap.get(String.valueOf(param)), param, "特殊广告");
    }

    /**
     * Closing reports a failure through onAdFailed as well, not a close event.
     */
    public void closeSpecAd(int param) {
        notSupported(mSpecAdMap.get(String.valueOf(param)), param, "特殊广告");
    }

    public boolean isSpecAdHide(int param) {
        return true;
    }

    public abstract void showSplashAd(Activity activity);

    /*************************************   销毁广告  *********************************************/

    public void onBannerDestroy(Activity activity) {
        // Clearing the map after destroying makes later show calls for these params log a miss
        // instead of reaching a destroyed wrapper.
        for (BannerWrapper w : mBannerMap.values()) w.destroyAd();
        mBannerMap.clear();
    }

    public void onNativeBannerDestroy(Activity activity) {
        for (BannerWrapper w : mNativeBannerMap.values()) {
            // Native banners get destroy() in addition to destroyAd(); the other destroy methods
            // call only destroyAd().
            w.destroyAd();
            w.destroy();
        }
        mNativeBannerMap.clear();
    }

    public void onInterstitialAdDestroy(Activity activity) {
        for (InterstitialWrapper w : mInterstitialMap.values()) w.destroyAd();
        mInterstitialMap.clear();
    }

    public void onInterstitialAd2Destroy(Activity activity) {
        for (OnlyInterstitialWrapper w : mInterstitial2Map.values()) w.destroyAd();
        mInterstitial2Map.clear();
    }

    public void onNativeInterstitialAdDestroy(Activity activity) {
        for (InterstitialWrapper w : mNIMap.values()) w.destroyAd();
        mNIMap.clear();
    }

    public void onNativeInterstitialAd2Destroy(Activity activity) {
        for (OnlyInterstitialWrapper w : mNativeInterstitial2Map.values()) w.destroyAd();
        mNativeInterstitial2Map.clear();
    }

    public void onRewardVideoDestroy(Activity activity) {
        for (RewardVideoWrapper w : mRewardVideoMap.values()) w.destroyAd();
        mRewardVideoMap.clear();
    }

    /*************************************   支付、账号  *********************************************/

    public void initPay(Activity activity, PayCallback callback) {
        // Only stores the callback; this class never invokes it.
        mPayListener = callback;
    }

    public abstract void pay(Activity activity, String goodsName, String goodsDetails, int amount, int index);

    public abstract void login(Activity activity, SdkCallbacks.LoginCallback callback);

    /**
     * 是否已登录(登录成功后为true)
     */
    public boolean isLogin() {
        // Stays false unless something outside this class sets mIsLogin.
        return mIsLogin;
    }

    /**
     * 注销：本渠道不支持，回调 3010
     */
    public void logout(Activity activity, SdkCallbacks.LogoutCallback callback) {
        SdkLogger.e(TAG, "logout---" + NOT_SUPPORTED);
        // callback must not be null, since it is called without a check; the code is always 3010
        // with the unsupported message.
        callback.onResult(3010, NOT_SUPPORTED);
    }

    public abstract void verified(Activity activity, SdkCallbacks.VerifiedCallback callback);

    public abstract void sendInfo(Activity activity, String json, SdkCallbacks.RoleInfoCallback callback);

    public abstract void onQuitGame(Activity activity);

    public boolean onBackPressed(Activity activity) {
        return false;
    }

    /*************************************   功能  *********************************************/

    public abstract void jump(Activity activity, int type);

    public abstract void jump2Market(Activity activity);

    /**
     * 渠道号：Meta数据 BUGLY_APP_CHANNEL
     */
    public String getChannel() {
        // Reads through mContext, so this depends on initActivity having run.
        return AppHelper.getMetaData(mContext, "BUGLY_APP_CHANNEL");
    }

    public void tdEvent(String eventName, String eventParam) {
        SdkLogger.e(TAG, "tdEvent---" + NOT_SUPPORTED + "---" + eventName + ":" + eventParam);
    }

    public void showCustomerService(Activity activity) {
        SdkLogger.e(TAG, "showCustomerService---" + NOT_SUPPORTED);
        ToastUtils.show(activity, "客服" + NOT_SUPPORTED);
    }

    /**
     * 检查网络，无网络时提示
     */
    public boolean checkNetwork(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a null active network are both treated as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected) {
            // Long toast, shown only when offline; the result is returned either way.
            ToastUtils.showLong(activity, "网络不可用，请检查网络设置");
        }
        return connected;
    }

    /**
     * 检查应用更新
     */
    public void checkUpdate(Activity activity) {
        // Each call replaces the updater, so downloadUpdate acts on the most recent one.
        mAppUpdater = new AppUpdater(activity);
        mAppUpdater.checkUpdate();
    }

    /**
     * 已有存储权限：注册下载完成广播，下载完成后安装
     */
    public void downloadUpdate() {
        // Without an earlier checkUpdate there is nothing to register, and the call is ignored.
        if (mAppUpdater != null) {
            mAppUpdater.registerDownloadReceiver();
        }
    }

    public abstract void getPermissions(Activity activity, PermissionCallback callback);

    public abstract String[] getPermissionsArrays();

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /*************************************   生命周期  *********************************************/

    public abstract void onCreate(Activity activity);

    public void onStart(Activity activity) {
        SdkLogger.e(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        SdkLogger.e(TAG, "onRestart");
    }

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public void onStop(Activity activity) {
        SdkLogger.e(TAG, "onStop");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkLogger.e(TAG, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkLogger.e(TAG, "onActivityResult---requestCode:" + requestCode + ", resultCode:" + resultCode);
    }

    public abstract void onDestroy(Activity activity);

    /*************************************   内部  *********************************************/

    private static <T> T get(Map<String, T> map, String key, String method) {
        // Shared lookup for every show, close, hidden and listener call above; a miss is logged
        // with the caller's method name and key.
        T w = map.get(key);
        if (w == null) {
            SdkLogger.e(TAG, method + "---广告未初始化: " + key);
        }
        return w;
    }

    /**
     * listener may be null, for example when show runs before init. In that case the failure is
     * only logged; otherwise param goes as the first argument of onAdFailed.
     */
    private static void notSupported(AdListener listener, int param, String name) {
        SdkLogger.e(TAG, name + NOT_SUPPORTED);
        if (listener != null) {
            listener.onAdFailed(param, name + NOT_SUPPORTED);
        }
    }
}
