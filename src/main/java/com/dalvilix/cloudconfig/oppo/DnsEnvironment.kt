package com.dalvilix.cloudconfig.oppo

/**
 * The environment and region DNS results belong to.
 */
class DnsEnvironment(val apiEnv: ApiEnv, val region: String) {
    /**
     * Appears in log lines such as the one in DnsResolver.refresh.
     */
    override fun toString(): String = "DnsEnvironment(apiEnv=$apiEnv, region=$region)"
}
