// Stand-in for the HttpDNS settings of HeyConfig (httpDnsConfig): whether HttpDNS is on and its region.
package com.heytap.nearx.okhttp.extension.api;

public final class HttpDnsConfig {
    private final boolean enabled;
    private final String region;

    public HttpDnsConfig(boolean enabled, String region) {
        this.enabled = enabled;
        this.region = region;
    }

    public boolean isHttpDnsEnabled() {
        return enabled;
    }

    public String region() {
        return region;
    }
}
