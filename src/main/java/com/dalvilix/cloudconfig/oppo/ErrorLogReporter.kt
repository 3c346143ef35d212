/*
 * Forwards exceptions to the center's LogSink component, and does nothing when no LogSink is
 * registered.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.taphttp.core.HeyCenter

class ErrorLogReporter(private val center: HeyCenter) : ErrorSink {
    override fun log(message: String, throwable: Throwable) {
        center.getComponent(LogSink::class.java)?.onException(message, throwable)
    }
}
