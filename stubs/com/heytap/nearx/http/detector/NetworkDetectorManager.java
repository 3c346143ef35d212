// Stand-in for the network detector of a product (NetworkDetectorManager), made by tap.am and
// registered with HeyCenter; it keeps the context, product id and config client it was made with.
package com.heytap.nearx.http.detector;

import android.content.Context;

import com.dalvilix.cloudconfig.oppo.CloudConfig;

public final class NetworkDetectorManager {
    private final Context context;
    private final String productId;
    private final CloudConfig cloudConfig;

    public NetworkDetectorManager(Context context, String productId, CloudConfig cloudConfig) {
        this.context = context;
        this.productId = productId;
        this.cloudConfig = cloudConfig;
    }
}
