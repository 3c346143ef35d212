// Stand-in for the request bookkeeping (obfuscated name ap): b(request) says whether the header
// handlers may rewrite a request, and ap.a keeps for each request the IP it connected to, the last
// response code, and how often it was retried.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Request;

import java.util.Map;
import java.util.WeakHashMap;

public final class ap {
    private ap() {
    }

    /** Header rewriting applies to http and https requests. */
    public static boolean b(Request request) {
        String scheme = request.url().scheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static final class a {
        private static final Map<Request, State> STATES = new WeakHashMap<>();

        private a() {
        }

        private static final class State {
            String ip;
            int code;
            int retryCount;
            boolean retried;
        }

        private static State state(Request request) {
            State state = STATES.get(request);
            if (state == null) {
                state = new State();
                STATES.put(request, state);
            }
            return state;
        }

        /** Records the IP the request's connection goes to. */
        public static void a(Request request, String ip) {
            synchronized (STATES) {
                state(request).ip = ip;
            }
        }

        /** Records the request's response code. */
        public static void e(Request request, int code) {
            synchronized (STATES) {
                state(request).code = code;
            }
        }

        /** How often the request was retried so far. */
        public static int c(Request request) {
            synchronized (STATES) {
                return state(request).retryCount;
            }
        }

        /** Sets how often the request was retried. */
        public static void d(Request request, int count) {
            synchronized (STATES) {
                state(request).retryCount = count;
            }
        }

        /** Marks the request as being retried. */
        public static void d(Request request) {
            synchronized (STATES) {
                state(request).retried = true;
            }
        }
    }
}
