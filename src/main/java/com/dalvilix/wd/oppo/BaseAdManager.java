/*
 * Maps the interstitial base onto start and destroy hooks: requestAd calls start and destroyAd
 * calls destroy. isReady reports this class's own adReady field rather than the base ready flag.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

/**
 * 插屏、视频插屏广告的基类
 */
public abstract class BaseAdManager extends InterstitialWrapper {

    protected String posId;
    /** 参数(param)，回调时带回 */
    protected int type;
    protected boolean adReady = false;
    protected boolean openIdReady = false;

    @Override
    protected void init(Activity activity, String posId, String openId, int type, int limit) {
        // The base stores the same values. This method also copies posId and type into its own
        // fields, and copies openIdLoaded, which the base has just set true.
        super.init(activity, posId, openId, type, limit);
        this.posId = posId;
        this.type = type;
        this.openIdReady = openIdLoaded;
    }

    public abstract void start();

    public abstract void destroy();

    @Override
    public void requestAd() {
        start();
    }

    @Override
    public void destroyAd() {
        destroy();
    }

    @Override
    public boolean isReady() {
        return adReady;
    }
}
