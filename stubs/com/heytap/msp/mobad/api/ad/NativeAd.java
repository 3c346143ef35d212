// Stand-in for the ad SDK's native ad (com.heytap.msp.mobad.api.ad.NativeAd): a load answers one ad's
// data built from the slot id (title, description, icon, image and logo files with loopback URLs),
// or a failure for an empty slot id. The caller renders the ad itself.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.INativeAdListener;
import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.NativeAdError;

import java.util.Collections;

public class NativeAd extends BaseAd {

    private final INativeAdListener listener;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd() {
        load(() -> listener.onAdSuccess(Collections.<INativeAdData>singletonList(new NativeAdData(posId))),
                (code, msg) -> listener.onAdFailed(new NativeAdError(code, msg)));
    }
}
