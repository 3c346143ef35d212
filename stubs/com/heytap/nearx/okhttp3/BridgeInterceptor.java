// Part of the forked-OkHttp stand-in: adds the headers a request needs on the wire (Host,
// Connection, User-Agent, Content-Type and length). The user agent is the HeyCenter's default.
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.aw;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.io.IOException;

final class BridgeInterceptor implements Interceptor {
    private final OkHttpClient client;

    BridgeInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request userRequest = chain.request();
        Request.Builder builder = userRequest.newBuilder();
        RequestBody body = userRequest.body();
        if (body != null) {
            MediaType contentType = body.contentType();
            if (contentType != null) builder.header("Content-Type", contentType.toString());
            long contentLength = body.contentLength();
            if (contentLength != -1) {
                builder.header("Content-Length", Long.toString(contentLength)).removeHeader("Transfer-Encoding");
            } else {
                builder.header("Transfer-Encoding", "chunked").removeHeader("Content-Length");
            }
        }
        if (userRequest.header("Host") == null) builder.header("Host", userRequest.url().hostHeader());
        if (userRequest.header("Connection") == null) builder.header("Connection", "Keep-Alive");
        if (userRequest.header("User-Agent") == null) builder.header("User-Agent", userAgent());
        // Unlike OkHttp's BridgeInterceptor, this stub adds no Accept-Encoding: gzip header, sends
        // and stores no cookies, and never unzips the response body.
        Response networkResponse = chain.proceed(builder.build());
        return networkResponse.newBuilder().request(userRequest).build();
    }

    private String userAgent() {
        HeyCenter center = client.heyCenter();
        String userAgent = center != null ? center.getDefaultUserAgent() : null;
        return userAgent != null && !userAgent.isEmpty() ? userAgent : aw.a();
    }
}
