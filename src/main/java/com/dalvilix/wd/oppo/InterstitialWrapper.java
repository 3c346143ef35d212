/*
 * Base for interstitial-style ads. init keeps the activity weakly, with the ad id, the openId, the
 * param and an AdConfig built from the openId and the daily limit. setAdListener wraps the
 * caller's listener in an AdStateListener, and isAdHidden reads that same object. Subclasses
 * implement request, load, show and destroy, and set ready, which isReady reports.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

import com.dalvilix.cloudconfig.oppo.AdListener;
import com.dalvilix.cloudconfig.oppo.AdStateListener;

import java.lang.ref.WeakReference;

/**
 * 插屏类广告的基类
 */
public abstract class InterstitialWrapper {

    protected WeakReference<Activity> activityRef;
    protected String adId;
    protected String openId;
    /** 参数(param)，回调时带回 */
    protected int slot;
    protected AdListener listener;
    protected boolean ready = false;
    protected boolean openIdLoaded = false;
    protected AdConfig adConfig;
    private AdStateListener state;

    /**
     * @param limit 每日展示次数上限，-1 不限
     */
    protected void init(Activity activity, String adId, String openId, int slot, int limit) {
        this.activityRef = new WeakReference<>(activity);
        this.adId = adId;
        this.openId = openId;
        this.slot = slot;
        this.adConfig = new AdConfig(openId, limit);
        // This flag is set true on every init, whatever the openId; the emptiness check lives in
        // adConfig.
        this.openIdLoaded = true;
    }

    public void setAdListener(AdListener listener) {
        // listener and state hold the same wrapper object.
        this.listener = state = new AdStateListener(listener);
    }

    /** 创建广告对象并加载 */
    public abstract void requestAd();

    public abstract void loadAd();

    public abstract boolean showAd();

    public abstract void destroyAd();

    public boolean isReady() {
        return ready;
    }

    /**
     * 广告是否失败/关闭，用于控制是否隐藏按钮
     */
    public boolean isAdHidden() {
        // Returns false before any listener is set.
        return state != null && state.isHidden();
    }
}
