// Part of the forked-OkHttp stand-in: the last step of the chain. It takes a pooled connection or
// makes one (DNS lookup, route choice with the project's RetryStub, socket connect), then writes the
// request and reads the response as HTTP/1.1 over the java.net.Socket, and reports every phase to
// the call's EventListener. Plain http only.
package com.heytap.nearx.okhttp3;

import com.dalvilix.cloudconfig.oppo.RetryStub;
import com.heytap.nearx.tap.aj;
import com.heytap.nearx.tap.bq;
import com.heytap.nearx.tap.br;
import com.heytap.nearx.tap.bs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class ExchangeInterceptor implements Interceptor {
    private final OkHttpClient client;

    ExchangeInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealCall call = ((RealInterceptorChain) chain).call;
        Request request = chain.request();
        call.connection = null;
        // Unlike OkHttp, which also speaks https over TLS and can negotiate HTTP/2, this stub
        // rejects every other scheme, so secureConnectStart and secureConnectEnd never fire here.
        if (!"http".equals(request.url().scheme())) {
            throw new UnknownServiceException("This client stand-in speaks plain http only: " + request.url());
        }
        Address address = new Address(request.url(), client.dns(), request.networkType());
        bs connection = client.connectionPool().get(address);
        if (connection == null) connection = connect(call, request, address);
        call.connection = connection;
        call.eventListener.connectionAcquired(call, connection);
        boolean[] reusable = {false};
        try {
            return exchange(call, connection, request, reusable);
        } finally {
            client.connectionPool().release(connection, reusable[0]);
            call.eventListener.connectionReleased(call, connection);
        }
    }

    /** Resolves the host, lets RetryStub rewrite the routes, and connects to the first route that answers. */
    private bs connect(RealCall call, Request request, Address address) throws IOException {
        EventListener listener = call.eventListener;
        String host = address.url().host();
        listener.dnsStart(call, host);
        List<InetAddress> addresses = address.dns().lookup(host);
        if (addresses.isEmpty()) throw new UnknownHostException(address.dns() + " returned no addresses for " + host);
        listener.dnsEnd(call, host, addresses);
        List<Route> routes = new ArrayList<>();
        for (InetAddress inetAddress : addresses) {
            // Every route and socket here uses Proxy.NO_PROXY, whereas OkHttp takes proxies from
            // the client's proxy settings and may build routes through them.
            routes.add(new Route(address, Proxy.NO_PROXY, new InetSocketAddress(inetAddress, address.url().port())));
        }
        br.a selection = new br.a(routes);
        br.a retrySelection = RetryStub.Companion.selectRetryRoutes(request, selection, null);
        if (retrySelection != null) selection = retrySelection;

        bq failure = null;
        for (Route route : selection.c()) {
            aj.b(call, route.dnsType);
            listener.connectStart(call, route.socketAddress(), route.proxy());
            Socket socket = new Socket(Proxy.NO_PROXY);
            try {
                // Only connect and read timeouts apply; OkHttp also enforces the client's write
                // timeout, which this stub never sets.
                socket.connect(route.socketAddress(), client.connectTimeoutMillis());
                socket.setSoTimeout(client.readTimeoutMillis());
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                ConnectException connectException = new ConnectException("Failed to connect to " + route.socketAddress());
                connectException.initCause(e);
                listener.connectFailed(call, route.socketAddress(), route.proxy(), null, connectException);
                if (failure == null) {
                    failure = new bq(connectException);
                } else {
                    failure.a(connectException);
                }
                continue;
            }
            listener.connectSocketEnd(call, route.socketAddress(), route.proxy());
            bs connection = new bs(route, socket);
            listener.connectEnd(call, route.socketAddress(), route.proxy(), connection.protocol());
            client.connectionPool().track(connection);
            return connection;
        }
        if (failure == null) throw new UnknownHostException("No route to " + host);
        throw failure;
    }

    /** Writes request and reads its response; reusable[0] tells whether the connection may serve another. */
    private Response exchange(RealCall call, bs connection, Request request, boolean[] reusable) throws IOException {
        EventListener listener = call.eventListener;
        listener.newSteam(call);
        OutputStream out = connection.sink();
        try {
            listener.requestHeadersStart(call);
            StringBuilder head = new StringBuilder()
                    .append(request.method()).append(' ').append(request.url().requestTarget()).append(" HTTP/1.1\r\n");
            Headers headers = request.headers();
            for (int i = 0; i < headers.size(); i++) {
                head.append(headers.name(i)).append(": ").append(headers.value(i)).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            listener.requestHeadersEnd(call, request);
            RequestBody body = request.body();
            if (body != null) {
                listener.requestBodyStart(call);
                boolean chunked = "chunked".equalsIgnoreCase(request.header("Transfer-Encoding"));
                BodyOutputStream bodyOut = new BodyOutputStream(out, chunked);
                body.writeTo(bodyOut);
                bodyOut.finish();
                listener.requestBodyEnd(call, bodyOut.byteCount);
            }
            out.flush();
        } catch (IOException e) {
            listener.requestEnd(call, false);
            throw e;
        }
        listener.requestEnd(call, true);

        InputStream in = connection.source();
        listener.responseHeadersStart(call);
        Response.Builder builder;
        int code;
        do {
            String statusLine = readLine(in);
            String[] parts = statusLine.split(" ", 3);
            if (parts.length < 2 || !parts[0].startsWith("HTTP/1.")) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            try {
                code = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: " + statusLine);
            }
            builder = new Response.Builder()
                    .request(request)
                    .protocol(Protocol.ofStatusLine(parts[0]))
                    .code(code)
                    .message(parts.length > 2 ? parts[2] : "");
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon <= 0) throw new ProtocolException("Unexpected header: " + line);
                builder.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        } while (code >= 100 && code < 200 && code != 101); // interim responses precede the real one
        Response headersOnly = builder.build();
        connection.protocol(headersOnly.protocol());
        listener.responseHeadersEnd(call, headersOnly);

        listener.responseBodyStart(call);
        // Unlike OkHttp, whose response body streams from the socket as the caller reads it, this
        // stub reads the whole body into a byte array first, so responseBodyEnd and responseEnd
        // fire before the caller gets the response.
        byte[] content;
        boolean delimited = true;
        try {
            String contentLength = headersOnly.header("Content-Length");
            if (request.method().equals("HEAD") || code < 200 || code == 204 || code == 304) {
                content = new byte[0];
            } else if ("chunked".equalsIgnoreCase(headersOnly.header("Transfer-Encoding"))) {
                content = readChunked(in);
            } else if (contentLength != null) {
                content = readFully(in, parseLength(contentLength));
            } else {
                content = readToEnd(in);
                delimited = false;
            }
        } catch (IOException e) {
            listener.responseEnd(call, false, headersOnly);
            throw e;
        }
        listener.responseBodyEnd(call, content.length);
        Response response = headersOnly.newBuilder()
                .body(ResponseBody.create(MediaType.parse(headersOnly.header("Content-Type")), content))
                .build();
        listener.responseEnd(call, true, response);
        reusable[0] = delimited
                && response.protocol() == Protocol.HTTP_1_1
                && !"close".equalsIgnoreCase(response.header("Connection"))
                && !"close".equalsIgnoreCase(request.header("Connection"));
        return response;
    }

    private static long parseLength(String value) throws ProtocolException {
        try {
            long length = Long.parseLong(value.trim());
            // Lengths above Integer.MAX_VALUE are rejected because the whole body must fit in one
            // array; OkHttp streams the body and has no such limit.
            if (length < 0 || length > Integer.MAX_VALUE) throw new ProtocolException("Bad Content-Length: " + value);
            return length;
        } catch (NumberFormatException e) {
            throw new ProtocolException("Bad Content-Length: " + value);
        }
    }

    /** One CRLF- or LF-terminated line, without the terminator. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) throw new EOFException("unexpected end of stream");
            line.write(b);
        }
        String result = line.toString("UTF-8");
        return result.endsWith("\r") ? result.substring(0, result.length() - 1) : result;
    }

    private static byte[] readFully(InputStream in, long length) throws IOException {
        byte[] result = new byte[(int) length];
        for (int offset = 0; offset < result.length; ) {
            int n = in.read(result, offset, result.length - offset);
            if (n == -1) throw new EOFException("unexpected end of stream: " + offset + " of " + length + " bytes");
            offset += n;
        }
        return result;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            int semicolon = sizeLine.indexOf(';');
            long size;
            try {
                size = Long.parseLong((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
            } catch (NumberFormatException e) {
                throw new ProtocolException("Bad chunk size: " + sizeLine);
            }
            if (size == 0) break;
            result.write(readFully(in, size));
            readLine(in);
        }
        while (!readLine(in).isEmpty()) {
            // trailers are dropped
        }
        return result.toByteArray();
    }

    private static byte[] readToEnd(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            result.write(buffer, 0, n);
        }
        return result.toByteArray();
    }

    /** Counts the body bytes and frames them as chunks when the length is unknown. */
    private static final class BodyOutputStream extends FilterOutputStream {
        private final boolean chunked;
        long byteCount;

        BodyOutputStream(OutputStream out, boolean chunked) {
            super(out);
            this.chunked = chunked;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (len == 0) return;
            if (chunked) out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(b, off, len);
            if (chunked) out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            byteCount += len;
        }

        /** Ends the body; the connection stays open. */
        void finish() throws IOException {
            if (chunked) out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        }

        @Override
        public void close() {
            // the body's end is written by finish; the connection's stream stays open
        }
    }
}
