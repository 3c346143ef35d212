// Stand-in for the forked OkHttp's OkHttpClient: makes calls that run through the application
// interceptors, the retry and follow-up step (which asks the project's RetryStub), the network
// interceptors, and a plain HTTP/1.1 exchange over a java.net.Socket. Adds the fork's speed-limit
// switch and the HeyCenter whose logger, components and user agent the calls use.
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.taphttp.core.HeyCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OkHttpClient {
    final List<Interceptor> interceptors;
    final List<Interceptor> networkInterceptors;
    final EventListener.Factory eventListenerFactory;
    final Dns dns;
    final ConnectionPool connectionPool;
    final boolean followRedirects;
    final boolean retryOnConnectionFailure;
    final boolean enableSpeedLimit;
    final int connectTimeout;
    final int readTimeout;
    final HeyCenter heyCenter;

    public OkHttpClient() {
        this(new Builder());
    }

    OkHttpClient(Builder builder) {
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.networkInterceptors = Collections.unmodifiableList(new ArrayList<>(builder.networkInterceptors));
        this.eventListenerFactory = builder.eventListenerFactory;
        this.dns = builder.dns;
        this.connectionPool = builder.connectionPool;
        this.followRedirects = builder.followRedirects;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.enableSpeedLimit = builder.enableSpeedLimit;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.heyCenter = builder.heyCenter;
    }

    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public List<Interceptor> networkInterceptors() {
        return networkInterceptors;
    }

    public EventListener.Factory eventListenerFactory() {
        return eventListenerFactory;
    }

    public Dns dns() {
        return dns;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    /** Whether request and response bodies go through the speed limiter. */
    public boolean enableSpeedLimit() {
        return enableSpeedLimit;
    }

    public int connectTimeoutMillis() {
        return connectTimeout;
    }

    public int readTimeoutMillis() {
        return readTimeout;
    }

    /** The HeyCenter of the HTTP stack this client belongs to, or null. */
    public HeyCenter heyCenter() {
        return heyCenter;
    }

    /** A builder with this client's settings; clients built from it share its connection pool. */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();
        final List<Interceptor> networkInterceptors = new ArrayList<>();
        EventListener.Factory eventListenerFactory = EventListener.factory(EventListener.NONE);
        Dns dns = Dns.SYSTEM;
        ConnectionPool connectionPool = new ConnectionPool();
        boolean followRedirects = true;
        boolean retryOnConnectionFailure = true;
        boolean enableSpeedLimit = false;
        int connectTimeout = 10_000;
        int readTimeout = 10_000;
        HeyCenter heyCenter;

        public Builder() {
        }

        Builder(OkHttpClient client) {
            interceptors.addAll(client.interceptors);
            networkInterceptors.addAll(client.networkInterceptors);
            eventListenerFactory = client.eventListenerFactory;
            dns = client.dns;
            connectionPool = client.connectionPool;
            followRedirects = client.followRedirects;
            retryOnConnectionFailure = client.retryOnConnectionFailure;
            enableSpeedLimit = client.enableSpeedLimit;
            connectTimeout = client.connectTimeout;
            readTimeout = client.readTimeout;
            heyCenter = client.heyCenter;
        }

        /** The application interceptors, modifiable. */
        public List<Interceptor> interceptors() {
            return interceptors;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // A null interceptor is added without complaint in this stub. OkHttp's addInterceptor
            // and addNetworkInterceptor throw IllegalArgumentException for null.
            interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            networkInterceptors.add(interceptor);
            return this;
        }

        public Builder eventListener(EventListener eventListener) {
            this.eventListenerFactory = EventListener.factory(eventListener);
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory eventListenerFactory) {
            this.eventListenerFactory = eventListenerFactory;
            return this;
        }

        public Builder dns(Dns dns) {
            // A null Dns is stored as given in this stub. OkHttp throws NullPointerException with
            // "dns == null".
            this.dns = dns;
            return this;
        }

        public Builder followRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder enableSpeedLimit(boolean enableSpeedLimit) {
            this.enableSpeedLimit = enableSpeedLimit;
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // This and readTimeout only cast the converted value. OkHttp throws
            // IllegalArgumentException for a negative timeout, for one too large for an int of
            // milliseconds, and for a nonzero one that rounds to zero. Here such values wrap or
            // truncate silently.
            this.connectTimeout = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            this.readTimeout = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder heyCenter(HeyCenter heyCenter) {
            this.heyCenter = heyCenter;
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
