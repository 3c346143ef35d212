/*
 * Checks that SpeedLimitInterceptor changes the classes of the request and response bodies only
 * when the client it is given was built with enableSpeedLimit(true), while the bytes still arrive
 * unchanged. Each post builds a fresh base client, adds the interceptor to a copy of it, and sends
 * to a loopback server that is stopped after each test.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.MediaType
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpSpeedLimitTest {
    private val server = LoopbackServer()

    @After
    fun stop() = server.stop()

    /** Posts through a client whose speed limit is [enabled]; answers whether the request body and the response body were wrapped. */
    private fun post(enabled: Boolean): String {
        var sentLimited = false
        val base = OkHttpClient.Builder().enableSpeedLimit(enabled)
            .addNetworkInterceptor(Interceptor { chain ->
                sentLimited = chain.request().body() is com.heytap.nearx.tap.ad
                chain.proceed(chain.request())
            }).build()
        // The interceptor is given base, so the enabled flag it works from is the one set on the
        // builder above.
        val client = base.newBuilder().addInterceptor(SpeedLimitInterceptor(base)).build()
        server.reply(LoopbackServer.Reply(200, body = "pong"))
        val request = Request.Builder().url(server.url).post(RequestBody.create(MediaType.parse("text/plain"), "ping")).build()
        client.newCall(request).execute().use { response ->
            assertEquals("pong", response.body!!.string())
            return "$sentLimited ${response.body is com.heytap.nearx.tap.af}"
        }
    }

    @Test
    fun bodiesAreWrappedOnlyWhenTheClientEnablesTheLimit() {
        // Both classes change when the limit is enabled, yet the server still reads ping, so the
        // wrapping keeps the bytes.
        assertEquals("true true", post(true))
        assertEquals("ping", server.seen.last().body)
        assertEquals("false false", post(false))
    }
}
