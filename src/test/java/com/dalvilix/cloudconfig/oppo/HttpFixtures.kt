package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.statitics.StatisticCaller
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A loopback HTTP server that answers from a queue of replies (200 "ok" when empty) and keeps what it was sent. */
class LoopbackServer {
    /**
     * delayMs holds the handler thread before headers go out, which is what read-timeout tests
     * rely on.
     */
    class Reply(val code: Int, val headers: Map<String, String> = emptyMap(), val body: String = "ok", val delayMs: Long = 0)

    /** One request as the server saw it; header names are lower case. */
    class Seen(val path: String, val headers: Map<String, String>, val body: String)

    private val replies = LinkedBlockingQueue<Reply>()
    val seen = CopyOnWriteArrayList<Seen>()
    /**
     * Port 0 picks a free port, and a backlog of 0 takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { ex ->
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
            seen.add(Seen(ex.requestURI.toString(), headers, String(ex.requestBody.readBytes())))
            // An empty queue answers 200, so calls past the queued replies, retries included,
            // still succeed.
            val reply = replies.poll() ?: Reply(200)
            Thread.sleep(reply.delayMs)
            reply.headers.forEach { (name, value) -> ex.responseHeaders.add(name, value) }
            val bytes = reply.body.toByteArray()
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        /**
         * With two threads, a delayed reply does not hold up another request.
         */
        server.executor = Executors.newFixedThreadPool(2)
        server.start()
    }

    val port: Int get() = server.address.port

    val url: String get() = "http://127.0.0.1:$port"

    fun reply(vararg reply: Reply): LoopbackServer = apply { replies.addAll(reply) }

    fun stop() = server.stop(0)

    companion object {
        /** A loopback port nothing listens on. */
        fun closedPort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    }
}

/** Records connection results, host resets and retry limits, and switches recording on. */
class RecordingHosts(private val limit: Int? = null, private val enabled: Boolean = true) : HostRetryComponent, StatSwitch {
    val results = CopyOnWriteArrayList<String>()
    val resets = CopyOnWriteArrayList<String>()

    override fun recordResult(host: String, port: Int, code: Int, success: Boolean, msg: String) {
        // Each entry reads "host:port code success msg", the form the tests compare against.
        results.add("$host:$port $code $success $msg")
    }

    override fun resetHost(host: String) {
        resets.add(host)
    }

    /**
     * Every host gets the same limit, which is null unless one was given.
     */
    override fun retryCount(host: String): Int? = limit

    override fun isEnabled(): Boolean = enabled
}

/** Keeps each statistic event as "count category eventId props". */
class RecordingCaller : StatisticCaller {
    val events = LinkedBlockingQueue<String>()

    override fun recordCustomEvent(context: Context, count: Int, category: String, eventId: String, props: MutableMap<String, String>) {
        events.add("$count $category $eventId $props")
    }
}

object HttpFixtures {
    /**
     * Each config gets its own single-thread pool unless one is passed in, since drain shuts that
     * pool down.
     */
    fun config(context: Context, productId: String, pool: ExecutorService = Executors.newSingleThreadExecutor()) =
        HeyConfig().apply {
            this.context = context
            cloudProductId = productId
            apiEnv = ApiEnv.TEST
            logLevel = LogLevel.LEVEL_VERBOSE
            threadPool = pool
        }

    /** Runs what was queued on the config's pool to its end. */
    fun drain(config: HeyConfig) {
        // Shutdown comes first because awaitTermination only ends early on a pool that was shut
        // down. Tasks queued after this are rejected.
        config.threadPool.shutdown()
        check(config.threadPool.awaitTermination(20, TimeUnit.SECONDS)) { "pool did not finish" }
    }

    /** The config client that post-init built for productId. */
    fun client(productId: String): CloudConfig =
        CloudConfig.instanceMap.values.mapNotNull { it.get() }.first { it.getProductVersion().first == productId }
}
