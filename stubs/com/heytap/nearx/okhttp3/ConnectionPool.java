// Stand-in for the forked OkHttp's ConnectionPool: keeps idle keep-alive connections for reuse and
// drops them by address or by host.
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.bs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ConnectionPool {
    private final long keepAliveMillis;
    /** Every open connection made for this pool's clients, idle or in use. */
    private final List<bs> connections = new ArrayList<>();
    private final List<bs> idle = new ArrayList<>();

    public ConnectionPool() {
        this(5, TimeUnit.MINUTES);
    }

    /** Idle connections older than keepAliveDuration are closed. */
    public ConnectionPool(long keepAliveDuration, TimeUnit timeUnit) {
        this.keepAliveMillis = timeUnit.toMillis(keepAliveDuration);
    }

    /** Takes a healthy idle connection to address out of the pool, or returns null. */
    synchronized bs get(Address address) {
        pruneIdle();
        for (Iterator<bs> it = idle.iterator(); it.hasNext(); ) {
            bs connection = it.next();
            if (connection.a.equals(address)) {
                it.remove();
                if (!connection.noNewStreams() && connection.isHealthy()) return connection;
                close(connection);
            }
        }
        return null;
    }

    /** Registers a new connection as in use. */
    synchronized void track(bs connection) {
        connections.add(connection);
    }

    /** Takes back a connection after its exchange: kept idle when reusable, else closed. */
    synchronized void release(bs connection, boolean reusable) {
        if (reusable && !connection.noNewStreams()) {
            connection.idleAt(System.nanoTime());
            idle.add(connection);
        } else {
            close(connection);
        }
    }

    /** Stops every connection to address from taking new exchanges and closes the idle ones. */
    public synchronized void evict(Address address) {
        for (bs connection : new ArrayList<>(connections)) {
            if (connection.a.equals(address)) evictOne(connection);
        }
    }

    /** Stops every connection to host from taking new exchanges and closes the idle ones. */
    public synchronized void evictByHost(String host) {
        for (bs connection : new ArrayList<>(connections)) {
            if (connection.a.url().host().equals(host)) evictOne(connection);
        }
    }

    public synchronized int idleConnectionCount() {
        return idle.size();
    }

    public synchronized int connectionCount() {
        return connections.size();
    }

    private void evictOne(bs connection) {
        connection.e();
        if (idle.remove(connection)) close(connection);
    }

    /**
     * This runs only from get. OkHttp also prunes on a background cleanup thread and keeps at most
     * five idle connections.
     */
    private void pruneIdle() {
        long now = System.nanoTime();
        for (bs connection : new ArrayList<>(idle)) {
            if (now - connection.idleAt() > TimeUnit.MILLISECONDS.toNanos(keepAliveMillis)) {
                idle.remove(connection);
                close(connection);
            }
        }
    }

    private void close(bs connection) {
        connections.remove(connection);
        connection.close();
    }
}
