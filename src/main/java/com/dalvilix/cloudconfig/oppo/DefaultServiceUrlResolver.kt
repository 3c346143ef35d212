/*
 * Fallback resolver that answers "RetryUrl" with -1 for any service class.
 */
package com.dalvilix.cloudconfig.oppo

class DefaultServiceUrlResolver : ServiceUrlResolver {
    override fun resolve(service: Class<*>): Pair<String, Int> {
        return "RetryUrl" to -1
    }
}
