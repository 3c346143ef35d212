package com.dalvilix.cloudconfig.oppo

/**
 * Base URL of the release config service. It is read from the system property
 * "cloudconfig.area.url" and is blank when that is not set.
 */
object AreaEnv {
    /**
     * Trailing slashes are trimmed, so a base ending in "/" joined with "/cn" has a single slash
     * between them.
     */
    fun configUrl(path: String): String =
        System.getProperty("cloudconfig.area.url", "").trimEnd('/') + path
}
