/*
 * Rewarded-video listener that adds onAdComplete, the reward event, to the AdListener events.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * 激励视频监听；onAdComplete 表示获得激励
 */
public interface AdCallback extends AdListener {
    void onAdComplete(int param);
}
