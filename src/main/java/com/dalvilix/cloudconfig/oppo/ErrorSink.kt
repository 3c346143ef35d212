/*
 * Receives a message together with the throwable that caused it.
 */
package com.dalvilix.cloudconfig.oppo

interface ErrorSink {
    fun log(message: String, throwable: Throwable)
}
