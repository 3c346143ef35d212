// Stand-in for the speed-limited response body (obfuscated name af): reads the wrapped body no faster
// than the given bytes per second, counted over windows of the given milliseconds.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.MediaType;
import com.heytap.nearx.okhttp3.ResponseBody;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class af extends ResponseBody {
    private final ResponseBody delegate;
    private final InputStream stream;

    public af(ResponseBody delegate, long bytesPerSecond, long windowMillis) {
        this.delegate = delegate;
        final ae limiter = new ae(bytesPerSecond, windowMillis);
        this.stream = new FilterInputStream(delegate.byteStream()) {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) return 0;
                int granted = limiter.acquire(len);
                int n = in.read(b, off, granted);
                limiter.release(n == -1 ? granted : granted - n);
                return n;
            }

            @Override
            public long skip(long n) throws IOException {
                byte[] buffer = new byte[(int) Math.min(n, 8192)];
                int read = read(buffer, 0, buffer.length);
                return read == -1 ? 0 : read;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public InputStream byteStream() {
        return stream;
    }
}
