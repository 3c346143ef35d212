// Stand-in for the forked OkHttp's Interceptor and its Chain: each interceptor sees the request,
// hands it on with chain.proceed, and returns the response.
package com.heytap.nearx.okhttp3;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;

        Call call();
    }
}
