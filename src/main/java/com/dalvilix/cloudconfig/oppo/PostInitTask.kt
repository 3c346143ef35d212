/*
 * Runs on the thread pool after HttpClientFactory.build. It builds the CloudConfig client and then
 * wires the optional features to it in order: IPv6 switcher, trace, network detection, retry,
 * exception collection.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.http.detector.DetectListener
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException

internal class PostInitTask(
    private val config: HeyConfig,
    private val center: HeyCenter,
    private val ipv6Switcher: Ipv6Switcher,
    private val logger: Logger
) : Runnable {
    override fun run() {
        val client = HttpClientFactory.buildHttpClient(center, config)
        // The client is null when the product id is blank; the steps that need it are skipped then.
        if (config.iPv6Config.useIpv6Switcher && client != null) {
            // The switcher was attached in build, and here it is started with the new client.
            ipv6Switcher.start(client, center, config.cloudProductId)
        }
        if (config.appTraceConfig.isEnabled() && client != null) {
            val appTraceHelper =
                com.heytap.nearx.tap.a.a(config.cloudProductId, logger)
            appTraceHelper.a(client)
        }
        // Any failure in this block is swallowed, including the null-client case, so no detector
        // or listener gets registered.
        if (config.enableNetDetect) {
            try {
                val manager = com.heytap.nearx.tap.am.a(
                    config.context,
                    config.cloudProductId,
                    client!!
                )
                center.regComponent(NetworkDetectorManager::class.java, manager)
                // The listener is registered only when the config supplies one.
                config.detectListener?.run {
                    center.regComponent(DetectListener::class.java, this)
                }
            } catch (error: Throwable) {
            }

        }
        // This is the same blank test buildHttpClient uses to decide whether to build the client.
        if (!config.cloudProductId.isBlank()) {
            val retryHandler =
                com.heytap.retry.b.a(config.cloudProductId)
            center.regComponent(com.heytap.retry.a::class.java, retryHandler)
            retryHandler.a(client!!)
        }
        if (config.enableCollector) {
            // This runs whether or not a client was built.
            TrackException.initExceptionProcess(
                config.context,
                HttpStatHelper.APP_CODE
            )
        }
    }
}
