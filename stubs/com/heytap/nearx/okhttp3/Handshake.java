// Stand-in for the forked OkHttp's Handshake (the TLS handshake of a connection). Listeners only
// pass it on; this stand-in speaks plain HTTP, so it never makes one and reports null.
package com.heytap.nearx.okhttp3;

/**
 * Unlike OkHttp's Handshake, this one exposes no TLS details.
 */
public final class Handshake {
    private Handshake() {
    }
}
