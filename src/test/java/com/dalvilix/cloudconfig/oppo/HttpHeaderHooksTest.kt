/*
 * Sends three calls through a CallServerInterceptor on the centre that HttpClientFactory built for
 * product "hdr", and checks the config-version header in both directions. Going out, the first
 * request must carry the product's id and version, the gslb-okhttp value and the headers from an
 * added RequestHeaderHandler. Coming back, only the TAP-APP-CONF-VER reply prefixed with this
 * product's id may reach the config client as an update notice.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HttpHeaderHooksTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LoopbackServer()

    @After
    fun stop() = server.stop()

    @Test
    fun versionHeaderGoesOutAndTheProductsOwnVersionComesBackToTheClient() {
        val config = HttpFixtures.config(context, "hdr")
        val center = HttpClientFactory.build(OkHttpClient.Builder(), config)!!
        HttpFixtures.drain(config)
        val cloudConfig = HttpFixtures.client("hdr")
        val notified = CopyOnWriteArrayList<String>()
        // Update notices are caught from the client's logger by their message prefix.
        cloudConfig.getLogger().attach(object : ConfigLogger.LogConfig {
            override fun log(level: LogLevel, tag: String, msg: String) {
                if (msg.startsWith("notify Update")) notified.add(msg)
            }
        })
        center.addRequestHeaderHandle(object : RequestHeaderHandler {
            // Giving X-Drop an empty value removes the header the request set, as the x-drop check
            // shows. X-Add takes the request URL.
            override fun requestHeaders(url: String) = mapOf("X-Drop" to "", "X-Add" to url)
        })
        val client = OkHttpClient.Builder().addInterceptor(CallServerInterceptor(center)).build()
        // Only the first reply names this product. "other:98" names another product and "97" names
        // none, so only version 99 is notified.
        server.reply(
            LoopbackServer.Reply(200, mapOf("TAP-APP-CONF-VER" to "hdr:99")),
            LoopbackServer.Reply(200, mapOf("TAP-APP-CONF-VER" to "other:98")),
            LoopbackServer.Reply(200, mapOf("TAP-APP-CONF-VER" to "97"))
        )

        repeat(3) {
            client.newCall(Request.Builder().url(server.url + "/v").header("X-Drop", "1").build()).execute().close()
        }

        // Seen keeps header names in lower case, so the checks use lower-case keys.
        val sent = server.seen.first().headers
        assertEquals("hdr:${cloudConfig.getProductVersion().second}", sent["tap-app-conf-ver"])
        assertEquals(com.heytap.nearx.tap.aw.a(), sent["gslb-okhttp"])
        assertEquals(server.url + "/v", sent["x-add"])
        assertFalse(sent.containsKey("x-drop"))
        assertEquals(listOf("notify Update :productId hdr, new version 99"), notified)
    }
}
