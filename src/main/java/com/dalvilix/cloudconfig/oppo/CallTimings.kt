/*
 * Records when each phase of one HTTP call starts and ends. Each phase has a mark method that
 * stores the current time in its own field, and a getter that reads that field back. Phase lengths
 * come from subtraction: a dnsStart of 1000 and a dnsEnd of 1040 give 40 ms of DNS.
 */
package com.dalvilix.cloudconfig.oppo

/**
 * Millisecond marks of one call's phases, taken from a monotonic clock; an unmarked phase reads 0.
 */
class CallTimings {
    /**
     * Volatile, so a mark written on the network thread is visible to a thread reading the getters
     * later.
     */
    @Volatile private var callStart = 0L
    @Volatile private var callEnd = 0L
    @Volatile private var dnsStart = 0L
    @Volatile private var dnsEnd = 0L
    @Volatile private var connectStart = 0L
    @Volatile private var connectEnd = 0L
    @Volatile private var secureConnectStart = 0L
    @Volatile private var secureConnectEnd = 0L
    @Volatile private var requestHeadersStart = 0L
    @Volatile private var requestHeadersEnd = 0L
    @Volatile private var requestBodyStart = 0L
    @Volatile private var requestBodyEnd = 0L
    @Volatile private var responseHeadersStart = 0L
    @Volatile private var responseHeadersEnd = 0L
    @Volatile private var responseBodyStart = 0L
    @Volatile private var responseBodyEnd = 0L

    /**
     * nanoTime has no fixed origin, so these values mean something only as differences within one
     * process, never as wall-clock dates.
     */
    private fun now(): Long = System.nanoTime() / 1_000_000

    fun markCallStart() { callStart = now() }
    fun markCallEnd() { callEnd = now() }
    fun markDnsStart() { dnsStart = now() }
    fun markDnsEnd() { dnsEnd = now() }
    fun markConnectStart() { connectStart = now() }
    fun markConnectEnd() { connectEnd = now() }

    /** A failed connect also ends the connect phase. */
    fun markConnectFailed() { connectEnd = now() }
    fun markSecureConnectStart() { secureConnectStart = now() }
    fun markSecureConnectEnd() { secureConnectEnd = now() }
    fun markRequestHeadersStart() { requestHeadersStart = now() }
    fun markRequestHeadersEnd() { requestHeadersEnd = now() }
    fun markRequestBodyStart() { requestBodyStart = now() }
    fun markRequestBodyEnd() { requestBodyEnd = now() }
    fun markResponseHeadersStart() { responseHeadersStart = now() }
    fun markResponseHeadersEnd() { responseHeadersEnd = now() }
    fun markResponseBodyStart() { responseBodyStart = now() }
    fun markResponseBodyEnd() { responseBodyEnd = now() }

    /**
     * Unlike the other phases, there are no getters for callStart, callEnd, request body or
     * request headers end here.
     */
    fun dnsStartTime(): Long = dnsStart
    fun dnsEndTime(): Long = dnsEnd
    fun connectStartTime(): Long = connectStart
    fun connectEndTime(): Long = connectEnd
    fun secureConnectStartTime(): Long = secureConnectStart
    fun secureConnectEndTime(): Long = secureConnectEnd

    /** The request starts when its headers start to go out. */
    fun requestStartTime(): Long = requestHeadersStart
    fun responseHeadersStartTime(): Long = responseHeadersStart
    fun responseHeadersEndTime(): Long = responseHeadersEnd

    /** The body phase is the response body read. */
    fun bodyStartTime(): Long = responseBodyStart
    fun bodyEndTime(): Long = responseBodyEnd
}
