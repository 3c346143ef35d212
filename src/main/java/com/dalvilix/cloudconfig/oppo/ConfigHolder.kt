package com.dalvilix.cloudconfig.oppo

/**
 * Runs its provider once, on the first get, and keeps the result.
 */
abstract class ConfigHolder<IN, OUT>(private val provider: Provider<IN, Any>) {

    /**
     * lazy is synchronized by default, so concurrent gets run the provider once. If the provider
     * throws, the next get runs it again.
     */
    private val result: OUT by lazy {
        @Suppress("UNCHECKED_CAST")
        provider.get() as OUT
    }

    fun get(): OUT = result
}
