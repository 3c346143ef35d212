// Stand-in for the config library's config item bean (com.heytap.nearx.cloudconfig.bean.a):
// one config package as the client holds it, its config id, storage type and version.
package com.heytap.nearx.cloudconfig.bean

/**
 * One config item: [a] is the config id, [b] the storage type (1 database, 2 file, 3 zip) and
 * [c] the version.
 */
data class a(
    private val configId: String,
    private val type: Int,
    private val version: Int
) {
    fun a(): String = configId

    fun b(): Int = type

    fun c(): Int = version

    override fun toString(): String = "ConfigItem(configId=$configId, type=$type, version=$version)"
}
