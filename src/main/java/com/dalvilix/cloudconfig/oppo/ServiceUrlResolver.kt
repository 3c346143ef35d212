package com.dalvilix.cloudconfig.oppo

/**
 * A ConfigParser of the HTTP layer: resolve maps each registered service class to its config code.
 */
interface ServiceUrlResolver : ConfigParser {
    fun resolve(service: Class<*>): Pair<String, Int>

    /**
     * Implementers supply only resolve, and configInfo returns its result unchanged.
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> = resolve(service)
}
