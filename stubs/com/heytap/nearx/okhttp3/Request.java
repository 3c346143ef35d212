// Stand-in for the forked OkHttp's Request: an HTTP request that also carries typed tags and the
// network type it asks for. Callers read the URL both as the field `url` and as `url()`.
package com.heytap.nearx.okhttp3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    /** Network type a request asks for when it names none. */
    public static final String DEFAULT_NETWORK = "default";

    public final HttpUrl url;
    final String method;
    final Headers headers;
    final RequestBody body;
    final Map<Class<?>, Object> tags;
    final String networkType;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers.build();
        this.body = builder.body;
        this.tags = Collections.unmodifiableMap(new LinkedHashMap<>(builder.tags));
        this.networkType = builder.networkType;
    }

    public HttpUrl url() {
        return url;
    }

    public String method() {
        return method;
    }

    public Headers headers() {
        return headers;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public RequestBody body() {
        return body;
    }

    /** The tag attached under type, or null. */
    public <T> T tag(Class<? extends T> type) {
        return type.cast(tags.get(type));
    }

    public String networkType() {
        return networkType;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + ", tags=" + tags + "}";
    }

    public static class Builder {
        HttpUrl url;
        String method;
        Headers.Builder headers;
        RequestBody body;
        Map<Class<?>, Object> tags = new LinkedHashMap<>();
        String networkType = DEFAULT_NETWORK;

        public Builder() {
            this.method = "GET";
            this.headers = new Headers.Builder();
        }

        Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            this.tags = new LinkedHashMap<>(request.tags);
            this.headers = request.headers.newBuilder();
            this.networkType = request.networkType;
        }

        public Builder url(HttpUrl url) {
            if (url == null) throw new NullPointerException("url == null");
            this.url = url;
            return this;
        }

        public Builder url(String url) {
            // This stub hands ws: and wss: URLs straight to HttpUrl.get, which throws for them.
            // OkHttp first rewrites those prefixes to http: and https:.
            return url(HttpUrl.get(url));
        }

        /** Sets the header named name to value, replacing any existing values. */
        public Builder header(String name, String value) {
            headers.set(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        public Builder post(RequestBody body) {
            return method("POST", body);
        }

        public Builder method(String method, RequestBody body) {
            if (method == null || method.isEmpty()) throw new IllegalArgumentException("method is empty");
            // OkHttp also requires a request body for PROPPATCH and REPORT. In this stub only
            // POST, PUT and PATCH must have one, so those two methods pass with a null body.
            boolean needsBody = method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
            if (body != null && (method.equals("GET") || method.equals("HEAD"))) {
                throw new IllegalArgumentException("method " + method + " must not have a request body.");
            }
            if (body == null && needsBody) {
                throw new IllegalArgumentException("method " + method + " must have a request body.");
            }
            this.method = method;
            this.body = body;
            return this;
        }

        /** Attaches tag under type; a null tag removes the one attached under type. */
        public <T> Builder tag(Class<? super T> type, T tag) {
            if (tag == null) {
                tags.remove(type);
            } else {
                tags.put(type, type.cast(tag));
            }
            return this;
        }

        public Builder networkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Request build() {
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }
}
