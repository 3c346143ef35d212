// Stand-in for TrackException, the crash collector: keeps the last uncaught exception of the process
// in SharedPreferences named after the app code, then hands it to the previous handler.
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;
import android.content.SharedPreferences;

public final class TrackException {
    private static boolean installed;

    private TrackException() {
    }

    /** Installs the collector once per process. */
    public static synchronized void initExceptionProcess(Context context, String appCode) {
        if (installed) return;
        installed = true;
        final SharedPreferences prefs = context.getSharedPreferences("track_exception_" + appCode, Context.MODE_PRIVATE);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            prefs.edit()
                    .putString("last_exception", thread.getName() + ": " + throwable)
                    .putLong("last_exception_time", System.currentTimeMillis())
                    .commit();
            if (previous != null) previous.uncaughtException(thread, throwable);
        });
    }
}
