// Stand-in for the forked OkHttp's Address: where a connection goes (scheme, host, port), how the
// host is resolved, and the network the connection uses. Callers read `network` as a field.
package com.heytap.nearx.okhttp3;

import java.util.Objects;

public final class Address {
    public final String network;
    final HttpUrl url;
    final Dns dns;

    public Address(HttpUrl url, Dns dns, String network) {
        this.url = HttpUrl.get(url.scheme() + "://" + url.hostHeader() + "/");
        this.dns = dns;
        this.network = network;
    }

    /** The scheme, host and port of the address, with the root path. */
    public HttpUrl url() {
        return url;
    }

    public Dns dns() {
        return dns;
    }

    /** Connections to equal addresses may be shared. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Address)) return false;
        Address that = (Address) other;
        // Unlike OkHttp's Address, proxy and TLS settings are not compared.
        return url.equals(that.url) && dns.equals(that.dns) && Objects.equals(network, that.network);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, dns, network);
    }

    @Override
    public String toString() {
        return "Address{" + url.hostHeader() + ", network=" + network + "}";
    }
}
