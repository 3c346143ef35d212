package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.a

/**
 * Where a product's configs are kept on disk and which versions of them are there.
 */
interface ConfigStore : PathBuilder {

    /**
     * True when a newer version of the config than the given one is already stored.
     */
    fun shouldSkip(configId: String, version: Int): Boolean

    /**
     * The newest stored version of the config, or -1 when none is stored.
     */
    fun fileVersion(configId: String): Int

    fun getLocalVersion(): Int

    /**
     * This is the version sent in an update check. ConfigUpdateTask treats 0 or below as nothing
     * stored.
     */
    fun getConfigVersion(configId: String): Int

    /**
     * The newest stored version of each config; older copies are removed.
     */
    fun loadLocalConfigs(): MutableList<a>
}
