// Stand-in for the forked OkHttp's Connection: a connection handed to a call.
package com.heytap.nearx.okhttp3;

/**
 * OkHttp's Connection also has socket() and handshake().
 */
public interface Connection {
    Route route();

    /** The protocol last spoken on this connection. */
    Protocol protocol();
}
