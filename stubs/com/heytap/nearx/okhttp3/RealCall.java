// Part of the forked-OkHttp stand-in: the call behind OkHttpClient.newCall. It builds the interceptor
// chain (application interceptors, retry and follow-up, headers, network interceptors, exchange) and
// reports callStart, callEnd and callFailed to the call's EventListener.
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.bs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class RealCall implements Call {
    final OkHttpClient client;
    final Request originalRequest;
    final EventListener eventListener;
    /** Connection of the latest network attempt, or null before one connects. */
    volatile bs connection;
    private boolean executed;

    RealCall(OkHttpClient client, Request originalRequest) {
        this.client = client;
        this.originalRequest = originalRequest;
        this.eventListener = client.eventListenerFactory().create(this);
    }

    @Override
    public Request request() {
        return originalRequest;
    }

    @Override
    public Response execute() throws IOException {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        eventListener.callStart(this);
        try {
            List<Interceptor> interceptors = new ArrayList<>(client.interceptors());
            interceptors.add(new RetryAndFollowUpInterceptor(client));
            interceptors.add(new BridgeInterceptor(client));
            interceptors.addAll(client.networkInterceptors());
            interceptors.add(new ExchangeInterceptor(client));
            Response response = new RealInterceptorChain(interceptors, 0, originalRequest, this).proceed(originalRequest);
            // Fired before the body is read; OkHttp fires callEnd only once the response body is
            // released.
            eventListener.callEnd(this);
            return response;
        } catch (IOException e) {
            eventListener.callFailed(this, e);
            throw e;
        }
    }
}
