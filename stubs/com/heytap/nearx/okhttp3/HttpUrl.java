// Stand-in for the forked OkHttp's HttpUrl: an http or https URL (scheme, host, port, path),
// parsed with java.net.URI.
package com.heytap.nearx.okhttp3;

import java.net.URI;
import java.net.URISyntaxException;

public final class HttpUrl {
    private final URI uri;
    private final String scheme;
    private final String host;
    private final int port;

    private HttpUrl(URI uri) {
        this.uri = uri;
        this.scheme = uri.getScheme().toLowerCase();
        // Unlike OkHttp, the host keeps its case and is not IDN-converted, so equals compares the
        // text as given.
        String h = uri.getHost();
        // URI keeps the brackets of an IPv6 literal; the host name is the address without them.
        this.host = h.startsWith("[") && h.endsWith("]") ? h.substring(1, h.length() - 1) : h;
        this.port = uri.getPort() != -1 ? uri.getPort() : defaultPort(scheme);
    }

    public static int defaultPort(String scheme) {
        return "https".equals(scheme) ? 443 : "http".equals(scheme) ? 80 : -1;
    }

    /** Returns the URL, or null when it is not a well-formed http or https URL. */
    public static HttpUrl parse(String url) {
        try {
            // Characters OkHttp would percent-encode, such as spaces, make this return null.
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme == null || uri.getHost() == null) return null;
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return null;
            return new HttpUrl(uri);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Like {@link #parse} but throws IllegalArgumentException for a malformed URL. */
    public static HttpUrl get(String url) {
        HttpUrl result = parse(url);
        if (result == null) throw new IllegalArgumentException("Expected URL scheme 'http' or 'https' in " + url);
        return result;
    }

    public String scheme() {
        return scheme;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String encodedPath() {
        String path = uri.getRawPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    public String encodedQuery() {
        return uri.getRawQuery();
    }

    /** The link resolved against this URL, or null when the result is not an http or https URL. */
    public HttpUrl resolve(String link) {
        try {
            return parse(uri.resolve(new URI(link)).toString());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Path and query as sent in the request line. */
    String requestTarget() {
        String query = encodedQuery();
        return query == null ? encodedPath() : encodedPath() + "?" + query;
    }

    /** Value of the Host header: the host, plus the port when it is not the scheme's default. */
    String hostHeader() {
        String h = host.contains(":") ? "[" + host + "]" : host;
        return port == defaultPort(scheme) ? h : h + ":" + port;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HttpUrl && ((HttpUrl) other).toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
