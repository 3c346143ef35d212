/*
 * Stores one service instance per class, keyed by the class name.
 */
package com.dalvilix.cloudconfig.oppo

import java.util.concurrent.ConcurrentHashMap

/**
 * service registry
 */
class ServiceRegistry {

    private val services = ConcurrentHashMap<String, Any>()

    fun <T : Any> getService(clazz: Class<T>): T? {

        val key = clazz.name
        @Suppress("UNCHECKED_CAST")
        return services[key] as T?
    }

    fun <T : Any> putService(clazz: Class<T>, service: T?) {
        // A null service is ignored, leaving any earlier entry in place; a non-null one must be an
        // instance of clazz and replaces the previous value.
        service?.let {
            if (!clazz.isInstance(it)) {
                throw IllegalArgumentException(
                        "make sure you have correct service, " +
                                "current $it is not instance of $clazz")
            }

            val key = clazz.name
            services[key] = it
        }

    }
}
