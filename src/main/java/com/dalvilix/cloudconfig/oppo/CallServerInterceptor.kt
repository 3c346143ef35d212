/*
 * Runs as an interceptor that, when ap.b accepts the request, lets each request-header interceptor
 * registered on the HeyCenter add, replace or remove headers, and then passes the request down the
 * chain. Once the response arrives, each response-header interceptor gets a lookup function over
 * that response's headers. Request and response details are logged through the center's logger,
 * and any failure from the chain is logged and rethrown unchanged.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.ap
import com.heytap.nearx.taphttp.core.HeyCenter
import java.io.IOException

class CallServerInterceptor constructor(
    val center: HeyCenter?,
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (ap.b(request)) {
            center?.reqHeaderInterceptors?.apply {
                val builder = request.newBuilder()
                // Interceptors run in list order on one shared builder, so a later interceptor
                // wins for the same key. Each one is given the URL of the original request,
                // because the request is rebuilt only after the loop.
                forEach { interceptor ->
                    val requestHeaders = interceptor.requestHeaders(request.url().toString())
                    requestHeaders.forEach { (key, value) ->
                        if (value.isEmpty()) {
                            builder.removeHeader(key)
                        } else {
                            builder.header(key, value)
                        }
                    }
                }
                request = builder.build() ?: request
            }
        }
        logger?.i(TAG, "request online : url:${request.url},\n ")
        logger?.i(TAG, "request online:host${request.url.host()} \n headers ${request.headers()}")
        try {
            val response = chain.proceed(request)
            // 通知响应头拦截器
            center?.rspHeaderInterceptors?.forEach {
                it.onResponseHeader(
                    request.url().toString()
                ) { name ->
                    response.header(name)
                }
            }

            logger?.i(
                TAG, "response online : code:${response.code} ," +
                        "url:${request.url}"
            )
            logger?.i(
                TAG, "response online: host:${request.url.host()},headers:${response.headers()}"
            )
            return response
        } catch (throwable: Throwable) {
            logger?.d(TAG, "call server failed", throwable)
            // The same throwable is rethrown, so callers see the original failure and logging is
            // the only added effect.
            throw throwable
        }
    }

    companion object {
        const val HEAD_KEY_LastIP = "Last-Ip"
        const val TAG = "SpecialCallServerStub"
    }

    /**
     * The logger is read from the center on first use and stays null when the center or its logger
     * is null.
     */
    private val logger by lazy {
        center?.logger
    }
}
