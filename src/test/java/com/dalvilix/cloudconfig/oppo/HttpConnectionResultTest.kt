/*
 * Sends real calls through clients built on a HeyCenter where one RecordingHosts is registered as
 * both the statistics switch and the host-retry component. It then checks the strings that
 * component was given for each response, refused connect and read timeout. A new client is built
 * for every call through client(), and all checks read what RecordingHosts collected afterwards.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpConnectionResultTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LoopbackServer()

    @After
    fun stop() = server.stop()

    /**
     * One object both decides whether results are recorded (isEnabled) and receives them. The 300
     * ms read timeout is what turns the 1500 ms delayed reply below into a SocketTimeoutException.
     */
    private fun client(hosts: RecordingHosts): OkHttpClient {
        val center = HeyCenter(context, Logger(LogLevel.LEVEL_ERROR))
        center.regComponent(StatSwitch::class.java, hosts)
        center.regComponent(HostRetryComponent::class.java, hosts)
        return OkHttpClient.Builder().heyCenter(center).readTimeout(300, TimeUnit.MILLISECONDS)
            .addNetworkInterceptor(SpecialConnectionInterceptor(center)).build()
    }

    /**
     * Every request carries a RequestTag. The response is closed at once, since only the recorded
     * results are checked.
     */
    private fun get(client: OkHttpClient, url: String) =
        client.newCall(Request.Builder().url(url).tag(RequestTag::class.java, RequestTag()).build()).execute().close()

    @Test
    fun eachResponseIsRecordedPerHostAndPort() {
        val hosts = RecordingHosts()
        // Four replies are queued for three calls, and the server pops them in order, so one call
        // consumes two replies.
        server.reply(LoopbackServer.Reply(503), LoopbackServer.Reply(500), LoopbackServer.Reply(399), LoopbackServer.Reply(200))

        listOf("/a", "/b", "/c").forEach { get(client(hosts), server.url + it) }

        // The code field is 0 in every expected entry. The success flag is false for 503 and 399
        // but true for 500 and 200, so it does not follow the status range.
        val at = "127.0.0.1:${server.port}"
        // the 399 is retried and answered 200 within the third call
        assertEquals(
            listOf("$at 0 false rsp code 503", "$at 0 true rsp code 500", "$at 0 false rsp code 399", "$at 0 true rsp code 200"),
            hosts.results
        )
    }

    @Test
    fun connectFailuresAndTimeoutsAreRecordedOnlyWithTheSwitchOnAndAlwaysRethrown() {
        val on = RecordingHosts()
        // closedPort binds an ephemeral loopback port and releases it, so connecting there is
        // refused.
        val closed = "http://127.0.0.1:${LoopbackServer.closedPort()}/"
        assertThrows(ConnectException::class.java) { get(client(on), closed) }
        server.reply(LoopbackServer.Reply(200, delayMs = 1500))
        assertThrows(SocketTimeoutException::class.java) { get(client(on), server.url) }
        // With the switch on, both failures are recorded and still thrown. The timeout entry holds
        // the server's port and the exception class name.
        assertEquals(2, on.results.size)
        assertTrue(on.results[0], on.results[0].matches(Regex("127.0.0.1:\\d+ 0 false .*ConnectException.*")))
        assertTrue(on.results[1], on.results[1].startsWith("127.0.0.1:${server.port} 0 false java.net.SocketTimeoutException"))

        // With isEnabled false, neither the refused connect nor the 503 response leaves an entry,
        // yet the ConnectException still reaches the caller.
        val off = RecordingHosts(enabled = false)
        assertThrows(ConnectException::class.java) { get(client(off), closed) }
        server.reply(LoopbackServer.Reply(503))
        get(client(off), server.url)
        assertTrue(off.results.isEmpty())
    }
}
