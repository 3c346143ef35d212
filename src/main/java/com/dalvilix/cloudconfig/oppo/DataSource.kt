package com.dalvilix.cloudconfig.oppo

/**
 * Tells attached listeners about config updates.
 */
interface DataSource {
    fun attach(listener: ConfigUpdateListener)
}
