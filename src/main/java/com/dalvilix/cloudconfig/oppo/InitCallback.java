/*
 * Receives the initialisation result as a numeric code and a message.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * SDK初始化结果
 */
public interface InitCallback {
    void onInit(int code, String msg);
}
