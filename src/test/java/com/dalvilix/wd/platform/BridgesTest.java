/*
 * Runs the multi-id native interstitial through CWD4Oppo, UWD4Oppo and WD4Oppo directly, without
 * the Egret page. Because this class does not extend EgretTestBase, it resets the SDK singleton
 * itself and borrows its static idle to run what the SDK posts to the main looper. The Cocos and
 * Unity tests note the size of the engine's recorded output before acting and count only the
 * entries added after.
 */
package com.dalvilix.wd.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvilix.cloudconfig.oppo.MultiAdListener;
import com.dalvilix.wd.oppo.platform.CWD4Oppo;
import com.dalvilix.wd.oppo.platform.UWD4Oppo;
import com.dalvilix.wd.oppo.platform.WD4Oppo;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The multi-to-one native interstitial from the Cocos, Unity and direct bridges. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Before
    public void reset() throws Exception {
        EgretTestBase.resetSdk();
    }

    /**
     * Counts exact matches, so a doubled show would give 2.
     */
    private static long count(List<String> list, String item) {
        return list.stream().filter(x -> x.equals(item)).count();
    }

    @Test
    public void cocosShowsOnceWhileShowing() {
        Cocos2dxHelper.init(Robolectric.buildActivity(Activity.class).setup().get());
        int before = Cocos2dxJavascriptJavaBridge.getEvaluated().size();
        // Cocos takes the ids as one underscore-joined string, a1_a2, while the Unity and direct
        // calls take a String array.
        CWD4Oppo.initMultipleNativeInterstitialAd("a1_a2", "p1", 21, -1);
        EgretTestBase.idle();
        CWD4Oppo.showMultipleNativeInterstitialAd(21);
        EgretTestBase.idle();
        CWD4Oppo.showMultipleNativeInterstitialAd(21);
        EgretTestBase.idle();
        // Only scripts evaluated after the init count; a Cocos answer is a script call such as
        // onAdShow({...}).
        List<String> got = Cocos2dxJavascriptJavaBridge.getEvaluated().subList(before, Cocos2dxJavascriptJavaBridge.getEvaluated().size());
        assertEquals(1, count(got, "onAdShow({\"type\":63,\"param\":21,\"msg\":\"\"})"));
        assertEquals(false, CWD4Oppo.isMultipleNativeInterstitialAdHide(21));
    }

    @Test
    public void unityShowsOnceWhileShowing() {
        UWD4Oppo game = Robolectric.buildActivity(UWD4Oppo.class).setup().get();
        int before = UnityPlayer.getMessages().size();
        game.initMultipleNativeInterstitialAd(new String[]{"b1", "b2"}, "p1", 22, -1);
        EgretTestBase.idle();
        game.showMultipleNativeInterstitialAd(22);
        EgretTestBase.idle();
        game.showMultipleNativeInterstitialAd(22);
        EgretTestBase.idle();
        List<String> got = new ArrayList<>();
        // Each Unity message is a String array; fields 1 and 2 are joined with a space into name
        // and payload so that they match the text form used above.
        for (String[] m : UnityPlayer.getMessages().subList(before, UnityPlayer.getMessages().size())) got.add(m[1] + " " + m[2]);
        assertEquals(1, count(got, "onAdShow {\"type\":63,\"param\":22,\"msg\":\"\"}"));
    }

    @Test
    public void directHelperInitShowDestroy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        // The direct helper reports to a MultiAdListener instead of a bridge, and each callback
        // records its event and param.
        WD4Oppo.initMultipleNativeInterstitialAd(activity, new String[]{"c1", "c2"}, "p1", 23, -1, new MultiAdListener() {
            public void onAdReady(int p) { got.add("ready " + p); }
            public void onAdFailed(int p, String m) { got.add("failed " + p); }
            public void onAdShow(int p) { got.add("show " + p); }
            public void onAdClick(int p) { got.add("click " + p); }
            public void onAdClose(int p) { got.add("close " + p); }
        });
        EgretTestBase.idle();
        WD4Oppo.showMultipleNativeInterstitialAd(23);
        EgretTestBase.idle();
        assertTrue(got.contains("show 23"));
        // After destroy, the hide query still answers false.
        WD4Oppo.onMultipleNativeInterstitialAdDestroy(activity);
        assertEquals(false, WD4Oppo.isMultipleNativeInterstitialAdHide(23));
    }
}
