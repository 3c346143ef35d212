/*
 * Shared base for banner ads. init keeps the activity weakly, along with the ids, the param and an
 * AdConfig. setAdListener wraps the listener in an AdStateListener and calls createAd only the
 * first time. Subclasses supply create, load, show and destroy. The default closeBanner destroys,
 * runs the destroy hook, recreates and then notifies onAdClose.
 */
package com.dalvilix.wd.oppo;

import android.app.Activity;

import com.dalvilix.cloudconfig.oppo.AdListener;
import com.dalvilix.cloudconfig.oppo.AdStateListener;

import java.lang.ref.WeakReference;

/**
 * Banner类广告的基类
 */
public abstract class BannerWrapper {

    protected WeakReference<Activity> activityHolder;
    protected String openId;
    protected String posId;
    /** 参数(param)，回调时带回 */
    protected int paramIndex, slot;
    protected AdListener listener;
    protected boolean adReady = false;
    protected boolean openIdReady = false;
    protected AdConfig adConfig;
    protected BannerPosition bannerPosition, position;
    private AdStateListener state;
    private boolean created = false;

    /**
     * @param limit 每日展示次数上限，-1 不限
     */
    protected void init(Activity activity, String openId, String posId, int param, int limit) {
        this.activityHolder = new WeakReference<>(activity);
        this.openId = openId;
        this.posId = posId;
        this.paramIndex = param;
        this.slot = param;
        this.adConfig = new AdConfig(openId, limit);
        // This flag is set true unconditionally, even when adConfig marks the openId invalid.
        this.openIdReady = true;
    }

    protected BannerPosition parsePosition(Activity activity, String metaName) {
        // A missing meta entry gives null, which BannerPosition turns into the bottom-centered
        // default with zero margins.
        return new BannerPosition(activity, ManifestMeta.getMeta(activity, metaName));
    }

    /**
     * 设置监听；首次设置时创建广告对象
     */
    public void setAdListener(AdListener listener) {
        // Each call replaces the wrapper, and listener and state always hold the same object.
        this.listener = state = new AdStateListener(listener);
        // The created flag limits createAd to once per object, even if setAdListener is called
        // again.
        if (!created) {
            created = true;
            createAd();
        }
    }

    public abstract void createAd();

    public abstract void loadAd();

    public abstract boolean showAd();

    public abstract void destroyAd();

    /**
     * 关闭Banner：释放正在展示的广告并移除视图，重新创建广告对象供下次展示
     */
    public void closeBanner() {
        // The old ad is released before createAd builds a fresh one, and the listener is told
        // last.
        destroyAd();
        destroy();
        createAd();
        if (listener != null) {
            listener.onAdClose(paramIndex);
        }
    }

    /**
     * 移除视图
     */
    public void destroy() {
    }

    public boolean isAdHidden() {
        // Returns false until a listener has been set.
        return state != null && state.isHidden();
    }
}
