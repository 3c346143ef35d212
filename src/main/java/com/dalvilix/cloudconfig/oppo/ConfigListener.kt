package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * Receives what config loading reports: events, errors and load failures.
 */
interface ConfigListener {
    fun trackEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

    fun reportError(msg: String, throwable: Throwable)

    /**
     * ConfigStateManager calls this once for each failed config.
     */
    fun onLoadFailure(t: Throwable)
}
