package com.dalvilix.cloudconfig.oppo

/**
 * HeyCenter component that receives exceptions reported by the config client.
 */
interface LogSink {
    fun onException(msg: String, t: Throwable)
}
