/*
 * When the client's speed limit is enabled, wraps the outgoing request body in ad and the incoming
 * response body in af, giving both the same two values read from ac.a.a(). When it is disabled,
 * the request goes through untouched.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.ac
import com.heytap.nearx.tap.ad
import com.heytap.nearx.tap.af
import java.io.IOException

class SpeedLimitInterceptor(
    private val client: OkHttpClient
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!client.enableSpeedLimit()) {
            return chain.proceed(chain.request());
        }
        var request: Request = chain.request();
        // Requests without a body, such as a plain GET, are sent as they are; otherwise the method
        // is kept and only the body is swapped.
        request.body()?.apply {
            request = request.newBuilder()
                .method(
                    request.method(), ad(
                        this, ac.a.a().d(),
                        ac.a.a().c()
                    )
                )
                .build() ?: request
        }

        var response: Response = chain.proceed(request);
        // A response with no body is returned without a wrapper.
        response.body?.apply {
            response = response.newBuilder()
                .body(
                    af(
                        this, ac.a.a().d(),
                        ac.a.a().c()
                    )
                )
                .build() ?: response
        }
        return response;
    }
}
