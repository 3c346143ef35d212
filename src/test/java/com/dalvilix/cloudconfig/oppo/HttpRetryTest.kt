/*
 * Tests the retry, eviction and redirect behaviour the centre adds to calls. Most tests share a
 * client on a centre whose HostRetryComponent is a RecordingHosts with limit 1. connectAttempts
 * counts connectStart events for a call to a closed port, and the RetryStub helpers are called
 * directly with hand-built requests, routes and connections. One test runs HttpClientFactory
 * against a ConfigServer instead, so that a product's RetryUrl config sets the limits.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.dalvilix.stubs.ConfigServer
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.br
import com.heytap.nearx.tap.bs
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class HttpRetryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LoopbackServer()
    /**
     * retryCount returns 1 for every host.
     */
    private val hosts = RecordingHosts(limit = 1)
    private val center = HeyCenter(context, Logger(LogLevel.LEVEL_ERROR)).apply {
        regComponent(HostRetryComponent::class.java, hosts)
    }
    private val client = OkHttpClient.Builder().heyCenter(center).build()

    @After
    fun stop() = server.stop()

    /**
     * Returns the status code and closes the response through use.
     */
    private fun call(client: OkHttpClient, tag: RequestTag? = RequestTag(), url: String = server.url) =
        client.newCall(Request.Builder().url(url).tag(RequestTag::class.java, tag).build()).execute().use { it.code }

    @Test
    fun code399RetriesOnAValidServerIpAnd389RetriesOnce() {
        val tag = RequestTag()
        server.reply(LoopbackServer.Reply(399, mapOf("TAP-RETRY-IP" to "bad,127.0.0.1,300.1.1.1")))
        assertEquals(200, call(client, tag))
        val retry = server.seen[1].headers
        assertEquals(listOf("127.0.0.1", "127.0.0.1", "TRUE"), listOf(retry["tap-retry-ip"], retry["last-ip"], retry["max-retry"]))
        assertFalse(server.seen[0].headers.containsKey("max-retry"))
        // The caller's tag counts one retry.
        assertEquals(1, tag.retryFlag().times())

        server.reply(LoopbackServer.Reply(389), LoopbackServer.Reply(389))
        assertEquals(389, call(client))
        assertEquals(4, server.seen.size)
        assertEquals(listOf("127.0.0.1", "127.0.0.1"), hosts.resets)
    }

    @Test
    fun serverErrorsAndIoFailuresEvictTheAddressesConnections() {
        server.reply(LoopbackServer.Reply(500))
        // A 500 leaves no connection in the pool, and the following 200 leaves one idle.
        assertEquals(500, call(client))
        assertEquals(0, client.connectionPool().connectionCount())
        assertEquals(200, call(client))
        assertEquals(1, client.connectionPool().idleConnectionCount())

        val address = Address(HttpUrl.get(server.url), Dns.SYSTEM, Request.DEFAULT_NETWORK)
        // Wraps a route and a fresh socket to the server in bs so it can be handed to
        // evictOnException; it is closed at the end.
        val failed = bs(Route(address, Proxy.NO_PROXY, InetSocketAddress("127.0.0.1", server.port)), Socket("127.0.0.1", server.port))
        // An IllegalStateException leaves the idle connection in place, while the IOException
        // below evicts it.
        RetryStub.evictOnException(IllegalStateException(), client, failed)
        assertEquals(1, client.connectionPool().idleConnectionCount())
        RetryStub.evictOnException(IOException("reset"), client, failed)
        assertEquals(0, client.connectionPool().idleConnectionCount())
        failed.close()
    }

    /** The connects a call to host on a closed port makes before it fails. */
    private fun connectAttempts(client: OkHttpClient, tag: RequestTag = RequestTag(), host: String = "127.0.0.1"): Int {
        // The listener goes on a copy of the client, so the shared client never gets it.
        var attempts = 0
        val counting = client.newBuilder().eventListener(object : EventListener() {
            override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
                attempts++
            }
        }).build()
        // Each call goes to a freshly closed port, so every connect is refused and the count is
        // the first connect plus its retries.
        assertThrows(ConnectException::class.java) { call(counting, tag, "http://$host:${LoopbackServer.closedPort()}/") }
        return attempts
    }

    @Test
    fun connectRetriesFollowTheLargerLimitUnlessTheTagTurnsRetryOff() {
        // This component gives 3 for any host, larger than RecordingHosts' 1. The call then makes
        // 4 connects: one plus three retries.
        center.regComponent(com.heytap.retry.a::class.java, object : com.heytap.retry.a {
            override fun a(host: String): Int? = 3
        })
        assertEquals(4, connectAttempts(client))
        // A tag with retryOnFailure FALSE stops at the first connect despite both limits.
        assertEquals(1, connectAttempts(client, RequestTag(retryOnFailure = TriState.FALSE)))
    }

    @Test
    fun theProductsRetryUrlConfigSetsTheConnectRetriesOfItsHosts() {
        val configServer = ConfigServer().start().also { ConfigFixtures.testEnv(it) }
        configServer.addPackage(ConfigFixtures.dbPackage(context, "RetryUrl", 1, listOf("127.0.0.1", 2)))
        // in the TEST environment a CN client takes its updates from the TestEnv config server
        val config = HttpFixtures.config(context, "retryurl").apply { cloudRegion = "CN" }
        val builder = OkHttpClient.Builder()
        val factoryCenter = HttpClientFactory.build(builder, config)!!
        HttpFixtures.drain(config)
        ConfigFixtures.await("RetryUrl limits") { factoryCenter.getComponent(com.heytap.retry.a::class.java)?.a("127.0.0.1") }

        // The same builder given to build is reused, now bound to the factory's centre.
        val factoryClient = builder.heyCenter(factoryCenter).build()
        assertEquals(3, connectAttempts(factoryClient))
        assertEquals(1, connectAttempts(factoryClient, host = "localhost"))
        configServer.stop()
    }

    @Test
    fun redirectsFollowTheTagBeforeTheClient() {
        // The client does not follow redirects, but a tag with followRedirects TRUE does. It
        // follows the second 302 to /next, which gets the default 200.
        val noRedirects = client.newBuilder().followRedirects(false).build()
        server.reply(LoopbackServer.Reply(302, mapOf("Location" to "/next")), LoopbackServer.Reply(302, mapOf("Location" to "/next")))
        assertEquals(302, call(noRedirects))
        assertEquals(200, call(noRedirects, RequestTag(followRedirects = TriState.TRUE)))
        assertEquals("/next", server.seen.last().path)

        // shouldFollowRedirectsSecondary is false for a tag with followSecondary FALSE and true
        // for a default tag.
        val request = Request.Builder().url(server.url).tag(RequestTag::class.java, RequestTag(followSecondary = TriState.FALSE)).build()
        assertFalse(RetryStub.shouldFollowRedirectsSecondary(request, client))
        assertTrue(RetryStub.shouldFollowRedirectsSecondary(request.newBuilder().tag(RequestTag::class.java, RequestTag()).build(), client))
    }

    @Test
    fun selectRetryRoutesRewritesDirectRoutesOnlyOnce() {
        // A last code of 399 makes selectRetryRoutes take its addresses from the TAP-RETRY-IP
        // header.
        val tag = RequestTag().apply { setLastCode(399) }
        val request = Request.Builder().url("http://example.test:8080/").header("TAP-RETRY-IP", "127.0.0.2,127.0.0.3")
            .tag(RequestTag::class.java, tag).build()
        val address = Address(request.url(), Dns.SYSTEM, Request.DEFAULT_NETWORK)
        val direct = Route(address, Proxy.NO_PROXY, InetSocketAddress(InetAddress.getByAddress(byteArrayOf(10, 0, 0, 1)), 8080))
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 3128))
        val proxied = Route(address, proxy, InetSocketAddress.createUnresolved("example.test", 8080))

        val routes = RetryStub.selectRetryRoutes(request, br.a(listOf(direct, proxied)), null)!!.c()

        val rewritten = routes[0].socketAddress()
        assertEquals(listOf("example.test", "127.0.0.2", "8080"), listOf(rewritten.address.hostName, rewritten.address.hostAddress, "${rewritten.port}"))
        assertEquals(proxied, routes[1])
        // Selecting again for the same request throws InterruptedIOException. Once the last code
        // is 200, the result is null.
        assertThrows(InterruptedIOException::class.java) { RetryStub.selectRetryRoutes(request, br.a(listOf(direct)), null) }
        tag.setLastCode(200)
        assertNull(RetryStub.selectRetryRoutes(request, br.a(listOf(direct)), null))
    }
}
