package com.dalvilix.cloudconfig.oppo

/**
 * Tells whether the network may be used for config requests.
 */
interface NetworkCallback {
    fun isNetworkAvailable(): Boolean

    companion object {
        // Without a callback of the app's own, requests are always allowed to try.
        private val default = object : NetworkCallback {
            override fun isNetworkAvailable(): Boolean = true
        }

        /**
         * Returns the same single instance every time.
         */
        fun default(): NetworkCallback = default
    }
}
