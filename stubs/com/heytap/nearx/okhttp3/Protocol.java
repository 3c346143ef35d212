// Stand-in for the forked OkHttp's Protocol: the HTTP versions this stand-in speaks on a connection.
package com.heytap.nearx.okhttp3;

public enum Protocol {
    HTTP_1_0("http/1.0"),
    HTTP_1_1("http/1.1"),
    /** Named by connections that speak QUIC; this stand-in's own sockets never do. */
    QUIC("quic");

    private final String protocol;

    Protocol(String protocol) {
        this.protocol = protocol;
    }

    /** The protocol of a status line's version, such as "HTTP/1.1". */
    static Protocol ofStatusLine(String version) {
        // Unknown versions become HTTP/1.1, whereas OkHttp throws on them.
        return "HTTP/1.0".equals(version) ? HTTP_1_0 : HTTP_1_1;
    }

    @Override
    public String toString() {
        return protocol;
    }
}
