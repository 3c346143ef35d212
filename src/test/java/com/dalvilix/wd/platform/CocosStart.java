/*
 * Drives CWD4Oppo as a Cocos game script would, printing results instead of asserting them. The
 * helper gets an Activity, then a two-id native interstitial is inited and shown, its hide state
 * queried and the ad closed. Every script the bridge evaluated toward the game is printed at the
 * end.
 */
package com.dalvilix.wd.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalvilix.wd.oppo.platform.CWD4Oppo;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cocos host: hands the engine stand-in its Activity, then calls CWD4Oppo as the game script would. */
@RunWith(RobolectricTestRunner.class)
public class CocosStart {

    @Test
    public void start() {
        Cocos2dxHelper.init(Robolectric.buildActivity(Activity.class).setup().get());
        CWD4Oppo.initMultipleNativeInterstitialAd("4001_4002", "player1", 7, -1);
        // Init and show post their work to the main looper; each idle runs that work before the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
        CWD4Oppo.showMultipleNativeInterstitialAd(7);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game <- isMultipleNativeInterstitialAdHide " + CWD4Oppo.isMultipleNativeInterstitialAdHide(7));
        CWD4Oppo.closeNativeInterstitialAd(7);
        for (String script : Cocos2dxJavascriptJavaBridge.getEvaluated()) {
            System.out.println("game <- " + script);
        }
    }
}
