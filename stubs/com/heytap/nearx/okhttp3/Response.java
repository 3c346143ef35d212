// Stand-in for the forked OkHttp's Response: an HTTP response. Callers read the status both as the
// field `code` and as `code()`, and the body as the field `body`.
package com.heytap.nearx.okhttp3;

import java.io.Closeable;
import java.io.IOException;

public final class Response implements Closeable {
    public final int code;
    public final ResponseBody body;
    final Request request;
    final Protocol protocol;
    final String message;
    final Headers headers;

    Response(Builder builder) {
        this.request = builder.request;
        this.protocol = builder.protocol;
        this.code = builder.code;
        this.message = builder.message;
        this.headers = builder.headers.build();
        this.body = builder.body;
    }

    /** The request that produced this response, after follow-ups and retries. */
    public Request request() {
        return request;
    }

    public Protocol protocol() {
        return protocol;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Headers headers() {
        return headers;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void close() throws IOException {
        // In this stub, closing a response with no body does nothing, unlike OkHttp, which throws
        // IllegalStateException.
        if (body != null) body.close();
    }

    @Override
    public String toString() {
        return "Response{protocol=" + protocol + ", code=" + code + ", message=" + message + ", url=" + request.url + "}";
    }

    public static class Builder {
        Request request;
        Protocol protocol;
        int code = -1;
        String message;
        Headers.Builder headers;
        ResponseBody body;

        public Builder() {
            headers = new Headers.Builder();
        }

        Builder(Response response) {
            this.request = response.request;
            this.protocol = response.protocol;
            this.code = response.code;
            this.message = response.message;
            this.headers = response.headers.newBuilder();
            this.body = response.body;
        }

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder protocol(Protocol protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            if (request == null) throw new IllegalStateException("request == null");
            if (protocol == null) throw new IllegalStateException("protocol == null");
            if (code < 0) throw new IllegalStateException("code < 0: " + code);
            if (message == null) throw new IllegalStateException("message == null");
            return new Response(this);
        }
    }
}
