// Stand-in for the Egret runtime (org.egret.egretnativeandroid.EgretNativeAndroid). It runs no game
// engine: it keeps the interfaces registered with setExternalInterface (a later registration of a
// name replaces the earlier one) and remembers, in order, what callExternalInterface sends to the
// page. A host example plays the page: callPageInterface(name, arg) calls a registered interface
// as the page would, and getSentToPage() reads back each (name, value) the page received.
// The root view is a plain FrameLayout; no OpenGL is used, so the GL ES check passes.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** Runtime options, read when the game is initialized. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> sentToPage = new ArrayList<>();
    private FrameLayout rootLayout;
    private String url;
    private boolean paused;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** The stand-in draws with plain views, so it needs no OpenGL ES version. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Sends value to the page's function called name. */
    public void callExternalInterface(String name, String value) {
        synchronized (sentToPage) {
            sentToPage.add(new String[]{name, value});
        }
    }

    /** Loads the game page at url; false if there is no url to load. */
    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
        }
        return rootLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    // ---- for the host example that plays the game page ----

    /**
     * Calls the interface the page knows as name with arg, on the calling thread.
     * Returns false if no interface is registered under that name.
     */
    public boolean callPageInterface(String name, String arg) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(arg);
        return true;
    }

    /** Each (name, value) sent to the page so far, oldest first. */
    public List<String[]> getSentToPage() {
        synchronized (sentToPage) {
            return Collections.unmodifiableList(new ArrayList<>(sentToPage));
        }
    }
}
