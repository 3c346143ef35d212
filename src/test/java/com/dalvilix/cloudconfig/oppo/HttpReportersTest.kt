/*
 * Tests the adapters between the config client and the HTTP stack one at a time, without
 * HttpClientFactory. It covers RequestExecutor turning a ConfigRequest into a real call, the error
 * and statistic reporters with nothing to report to, and the four service URL resolvers against
 * the same four classes.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HttpReportersTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LoopbackServer()

    @After
    fun stop() = server.stop()

    @Test
    fun requestExecutorHandsConfigRequestsToTheRequestHandler() {
        server.reply(LoopbackServer.Reply(200, mapOf("X-Answer" to "42"), "config"))
        val request = ConfigRequest.Builder().url(server.url + "/v2/checkUpdate").addHeader("X-Ask", "1").build()

        // tap.k is the class HttpFactoryTest expects to be registered as RequestHandler.
        val response = RequestExecutor(com.heytap.nearx.tap.k()).execute(request)

        // The lookup uses "X-answer" for a header sent as "X-Answer", so response header names
        // match regardless of case.
        assertEquals(listOf("200", "42", "config"), listOf("${response.code()}", response.headers()["X-answer"], String(response.body()!!)))
        assertEquals("1", server.seen.single().headers["x-ask"])
    }

    @Test
    fun reportsWithNoSinkOrCallerAreDropped() {
        // The test passes if neither call throws. The new centre has no LogSink, and the stat
        // config's caller is null.
        ErrorLogReporter(HeyCenter(context, Logger(LogLevel.LEVEL_ERROR))).log("no sink", IllegalStateException())
        StatisticEventReporter(HttpStatConfig(true, 100, null)).reportStat(context, 1, "cfg", "evt", mutableMapOf())
    }

    @Test
    fun eachResolverMapsItsRegisteredClassesToTheirConfigCodes() {
        val ipv6 = com.heytap.ipswitcher.config.c::class.java
        val trace = com.heytap.nearx.okhttp.trace.b::class.java
        val retry = com.heytap.retry.c::class.java
        // String is a class no resolver knows, added to show each resolver's fallback.
        val classes = listOf(ipv6, trace, retry, String::class.java)
        val ipv6Config = IPv6Config(true, "v6")
        val traceConfig = TraceConfig(true, "tr")
        val codes = listOf(
            DefaultServiceUrlResolver(), Ipv6ServiceUrlResolver(ipv6Config), TraceServiceUrlResolver(traceConfig),
            Ipv6TraceServiceUrlResolver(ipv6Config, traceConfig)
        ).map { resolver -> classes.map { resolver.configInfo(it).first }.joinToString(",") }

        // Worked through: DefaultServiceUrlResolver gives "RetryUrl" for all four classes, String
        // included. Each of the others gives its own code for its feature's class, "RetryUrl" for
        // the retry class, and an empty string for the other feature's class and for String.
        assertEquals(listOf("RetryUrl,RetryUrl,RetryUrl,RetryUrl", "v6,,RetryUrl,", ",tr,RetryUrl,", "v6,tr,RetryUrl,"), codes)
    }
}
