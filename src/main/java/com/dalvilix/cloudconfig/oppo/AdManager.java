/*
 * Base for rewarded-video ads: subclasses supply init, load, show and destroy, and loadAd, showAd
 * and destroyAd only forward to init, show and destroy. setAdListener wraps the game's listener in
 * an AdStateListener and builds the Callback that subclasses report through. That Callback
 * forwards each id-keyed event under the numeric adId, and isAdHidden reads the state it records.
 * setup must run before setAdListener, because setAdListener parses adId.
 */
package com.dalvilix.cloudconfig.oppo;

import android.app.Activity;

import com.dalvilix.wd.oppo.AdConfig;

import java.lang.ref.WeakReference;

/**
 * 激励视频的基类：广告id(adId)是创建时的参数(param)，回调时原样带回
 */
public abstract class AdManager extends RewardVideoWrapper {

    /** 按广告id回调的事件；onAdReward 为获得激励 */
    public interface Callback {
        void onAdReady(String adId);

        void onAdFailed(String adId, String msg);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdClose(String adId);

        void onAdReward(String adId);
    }

    /**
     * Held weakly so a waiting ad does not keep the Activity alive; get() can return null once it
     * is gone.
     */
    protected WeakReference<Activity> activityHolder;
    protected String adId;
    protected String slotId;
    protected String openId;
    protected int showLimit;
    protected int rewardType;
    protected Callback callback;
    protected boolean adReady = false;
    protected boolean openIdLoaded = false;
    protected AdConfig adConfig;
    private AdStateListener state;

    protected void setup(Activity activity, String adId, String slotId, int showLimit, int rewardType) {
        this.activityHolder = new WeakReference<>(activity);
        this.adId = adId;
        this.slotId = slotId;
        this.showLimit = showLimit;
        this.rewardType = rewardType;
        // Starts with a null openId so adConfig is built from showLimit before any real openId
        // arrives; this also sets openIdLoaded.
        setOpenId(null);
    }

    /** openId 对应的广告配置 */
    protected void setOpenId(String openId) {
        this.openId = openId;
        this.adConfig = new AdConfig(openId, showLimit);
        this.openIdLoaded = true;
    }

    public abstract void init();

    public abstract void load();

    public abstract boolean show();

    public abstract void destroy();

    @Override
    public void setAdListener(AdListener listener) {
        state = new AdStateListener(listener);
        // adId must be a decimal int, e.g. "1001" becomes 1001; a null or non-numeric adId throws
        // NumberFormatException here.
        final int param = Integer.parseInt(adId);
        // The id each callback receives is ignored; every event reports the param parsed above,
        // and onAdReward maps to onAdComplete.
        callback = new Callback() {
            @Override
            public void onAdReady(String id) {
                state.onAdReady(param);
            }

            @Override
            public void onAdFailed(String id, String msg) {
                state.onAdFailed(param, msg);
            }

            @Override
            public void onAdShow(String id) {
                state.onAdShow(param);
            }

            @Override
            public void onAdClick(String id) {
                state.onAdClick(param);
            }

            @Override
            public void onAdClose(String id) {
                state.onAdClose(param);
            }

            @Override
            public void onAdReward(String id) {
                state.onAdComplete(param);
            }
        };
    }

    @Override
    public void loadAd() {
        init();
    }

    @Override
    public boolean showAd() {
        return show();
    }

    @Override
    public boolean isAdHidden() {
        // False until setAdListener has run, because there is no state to ask before then.
        return state != null && state.isHidden();
    }

    @Override
    public void destroyAd() {
        destroy();
    }
}
