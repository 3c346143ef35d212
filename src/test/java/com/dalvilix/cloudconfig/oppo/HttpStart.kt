/*
 * Starts the client stack end to end without assertions. HttpClientFactory.build turns a builder
 * and a fixture config into a center, and recording components are registered on that center. A
 * client built from the center then sends one GET to a loopback server. The response, the header
 * the server saw, the connection results and the first stats event are printed to be read by hand.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** Start: HttpClientFactory.build with the client stand-in, then one call through the interceptors to a loopback server. */
@RunWith(RobolectricTestRunner::class)
class HttpStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val stats = RecordingCaller()
        // The stats config must be on the config before build runs, because build receives this
        // config.
        val config = HttpFixtures.config(context, "httpstart").apply { statConfig = HttpStatConfig(true, 100, stats) }
        val builder = OkHttpClient.Builder()
        // build returns a nullable center; the !! makes a null fail here rather than at first use.
        val center = HttpClientFactory.build(builder, config)!!
        HttpFixtures.drain(config)
        val cloudConfig = HttpFixtures.client("httpstart")
        cloudConfig.getLogger().attach(object : ConfigLogger.LogConfig {
            override fun log(level: LogLevel, tag: String, msg: String) {
                if (msg.startsWith("notify Update")) println("config client: $msg")
            }
        })
        val hosts = RecordingHosts()
        // One RecordingHosts object is registered under both component types, so switch queries
        // and retry results land in the same recorder.
        center.regComponent(StatSwitch::class.java, hosts)
        center.regComponent(HostRetryComponent::class.java, hosts)

        val base = builder.heyCenter(center)
            .addInterceptor(CallServerInterceptor(center))
            .addNetworkInterceptor(SpecialConnectionInterceptor(center))
            .eventListener(QuicEventListener(null, null, center.getComponent(HttpStatHelper::class.java)))
            .build()
        // SpeedLimitInterceptor gets the fully built base client and is appended after the
        // application interceptors copied from base.
        val client = base.newBuilder().addInterceptor(SpeedLimitInterceptor(base)).build()
        // The reply carries a TAP-APP-CONF-VER header naming this config, httpstart:7; the logger
        // attached above prints only lines starting with notify Update.
        val server = LoopbackServer().reply(LoopbackServer.Reply(200, mapOf("TAP-APP-CONF-VER" to "httpstart:7"), "hello"))
        client.newCall(Request.Builder().url(server.url + "/hello").build()).execute().use { response ->
            println("response: ${response.code} ${response.body!!.string()}, TAP-APP-CONF-VER: ${response.header("TAP-APP-CONF-VER")}")
        }
        // single() fails unless exactly one request reached the server; the header is looked up
        // under its lower-case name.
        println("request sent TAP-APP-CONF-VER: ${server.seen.single().headers["tap-app-conf-ver"]}")
        println("connection results: ${hosts.results}")
        // Waits at most 5 seconds for the first stats event and prints null if none came.
        println("call stats: ${stats.events.poll(5, TimeUnit.SECONDS)}")
        server.stop()
    }
}
