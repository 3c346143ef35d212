package com.dalvilix.cloudconfig.oppo

/**
 * Supplies headers for an outgoing request; an empty value removes that header.
 */
interface RequestHeaderHandler {
    /**
     * url lets the headers differ per request target.
     */
    fun requestHeaders(url: String): Map<String, String>
}
