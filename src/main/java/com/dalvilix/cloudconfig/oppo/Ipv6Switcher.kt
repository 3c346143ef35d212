package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The IPv6 switcher: attached to a HeyCenter at init, started per product once the config client
 * for that product exists.
 */
class Ipv6Switcher private constructor() {
    /**
     * Volatile: the last attached center wins and is seen by every thread.
     */
    @Volatile
    private var center: HeyCenter? = null

    fun attach(center: HeyCenter) {
        this.center = center
    }

    fun start(cloudConfig: CloudConfig, center: HeyCenter, productId: String) {
        // start attaches by itself, so an earlier attach call is not needed.
        attach(center)
        center.logger.i(TAG, "ipv6 switcher started for $productId, config key ${cloudConfig.getConfigKey()}")
    }

    companion object {
        private const val TAG = "PostInitHelper"

        /**
         * Created on the first getInstance; lazy is synchronized by default.
         */
        private val INSTANCE by lazy { Ipv6Switcher() }

        @JvmStatic
        fun getInstance(): Ipv6Switcher = INSTANCE
    }
}
