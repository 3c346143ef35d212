/*
 * Sends a ConfigRequest and gives back the whole response, including error statuses, as a
 * ConfigResponse. The default implementation opens an HttpURLConnection, sets the given timeouts
 * and headers, reads the status, the body and the headers, then disconnects.
 */
package com.dalvilix.cloudconfig.oppo

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends the config client's requests.
 */
interface ConfigService {

    @Throws(IOException::class)
    fun execute(request: ConfigRequest): ConfigResponse

    companion object {
        /**
         * Sends the request with java.net.HttpURLConnection.
         */
        private val default = object : ConfigService {
            override fun execute(request: ConfigRequest): ConfigResponse {
                val connection = URL(request.url()).openConnection() as HttpURLConnection
                try {
                    if (request.connectTimeout() >= 0) connection.connectTimeout = request.connectTimeout()
                    if (request.readTimeout() >= 0) connection.readTimeout = request.readTimeout()
                    request.headers().forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    // Reading responseCode connects and sends the request; a network failure
                    // throws IOException to the caller.
                    val code = connection.responseCode
                    // At status 400 and above the body comes from errorStream, which can be null,
                    // so body is null.
                    val stream = if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream
                    val body = stream?.use { it.readBytes() }
                    val headers = LinkedHashMap<String, String>()
                    // The status line appears under a null key and is skipped; repeated headers
                    // are joined, e.g. two Set-Cookie values become "a,b".
                    connection.headerFields.forEach { (name, values) ->
                        if (name != null) headers[name] = values.joinToString(",")
                    }
                    return ConfigResponse(code, connection.responseMessage.orEmpty(), headers, body)
                } finally {
                    // Runs on success and on exceptions alike, so the connection is released
                    // either way.
                    connection.disconnect()
                }
            }
        }

        fun default(): ConfigService = default
    }
}
