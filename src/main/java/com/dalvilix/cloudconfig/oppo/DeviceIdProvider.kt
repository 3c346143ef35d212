package com.dalvilix.cloudconfig.oppo

import android.content.Context
import android.provider.Settings

/**
 * The device's id as Android gives it to this app.
 */
object DeviceIdProvider {
    /**
     * Null when the system has no ANDROID_ID, so callers must handle null.
     */
    fun get(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
