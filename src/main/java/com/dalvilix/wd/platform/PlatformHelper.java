package com.dalvilix.wd.platform;

/**
 * 不依赖引擎的直接调用方式的基类：结果通过调用方传入的监听返回
 */
public class PlatformHelper {
}
