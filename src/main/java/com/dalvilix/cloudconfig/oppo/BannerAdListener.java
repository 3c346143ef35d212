package com.dalvilix.cloudconfig.oppo;

/**
 * Banner广告监听
 */
public interface BannerAdListener extends AdListener {
}
