package com.dalvilix.cloudconfig.oppo

/**
 * Carries the app-trace helper to the trace interceptor and the DNS resolver.
 */
class TraceRecorder(private val provider: com.heytap.nearx.tap.a)
