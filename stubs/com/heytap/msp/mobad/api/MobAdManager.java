// Stand-in for the ad SDK's entry point (com.heytap.msp.mobad.api.MobAdManager): init records the
// application context, app id and params; exit releases them. No network, no real ads.
package com.heytap.msp.mobad.api;

import android.app.Activity;
import android.content.Context;

public class MobAdManager {

    private static final MobAdManager INSTANCE = new MobAdManager();

    private Context context;
    private String appId;
    private InitParams initParams;

    private MobAdManager() {
    }

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams initParams) {
        this.context = context;
        this.appId = appId;
        this.initParams = initParams;
    }

    public void exit(Activity activity) {
        this.context = null;
        this.appId = null;
        this.initParams = null;
    }
}
