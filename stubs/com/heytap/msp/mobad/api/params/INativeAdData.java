// Stand-in for the ad SDK's native ad data (com.heytap.msp.mobad.api.params.INativeAdData).
package com.heytap.msp.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {

    boolean isAdValid();

    List<INativeAdFile> getIconFiles();

    List<INativeAdFile> getImgFiles();

    INativeAdFile getLogoFile();

    String getTitle();

    String getDesc();

    String getClickBnText();

    /** 1 = web page, 2 = app download. */
    int getInteractionType();

    /** Impression report, made once the ad's view is on screen. */
    void onAdShow(View view);

    /** Click report. */
    void onAdClick(View view);
}
