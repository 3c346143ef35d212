// Part of the forked-OkHttp stand-in: the chain handed to each interceptor; proceed runs the next one.
package com.heytap.nearx.okhttp3;

import java.io.IOException;
import java.util.List;

final class RealInterceptorChain implements Interceptor.Chain {
    final List<Interceptor> interceptors;
    final int index;
    final Request request;
    final RealCall call;

    RealInterceptorChain(List<Interceptor> interceptors, int index, Request request, RealCall call) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Call call() {
        return call;
    }

    /** The same position in the chain, seen with another request. */
    RealInterceptorChain withRequest(Request request) {
        return new RealInterceptorChain(interceptors, index, request, call);
    }

    @Override
    public Response proceed(Request request) throws IOException {
        if (index >= interceptors.size()) throw new AssertionError("no interceptor after " + index);
        Interceptor interceptor = interceptors.get(index);
        // OkHttp also checks that each network interceptor calls proceed exactly once and keeps
        // the request's host and port. This stub checks neither.
        Response response = interceptor.intercept(new RealInterceptorChain(interceptors, index + 1, request, call));
        if (response == null) throw new NullPointerException("interceptor " + interceptor + " returned null");
        return response;
    }
}
