// Stand-in for the retry handler (obfuscated name com.heytap.retry.b): one per product, made with
// b.a(productId) and bound to the product's config client with a(cloudConfig). Its per-host retry
// limits are the rows of the product's "RetryUrl" config (read through c), and follow its updates.
package com.heytap.retry

import com.dalvilix.cloudconfig.oppo.CloudConfig
import java.util.concurrent.ConcurrentHashMap

class b private constructor(private val productId: String) : a {
    @Volatile
    private var limits: Map<String, Int> = emptyMap()

    override fun a(host: String): Int? = limits[host]

    fun a(cloudConfig: CloudConfig) {
        cloudConfig.createService(c::class.java).a().subscribeNext { rows -> limits = rows.associate { it.host to it.count } }
    }

    companion object {
        private val handlers = ConcurrentHashMap<String, b>()

        /** The handler of productId, made on first use. */
        fun a(productId: String): b = handlers.getOrPut(productId) { b(productId) }
    }
}
