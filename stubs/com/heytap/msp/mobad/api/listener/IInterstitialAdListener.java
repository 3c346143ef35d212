// Stand-in for the ad SDK's interstitial listener (com.heytap.msp.mobad.api.listener.IInterstitialAdListener).
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialAdListener {

    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(int code, String msg);

    /** Older form of the failure report; the stand-in reports failures through onAdFailed(int, String). */
    void onAdFailed(String msg);
}
