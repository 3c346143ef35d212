// Stand-in for the request-option reader (obfuscated name al): the RequestTag a request carries,
// whose retryOnFailure() overrides the client's retry-on-connection-failure setting.
package com.heytap.nearx.tap;

import com.dalvilix.cloudconfig.oppo.RequestTag;
import com.heytap.nearx.okhttp3.Request;

public final class al {
    private al() {
    }

    public static RequestTag a(Request request) {
        return request.tag(RequestTag.class);
    }
}
