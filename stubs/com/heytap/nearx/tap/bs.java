// Stand-in for the forked OkHttp's pooled connection (obfuscated name bs): a connected socket to one
// route. Callers read its address as the field `a` and call e() so that it takes no new exchanges.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.Connection;
import com.heytap.nearx.okhttp3.Protocol;
import com.heytap.nearx.okhttp3.Route;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public final class bs implements Connection {
    public Address a;
    private final Route route;
    private final Socket socket;
    private final BufferedInputStream source;
    private final OutputStream sink;
    private volatile Protocol protocol = Protocol.HTTP_1_1;
    private volatile boolean noNewStreams;
    private long idleAtNanos;

    public bs(Route route, Socket socket) throws IOException {
        this.route = route;
        this.a = route.address();
        this.socket = socket;
        this.source = new BufferedInputStream(socket.getInputStream());
        this.sink = new BufferedOutputStream(socket.getOutputStream());
    }

    /** No new exchanges go on this connection; the pool closes it once it is idle. */
    public void e() {
        noNewStreams = true;
    }

    public boolean noNewStreams() {
        return noNewStreams;
    }

    @Override
    public Route route() {
        return route;
    }

    @Override
    public Protocol protocol() {
        return protocol;
    }

    public void protocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public InputStream source() {
        return source;
    }

    public OutputStream sink() {
        return sink;
    }

    public long idleAt() {
        return idleAtNanos;
    }

    public void idleAt(long nanos) {
        idleAtNanos = nanos;
    }

    /** An idle connection is healthy while its socket is open and the peer has neither closed it nor sent anything. */
    public boolean isHealthy() {
        if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) return false;
        try {
            int readTimeout = socket.getSoTimeout();
            try {
                socket.setSoTimeout(1);
                source.mark(1);
                if (source.read() == -1) return false;
                source.reset();
                return false; // unexpected bytes from the peer
            } finally {
                socket.setSoTimeout(readTimeout);
            }
        } catch (SocketTimeoutException e) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String toString() {
        return "Connection{" + route.socketAddress() + ", protocol=" + protocol + "}";
    }
}
