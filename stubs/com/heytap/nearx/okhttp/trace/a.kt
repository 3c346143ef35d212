// Stand-in for the app-trace interceptor (obfuscated name com.heytap.nearx.okhttp.trace.a): logs the
// method, URL, status and duration of each call through the HTTP logger, for the product's
// TraceRecorder.
package com.heytap.nearx.okhttp.trace

import com.dalvilix.cloudconfig.oppo.Logger
import com.dalvilix.cloudconfig.oppo.TraceRecorder
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Response
import java.io.IOException

class a(private val logger: Logger, private val traceRecorder: TraceRecorder?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        try {
            val response = chain.proceed(request)
            logger.i(TAG, "${request.method()} ${request.url} -> ${response.code} in ${elapsedMillis(start)} ms")
            return response
        } catch (e: IOException) {
            logger.w(TAG, "${request.method()} ${request.url} failed in ${elapsedMillis(start)} ms", e)
            throw e
        }
    }

    private fun elapsedMillis(start: Long): Long = (System.nanoTime() - start) / 1_000_000

    companion object {
        private const val TAG = "Trace"
    }
}
