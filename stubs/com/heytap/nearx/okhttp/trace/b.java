// Stand-in for the trace config-service interface (obfuscated name com.heytap.nearx.okhttp.trace.b);
// the project only registers its class with the config client, so it has no members here.
package com.heytap.nearx.okhttp.trace;

public interface b {
}
