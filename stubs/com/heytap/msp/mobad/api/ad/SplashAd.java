// Stand-in for the ad SDK's splash ad (com.heytap.msp.mobad.api.ad.SplashAd): getAdView() is a plain
// view the caller places; a load shows the ad once ready (or reports a failure for an empty slot id),
// then reports it dismissed, as there is no player to keep it open.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;

public class SplashAd extends BaseAd {

    private final ISplashAdListener listener;
    private final View adView;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener) {
        super(posId);
        this.listener = listener;
        adView = new View(activity);
    }

    public View getAdView() {
        return adView;
    }

    public void loadAd() {
        load(() -> show(listener::onAdShow, listener::onAdDismissed, listener::onAdFailed), listener::onAdFailed);
    }
}
