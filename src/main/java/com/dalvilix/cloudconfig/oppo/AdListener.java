/*
 * Callbacks for one ad's lifecycle, each given the int the ad was created with, plus a reason on
 * failure.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * 广告事件监听；每个事件带创建广告时的参数(param)，失败事件带原因
 */
public interface AdListener {
    void onAdReady(int param);

    void onAdFailed(int param, String msg);

    void onAdShow(int param);

    void onAdClick(int param);

    void onAdClose(int param);
}
