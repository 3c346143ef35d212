package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp.extension.api.IPv6Config

/**
 * Like Ipv6ServiceUrlResolver, but it also maps the trace class to the trace config code. It is
 * used when both IPv6 switching and tracing are enabled.
 */
class Ipv6TraceServiceUrlResolver(
    private val ipv6Config: IPv6Config,
    private val traceConfig: TraceConfig
) : ServiceUrlResolver {
    override fun resolve(service: Class<*>): Pair<String, Int> {
        return when (service) {
            com.heytap.ipswitcher.config.c::class.java -> ipv6Config.ipv6ConfigCode to -1
            com.heytap.nearx.okhttp.trace.b::class.java -> traceConfig.configCode() to -1
            com.heytap.retry.c::class.java -> "RetryUrl" to -1
            else -> "" to -1
        }
    }
}
