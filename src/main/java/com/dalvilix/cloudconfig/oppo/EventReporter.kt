/*
 * Reports a named event for a config with string key-value results.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context

interface EventReporter {
    fun reportEvent(context: Context, configId: String, eventId: String, resultMap: Map<String, String>)

}
