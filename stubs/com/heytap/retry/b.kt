// Stand-in for the retry handler (obfuscated name com.heytap.retry.b): one per product, made with
// b.a(productId) and bound to the product's config client with a(cloudConfig). It keeps the per-host
// retry limits of the product.
package com.heytap.retry

import com.dalvilix.cloudconfig.oppo.CloudConfig
import java.util.concurrent.ConcurrentHashMap

class b private constructor(private val productId: String) : a {
    private val limits = ConcurrentHashMap<String, Int>()

    @Volatile
    private var cloudConfig: CloudConfig? = null

    override fun a(host: String): Int? = limits[host]

    fun a(cloudConfig: CloudConfig) {
        this.cloudConfig = cloudConfig
    }

    /** Sets the number of connect retries allowed for host, as the product's retry config does. */
    fun a(host: String, limit: Int) {
        limits[host] = limit
    }

    companion object {
        private val handlers = ConcurrentHashMap<String, b>()

        /** The handler of productId, made on first use. */
        fun a(productId: String): b = handlers.getOrPut(productId) { b(productId) }
    }
}
