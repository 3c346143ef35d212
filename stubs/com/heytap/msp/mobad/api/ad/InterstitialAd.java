// Stand-in for the ad SDK's interstitial ad (com.heytap.msp.mobad.api.ad.InterstitialAd): a load
// reports ready (or a failure for an empty slot id); a show of a loaded ad reports show, then close,
// as there is no player to keep it open.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends BaseAd {

    private IInterstitialAdListener listener;

    public InterstitialAd(Context context, String posId) {
        super(posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(() -> listener.onAdReady(), (code, msg) -> listener.onAdFailed(code, msg));
    }

    public void showAd() {
        show(() -> listener.onAdShow(), () -> listener.onAdClose(), (code, msg) -> listener.onAdFailed(code, msg));
    }
}
