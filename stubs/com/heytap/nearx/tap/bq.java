// Stand-in for the forked OkHttp's route exception (obfuscated name bq): every route of a connection
// attempt failed. The cause is the first failure.
package com.heytap.nearx.tap;

import java.io.IOException;

public final class bq extends RuntimeException {
    private final IOException firstException;
    private IOException lastException;

    public bq(IOException cause) {
        super(cause);
        this.firstException = cause;
        this.lastException = cause;
    }

    /** Adds the failure of a further route. */
    public void a(IOException e) {
        firstException.addSuppressed(e);
        lastException = e;
    }

    public IOException getFirstConnectException() {
        return firstException;
    }

    public IOException getLastConnectException() {
        return lastException;
    }
}
