// Stand-in for the config server that CloudConfigClient asks: listens on loopback only, answers
// update checks from the signed packages it has been given, and serves their downloads.
//   GET /v2/checkUpdate?body=<URL-safe Base64 of the gzipped CheckUpdateConfigRequest>&...
//     -> gzipped CheckUpdateConfigResponse: response_code 200, one UpdateConfigItem (with its download
//        url) for each asked config that has a package newer than the asked version, and
//        product_max_version, the highest package version held.
//   GET /v2/download?config_code=<id>[&version=<n>] -> the package bytes (latest when no version).
package com.dalvilix.stubs

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

class ConfigServer {
    private class Held(val info: ConfigPackage.Info, val bytes: ByteArray)

    /** config id -> version -> package */
    private val packages = ConcurrentHashMap<String, ConcurrentHashMap<Int, Held>>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port it listens on, once started. */
    val port: Int
        get() = server?.address?.port ?: throw IllegalStateException("config server not started")

    /** Base URL to give TestEnv.configUrl, once started. */
    val url: String
        get() = "http://127.0.0.1:$port"

    /** Takes a signed package (see [ConfigPackage]); its id, version and type come from its header. */
    fun addPackage(bytes: ByteArray): ConfigServer {
        val info = ConfigPackage.read(bytes)
        packages.getOrPut(info.configId) { ConcurrentHashMap() }[info.version] = Held(info, bytes)
        return this
    }

    /** Starts listening on 127.0.0.1, on [port] (0: a free port). */
    @JvmOverloads
    fun start(port: Int = 0): ConfigServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/v2/checkUpdate") { exchange -> handle(exchange, ::checkUpdate) }
        http.createContext("/v2/download") { exchange -> handle(exchange, ::download) }
        val pool = Executors.newFixedThreadPool(2)
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange, answer: (HttpExchange) -> Unit) {
        try {
            answer(exchange)
        } finally {
            exchange.close()
        }
    }

    private fun checkUpdate(exchange: HttpExchange) {
        val body = query(exchange)["body"]
        if (body.isNullOrEmpty()) {
            send(exchange, 400, "missing body".toByteArray())
            return
        }
        val request = try {
            val bytes = GZIPInputStream(ByteArrayInputStream(Base64.getUrlDecoder().decode(body))).use { it.readBytes() }
            CheckUpdateConfigRequest.ADAPTER.decode(bytes)
        } catch (e: Exception) {
            send(exchange, 400, "bad body: $e".toByteArray())
            return
        }
        val items = request.items.mapNotNull { asked ->
            val code = asked.config_code ?: return@mapNotNull null
            val latest = packages[code]?.values?.maxByOrNull { it.info.version } ?: return@mapNotNull null
            if (latest.info.version > (asked.version ?: -1)) {
                UpdateConfigItem(
                    config_code = code,
                    type = latest.info.type,
                    version = latest.info.version,
                    url = downloadUrl(code, latest.info.version)
                )
            } else {
                null
            }
        }
        val maxVersion = packages.values.flatMap { it.keys }.maxOrNull() ?: 0
        val response = CheckUpdateConfigResponse(response_code = 200, items = items, product_max_version = maxVersion)
        exchange.responseHeaders.add("Content-Type", "application/x-protobuf")
        send(exchange, 200, ConfigPackage.gzip(CheckUpdateConfigResponse.ADAPTER.encode(response)))
    }

    private fun download(exchange: HttpExchange) {
        val params = query(exchange)
        val versions = params["config_code"]?.let { packages[it] }
        val version = params["version"]?.toIntOrNull()
        val held = if (version == null) versions?.values?.maxByOrNull { it.info.version } else versions?.get(version)
        if (held == null) {
            send(exchange, 404, "no such package".toByteArray())
            return
        }
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        send(exchange, 200, held.bytes)
    }

    private fun downloadUrl(configCode: String, version: Int): String =
        "$url/v2/download?config_code=${URLEncoder.encode(configCode, "UTF-8")}&version=$version"

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val at = it.indexOf('=')
            if (at < 0) {
                URLDecoder.decode(it, "UTF-8") to ""
            } else {
                URLDecoder.decode(it.substring(0, at), "UTF-8") to URLDecoder.decode(it.substring(at + 1), "UTF-8")
            }
        }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
