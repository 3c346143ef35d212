// Stand-in for the external-DNS settings of HeyConfig (extDnsConf): whether external DNS is on.
package com.heytap.nearx.okhttp.extension.api;

public final class ExtDnsConf {
    private final boolean enabled;

    public ExtDnsConf(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExtDnsEnabled() {
        return enabled;
    }
}
