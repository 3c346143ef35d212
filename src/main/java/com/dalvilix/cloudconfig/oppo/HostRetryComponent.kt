package com.dalvilix.cloudconfig.oppo

/**
 * HeyCenter component that keeps per-host connection results and retry limits.
 */
interface HostRetryComponent {
    /**
     * code and msg describe the attempt; success tells how it ended.
     */
    fun recordResult(host: String, port: Int, code: Int, success: Boolean, msg: String)

    fun resetHost(host: String)

    /** The number of connect retries allowed for the host, or null when none is configured. */
    fun retryCount(host: String): Int?
}
