// Stand-in for the ad SDK's splash listener (com.heytap.msp.mobad.api.listener.ISplashAdListener).
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {

    void onAdShow();

    void onAdFailed(int code, String msg);

    void onAdDismissed();
}
