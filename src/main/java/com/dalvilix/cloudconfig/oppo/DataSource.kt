package com.dalvilix.cloudconfig.oppo

/**
 * Tells attached listeners about config updates.
 */
interface DataSource {
    /**
     * The listener is told about updates from then on.
     */
    fun attach(listener: ConfigUpdateListener)

    /** The device moved to networkType (see NetworkMonitor.getNetworkType). */
    fun onNetworkChanged(networkType: String)
}
