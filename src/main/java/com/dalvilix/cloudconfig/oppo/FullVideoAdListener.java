/*
 * Ad listener for full-screen video that adds one completion callback taking an int.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * 全屏视频广告监听；onAdComplete 表示视频播放完成
 */
public interface FullVideoAdListener extends AdListener {
    void onAdComplete(int param);
}
