// Stand-in for the ad SDK's template ad view (com.heytap.msp.mobad.api.params.INativeTempletAdView).
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {

    View getAdView();

    void render();

    void destroy();
}
