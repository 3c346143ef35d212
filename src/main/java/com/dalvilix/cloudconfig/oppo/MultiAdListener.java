package com.dalvilix.cloudconfig.oppo;

/**
 * 原生插屏广告(多对1)监听
 */
public interface MultiAdListener extends AdListener {
}
