/*
 * Abstract rewarded video ad with hooks to set a listener, load, show, check whether it is hidden,
 * and destroy it.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * 激励视频广告对象
 */
public abstract class RewardVideoWrapper {

    public abstract void setAdListener(AdListener listener);

    /** 创建广告对象 */
    public abstract void loadAd();

    /** 加载并展示 */
    public abstract boolean showAd();

    /** 广告是否失败/关闭，用于控制是否隐藏按钮 */
    public abstract boolean isAdHidden();

    public abstract void destroyAd();
}
