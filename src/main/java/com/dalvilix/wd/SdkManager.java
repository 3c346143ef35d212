/*
 * Static access point that forwards to WdSDKWrapper.getInstance(); the private constructor keeps
 * this class from being instantiated.
 */
package com.dalvilix.wd;

import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;

/**
 * 引擎桥接层调用SDK的入口：本渠道的SDK对象(与各平台类直接调用的是同一个单例)
 */
public class SdkManager {

    private SdkManager() {
    }

    public static BaseSdk getInstance() {
        return WdSDKWrapper.getInstance();
    }
}
