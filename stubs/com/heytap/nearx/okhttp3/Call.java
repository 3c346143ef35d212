// Stand-in for the forked OkHttp's Call: one request, executed once.
package com.heytap.nearx.okhttp3;

import java.io.IOException;

/**
 * OkHttp's Call also has enqueue, cancel and clone.
 */
public interface Call {
    /** The request the call was made with. */
    Request request();

    /** Runs the request through the client's interceptors and the network and returns the response. */
    Response execute() throws IOException;
}
