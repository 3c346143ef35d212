// Stand-in for the Cocos2d-x engine helper (org.cocos2dx.lib.Cocos2dxHelper): init(activity) is how
// the engine's activity hands itself over (a host example calls it, as the engine's activity would),
// and getActivity() returns that activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity activity;

    private Cocos2dxHelper() {
    }

    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /** The stand-in has no GL thread: the task runs at once, on the calling thread. */
    public static void runOnGLThread(Runnable task) {
        task.run();
    }
}
