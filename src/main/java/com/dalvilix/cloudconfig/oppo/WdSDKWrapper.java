/*
 * Connects an ad SDK (MobAdManager), a game-center SDK (GameCenterSDK) and a push SDK
 * (HeytapPushManager) to the BaseSdk contract through one lazily created instance returned by
 * getInstance. Initialisation reads keys from manifest meta-data, and each ad factory fills a
 * builder from the caller's code, openId, param and limit, then usually attaches a listener and
 * starts loading. Login, payment, real-name checks and role reports turn asynchronous SDK results
 * into numeric result codes on caller callbacks. The multiple native interstitial methods share
 * two maps and need initMultipleNativeInterstitialAd before show, the hide query or destroy.
 * Lifecycle hooks make push calls only when onCreate found push credentials.
 */
package com.dalvilix.cloudconfig.oppo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;

import com.dalvilix.wd.BaseSdk;
import com.dalvilix.wd.oppo.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared here, such as mContext, mInitListener, mPayListener, mIsLogin,
 * the init flags and mNIMap, are inherited from BaseSdk.
 */
public class WdSDKWrapper extends BaseSdk {

    // 版本号
    public static final String OPPO_WD_SDK_VERSION = "1.15";

    private static final String TAG = "";

    /**
     * Held in a field so the callback built in onCreate stays referenced while this instance
     * lives. Below it, mAdIdMap maps String.valueOf(param) to the ad-id array cached for that
     * param, mMNIMap maps param + "_" + adId to the wrapper built for that pair, and
     * mEnablePushSDK stays false until onCreate finds both push keys.
     */
    private ICallBackResultService mPushCallback;

    // 原生插屏广告(多对1)：param与adIds的映射
    private Map<String, String[]> mAdIdMap = new HashMap<>();
    // 原生插屏广告(多对1)
    private Map<String, InterstitialWrapper> mMNIMap = new HashMap<>();

    // 是否使用消息推送
    private boolean mEnablePushSDK = false;

    /**
     * Private, so the only instance is the one created by InstanceHolder and handed out by
     * getInstance.
     */
    private WdSDKWrapper(){}

    @Override
    public String getSdkVersion() {
        return "";
    }

    /*************************************   广告  *********************************************/

    @Override
    public void initSDKActivity() {
        // The flag is set before the app id is checked, so it stays true even when this method
        // stops at the missing-meta branch.
        mHasInitActivity = true;

        // 获取AndroidManifest.xml中添加的设置的Meta数据
        final String appId = ManifestMeta.getMeta(mContext, "oppo_ad_appId");
        // With no app id the init listener gets code 110 and MobAdManager.init is never called.
        if (TextUtils.isEmpty(appId)) {
            SdkLogger.log(TAG, "请检查'AndroidManifest.xml'文件中的'oppo_ad_appId'标签元素");
            if (mInitListener != null) {
                mInitListener.onInit(110,
                        "请检查'AndroidManifest.xml'文件中的'oppo_ad_appId'标签元素");
            }
            return;
        }

        // The ad SDK's debug mode follows the shared SdkLogger.debug switch, the same value
        // onCreate passes to the push SDK.
        InitParams initParams = new InitParams.Builder()
                .setDebug(SdkLogger.debug)
                .build();
        // getApplicationContext() gives the ad SDK the process-wide context, whatever kind of
        // Context mContext holds.
        MobAdManager.getInstance().init(mContext.getApplicationContext(), appId, initParams);

        // Code 101 is sent only after MobAdManager.init has returned.
        if (mInitListener != null) {
            mInitListener.onInit(101, "OPPO 广告SDK已初始化");
        }

    }

    @Override
    public void initSDKApplication(Application application, boolean isDebug) {
        // As in initSDKActivity the flag is set first; here a missing secret is only logged and no
        // listener is told.
        mHasInitApplication = true;

        // 获取AndroidManifest.xml中添加的设置的Meta数据
        final String appSecret = ManifestMeta.getMeta(mContext, "app_secret");
        // The secret is read through mContext rather than the application argument, so mContext
        // must already be set when this runs; isDebug is not used.
        if (TextUtils.isEmpty(appSecret)) {
            SdkLogger.log(TAG, "请检查'AndroidManifest.xml'文件中的'app_secret'标签元素");
            return;
        }

        // Initialises the game-center SDK that login, pay, verified, sendInfo, jump and onQuitGame
        // later reach through GameCenterSDK.getInstance().
        GameCenterSDK.init(appSecret, application);

        SdkLogger.log(TAG, "OPPO 单机SDK已初始化");
    }

