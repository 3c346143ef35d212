package com.dalvilix.cloudconfig.oppo

import android.util.Log

/**
 * Static logger for code that has no CloudConfig at hand; it writes through the logger of the
 * last initialised CloudConfig, or through android.util.Log before any.
 */
object GlobalLogger {

    /**
     * Volatile so an init on one thread is seen by logging on another.
     */
    @Volatile
    private var logger: ConfigLogger? = null

    fun init(logger: ConfigLogger) {
        this.logger = logger
    }

    fun logError(tag: String, msg: String, t: Throwable) {
        // Before init the throwable goes to logcat with its stack; after init only its toString is
        // logged.
        logger?.error(tag, "$msg: $t") ?: Log.e(tag, msg, t)
    }
}
