package com.dalvilix.cloudconfig.oppo

/**
 * Gives access to the tags of a call's request.
 */
interface CallTagProvider {
    /**
     * The result is nullable, so callers must handle a request without that tag.
     */
    fun <T> tag(type: Class<out T>): T?
}
