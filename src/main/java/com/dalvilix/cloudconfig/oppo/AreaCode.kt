package com.dalvilix.cloudconfig.oppo

/**
 * Service areas; each has its own update host under the release config URL.
 */
enum class AreaCode {
    CN,
    SEA;

    /**
     * For example, CN gives the base URL plus "/cn". When the property is unset, the result is
     * only "/cn".
     */
    fun host(): String = AreaEnv.configUrl("/" + name.lowercase())
}
