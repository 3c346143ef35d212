// Stand-in for the forked OkHttp's route selector (obfuscated name br); only its selection br.a,
// the routes to try in order, is used.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class br {
    private br() {
    }

    public static final class a {
        private final List<Route> routes;

        public a(List<Route> routes) {
            this.routes = Collections.unmodifiableList(new ArrayList<>(routes));
        }

        /** The routes, in the order they are tried. */
        public List<Route> c() {
            return routes;
        }
    }
}
