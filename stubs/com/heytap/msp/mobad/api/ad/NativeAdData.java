// Part of the stand-in for the ad SDK's native ads (com.heytap.msp.mobad.api.ad.NativeAd): the data of
// one loaded ad, built from its slot id. It stays valid for a while after the load, and counts the
// impressions and clicks reported on it.
package com.heytap.msp.mobad.api.ad;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.heytap.msp.mobad.api.params.INativeAdData;
import com.heytap.msp.mobad.api.params.INativeAdFile;

import java.util.Collections;
import java.util.List;

class NativeAdData implements INativeAdData {

    /** How long a loaded ad may be shown, in milliseconds. */
    static final long VALID_MS = 30 * 60 * 1000;
    /** Interaction type: the click opens a web page. */
    private static final int INTERACTION_WEB_PAGE = 1;

    private final String posId;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private int impressions;
    private int clicks;

    NativeAdData(String posId) {
        this.posId = posId;
    }

    /** A loopback address for one of this ad's files, so nothing leaves the machine. */
    private INativeAdFile file(String name) {
        final String url = "http://127.0.0.1/ads/" + Uri.encode(posId) + "/" + name;
        return new INativeAdFile() {
            @Override
            public String getUrl() {
                return url;
            }
        };
    }

    @Override
    public boolean isAdValid() {
        return SystemClock.elapsedRealtime() - loadedAt < VALID_MS;
    }

    @Override
    public List<INativeAdFile> getIconFiles() {
        return Collections.singletonList(file("icon.png"));
    }

    @Override
    public List<INativeAdFile> getImgFiles() {
        return Collections.singletonList(file("img.png"));
    }

    @Override
    public INativeAdFile getLogoFile() {
        return file("logo.png");
    }

    @Override
    public String getTitle() {
        return "Ad " + posId;
    }

    @Override
    public String getDesc() {
        return "Native ad of slot " + posId;
    }

    @Override
    public String getClickBnText() {
        return "View";
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_WEB_PAGE;
    }

    @Override
    public void onAdShow(View view) {
        impressions++;
    }

    @Override
    public void onAdClick(View view) {
        if (impressions > 0) {
            clicks++;
        }
    }
}
