/*
 * Registers the region source, puts the DomainFallbackAdapter factory at index 0, then initializes
 * a DynamicAreaHost and exposes its host as the update endpoint.
 */
package com.dalvilix.cloudconfig.oppo

import java.io.IOException

class OppoAreaHost : ConfigDependency {

    companion object {
        private const val brand = "oppo"
        val regionProperty = "persist.sys.${brand}.region"
        val regionMarkProperty = "ro.${brand}.regionmark"
    }

    private val hostSource = DynamicAreaHost()

    override fun getUpdateHost(): String {
        val region = hostSource.getUpdateHost()
        return if (region.isEmpty()) {
            ""
        } else {
            "$region/v2/checkUpdate"
        }
    }

    @Throws(IOException::class)
    override fun initialize(cloudConfig: CloudConfig) {
        cloudConfig.addSource(RegionResolver.createSource())
        cloudConfig.addCallAdapterFactory(
            0,
            DomainFallbackAdapter.getFactory()
        )
        hostSource.initialize(cloudConfig)
    }

}
