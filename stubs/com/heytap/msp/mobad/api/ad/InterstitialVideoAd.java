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
        post(new Runnable() {
            @Override
            public void run() {
                ready = hasPosId();
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onAdReady();
                } else {
                    listener.onAdFailed(CODE_EMPTY_POS_ID, MSG_EMPTY_POS_ID);
                }
            }
        });
    }

    public void showAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    if (listener != null) {
                        listener.onAdFailed(CODE_NOT_READY, MSG_NOT_READY);
                    }
                    return;
                }
                ready = false;
                if (listener != null) {
                    listener.onAdShow();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVideoPlayComplete();
                            listener.onAdClose();
                        }
                    }
                });
            }
        });
    }
}
