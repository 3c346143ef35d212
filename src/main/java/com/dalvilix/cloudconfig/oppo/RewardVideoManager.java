/*
 * Wraps one rewarded video ad slot from the ad SDK in the AdManager lifecycle of init, load, show
 * and destroy, and forwards SDK events to the inherited callback with this slot's adId. init must
 * run first to create the RewardVideoAd and its listener. show only checks its gates and calls
 * load; the ad actually plays from onAdSuccess once the SDK reports it ready. A per-day, per-adId
 * play counter kept through SpHelper under "wd_share" is raised in onAdSuccess and compared with
 * the configured limit in show.
 */
package com.dalvilix.cloudconfig.oppo;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dalvilix.wd.oppo.AdUtil;
import com.dalvilix.wd.oppo.SpHelper;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoManager extends AdManager {

    private static final String TAG = "RewardVideoManager";
    /**
     * Null until init succeeds and again after destroy; both load and show check it.
     */
    private RewardVideoAd rewardVideoAd;

    public RewardVideoManager(final Builder builder) {
        this(
                builder.activity,
                builder.adId,
                builder.slotId,
                builder.showLimit,
                builder.rewardType
        );
        // setOpenId runs after the protected constructor's setup call, so setup happens before the
        // openId is applied.
        setOpenId(builder.openId);
    }

    @Override
    public void init() {

        //判空
        if (activityHolder.get() == null) {
            // Without a live activity no ad object is created, so later show calls fail at the
            // RewardVideoAd null check.
            SdkLogger.e(TAG, "activity对象为空，'激励视频'初始化失败");
            return;
        }


        rewardVideoAd = new RewardVideoAd(activityHolder.get(), slotId, new IRewardVideoAdListener() {

            @Override
            public void onAdFailed(int code, String msg) {
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + msg);
                // Clearing adReady on failure marks that no loaded ad is available.
                adReady = false;
                if (callback != null) {
                    callback.onAdFailed(adId, code + "" + msg);
                }
            }

            // This single-argument failure overload is empty, so failures reported through it
            // reach neither the log nor the callback.
            @Override
            public void onAdFailed(String msg) {

            }

            @Override
            public void onAdSuccess() {
                SdkLogger.e(TAG, "onAdSuccess");
                adReady = true;
                if (callback != null) {
                    callback.onAdReady(adId);
                }
                // Playback starts here because show only triggers a load. The counter is raised
                // before showAd, so each ready ad counts toward today's limit; for example, a
                // stored 2 becomes 3.
                if (rewardVideoAd.isReady()) {
                    //统计一次激励广告播放，并存储缓存
                    String dateStr = AdUtil.getDateString();
                    // Same key format as in show: today's date string, then "_reward_video_", then
                    // adId, so each new day starts a fresh count at 0.
                    String key = dateStr + "_reward_video_" + adId;
                    int count = (Integer) SpHelper.get(activityHolder.get(), "wd_share", key, Integer.valueOf(0));
                    SpHelper.put(activityHolder.get(), "wd_share", key, Integer.valueOf(count + 1));
                    SdkLogger.e(TAG, "onAdSuccess---showAd");
                    rewardVideoAd.showAd();
                }
            }

            @Override
            public void onLandingPageOpen() {
                SdkLogger.e(TAG, "onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                SdkLogger.e(TAG, "onLandingPageClose");
                // Both closing the landing page and closing the video call onAdClose, so one ad
                // can produce more than one close callback.
                if (callback != null) {
                    callback.onAdClose(adId);
                }
            }

            @Override
            public void onAdClick(long currentPosition) {
                SdkLogger.e(TAG, "" + currentPosition + "");
                if (callback != null) {
                    callback.onAdClick(adId);
                }
            }

            @Override
            public void onReward(Object... objects) {
                SdkLogger.e(TAG, "onReward");
                if (callback != null) {
                    callback.onAdReward(adId);
                }
            }

            @Override
            public void onVideoPlayComplete() {
                SdkLogger.e(TAG, "onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayStart() {
                SdkLogger.e(TAG, "onVideoPlayStart");
                // adReady is cleared once playback starts, so this load is no longer reported as
                // ready.
                adReady = false;
                if (callback != null) {
                    callback.onAdShow(adId);
                }
                // The reward scene chooses the hint toast: 1 is finishing the video, 2 is
                // installing the app, 3 is installing and opening it, and any other value gets a
                // generic message.
                int rewardScene = rewardVideoAd.getRewardScene();
                String text = "";
                switch (rewardScene) {
                    case 1:
                        text = "视频播放完成可以获得激励";
                        break;
                    case 2:
                        text = "应用安装完成可以获得激励";
                        break;
                    case 3:
                        text = "应用安装完成点击打开可以获得激励";
                        break;
                    default:
                        text = "观看广告以获得激励";
                        break;
                }
                ToastUtils.show(activityHolder.get().getApplicationContext(), text);
            }

            @Override
            public void onVideoPlayError(String msg) {
                SdkLogger.e(TAG, "onVideoPlayError, msg:" + msg);
            }

            @Override
            public void onVideoPlayClose(long currentPosition) {
                SdkLogger.e(TAG, "onVideoPlayClose---当前播放进度 = " + currentPosition + "");
                if (callback != null) {
                    callback.onAdClose(adId);
                }
            }
        });

    }

    @Override
    public void load() {
        if (rewardVideoAd != null) {
            SdkLogger.e(TAG, "'激励视频'开始加载");
            rewardVideoAd.loadAd();
        } else {
            SdkLogger.e(TAG, "");
        }
    }

    @Override
    public boolean show() {
        String dateStr = AdUtil.getDateString();
        String key = dateStr + "_reward_video_" + adId;
        // Today's play count for this adId, 0 when nothing is stored yet.
        int showedCount = (Integer) SpHelper.get(activityHolder.get(), "wd_share", key, Integer.valueOf(0));
        int showLimit = adConfig.getShowLimit();
        SdkLogger.e(TAG, "showAd---openId:" + openId + ", limit:" + showLimit);
        //如果'激励视频'处于屏蔽状态
        if (adConfig.isBlocked()) {
            // The gates run in this order: blocked config, daily limit, missing activity, missing
            // ad object, then openId not yet loaded; the first one that fails reports onAdFailed
            // and returns false.
            SdkLogger.e(TAG, "");
            if (callback != null) {
                callback.onAdFailed(adId, "");
            }
            return false;
        }

        //如果展示次数达到上限
        if (showedCount >= showLimit && showLimit != -1) {
            // A limit of -1 disables the cap; with a limit of 3, a stored count of 3 refuses the
            // show and 2 lets it pass.
            SdkLogger.e(TAG, "展示次数已达上限，'激励视频'展示失败---已展示次数:" + showedCount);
            if (callback != null) {
                callback.onAdFailed(adId, "");
            }
            return false;
        }

        //判空
        if (activityHolder.get() == null) {
            SdkLogger.e(TAG, "activity对象为空，'激励视频'展示失败");
            if (callback != null) {
                callback.onAdFailed(adId, "9999992,activity对象为空，'激励视频'展示失败");
            }
            return false;

        //当'激励视频'对象为空时
        } else if (rewardVideoAd == null) {
            SdkLogger.e(TAG, "RewardVideoAd 对象为空，'激励视频'展示失败");
            if (callback != null) {
                callback.onAdFailed(adId, "9999992,RewardVideoAd 对象为空，'激励视频'展示失败");
            }
            return false;
        }

        if (!openIdLoaded) {
            SdkLogger.e(TAG, "'openId'数据还未请求到，'激励视频'展示失败");
            if (callback != null) {
                callback.onAdFailed(adId, "9999992,'openId'数据还未请求到，'激励视频'展示失败");
            }
            return false;
        }

        SdkLogger.e(TAG, "showAd方法调用成功");
        //加载成功后在onAdSuccess中展示
        load();
        return true;
    }

    @Override
    public void destroy() {
        if (rewardVideoAd != null) {
            // After destroy, init must run again before show can succeed.
            rewardVideoAd.destroyAd();
            rewardVideoAd = null;
        }
    }

    protected RewardVideoManager(
            Activity activity,
            @NonNull String adId,
            String slotId,
            int showLimit,
            int rewardType
    ) {
        // setup is inherited from AdManager and receives every constructor argument.
        setup(activity, adId, slotId, showLimit, rewardType);
    }

    /**
     * Fields that are never set stay 0 or null, and build passes them through unchanged.
     */
    public static class Builder {
        private Activity activity;
        private String slotId;
        private String adId;
        private int rewardType;
        private int showLimit;
        private String openId;

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setRewardType(int rewardType) {
            this.rewardType = rewardType;
            return this;
        }

        public Builder setShowLimit(int showLimit) {
            this.showLimit = showLimit;
            return this;
        }

        public RewardVideoManager build() {
            return new RewardVideoManager(this);
        }
    }

}
