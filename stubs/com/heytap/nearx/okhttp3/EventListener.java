// Stand-in for the forked OkHttp's EventListener: per-call hooks that the client calls around each
// phase of a call. Besides the usual events the fork has connectSocketEnd, newSteam (spelled so),
// requestEnd and responseEnd.
package com.heytap.nearx.okhttp3;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public abstract class EventListener {
    public static final EventListener NONE = new EventListener() {
    };

    /** Makes the listener of each call. */
    public interface Factory {
        EventListener create(Call call);
    }

    static Factory factory(final EventListener listener) {
        return call -> listener;
    }

    public void callStart(Call call) {
    }

    public void dnsStart(Call call, String domainName) {
    }

    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    }

    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    /** The socket is connected; TLS, if any, has not started. */
    public void connectSocketEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    public void secureConnectStart(Call call) {
    }

    public void secureConnectEnd(Call call, Handshake handshake) {
    }

    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    }

    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
                              IOException ioe) {
    }

    public void connectionAcquired(Call call, Connection connection) {
    }

    public void connectionReleased(Call call, Connection connection) {
    }

    /** A new exchange (stream) starts on the acquired connection. */
    public void newSteam(Call call) {
    }

    public void requestHeadersStart(Call call) {
    }

    public void requestHeadersEnd(Call call, Request request) {
    }

    public void requestBodyStart(Call call) {
    }

    public void requestBodyEnd(Call call, long byteCount) {
    }

    /** The request is sent (success true) or sending it failed (false). */
    public void requestEnd(Call call, boolean success) {
    }

    public void responseHeadersStart(Call call) {
    }

    public void responseHeadersEnd(Call call, Response response) {
    }

    public void responseBodyStart(Call call) {
    }

    public void responseBodyEnd(Call call, long byteCount) {
    }

    /** The whole response is read (success true) or reading its body failed (false). */
    public void responseEnd(Call call, boolean success, Response response) {
    }

    public void callEnd(Call call) {
    }

    public void callFailed(Call call, IOException ioe) {
    }
}