    @Override
    public BannerWrapper getBannerWrapper(Activity activity, String code,
                                          String openId, int param,
                                          int limit, AdListener listener) {
        // code becomes the ad id, and limit and param go to the builder unchanged.
        BannerAd.Builder builder = new BannerAd.Builder()
                .setActivity(activity)
                .setAdId(code)
                .setLimit(limit)
                .setParam(param);
        // openId is optional: when null or empty it is left unset and only a log line is written.
        // Every factory below repeats this pattern.
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            SdkLogger.log(TAG, "请设置'Banner广告'的openId");
        }
        BannerWrapper bw = builder.build();
        bw.setAdListener(listener);
        // The listener is attached first and loading starts next, so the caller receives a wrapper
        // that is already loading.
        bw.loadAd();// 加载广告

        return bw;
    }

    @Override
    public InterstitialWrapper getInterstitialWrapper(Activity activity, String code,
                                                      String openId, int param,
                                                      int limit, AdListener listener) {

        InterstitialWrapper iw;

        // A "video_" prefix selects the video interstitial, and code.split("_")[1] takes the text
        // between the first and second underscores as the position id. For example, "video_12345"
        // gives "12345" and "video_12_34" gives "12". Any other code is used whole as an
        // interstitial position id. In both branches param goes to setType.
        if(code.startsWith("video_")){
            SdkLogger.log(TAG, "");
            VideoInterstitialAd.Builder viBuilder = new VideoInterstitialAd.Builder()
                    .setActivity(activity)
                    .setPosId(code.split("_")[1])
                    .setLimit(limit)
                    .setType(param);
            if (!TextUtils.isEmpty(openId)) {
                viBuilder.setOpenId(openId);
            } else {
                SdkLogger.log(TAG, "");
            }
            iw = viBuilder.build();
        }else{
            SdkLogger.log(TAG, "getInterstitialWrapper---'插屏广告'");
            InterstitialAd2.Builder iBuilder = new InterstitialAd2.Builder()
                    .setActivity(activity)
                    .setPosId(code)
                    .setLimit(limit)
                    .setType(param);
            if (!TextUtils.isEmpty(openId)) {
                iBuilder.setOpenId(openId);
            } else {
                SdkLogger.log(TAG, "请设置'插屏广告'的openId");
            }
            iw = iBuilder.build();
        }

        // Both branches meet here. For interstitials the load is started with requestAd, not
        // loadAd.
        iw.setAdListener(listener);
        iw.requestAd();// 加载广告

        return iw;
    }

    @Override
    public InterstitialWrapper getNativeInterstitialWrapper(Activity activity, String code,
                                                            String openId, int param,
                                                            int limit, AdListener listener) {
        // code is the ad id and param goes to setSlot. initMultipleNativeInterstitialAd also
        // builds each of its wrappers through this method, so they are already requesting when it
        // stores them.
        NativeInterstitialAd.AdBuilder builder = new NativeInterstitialAd.AdBuilder()
                .setActivity(activity)
                .setAdId(code)
                .setLimit(limit)
                .setSlot(param);

        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            SdkLogger.log(TAG, "请设置'原生插屏广告'的openId");
        }

        InterstitialWrapper iw = builder.build();
        iw.setAdListener(listener);
        iw.requestAd();// 加载广告

        return iw;
    }

    @Override
    public OnlyInterstitialWrapper getOnlyInterstitialWrapper(Activity activity, String code,
                                                              String openId, int param, int limit) {
        // Unlike the factories that take a listener, the two "only" variants neither attach a
        // listener nor start loading; they just build and return.
        OnlyInterstitialAd.OnlyInterstitialBuilder builder = new OnlyInterstitialAd.OnlyInterstitialBuilder()
                .setActivity(activity)
                .setPosId(code)
                .setLimit(limit)
                .setSlot(param);

        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            SdkLogger.log(TAG, "请设置'插屏广告(1对多)'的openId");
        }

        return builder.build();
    }

    @Override
    public OnlyInterstitialWrapper getOnlyNativeInterstitialWrapper(Activity activity, String code,
                                                                    String openId, int param, int limit) {
        // Same shape as getOnlyInterstitialWrapper, except that param goes to setParam instead of
        // setSlot.
        OnlyNativeInterstitialAd.Builder builder = new OnlyNativeInterstitialAd.Builder()
                .setActivity(activity)
                .setPosId(code)
                .setLimit(limit)
                .setParam(param);

        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            SdkLogger.log(TAG, "请设置'原生插屏广告(1对多)'的openId");
        }

        return builder.build();
    }

    @Override
    public BannerWrapper getNativeBannerWrapper(Activity activity, String code, String openId, int param, int limit, AdListener listener) {

        BannerWrapper bw;

        // A "templet_" prefix works like "video_" above: "templet_678" gives the position id "678"
        // for a template banner with param as its slot. Any other code builds a plain native
        // banner, with the whole code as position id and param as its index.
        if(code.startsWith("templet_")){
            SdkLogger.log(TAG, "getInterstitialWrapper---'原生模板Banner广告'");
            NativeTempletBanner.NativeTempletBannerBuilder builder = new NativeTempletBanner.NativeTempletBannerBuilder()
                    .setActivity(activity)
                    .setPosId(code.split("_")[1])
                    .setLimit(limit)
                    .setSlot(param);
            if (!TextUtils.isEmpty(openId)) {
                builder.setOpenId(openId);
            } else {
                SdkLogger.log(TAG, "请设置'原生模板Banner广告'的openId");
            }
            bw = builder.build();
        }else{
            SdkLogger.log(TAG, "getInterstitialWrapper---'原生Banner广告'");
            NativeBanner.NativeBannerBuilder builder = new NativeBanner.NativeBannerBuilder()
                    .setActivity(activity)
                    .setPosId(code)
                    .setLimit(limit)
                    .setParamIndex(param);
            if (!TextUtils.isEmpty(openId)) {
                builder.setOpenId(openId);
            } else {
                SdkLogger.log(TAG, "请设置'原生Banner广告'的openId");
            }
            bw = builder.build();
        }

        // Both banner kinds get the listener and start loading before being returned.
        bw.setAdListener(listener);
        bw.loadAd();

        return bw;
    }

    @Override
    public RewardVideoWrapper getRewardVideoWrapper(Activity activity, String code,
                                                    String openId, int param,
                                                    int limit, AdListener listener) {
        // The slot id comes from code, limit becomes the show limit, and param is turned into its
        // decimal string as the ad id, so param 7 becomes "7".
        RewardVideoManager.Builder builder = new RewardVideoManager.Builder()
                .setActivity(activity)
                .setSlotId(code)
                .setShowLimit(limit)
                .setAdId(String.valueOf(param));
        if (!TextUtils.isEmpty(openId)) {
            builder.setOpenId(openId);
        } else {
            SdkLogger.log(TAG, "请设置'激励视频'的openId");
        }

        RewardVideoWrapper rvw = builder.build();
        rvw.setAdListener(listener);
        rvw.loadAd(); // 加载广告

        return rvw;
    }

    /**
     * @param adIds 广告位id数组
     * @param param 参数，用于区分多个对象
     * @param limit 限制值，不能小于-2
     */
    public void initMultipleNativeInterstitialAd(Activity activity, String[] adIds,
                                                 String openId, int param, int limit,
                                                 MultiAdListener listener) {
        SdkLogger.log(TAG, "initMultipleNativeInterstitialAd---adIds:" + Arrays.toString(adIds) + ", openId:" + openId + ", param:" + param + ", limit:" + limit);
        // Values below -2 are rejected before anything is cached: -3 returns here, while -2
        // passes.
        if (limit < -2) {
            SdkLogger.log(TAG, "'原生插屏广告(多对1)'初始化失败：参数错误, limit 不能小于-2");
            return;
        }

        // Starts as the caller's array but is replaced by the cached one when this param has been
        // seen before.
        String[] cachedAdIds = adIds;

        String key = String.valueOf(param);
        // The first array stored for a param wins. If the first call for param 3 passes {"a","b"}
        // and a later one passes {"c"}, the loop still walks "a" and "b", and "c" is ignored. The
        // array is stored by reference, not copied.
        if (!mAdIdMap.containsKey(key) || mAdIdMap.get(key) == null) {
            // 首次初始化需要进行adId的缓存
            SdkLogger.log(TAG, "将'原生插屏广告(多对1)'(param=" + param + ")的 adIds 数组进行缓存");
            mAdIdMap.put(key, adIds);
        } else {
            SdkLogger.log(TAG, "从缓存里取出'原生插屏广告(多对1)'(param=" + param + "");
            cachedAdIds = mAdIdMap.get(key);
        }

        for (int j = 0; j < cachedAdIds.length; j++) {
            // Each id gets a key of the form param_id: param 3 with id "a" gives "3_a". The same
            // format is rebuilt in show and in the hide query.
            String adKey = param + "_" + cachedAdIds[j];
            SdkLogger.log(TAG, "'原生插屏广告(多对1)'，当前从adIds数组取出第" + j + "" + adKey);

            // 防止重复初始化
            if (mMNIMap.containsKey(adKey) && mMNIMap.get(adKey) != null) {
                SdkLogger.log(TAG, "" + adKey + ")只会初始化一次");
                continue;
            }

            // Ids that already have a non-null wrapper are skipped above, so a repeat call neither
            // rebuilds nor reloads them. New wrappers all share the single listener passed in.
            InterstitialWrapper nativeInterstitialWrapper =
                    getNativeInterstitialWrapper(activity, cachedAdIds[j], openId,
                            param, limit, listener);
            // A null result stores nothing, so a later init call with the same param tries that id
            // again.
            if (nativeInterstitialWrapper != null) {
                SdkLogger.log(TAG, "'原生插屏广告(多对1)'初始化");
                mMNIMap.put(adKey, nativeInterstitialWrapper);
            } else {
                SdkLogger.log(TAG, "'原生插屏广告(多对1)'初始化失败：getNativeInterstitialWrapper 返回值为空");
            }
        }
    }

    /**
     * 展示
     * {@link #initMultipleNativeInterstitialAd(Activity, String[], String, int, int, MultiAdListener)}
     *
     * @param param 用于区分多个对象
     */
    public void showMultipleNativeInterstitialAd(int param) {
        SdkLogger.log(TAG, "showMultipleNativeInterstitialAd---param:" + param);

        String key = String.valueOf(param);
        // Without cached ids for this param, nothing is shown and no load is triggered.
        if (!mAdIdMap.containsKey(key) || mAdIdMap.get(key) == null) {
            SdkLogger.log(TAG, "缓存中不存在'原生插屏广告(多对1)'(param=" + param + ")的 adIds 数组，无法展示广告");
            return;
        }

        SdkLogger.log(TAG, "从缓存里取出'原生插屏广告(多对1)'(param=" + param + "");
        String[] cachedAdIds = mAdIdMap.get(key);

        // Walks the ids in cached order. The first ready wrapper is shown and the method returns,
        // and each wrapper before it that was not ready gets loadAd. With {"a","b","c"}, if "a" is
        // not ready and "b" is, then "a" reloads, "b" shows and "c" is untouched. If none is
        // ready, all of them reload and nothing shows.
        for (int j = 0; j < cachedAdIds.length; j++) {
            String adKey = param + "_" + cachedAdIds[j];
            SdkLogger.log(TAG, "'原生插屏广告(多对1)'，当前从adIds数组取出第" + j + "" + adKey);

            // Ids whose wrapper was never stored, because the factory returned null, are skipped.
            if (!mMNIMap.containsKey(adKey) || mMNIMap.get(adKey) == null) {
                SdkLogger.log(TAG, "'原生插屏广告(多对1)'不存在, adKey:" + adKey);
                continue;
            }

            if (mMNIMap.get(adKey).isReady()) { // 如果已经准备好，展示广告
                mMNIMap.get(adKey).showAd();
                SdkLogger.log(TAG, "'原生插屏广告(多对1)'展示广告, adKey:" + adKey);
                return; // 只展示一个广告
            } else {
                mMNIMap.get(adKey).loadAd();
                SdkLogger.log(TAG, "'原生插屏广告(多对1)'未准备好，重新加载广告, adKey:" + adKey);
            }
        }

    }

    /**
     * 关闭正在展示的原生插屏广告
     *
     * @param alias 创建广告对象的唯一标识(别名)
     */
    public final void closeNativeInterstitialAd(int alias) {
        SdkLogger.log(TAG, "closeNativeInterstitialAd---param:" + alias);

        // Reads the single native interstitial map, not mMNIMap, using the alias's decimal string
        // as the key. The entry is cast to NativeInterstitialAd, so whatever was stored under that
        // alias must be of that type.
        NativeInterstitialAd nativeInterstitialAd =
                (NativeInterstitialAd) mNIMap.get(String.valueOf(alias));

        // A null entry means no ad was stored under this alias; that case is only logged.
        if(nativeInterstitialAd != null){
            nativeInterstitialAd.dismissAd();
        }else{
            SdkLogger.log(TAG, "'原生插屏广告'关闭失败: 广告未初始化 或 当前'param'与初始化方法使用的'param'不一致" + "---param:" + alias);
        }

    }

    /**
     * 原生插屏广告(多对1)，广告隐藏状态
     *
     * @param alias 创建广告对象的唯一标识(别名)
     * @return 广告的隐藏状态；缓存中不存在该广告时返回false
     */
    public boolean isMultipleNativeInterstitialAdHide(int alias) {
        SdkLogger.log(TAG, "isMultipleNativeInterstitialAdHide---param:" + alias);

        String key = String.valueOf(alias);
        // An unknown param returns false, which the caller cannot tell apart from an ad that is
        // not hidden.
        if (!mAdIdMap.containsKey(key) || mAdIdMap.get(key) == null) {
            SdkLogger.log(TAG, "缓存中不存在'原生插屏广告(多对1)'(param=" + alias + "");
            return false;
        }

        SdkLogger.log(TAG, "从缓存里取出'原生插屏广告(多对1)'(param=" + alias + "");
        String[] cachedAdIds = mAdIdMap.get(key);

        // Only the first cached id is checked. With param 3 and {"a","b"} this reads "3_a", even
        // when "3_b" is the wrapper that showMultipleNativeInterstitialAd displayed.
        String adKey = alias + "_" + cachedAdIds[0];

        if (!mMNIMap.containsKey(adKey) || mMNIMap.get(adKey) == null) {
            SdkLogger.log(TAG, "'原生插屏广告(多对1)'不存在, adKey:" + adKey);
            return false;
        }

        SdkLogger.log(TAG, "获取'原生插屏广告(多对1)'显示状态, adKey:" + adKey);
        return mMNIMap.get(adKey).isAdHidden();
    }

    /**
     * 清除‘原生插屏广告(多对1)’操作的缓存
     */
    public void onMultipleNativeInterstitialAdDestroy(Activity activity) {
        try {
            // The id cache is cleared after the wrappers are handed to MultiAdCleaner, so a later
            // init for any param caches whatever ids it is then given.
            MultiAdCleaner.destroyAll(mMNIMap);
            if (mAdIdMap != null) {
                mAdIdMap.clear();
            }
        } catch (Exception e) {
            // Exceptions are only logged; if destroyAll throws, mAdIdMap is left uncleared.
            SdkLogger.logException(TAG, "onMultipleNativeInterstitialAdDestroy---Exception:", e);
        }
    }

    /**************************************  功能  ***********************************************/

    /**
     * type-功能代码：
     * 1 游戏推荐
     * 2 游戏中心
     * 3 超休闲原生跳转
     *
     * @param activity
     * @param type     跳转类型： 1 游戏推荐；2 游戏中心；3 超休闲原生跳转
     */
    @Override
    public void jump(final Activity activity, int type) {
        // Any type other than 1, 2 or 3 throws IllegalArgumentException rather than being ignored.
        switch (type) {
            case 1:
                SdkLogger.log(TAG, "");
                // Both callback bodies are empty, so the outcome of the recommendation jump
                // reaches no one.
                GameCenterSDK.getInstance().jumpGameRecommend("", "", new ApiCallback() {
                    @Override
                    public void onSuccess(String resultMsg) {

                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) {

                    }
                });
                break;
            case 2:
                SdkLogger.log(TAG, "");
                // Opens a fixed web address with ACTION_VIEW through the given activity.
                // startActivity throws ActivityNotFoundException when no app handles the intent,
                // and nothing here catches it.
                Uri uri = Uri.parse("https://app.cdo.oppomobile.com/home/game/simple");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case 3:
                SdkLogger.log(TAG, "jump---超休闲原生跳转");
                // No callback is passed, so this jump reports no result.
                GameCenterSDK.getInstance().jumpLeisureSubject();
                break;
            default:
                throw new IllegalArgumentException("jump()方法type参数错误:不支持type:" + type);
        }
    }

    /**
     * 跳转应用商店
     *
     * @param activity
     */
    @Override
    public void jump2Market(Activity activity) {
        // The activity argument is unused; the market is opened for this app's own package name,
        // taken from mContext.
        MarketHelper.openMarket(mContext, mContext.getPackageName());
    }

    /*************************************   登录，支付   ********************************************/

    /**
     * 登录
     *
     * @param activity
     */
    @Override
    public void login(final Activity activity, final SdkCallbacks.LoginCallback callback) {

        // On success the login flag is set and the caller gets 301 before the token lookup starts,
        // so the caller never waits on the user-info chain that follows.
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {

            @Override
            public void onSuccess(final String resultMsg) {
                SdkLogger.log(TAG, "login---onSuccess---resultMsg:" + resultMsg);
                mIsLogin = true;
                callback.onResult(301, resultMsg);
                doGetTokenAndSsoid(activity); // 获取token、ssoid
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                SdkLogger.log(TAG, "login---onFailure---code:" + resultCode + ", msg:" + resultMsg);
                // The failure code is 310, with resultCode written directly before resultMsg: code
                // 5 and message "error" give "5error".
                callback.onResult(310, resultCode + "" + resultMsg);
            }

        });
    }

    /**
     * 获取TokenCode、ssoid；通过Token、ssoid获取用户信息
     * @param activity
     */
    private void doGetTokenAndSsoid(final Activity activity) {
        SdkLogger.log(TAG, "doGetTokenAndSsoid");
        // Second step of the login chain; it is reached only from a successful login.
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                SdkLogger.log(TAG, "doGetTokenAndSsoid---onSuccess");
                try {
                    // The result is read as JSON with string fields "token" and "ssoid". If
                    // parsing fails or either field is absent, the JSONException is printed and
                    // the chain stops without telling the caller.
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    String token = jsonObject.getString("token");
                    String ssoid = jsonObject.getString("ssoid");

                    // 通过CP客户端接口获取用户信息
                    doGetUserInfoByCpClient(activity, token,ssoid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Failure is only logged; this step has no callback through which to report it.
                SdkLogger.log(TAG, "doGetTokenAndSsoid---onFailure---code:" + resultCode + ", msg:" + resultMsg);
            }
        });
    }

    /**
     * 通过CP客户端接口获取用户信息
     *
     * @param activity
     * @param token
     * @param ssoid
     */
    private void doGetUserInfoByCpClient(final Activity activity, String token, String ssoid) {
        SdkLogger.log(TAG, "doGetUserInfoByCpClient---ssoid:" + ssoid);
        // Last step of the chain. The user info is only logged in both outcomes and is neither
        // stored nor returned.
        GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(token, ssoid), new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                SdkLogger.log(TAG, "doGetUserInfoByCpClient---onSuccess---msg:" + resultMsg);

            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                SdkLogger.log(TAG, "doGetUserInfoByCpClient---onFailure---code:" + resultCode + ", msg:" + resultMsg);

            }
        });
    }

    @Override
    public void pay(final Activity activity, String goodsName, String goodsDetails,
                    final int amount, final int index) {
        SdkLogger.log(TAG, "pay---productName:" + goodsName + ", productDesc:" + goodsDetails + ", amount:" + amount + ", param:" + index);

        // The pay listener must already be set by the pay init in the base class; without it a
        // NullPointerException is thrown before any SDK call.
        if (mPayListener == null) {
            throw new NullPointerException("没有调用支付的初始化方法");
        }

        // The order number is currentTimeMillis in decimal followed by a random 0..999 with no
        // padding. For example 123456 with 42 gives "12345642" and 123456 with 7 gives "1234567",
        // so its length varies.
        String orderNo = String.valueOf(System.currentTimeMillis()) + new Random().nextInt(1000) + "";
        String orderDesc = "自定义回调字段";

        // amount is passed unchanged, together with the order number and a fixed description.
        PayInfo payInfo = new PayInfo(orderNo, orderDesc, amount);
        payInfo.setProductName(goodsName); // 商品名称
        payInfo.setProductDesc(goodsDetails); // 商品描述
        payInfo.setShowCpSmsChannel(false);
        payInfo.setUseCachedChannel(false); // 设置是否需要缓存上次支付方式,false:不缓存

        // index is never sent to the SDK; the callbacks capture it so the caller learns which
        // purchase finished.
        GameCenterSDK.getInstance().doSinglePay(activity, payInfo, new SinglePayCallback() {

            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean callByCache) {
                // Only logs; the pay listener is not called here.
                SdkLogger.log(TAG, "pay---onCallCarrierPay---param:" + index);
            }

            @Override
            public void onSuccess(String resultMsg) {
                SdkLogger.log(TAG, "pay---onSuccess---param:" + index);
                ToastUtils.show(mContext, "");
                // Success is reported with the original index after the toast is shown.
                mPayListener.onPaySuccess(index, "");
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                SdkLogger.log(TAG, "pay---onFailure---param:" + index + ", code:" + resultCode + ", msg:" + resultMsg);
                // Both branches call onPayFailed with the index. Code 1004 changes only the toast;
                // any other code shows a toast that includes the code and the message.
                if (1004 != resultCode) {
                    ToastUtils.show(mContext, "" + resultCode + ", msg:" + resultMsg);
                    mPayListener.onPayFailed(index, "");
                } else {
                    ToastUtils.show(mContext, "");
                    mPayListener.onPayFailed(index, "");
                }
            }

        });
    }

    /*****************************************  运营平台  *****************************************/

    /**
     * 实名认证
     * @param callback
     */
    @Override
    public void verified(Activity activity, final SdkCallbacks.VerifiedCallback callback) {
        // The activity argument is not used.
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                SdkLogger.log(TAG, "verified---onSuccess---msg:" + resultMsg);
                try {
                    // resultMsg is parsed as an age: "20" gives 401, "17" gives 402 and "15" gives
                    // 403. The >= 16 branch covers only 16 and 17 because 18 and over is caught
                    // first. Text that is not a number throws NumberFormatException, which is
                    // caught and logged, and no callback is made.
                    int verifiedAge = Integer.parseInt(resultMsg);
                    if (verifiedAge >= 18) {
                        SdkLogger.log(TAG, "verified---onSuccess---已实名已成年 age:" + verifiedAge);
                        callback.onResult(401,
                                "" + verifiedAge);
                    } else if (verifiedAge >= 16) {
                        SdkLogger.log(TAG, "verified---onSuccess---已实名未成年满16 age:" + verifiedAge);
                        callback.onResult(402,
                                "" + verifiedAge);
                    } else {
                        SdkLogger.log(TAG, "verified---onSuccess---已实名未成年未满16 age:" + verifiedAge);
                        callback.onResult(403,
                                verifiedAge + "");
                    }
                } catch (Exception e) {
                    SdkLogger.log(TAG, "verified---Exception:" + e);
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                SdkLogger.log(TAG, "verified---onFailure---code:" + resultCode + ", msg:" + resultMsg);
                // Only 1012 (giving 410) and 1013 (giving 411) reach the callback; any other
                // failure code is logged and the callback is never called.
                if (resultCode == 1012) {
                    SdkLogger.log(TAG, "verified---onFailure---实名认证失败，还可以继续玩游戏");
                    callback.onResult(410, resultCode + "" + resultMsg);
                } else if (resultCode == 1013) {
                    SdkLogger.log(TAG, "");
                    callback.onResult(411, resultCode + "" + resultMsg);
                }
            }

        });
    }

    /**
     * 上报数据
     *
     * @param callback
     */
    @Override
    public void sendInfo(Activity activity, final String jsonStr, final SdkCallbacks.RoleInfoCallback callback) {
        SdkLogger.log(TAG, "sendInfo---str:" + jsonStr);
        try {
            // All eight keys are required. getString and getInt throw JSONException when a key is
            // missing or a value cannot be read as an int, and the catch reports 510 with the
            // exception message. sendRoleInfo also uses 510 for SDK failures.
            JSONObject obj = new JSONObject(jsonStr);
            String roleId = obj.getString("roleId");
            String roleName = obj.getString("roleName");
            int roleLevel = obj.getInt("roleLevel");
            String realmId = obj.getString("realmId");
            String realmName = obj.getString("realmName");
            String chapter = obj.getString("chapter");
            int combatValue = obj.getInt("combatValue");
            int pointValue = obj.getInt("pointValue");
            // combatValue and pointValue come through as read; -1 in either means that value is
            // left out of the report.
            sendRoleInfo(roleId, roleName, roleLevel, realmId, realmName,
                    chapter, combatValue, pointValue, callback);

        } catch (Exception e) {
            SdkLogger.log(TAG, "sendInfo---Exception:" + e);
            callback.onResult(510, e.getMessage());
        }
    }

    /**
     * 上报角色信息
     *
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param realmId
     * @param realmName
     * @param chapter
     * @param combatValue 为-1时不上报
     * @param pointValue  为-1时不上报
     * @param callback
     */
    private void sendRoleInfo(final String roleId, final String roleName, final int roleLevel,
                              final String realmId, final String realmName, final String chapter,
                              final int combatValue, final int pointValue,
                              final SdkCallbacks.RoleInfoCallback callback) {

        SdkLogger.log(TAG, "sendRoleInfo---roleId:" + roleId + ", roleName:" + roleName + ", roleLevel:" + roleLevel + ", realmId:" + realmId
                + ", realmName:" + realmName + ", chapter:" + chapter + ", combatValue:" + combatValue + ", pointValue:" + pointValue);

        // Stays null when both values are -1. For example, 500 and -1 give {combatValue=500},
        // while -1 and -1 pass null to ReportUserGameInfoParam.
        Map<String, Number> extraData = null;
        // 如果combatValue参数和pointValue参数均为-1时，认作为不上报，
        // 任意一个有值，则上报
        if ((combatValue != -1) || (pointValue != -1)) {
            extraData = new HashMap<>();
            if (combatValue != -1) {
                extraData.put("combatValue", combatValue);
            }
            if (pointValue != -1) {
                extraData.put("pointValue", pointValue);
            }
        }

        GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(roleId,
                roleName, roleLevel, realmId, realmName, chapter, extraData), new ApiCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                SdkLogger.log(TAG, "sendRoleInfo---onSuccess---msg:" + resultMsg);
                // 501 carries the SDK message; failure reports 510 with the code and message
                // joined as in login.
                callback.onResult(501, resultMsg);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                SdkLogger.log(TAG, "sendRoleInfo---onFailure---code:" + resultCode + ", msg:" + resultMsg);
                callback.onResult(510, resultCode + "" + resultMsg);
            }

        });
    }


    /**
     * 退出游戏
     */
    @Override
    public void onQuitGame(final Activity activity) {
        // Shutdown happens only when the SDK invokes exitGame; until then the process keeps
        // running.
        GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {

            @Override
            public void exitGame() {
                try {
                    // The ad SDK exit is wrapped so that an exception there still lets
                    // exitGameProcess run.
                    MobAdManager.getInstance().exit(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtil.exitGameProcess(activity);
            }
        });
    }

    /**
     * 跳转开屏页
     */
    @Override
    public void showSplashAd(Activity activity) {
        SplashAdActivity.start(activity, true);
    }

    /**************************************  OPPO游戏单机SDK生命周期  ********************************************/

    @Override
    public void onCreate(Activity activity) {

        // 获取AndroidManifest.xml中添加的设置的Meta数据
        String appKey = ManifestMeta.getMeta(mContext, "oppo_push_appKey");
        // Both push meta keys are needed. The log prints "******" in place of the secret when one
        // is present.
        String appSecret = ManifestMeta.getMeta(mContext, "oppo_push_appSecret");
        SdkLogger.log(TAG, "onCreate---oppo_push_appKey:" + appKey + ", oppo_push_appSecret:"
                + (TextUtils.isEmpty(appSecret) ? "" : "******"));
        // A missing key leaves mEnablePushSDK false, so onPause, onResume and onDestroy skip every
        // push call.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            SdkLogger.log(TAG, "请检查'AndroidManifest.xml'文件中的"
                    + "'oppo_push_appKey'和'oppo_push_appSecret'标签元素");
            return;
        }

        mEnablePushSDK = true;

        // 8.0及以上创建通知渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel msgChannel = new NotificationChannel("pld_game_msg", "", NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel downloadChannel = new NotificationChannel("pld_game_download", "", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(msgChannel);
                notificationManager.createNotificationChannel(downloadChannel);
            }
        }

        // PUSH SDK调试
        HeytapPushManager.init(mContext, SdkLogger.debug);

        // Every callback method here only logs; no status or register id is stored or passed on.
        mPushCallback = new ICallBackResultService() {

            @Override
            public void onGetPushStatus(int code, int status) {
                // code 错误码
                // status 通知状态
                if (code == 0 && status == 0) {
                    SdkLogger.log(TAG, "" + code + ",status=" + status);
                } else {
                    SdkLogger.log(TAG, "" + code + ",status=" + status);
                }
            }

            @Override
            public void onGetNotificationStatus(int code, int status) {
                // code 错误码
                // status 通知状态
                if (code == 0 && status == 0) {
                    SdkLogger.log(TAG, "" + code + ",status=" + status);
                } else {
                    SdkLogger.log(TAG, "" + code + ",status=" + status);
                }
            }

            @Override
            public void onRegister(int code, String msg) {
                if (code == 0) {
                    SdkLogger.log(TAG, "Push注册成功---registerId:" + msg);
                } else {
                    SdkLogger.log(TAG, "" + code + ",msg=" + msg);
                }
            }

            @Override
            public void onUnRegister(int code) {
                if (code == 0) {
                    SdkLogger.log(TAG, "" + code);
                } else {
                    SdkLogger.log(TAG, "" + code);
                }
            }

            @Override
            public void onSetPushTime(int code, String time) {
                SdkLogger.log(TAG, "PushSetPushTime---code=" + code + ",result:" + time);
            }

        };
        // Register runs after HeytapPushManager.init, and the notification permission is requested
        // only after registering.
        HeytapPushManager.register(mContext, appKey, appSecret, mPushCallback);
        HeytapPushManager.requestNotificationPermission();

    }

    @Override
    public void onPause(Activity activity) {
        // Skipped unless onCreate enabled push.
        if(mEnablePushSDK){
            HeytapPushManager.pausePush();
        }
    }

    @Override
    public void onResume(Activity activity) {
        if(mEnablePushSDK){
            HeytapPushManager.resumePush();
        }

    }

    @Override
    public void getPermissions(final Activity activity, final PermissionCallback callback) {
        // Exceptions are only logged, and the callback is not invoked on that path.
        try {
            SdkLogger.log(TAG, "getPermissions");
            PermissionManager.getInstance().requestPermissions(activity, getPermissionsArrays(), callback);
        } catch (Exception e) {
            SdkLogger.logException(TAG, "getPermissions---Exception:", e);
        }
    }

    /**
     * OPPO 动态申请权限 的权限数组
     */
    @Override
    public String[] getPermissionsArrays() {
        // Returns a new array of six permissions on each call, so callers may change it freely.
        return new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is ignored; every result is passed to PermissionManager.
        PermissionManager.getInstance().handleResult(permissions, grantResults);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Tears down each ad kind in turn, with the multiple native interstitial cache last. Push
        // is unregistered only when onCreate enabled it.
        onBannerDestroy(activity);
        onInterstitialAdDestroy(activity);
        onInterstitialAd2Destroy(activity); // 视频插屏
        onRewardVideoDestroy(activity);
        onNativeInterstitialAdDestroy(activity); // 原生插屏
        onNativeInterstitialAd2Destroy(activity); // 原生插屏(1对多)
        onNativeBannerDestroy(activity); // 原生Banner
        onMultipleNativeInterstitialAdDestroy(activity); // 原生插屏(多对1)
        if(mEnablePushSDK){
            HeytapPushManager.unRegister();
        }
    }

    /**************************************  内部类  *********************************************/

    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM runs this initializer once, on the first getInstance call, so one
         * instance serves the whole process.
         */
        private static final WdSDKWrapper instance = new WdSDKWrapper();
    }

    public static WdSDKWrapper getInstance() {
        return InstanceHolder.instance;
    }

}
