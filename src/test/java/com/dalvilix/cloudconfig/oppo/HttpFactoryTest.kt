/*
 * Exercises HttpClientFactory.build end to end: which services and components it puts on the
 * HeyCenter for a HeyConfig, what the work it queues on the config's thread pool adds, and what it
 * skips. Those later results are checked only after HttpFixtures.drain has shut the pool down and
 * waited, because the config client, the DNS refresh and the header hooks appear only then. Each
 * test uses its own product id so that HttpFixtures.client finds the CloudConfig built for it
 * among all instances made so far.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp.extension.api.HttpDnsConfig
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpFactoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun buildWiresTheCentreThenPostInitBuildsTheConfigClient() {
        val caller = RecordingCaller()
        val config = HttpFixtures.config(context, "fact").apply {
            appId = "42"
            iPv6Config = IPv6Config(true, "ipv6_code")
            appTraceConfig = TraceConfig(true, "trace_code")
            statConfig = HttpStatConfig(true, 100, caller)
            httpDnsConfig = HttpDnsConfig(true, "CN")
            enableQuic = true
        }
        // a cached host whose address is out of date, for the first DNS refresh to correct
        val storage = AppStorageNames(context, Logger(LogLevel.LEVEL_ERROR), "42")
        // The refresh check below reopens this store as "tap_http" with "_42", so dbName() for
        // appId "42" has to give that same name.
        HttpDatabase.create(context, Logger(LogLevel.LEVEL_ERROR), storage.dbName(), "_42")
            .saveDnsRecord("localhost", listOf("10.9.9.9"))
        // A trace interceptor a is added beforehand, and the count check below expects build not
        // to add a second one.
        val builder = OkHttpClient.Builder().addInterceptor(com.heytap.nearx.okhttp.trace.a(Logger(LogLevel.LEVEL_ERROR), null))

        // The non-null assertion fails the test if build returns null, as it does for a null
        // config.
        val center = HttpClientFactory.build(builder, config)!!
        // ContextService and RequestHandler are read through HeyCenter's static getService; the
        // rest are components of this centre.
        assertTrue(HeyCenter.getService(ContextService::class.java) is ContextServiceImpl)
        assertTrue(HeyCenter.getService(RequestHandler::class.java) is com.heytap.nearx.tap.k)
        assertTrue(center.getComponent(IdProvider::class.java) is DefaultIdProvider)
        assertTrue(center.getComponent(HttpStatHelper::class.java) != null)
        assertTrue(center.getComponent(DnsLookup::class.java) is DnsResolver)
        assertTrue(center.getComponent(com.heytap.nearx.tap.dk::class.java) != null)
        assertEquals(1, builder.interceptors().count { it is com.heytap.nearx.okhttp.trace.a })
        assertEquals(com.heytap.nearx.tap.aw.a(), center.defaultUserAgent)

        HttpFixtures.drain(config)
        val refreshed = HttpDatabase.create(context, Logger(LogLevel.LEVEL_ERROR), "tap_http", "_42").queryDnsRecords()
        assertTrue(refreshed.getValue("localhost").toString(), "127.0.0.1" in refreshed.getValue("localhost"))
        val client = HttpFixtures.client("fact")
        // With IPv6 and trace on, each class maps to its configured code and the retry class to
        // "RetryUrl". The second value is -1 in all three.
        assertEquals("ipv6_code" to -1, client.configInfo(com.heytap.ipswitcher.config.c::class.java))
        assertEquals("trace_code" to -1, client.configInfo(com.heytap.nearx.okhttp.trace.b::class.java))
        assertEquals("RetryUrl" to -1, client.configInfo(com.heytap.retry.c::class.java))
        // Exactly one request header hook and one response header hook are registered.
        assertTrue(center.reqHeaderInterceptors.single() is ConfVersionRequestHandler)
        assertTrue(center.rspHeaderInterceptors.single() is ConfVersionHeaderListener)
        // The retry component is the very object b.a returns for "fact".
        assertSame(com.heytap.retry.b.a("fact"), center.getComponent(com.heytap.retry.a::class.java))

        // the client reports through the HTTP stack's sinks
        val errors = mutableListOf<String>()
        // The sink is registered after the client was built and still receives its log call, so it
        // is looked up when log is called rather than captured at build time.
        center.regComponent(LogSink::class.java, object : LogSink {
            override fun onException(msg: String, t: Throwable) {
                errors.add("$msg ${t.message}")
            }
        })
        client.log("failed", IllegalStateException("boom"))
        assertEquals(listOf("failed boom"), errors)
        client.reportEvent(context, "cfg", "evt", mapOf("k" to "v"))
        // any() is used because the queue may hold other events besides this one.
        assertTrue(caller.events.toList().toString(), caller.events.any { it == "20246 cfg evt {k=v}" })
    }

    @Test
    fun theSwitchesChooseWhichServicesTheClientResolves() {
        // Three switch combinations, each with its own product id, so the client lookup finds the
        // instance built in that pass.
        val codes = listOf(true to false, false to true, false to false).map { (ipv6, trace) ->
            val productId = "switch_${ipv6}_$trace"
            val config = HttpFixtures.config(context, productId).apply {
                iPv6Config = IPv6Config(ipv6, "ipv6_code")
                appTraceConfig = TraceConfig(trace, "trace_code")
            }
            HttpClientFactory.build(OkHttpClient.Builder(), config)
            HttpFixtures.drain(config)
            val client = HttpFixtures.client(productId)
            // For example, IPv6 on and trace off gives "ipv6_code,b,RetryUrl".
            listOf(com.heytap.ipswitcher.config.c::class.java, com.heytap.nearx.okhttp.trace.b::class.java, com.heytap.retry.c::class.java)
                .joinToString(",") { client.configInfo(it).first }
        }
        // a class no resolver is registered for reads the config named after it
        assertEquals(listOf("ipv6_code,b,RetryUrl", "c,trace_code,RetryUrl", "c,b,RetryUrl"), codes)
    }

    @Test
    fun blankProductIdSkipsTheClientAndItsHooks() {
        val failures = mutableListOf<Throwable>()
        // Any exception that reaches afterExecute is kept, so the test can show the queued work
        // did not fail on a blank id.
        val pool = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun afterExecute(task: Runnable?, failure: Throwable?) {
                failure?.let { failures.add(it) }
            }
        }
        // The product id is a single space.
        val config = HttpFixtures.config(context, " ", pool).apply {
            iPv6Config = IPv6Config(true, "ipv6_code")
            appTraceConfig = TraceConfig(true, "trace_code")
        }
        val center = HttpClientFactory.build(OkHttpClient.Builder(), config)!!
        HttpFixtures.drain(config)
        assertEquals(emptyList<Throwable>(), failures)
        assertTrue(center.reqHeaderInterceptors.isEmpty())
        assertTrue(center.rspHeaderInterceptors.isEmpty())
        assertNull(center.getComponent(com.heytap.retry.a::class.java))
        // Even with IPv6 and trace switched on, a blank id leaves no DNS lookup registered.
        assertNull(center.getComponent(DnsLookup::class.java))
        assertNull(center.getComponent(HttpStatHelper::class.java))
    }

    @Test
    fun missingConfigOrContextIsRefused() {
        // A null config gives null, while a config whose context is null throws
        // IllegalArgumentException.
        assertNull(HttpClientFactory.build(OkHttpClient.Builder(), null))
        val noContext = HttpFixtures.config(context, "p").apply { this.context = null }
        assertThrows(IllegalArgumentException::class.java) { HttpClientFactory.build(OkHttpClient.Builder(), noContext) }
    }
}
