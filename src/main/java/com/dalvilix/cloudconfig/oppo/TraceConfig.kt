package com.dalvilix.cloudconfig.oppo

/**
 * App trace settings: whether tracing is on, and the config code its settings are read under.
 */
class TraceConfig @JvmOverloads constructor(
    private val enabled: Boolean = false,
    private val configCode: String = ""
) {
    /**
     * With the defaults, tracing is off and no config code is given.
     */
    fun isEnabled(): Boolean = enabled

    fun configCode(): String = configCode
}
