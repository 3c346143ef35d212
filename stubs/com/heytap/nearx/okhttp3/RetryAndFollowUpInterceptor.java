// Part of the forked-OkHttp stand-in: retries a failed attempt and follows up 3xx, 389 and 399
// responses. Every decision is the project's RetryStub's: retry on connection failure, eviction of
// failed connections, the 389/399 retry request and whether redirects are followed. The code of each
// response is kept on the request's RequestTag (lastCode), where RetryStub looks for a 399.
package com.heytap.nearx.okhttp3;

import com.dalvilix.cloudconfig.oppo.RequestTag;
import com.dalvilix.cloudconfig.oppo.RetryStub;
import com.heytap.nearx.tap.bq;
import com.heytap.nearx.tap.bs;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.io.IOException;
import java.net.ProtocolException;

final class RetryAndFollowUpInterceptor implements Interceptor {
    private static final int MAX_FOLLOW_UPS = 20;
    private final OkHttpClient client;

    RetryAndFollowUpInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        HeyCenter center = client.heyCenter();
        Request request = chain.request();
        int followUps = 0;
        while (true) {
            Response response;
            try {
                response = realChain.proceed(request);
            } catch (bq e) {
                if (!recover(e, e.getLastConnectException(), realChain.withRequest(request), center)) {
                    throw e.getFirstConnectException();
                }
                continue;
            } catch (IOException e) {
                if (!recover(e, e, realChain.withRequest(request), center)) throw e;
                continue;
            }
            RequestTag tag = request.tag(RequestTag.class);
            if (tag != null) tag.setLastCode(response.code);
            bs connection = realChain.call.connection;
            Route route = connection != null ? connection.route() : null;
            RetryStub.evictFailedConnection(response, client, route != null ? route.address() : null);
            Request followUp = followUpRequest(center, response, connection, route);
            if (followUp == null) return response;
            if (++followUps > MAX_FOLLOW_UPS) throw new ProtocolException("Too many follow-up requests: " + followUps);
            // The followed-up response's body is left open here, while OkHttp closes it before the
            // next attempt.
            request = followUp;
        }
    }

    /** Evicts the failed attempt's connection and asks whether the same request is tried again. */
    private boolean recover(Exception failure, IOException e, RealInterceptorChain chain, HeyCenter center) {
        RetryStub.evictOnException(failure, client, chain.call.connection);
        return RetryStub.shouldRetryOnConnectionFailure(chain.request(), client)
                && RetryStub.shouldRetryConnect(chain.call, center, chain, e);
    }

    /** The request that follows response, or null when the response is the call's answer. */
    private Request followUpRequest(HeyCenter center, Response response, bs connection, Route route) {
        Request request = response.request();
        switch (response.code) {
            case 389:
            case 399:
                return RetryStub.buildRetryRequest(center, connection, route, response);
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                if (!RetryStub.shouldFollowRedirects(request, client)) return null;
                String location = response.header("Location");
                HttpUrl url = location != null ? request.url().resolve(location) : null;
                if (url == null) return null;
                // A redirect that changes the scheme needs the secondary switch as well.
                if (!url.scheme().equals(request.url().scheme())
                        && !RetryStub.shouldFollowRedirectsSecondary(request, client)) {
                    return null;
                }
                Request.Builder builder = request.newBuilder().url(url);
                String method = request.method();
                // 307 and 308 keep any method here, while OkHttp follows them only for GET and
                // HEAD.
                boolean keepsMethod = response.code == 307 || response.code == 308;
                if (!keepsMethod && !method.equals("GET") && !method.equals("HEAD")) {
                    builder.method("GET", null)
                            .removeHeader("Content-Type")
                            .removeHeader("Content-Length")
                            .removeHeader("Transfer-Encoding");
                }
                if (!url.host().equals(request.url().host()) || url.port() != request.url().port()) {
                    builder.removeHeader("Authorization");
                }
                return builder.build();
            // OkHttp answers 401, 407, 408 and 503 with authentication or a retry; this stub
            // returns them as they are.
            default:
                return null;
        }
    }
}
