// Stand-in for the app-trace setup (obfuscated name a): one helper per product id, made with the HTTP
// logger and bound later to that product's config client.
package com.heytap.nearx.tap;

import com.dalvilix.cloudconfig.oppo.CloudConfig;
import com.dalvilix.cloudconfig.oppo.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a {
    private static final Map<String, a> HELPERS = new ConcurrentHashMap<>();

    private final String productId;
    private final Logger logger;
    private volatile CloudConfig cloudConfig;

    private a(String productId, Logger logger) {
        this.productId = productId;
        this.logger = logger;
    }

    /** The helper of productId; the first call for a product makes it with logger. */
    public static a a(String productId, Logger logger) {
        return HELPERS.computeIfAbsent(productId, id -> new a(id, logger));
    }

    /** Binds the product's config client. */
    public void a(CloudConfig cloudConfig) {
        this.cloudConfig = cloudConfig;
    }
}
