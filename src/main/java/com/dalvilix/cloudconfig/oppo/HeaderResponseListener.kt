package com.dalvilix.cloudconfig.oppo

/**
 * Reads response headers of a finished call; headerGet returns null for an absent header.
 */
interface HeaderResponseListener {
    /**
     * headerGet looks up one header by key.
     */
    fun onResponseHeader(url: String, headerGet: (key: String) -> String?)
}
