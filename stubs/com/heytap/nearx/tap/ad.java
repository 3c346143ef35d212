// Stand-in for the speed-limited request body (obfuscated name ad): writes the wrapped body no faster
// than the given bytes per second, counted over windows of the given milliseconds.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.MediaType;
import com.heytap.nearx.okhttp3.RequestBody;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ad extends RequestBody {
    private final RequestBody delegate;
    private final long bytesPerSecond;
    private final long windowMillis;

    public ad(RequestBody delegate, long bytesPerSecond, long windowMillis) {
        this.delegate = delegate;
        this.bytesPerSecond = bytesPerSecond;
        this.windowMillis = windowMillis;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(OutputStream sink) throws IOException {
        final ae limiter = new ae(bytesPerSecond, windowMillis);
        delegate.writeTo(new FilterOutputStream(sink) {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                while (len > 0) {
                    int n = limiter.acquire(len);
                    out.write(b, off, n);
                    off += n;
                    len -= n;
                }
            }

            @Override
            public void close() throws IOException {
                out.flush();
            }
        });
    }
}
