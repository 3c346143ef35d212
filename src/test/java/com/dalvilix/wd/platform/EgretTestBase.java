/*
 * Base for tests that play the Egret game page. Before each test it starts a local update server,
 * publishes its URL in the wd.update.url property and resets the SDK singleton; launch then builds
 * EWD4Oppo and takes its page. call sends one page interface call and idles the main looper, so
 * posted answers have arrived before sent() is read. The static helpers reach private SDK fields
 * by reflection to clear state, wait for background loads and check that ads were freed.
 */
package com.dalvilix.wd.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;
import com.dalvilix.stubs.UpdateServer;
import com.dalvilix.wd.BaseSdk;
import com.dalvilix.wd.oppo.OnlyInterstitialWrapper;
import com.dalvilix.wd.oppo.platform.EWD4Oppo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Plays the game page of EWD4Oppo; the SDK singleton is reset before each test, the update check goes to the loopback stand-in. */
public abstract class EgretTestBase {

    protected UpdateServer server;
    protected ActivityController<EWD4Oppo> controller;
    protected EWD4Oppo game;
    protected EgretNativeAndroid page;

    @Before
    public void setUpHost() throws Exception {
        server = UpdateServer.start();
        System.setProperty("wd.update.url", server.getUpdateUrl());
        resetSdk();
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    protected void launch() {
        // setup runs create, start and resume. Calling launch again in one test builds a second
        // activity and replaces controller, game and page.
        controller = Robolectric.buildActivity(EWD4Oppo.class).setup();
        game = controller.get();
        page = game.mNativeAndroid;
        idle();
    }

    /** Calls the page interface name with arg, then runs what the SDK posted. */
    protected void call(String name, String arg) {
        page.callPageInterface(name, arg);
        idle();
    }

    /** What the page received, as "name value". */
    protected List<String> sent() {
        List<String> out = new ArrayList<>();
        // Each call builds a fresh list, so a list taken earlier does not see later messages.
        for (String[] s : page.getSentToPage()) out.add(s[0] + " " + s[1]);
        return out;
    }

    /**
     * Example: ad("onAdShow", 20, 1) gives onAdShow {"type":20,"param":1,"msg":""}.
     */
    protected static String ad(String key, int type, int param) {
        return key + " {\"type\":" + type + ",\"param\":" + param + ",\"msg\":\"\"}";
    }

    /**
     * Runs only the tasks already due on the main looper; delayed ones need idleFor.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the singleton's state left by earlier tests. */
    static void resetSdk() throws Exception {
        WdSDKWrapper sdk = WdSDKWrapper.getInstance();
        // Walks from the singleton's class up to, but not including, Object, so BaseSdk's fields
        // are reached too.
        for (Class<?> c = sdk.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(sdk);
                // Booleans become false, and Map values are cleared in place. Only in BaseSdk are
                // other reference fields set to null. Fields of other classes that are neither
                // boolean nor Map keep their values, and static fields are never touched.
                if (f.getType() == boolean.class) f.setBoolean(sdk, false);
                else if (v instanceof Map) ((Map<?, ?>) v).clear();
                else if (c == BaseSdk.class && !f.getType().isPrimitive()) f.set(sdk, null);
            }
        }
    }

    /** Waits until the 1-to-many ads have gone through their records on their background thread. */
    static void waitForRecords() throws Exception {
        // A wrapper counts as ready once either of these private flags is true.
        Field ready1 = OnlyInterstitialWrapper.class.getDeclaredField("openIdReady");
        Field ready2 = OnlyInterstitialWrapper.class.getDeclaredField("isDataRequested");
        ready1.setAccessible(true);
        ready2.setAccessible(true);
        for (String name : new String[]{"mInterstitial2Map", "mNativeInterstitial2Map"}) {
            Field f = BaseSdk.class.getDeclaredField(name);
            f.setAccessible(true);
            for (Object w : ((Map<?, ?>) f.get(WdSDKWrapper.getInstance())).values()) {
                // Polls each wrapper up to 1000 times at 10 ms apart, about 10 seconds, and
                // returns quietly on timeout. Values in these two maps must be
                // OnlyInterstitialWrapper objects, or getBoolean throws.
                for (int i = 0; i < 1000 && !ready1.getBoolean(w) && !ready2.getBoolean(w); i++) Thread.sleep(10);
            }
        }
    }

    /** Every ad map of the SDK is empty. */
    static boolean allAdsFreed() throws Exception {
        WdSDKWrapper sdk = WdSDKWrapper.getInstance();
        for (Class<?> c = sdk.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                // Checks every instance Map field of every class in the chain, not only ad maps; a
                // null field counts as empty.
                if (!Modifier.isStatic(f.getModifiers()) && f.get(sdk) instanceof Map && !((Map<?, ?>) f.get(sdk)).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }
}
