// Stand-in for the retry-limit component (obfuscated name com.heytap.retry.a), registered with
// HeyCenter: a(host) is the number of connect retries allowed for the host, or null.
package com.heytap.retry

interface a {
    fun a(host: String): Int?
}
