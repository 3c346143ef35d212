/*
 * On each request, adds the client's product and config version as "first:second", plus a GSLB
 * header, so the server can compare versions.
 */
package com.dalvilix.cloudconfig.oppo

class ConfVersionRequestHandler(private val client: CloudConfig) : RequestHeaderHandler {

    override fun requestHeaders(url: String): Map<String, String> {
        val versionInfo = client.getProductVersion()
        return mapOf(
            "TAP-APP-CONF-VER" to "${versionInfo.first}:${versionInfo.second}".toSafeString(),
            "GSLB-OKHTTP" to com.heytap.nearx.tap.aw.a()
        )
    }
}
