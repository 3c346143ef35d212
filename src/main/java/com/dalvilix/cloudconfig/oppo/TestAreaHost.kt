package com.dalvilix.cloudconfig.oppo

/**
 * A fixed update URL, e.g. the test environment's.
 */
class TestAreaHost(private val url: String) : ConfigDependency {
    /**
     * Needs nothing from the config instance, because the host is fixed at construction.
     */
    override fun initialize(cloudConfig: CloudConfig) {
    }

    override fun getUpdateHost(): String = url
}
