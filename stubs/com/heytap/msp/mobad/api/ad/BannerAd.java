// Stand-in for the ad SDK's banner ad (com.heytap.msp.mobad.api.ad.BannerAd): getAdView() is a plain
// view the caller places; a load reports ready (or a failure for an empty slot id) and, when the view
// is on screen at that moment, show.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends BaseAd {

    private IBannerAdListener listener;
    private final View adView;

    public BannerAd(Activity activity, String posId) {
        super(posId);
        adView = new View(activity);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    public void loadAd() {
        load(() -> {
            listener.onAdReady();
            if (adView.isShown()) {
                listener.onAdShow();
            }
        }, (code, msg) -> listener.onAdFailed(code, msg));
    }
}
