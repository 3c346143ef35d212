// Stand-in for the forked OkHttp's RequestBody: the content of a request, written to the
// connection's output stream.
package com.heytap.nearx.okhttp3;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class RequestBody {
    public abstract MediaType contentType();

    /** Number of bytes writeTo writes, or -1 when unknown (the body is then sent chunked). */
    public long contentLength() throws IOException {
        return -1;
    }

    public abstract void writeTo(OutputStream sink) throws IOException;

    public static RequestBody create(final MediaType contentType, final byte[] content) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream sink) throws IOException {
                sink.write(content);
            }
        };
    }

    public static RequestBody create(MediaType contentType, String content) {
        // Unlike OkHttp, a type without a charset is not given charset=utf-8.
        Charset charset = contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        return create(contentType, content.getBytes(charset));
    }
}
