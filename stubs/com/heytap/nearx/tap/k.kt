// Stand-in for the config-request executor (obfuscated name com.heytap.nearx.tap.k), registered with
// HeyCenter as the RequestHandler: sends a config request over HTTP through the OkHttp stand-in and
// returns the status, headers and body.
package com.heytap.nearx.tap

import com.dalvilix.cloudconfig.oppo.ConfigRequest
import com.dalvilix.cloudconfig.oppo.ConfigResponse
import com.dalvilix.cloudconfig.oppo.RequestHandler
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

class k : RequestHandler {
    @Throws(IOException::class)
    override fun doRequest(request: ConfigRequest): ConfigResponse {
        val builder = Request.Builder().url(request.url())
        request.headers().forEach { (name, value) -> builder.header(name, value) }
        // A timeout of 0 or less keeps the client's default.
        val client = CLIENT.newBuilder().apply {
            if (request.connectTimeout() > 0) connectTimeout(request.connectTimeout().toLong(), TimeUnit.MILLISECONDS)
            if (request.readTimeout() > 0) readTimeout(request.readTimeout().toLong(), TimeUnit.MILLISECONDS)
        }.build()
        client.newCall(builder.build()).execute().use { response ->
            val headers = response.headers()
            val headerMap = (0 until headers.size()).associate { headers.name(it) to headers.value(it) }
            return ConfigResponse(response.code, response.message(), headerMap, response.body?.bytes())
        }
    }

    companion object {
        /** Shared by every config request, so its connections are pooled. */
        private val CLIENT = OkHttpClient()
    }
}
