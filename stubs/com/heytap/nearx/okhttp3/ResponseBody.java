// Stand-in for the forked OkHttp's ResponseBody: the content of a response, read as a stream.
package com.heytap.nearx.okhttp3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class ResponseBody implements Closeable {
    public abstract MediaType contentType();

    /** Number of bytes byteStream yields, or -1 when unknown. */
    public abstract long contentLength();

    public abstract InputStream byteStream();

    /**
     * Unlike OkHttp, this stub does not check that the bytes read agree with contentLength.
     */
    public final byte[] bytes() throws IOException {
        try (InputStream in = byteStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public final String string() throws IOException {
        MediaType type = contentType();
        // This stub ignores byte order marks, unlike OkHttp, whose string() lets a BOM pick the
        // charset.
        return new String(bytes(), type != null ? type.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        byteStream().close();
    }

    public static ResponseBody create(final MediaType contentType, final byte[] content) {
        final InputStream stream = new ByteArrayInputStream(content);
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public InputStream byteStream() {
                return stream;
            }
        };
    }
}
