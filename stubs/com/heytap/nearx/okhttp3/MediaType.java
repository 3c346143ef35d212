// Stand-in for the forked OkHttp's MediaType: a Content-Type value and its charset parameter.
package com.heytap.nearx.okhttp3;

import java.nio.charset.Charset;
import java.util.Locale;

public final class MediaType {
    private final String mediaType;
    private final String charset;

    private MediaType(String mediaType, String charset) {
        this.mediaType = mediaType;
        this.charset = charset;
    }

    /** Returns the media type of a Content-Type value such as "text/plain; charset=utf-8", or null. */
    public static MediaType parse(String string) {
        if (string == null) return null;
        String[] parts = string.split(";");
        // Checks only for a slash; OkHttp also rejects malformed types and parameters.
        if (!parts[0].trim().contains("/")) return null;
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String parameter = parts[i].trim();
            if (parameter.toLowerCase(Locale.US).startsWith("charset=")) {
                charset = parameter.substring("charset=".length()).replace("\"", "");
            }
        }
        return new MediaType(string.trim(), charset);
    }

    /** The charset parameter, or defaultValue when there is none or it is not supported. */
    public Charset charset(Charset defaultValue) {
        try {
            return charset != null ? Charset.forName(charset) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
