package com.dalvilix.cloudconfig.oppo

import java.io.IOException

/**
 * Chooses the host that config updates are checked against.
 */
interface ConfigDependency {
    @Throws(IOException::class)
    fun initialize(cloudConfig: CloudConfig)

    /**
     * An empty string means no host is known yet. ConfigUpdateTask then starts no check.
     */
    fun getUpdateHost(): String
}
