// Stand-in for the ad SDK's video interstitial ad (com.heytap.msp.mobad.api.ad.InterstitialVideoAd):
// a load reports ready (or a failure for an empty slot id); a show of a loaded ad reports show, the
// end of the video, then close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd extends BaseAd {

    private final IInterstitialVideoAdListener listener;

    public InterstitialVideoAd(Context context, String posId, IInterstitialVideoAdListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd() {
        load(listener::onAdReady, listener::onAdFailed);
    }

    public void showAd() {
        show(listener::onAdShow, () -> {
            listener.onVideoPlayComplete();
            listener.onAdClose();
        }, listener::onAdFailed);
    }
}
