/*
 * Reads the config-version response header and tells the CloudConfig client when the server
 * reports a new version for this product; the header is in the same "productId:version" form that
 * ConfVersionRequestHandler sends.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.taphttp.core.HeyCenter

class ConfVersionHeaderListener(private val client: CloudConfig, private val center: HeyCenter, private val productId: String) :
    HeaderResponseListener {

    override fun onResponseHeader(url: String, headerGet: (key: String) -> String?) {
        headerGet.invoke("TAP-APP-CONF-VER")?.let { header ->
            val confVersionItems = header.split(":")
            if (confVersionItems.size >= 2) {
                val confProductId = confVersionItems.first()
                // A non-numeric version such as "prod:abc" reaches toIntSafe as null.
                val confVer = confVersionItems[1].toIntOrNull().toIntSafe()
                // Headers that belong to another product are dropped, so one client only reacts to
                // its own version.
                if (confProductId == productId) {
                    client.notifyUpdate(confVer)
                }
            }
        }
    }
}
