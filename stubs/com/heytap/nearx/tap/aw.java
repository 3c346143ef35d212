// Stand-in for the forked OkHttp's version helper (obfuscated name aw): the client's version string,
// sent as the default User-Agent and as the GSLB-OKHTTP header.
package com.heytap.nearx.tap;

public final class aw {
    private static final String VERSION = "3.12.12";

    private aw() {
    }

    public static String a() {
        return "okhttp/" + VERSION;
    }
}
