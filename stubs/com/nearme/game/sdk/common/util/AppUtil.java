// Stand-in for the game SDK's app helper (com.nearme.game.sdk.common.util.AppUtil). Ending the game
// process finishes the game's activities; the stand-in does not kill the process, which under
// Robolectric is the test's own.
package com.nearme.game.sdk.common.util;

import android.app.Activity;

public class AppUtil {

    private AppUtil() {
    }

    public static void exitGameProcess(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
