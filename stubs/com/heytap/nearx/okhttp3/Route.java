// Stand-in for the forked OkHttp's Route: an address, the proxy used to reach it and the socket
// address dialled, plus the type of the DNS lookup that produced that socket address
// (the field `dnsType`).
package com.heytap.nearx.okhttp3;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Without equals here, routes compare by identity, while OkHttp's Route compares address, proxy
 * and socket address.
 */
public final class Route {
    /** dnsType of a socket address that the client's Dns resolved. */
    public static final int DNS_TYPE_LOCAL = 0;

    public final int dnsType;
    final Address address;
    final Proxy proxy;
    final InetSocketAddress inetSocketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress inetSocketAddress) {
        this(address, proxy, inetSocketAddress, DNS_TYPE_LOCAL);
    }

    public Route(Address address, Proxy proxy, InetSocketAddress inetSocketAddress, int dnsType) {
        if (address == null || proxy == null || inetSocketAddress == null) throw new NullPointerException();
        this.address = address;
        this.proxy = proxy;
        this.inetSocketAddress = inetSocketAddress;
        this.dnsType = dnsType;
    }

    public Address address() {
        return address;
    }

    public Proxy proxy() {
        return proxy;
    }

    public InetSocketAddress socketAddress() {
        return inetSocketAddress;
    }

    @Override
    public String toString() {
        return "Route{" + inetSocketAddress + "}";
    }
}
