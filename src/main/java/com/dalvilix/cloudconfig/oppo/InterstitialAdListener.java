package com.dalvilix.cloudconfig.oppo;

/**
 * 插屏广告监听
 */
public interface InterstitialAdListener extends AdListener {
}
