package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * Names the HTTP stack's SharedPreferences and database, so that each app id gets its own.
 */
class AppStorageNames(context: Context, private val logger: Logger, private val appId: String) {
    /**
     * The package name is read once, at construction.
     */
    private val packageName: String = context.packageName

    /** The package name, then the app id when one is set, e.g. "com.example_tap_http_42". */
    fun spName(): String {
        // An empty appId gives the unsuffixed name, e.g. "com.example_tap_http". With an id, each
        // id gets its own preferences.
        val name = if (appId.isEmpty()) "${packageName}_tap_http" else "${packageName}_tap_http_$appId"
        logger.d(TAG, "sp name $name")
        return name
    }

    /** The database base name; HttpDatabase appends the app-id suffix. */
    fun dbName(): String = "tap_http"

    companion object {
        private const val TAG = "AppStorageNames"
    }
}
