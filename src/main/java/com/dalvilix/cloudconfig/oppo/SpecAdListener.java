package com.dalvilix.cloudconfig.oppo;

/**
 * 特殊广告监听
 */
public interface SpecAdListener extends AdListener {
}
