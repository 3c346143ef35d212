/*
 * Used when tracing is on without IPv6 switching: the trace class gets the trace config code, the
 * retry class gets "RetryUrl", and anything else gets an empty string, all with -1.
 */
package com.dalvilix.cloudconfig.oppo

class TraceServiceUrlResolver(private val traceConfig: TraceConfig) : ServiceUrlResolver {
    override fun resolve(service: Class<*>): Pair<String, Int> {
        return when (service) {
            com.heytap.nearx.okhttp.trace.b::class.java -> traceConfig.configCode() to -1
            com.heytap.retry.c::class.java -> "RetryUrl" to -1
            else -> "" to -1
        }

    }
}
