/*
 * Drives OkHttp calls through QuicEventListener and checks its three outputs. Each event the
 * delegate EventListener overrides is forwarded to it, each step of the call is dispatched as a
 * CallEventType, and HttpStatHelper hands exactly one http_call report per call to
 * RecordingCaller. Real calls go to a LoopbackServer for the plain, redirect, 304 and
 * failed-connect cases. The QUIC case has no server behind it: the test feeds events to the
 * listener by hand, using hand-built Call and Connection objects.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Connection
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.aj
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HttpCallStatsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LoopbackServer()
    private val caller = RecordingCaller()
    private val delegated = CopyOnWriteArrayList<String>()
    private val dispatched = CopyOnWriteArrayList<CallEventType>()

    /** An EventListener that keeps the name of each event it is handed. */
    private val delegate = object : EventListener() {
        // Only the seven events overridden here are recorded, so the forwarded list holds just
        // these names even though the listener sees more events.
        override fun callStart(call: Call) { delegated.add("callStart") }
        override fun connectSocketEnd(call: Call, a: java.net.InetSocketAddress, p: java.net.Proxy) { delegated.add("connectSocketEnd") }
        override fun newSteam(call: Call) { delegated.add("newSteam") }
        override fun requestEnd(call: Call, success: Boolean) { delegated.add("requestEnd") }
        override fun responseEnd(call: Call, success: Boolean, response: Response) { delegated.add("responseEnd") }
        override fun callEnd(call: Call) { delegated.add("callEnd") }
        override fun callFailed(call: Call, ioe: IOException) { delegated.add("callFailed") }
    }

    /**
     * The dispatcher keeps only the event type. The stat helper sends its reports to caller
     * through HttpStatConfig and keeps its state in the "stats" preferences.
     */
    private val listener = QuicEventListener(delegate, object : CallEventDispatcher {
        override fun dispatch(type: CallEventType, call: CallTagProvider, vararg args: Any) {
            dispatched.add(type)
        }
    }, HttpStatHelper(HeyCenter(context, Logger(LogLevel.LEVEL_ERROR)), HttpStatConfig(true, 100, caller),
        context.getSharedPreferences("stats", Context.MODE_PRIVATE)))

    /**
     * Every call from this client goes through the listener.
     */
    private val client = OkHttpClient.Builder().eventListener(listener).build()

    @After
    fun stop() = server.stop()

    /**
     * Waits up to five seconds for the next report; the !! fails the test if none comes.
     */
    private fun report(): String = caller.events.poll(5, TimeUnit.SECONDS)!!

    /**
     * Counts the entries in a "name=[...]" list of the report: "request_times=[0]" gives 1 and
     * "[12,30]" gives 2. An empty "[]" also gives 1, because splitting an empty string yields one
     * element.
     */
    private fun count(report: String, list: String) = Regex("$list=\\[([^]]*)]").find(report)!!.groupValues[1].split(",").size

    @Test
    fun everyEventIsForwardedAndTheCallIsReportedOnce() {
        // The response is closed at once, and the expected events run through the connection
        // release to CALL_END.
        client.newCall(Request.Builder().url(server.url + "/a").build()).execute().close()

        // Forwarded names follow the call's order: the single connectSocketEnd, then newSteam,
        // then the request and response ends.
        assertEquals(listOf("callStart", "connectSocketEnd", "newSteam", "requestEnd", "responseEnd", "callEnd"), delegated)
        assertEquals(
            "CALL_START DNS_START DNS_END CONNECTION_START CONNECTION_END CONNECTION_ACQUIRED REQUEST_HEADER_START " +
                "REQUEST_HEADER_END RESPONSE_HEADER_START RESPONSE_HEADER_END RESPONSE_BODY_START RESPONSE_BODY_END " +
                "CONNECTION_RELEASED CALL_END",
            dispatched.joinToString(" ")
        )
        val stat = report()
        assertTrue(stat, stat.startsWith("1 http_stat http_call {host=127.0.0.1, path=/a, network_type=default, success=true, code=200"))
        assertTrue(stat, stat.contains("protocols=HTTP_1_1, ips=127.0.0.1, dns_types=LOCAL, networks=default"))
        // A single hop leaves one entry in each timing list.
        assertEquals(listOf(1, 1, 1, 1), listOf("dns_times", "connect_times", "request_times", "response_header_times").map { count(stat, it) })
        // poll without a timeout confirms that no second report came for the same call.
        assertNull(caller.events.poll())
    }

    @Test
    fun aRedirectStartsANewHopAndOnlyTheLastResponseEndsTheCall() {
        // The first reply is a 302 to /b; the follow-up request gets the server's normal 200.
        server.reply(LoopbackServer.Reply(302, mapOf("Location" to "/b")))
        client.newCall(Request.Builder().url(server.url + "/a").build()).execute().close()

        val stat = report()
        // The report shows the final hop's code.
        assertTrue(stat, stat.contains("success=true, code=200"))
        // There is one protocol entry per hop, and each per-request timing list has two entries.
        assertTrue(stat, stat.contains("protocols=HTTP_1_1,HTTP_1_1"))
        assertEquals(listOf(2, 2), listOf("request_times", "response_header_times").map { count(stat, it) })
        // There is still only one report for the whole redirected call.
        assertNull(caller.events.poll())
    }

    @Test
    fun aNotModifiedAnswerEndsTheCall() {
        // A 304 with an empty body is reported as a success, with 304 as its code.
        server.reply(LoopbackServer.Reply(304, body = ""))
        client.newCall(Request.Builder().url(server.url + "/a").build()).execute().close()

        assertTrue(report().contains("success=true, code=304"))
    }

    @Test
    fun aFailedConnectIsReportedAsAFailedHttpAttempt() {
        // closedPort gives a loopback port with nothing listening, so the connection fails.
        val closed = "http://127.0.0.1:${LoopbackServer.closedPort()}/"
        assertThrows(ConnectException::class.java) { client.newCall(Request.Builder().url(closed).build()).execute() }

        // Both the forwarded list and the dispatched list end with the failure event.
        assertEquals("callFailed", delegated.last())
        assertEquals(CallEventType.CALL_FAILED, dispatched.last())
        val stat = report()
        assertTrue(stat, stat.contains("success=false, code=0"))
        // No connection was made, so the protocol is recorded as HTTP with no version.
        assertTrue(stat, stat.contains("protocols=HTTP, ips=127.0.0.1, dns_types=LOCAL"))
        // The timing lists each hold a single 0, and the report names the exception class.
        assertTrue(stat, stat.contains("request_times=[0], response_header_times=[0], error=java.net.ConnectException"))
    }

    @Test
    fun aQuicConnectionFillsTheQuicFields() {
        val request = Request.Builder().url("http://quic.test/q").build()
        val call = object : Call {
            override fun request() = request
            // execute throws because the test never runs this call.
            override fun execute(): Response = throw UnsupportedOperationException()
        }
        val connection = object : Connection {
            // The InetAddress is built from both the name and the raw address, so no DNS lookup is
            // made.
            override fun route() = Route(Address(request.url(), Dns.SYSTEM, Request.DEFAULT_NETWORK), java.net.Proxy.NO_PROXY,
                InetSocketAddress(InetAddress.getByAddress("quic.test", byteArrayOf(127, 0, 0, 1)), 80))
            override fun protocol() = Protocol.QUIC
        }
        // the events a QUIC call hands to its listener
        listener.callStart(call)
        listener.connectionAcquired(call, connection)
        listener.requestHeadersStart(call)
        listener.responseHeadersStart(call)
        listener.responseHeadersEnd(call, Response.Builder().request(request).protocol(Protocol.QUIC).code(200).message("OK").build())
        listener.responseBodyStart(call)
        listener.responseBodyEnd(call, 2)
        listener.callEnd(call)

        val stat = aj.d(call)!!
        // Header and body success are both set, and the domain comes from the request host.
        assertEquals(listOf(true, true, "quic.test"), listOf(stat.quicHeaderSuccess, stat.quicBodySuccess, stat.quicDomain))
        // The reported time is endTime minus startTime of that same stat, and the protocol is
        // QUIC.
        assertTrue(report().contains("success=true, code=200, time=${stat.endTime - stat.startTime}, protocol=QUIC"))
    }
}
