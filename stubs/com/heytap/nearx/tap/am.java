// Stand-in for the network-detector factory (obfuscated name am): makes the NetworkDetectorManager of
// a product, bound to that product's config client.
package com.heytap.nearx.tap;

import android.content.Context;

import com.dalvilix.cloudconfig.oppo.CloudConfig;
import com.heytap.nearx.http.detector.NetworkDetectorManager;

public final class am {
    private am() {
    }

    public static NetworkDetectorManager a(Context context, String productId, CloudConfig cloudConfig) {
        return new NetworkDetectorManager(context, productId, cloudConfig);
    }
}
