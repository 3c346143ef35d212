package com.dalvilix.cloudconfig.oppo

import android.content.Context
import java.io.FileNotFoundException

/**
 * Finds the device's region and the bundled region config package.
 */
object RegionResolver {

    private const val REGION_PACKAGE = "cloudconfig_region"

    /**
     * The region config package bundled on the class path; reading fails when there is none.
     */
    fun createSource(): ByteSource = object : ByteSource {
        override fun readBytes(): ByteArray {
            // Looked up by the bare name at the class path root.
            val stream = RegionResolver::class.java.classLoader?.getResourceAsStream(REGION_PACKAGE)
                ?: throw FileNotFoundException("no bundled region config: $REGION_PACKAGE")
            // use closes the stream even when reading fails.
            return stream.use { it.readBytes() }
        }
    }

    /**
     * The region from the system properties, else the country of the device's locale; null when
     * neither gives one.
     */
    fun resolveCountryCode(context: Context, log: ConfigLogger): String? {
        // The region property is tried before the mark property; an empty value is skipped.
        val region = listOf(OppoAreaHost.regionProperty, OppoAreaHost.regionMarkProperty)
            .map { systemProperty(it) }
            .firstOrNull { it.isNotEmpty() }
            ?: context.resources.configuration.locales[0].country
        log.debug("RegionResolver", "resolved country code [$region]")
        // An empty locale country, as on a language-only locale, gives null.
        return region.takeIf { it.isNotEmpty() }
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection; any failure reads as "".
     */
    private fun systemProperty(name: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as? String ?: ""
    } catch (e: Exception) {
        ""
    }
}
