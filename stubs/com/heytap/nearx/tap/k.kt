// Stand-in for the config-request executor (obfuscated name com.heytap.nearx.tap.k), registered with
// HeyCenter as the RequestHandler: sends a config request over HTTP through the OkHttp stand-in and
// returns the status, headers and body.
package com.heytap.nearx.tap

import com.dalvilix.cloudconfig.oppo.ConfigRequest
import com.dalvilix.cloudconfig.oppo.ConfigResponse
import com.dalvilix.cloudconfig.oppo.RequestHandler
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import java.io.IOException
import java.net.MalformedURLException
import java.util.concurrent.TimeUnit

class k : RequestHandler {
    @Throws(IOException::class)
    override fun doRequest(request: ConfigRequest): ConfigResponse {
        // Like the config client's default service, a URL that cannot be sent fails as an IOException.
        val url = HttpUrl.parse(request.url()) ?: throw MalformedURLException("Cannot send to " + request.url())
        val builder = Request.Builder().url(url)
        request.headers().forEach { (name, value) -> builder.header(name, value) }
        // A negative timeout keeps the client's default; 0 waits without limit. The client stand-in
        // has no write timeout.
        val client = CLIENT.newBuilder().apply {
            if (request.connectTimeout() >= 0) connectTimeout(request.connectTimeout().toLong(), TimeUnit.MILLISECONDS)
            if (request.readTimeout() >= 0) readTimeout(request.readTimeout().toLong(), TimeUnit.MILLISECONDS)
        }.build()
        client.newCall(builder.build()).execute().use { response ->
            val headers = response.headers()
            // Repeated header names are joined with commas.
            val headerMap = LinkedHashMap<String, String>()
            for (i in 0 until headers.size()) {
                headerMap.merge(headers.name(i), headers.value(i)) { old, value -> "$old,$value" }
            }
            return ConfigResponse(response.code, response.message(), headerMap, response.body?.bytes())
        }
    }

    companion object {
        /** Shared by every config request, so its connections are pooled. */
        private val CLIENT = OkHttpClient()
    }
}
