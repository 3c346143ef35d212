// Stand-in for IPv6Config, the IPv6-switcher settings: whether the switcher runs and the config code
// its settings are read under.
package com.heytap.nearx.okhttp.extension.api;

public final class IPv6Config {
    private final boolean useIpv6Switcher;
    private final String ipv6ConfigCode;

    public IPv6Config(boolean useIpv6Switcher, String ipv6ConfigCode) {
        this.useIpv6Switcher = useIpv6Switcher;
        this.ipv6ConfigCode = ipv6ConfigCode;
    }

    public boolean getUseIpv6Switcher() {
        return useIpv6Switcher;
    }

    public String getIpv6ConfigCode() {
        return ipv6ConfigCode;
    }
}
