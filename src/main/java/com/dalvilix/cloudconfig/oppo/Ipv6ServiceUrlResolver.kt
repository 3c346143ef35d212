/*
 * Maps the ipswitcher config class to the IPv6 config code and the retry class to "RetryUrl". Any
 * other class gets an empty string, and the second value is -1 in every case.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp.extension.api.IPv6Config

class Ipv6ServiceUrlResolver(private val ipv6Config: IPv6Config) : ServiceUrlResolver {
    override fun resolve(service: Class<*>): Pair<String, Int> {
        return when (service) {
            com.heytap.ipswitcher.config.c::class.java -> ipv6Config.ipv6ConfigCode to -1
            com.heytap.retry.c::class.java -> "RetryUrl" to -1
            else -> "" to -1
        }
    }
}
