/*
 * Base for one ad slot served with several params. init stores the activity and ids, gives
 * MultiAdCleaner the application context, records the param in onlyOneMap, then calls createAd,
 * which by default just loads, and initTimes. showAd(int) switches the current param before
 * delegating to the subclass showAd. Counters and callbacks therefore follow the most recently
 * shown param.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

import com.dalvilix.cloudconfig.oppo.AdListener;
import com.dalvilix.cloudconfig.oppo.AdStateListener;
import com.dalvilix.wd.bean.OnlyOne;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * (1对多)插屏类广告的基类：一个广告位对应多个参数(param)，展示时指定参数
 */
public abstract class OnlyInterstitialWrapper {

    protected WeakReference<Activity> activityHolder;
    protected String openId;
    protected String posId;
    /** 当前参数(param)，回调和展示次数按它计 */
    protected int slot, adCode;
    protected AdListener listener;
    protected boolean adReady = false, isAdReady = false;
    /** 记录处理完毕 */
    protected boolean openIdReady = false, isDataRequested = false;
    protected Map<String, OnlyOne> onlyOneMap = new HashMap<>();
    /**
     * adMap refers to the same map object as onlyOneMap, not a copy.
     */
    protected Map<String, OnlyOne> adMap = onlyOneMap;
    protected AdConfig adConfig;
    private AdStateListener state;

    /**
     * 保存参数，创建并加载广告，在后台处理展示记录
     *
     * @param limit 每日展示次数上限，-1 不限
     */
    protected void init(Activity activity, String openId, String posId, int param, int limit) {
        this.activityHolder = new WeakReference<>(activity);
        this.openId = openId;
        this.posId = posId;
        this.slot = param;
        this.adCode = param;
        this.adConfig = new AdConfig(openId, limit);
        // This is set before createAd and initTimes, so anything they reach through
        // MultiAdCleaner.clean finds a context.
        MultiAdCleaner.context = activity.getApplicationContext();
        onlyOneMap.put(String.valueOf(param), new OnlyOne(posId, param));
        // Loading starts during init, so callbacks reach a listener only if setAdListener was
        // called before init.
        createAd();
        initTimes();
    }

    public void setAdListener(AdListener listener) {
        this.listener = state = new AdStateListener(listener);
    }

    /** 创建广告对象并加载 */
    public void createAd() {
        loadAd();
    }

    public abstract void loadAd();

    /** 请求广告数据 */
    public void loadAdData() {
    }

    public abstract boolean showAd();

    /**
     * 按参数 param 展示
     */
    public boolean showAd(int param) {
        slot = param;
        adCode = param;
        // The map is keyed by the param's text, so repeating a param replaces its entry; showAd(5)
        // called twice leaves a single "5" entry.
        onlyOneMap.put(String.valueOf(param), new OnlyOne(posId, param));
        return showAd();
    }

    public abstract void initTimes();

    public void destroyAd() {
        destroy();
    }

    public void destroy() {
    }

    public boolean isAdHidden() {
        return state != null && state.isHidden();
    }
}
