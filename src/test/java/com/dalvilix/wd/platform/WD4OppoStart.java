package com.dalvilix.wd.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalvilix.cloudconfig.oppo.MultiAdListener;
import com.dalvilix.wd.oppo.platform.WD4Oppo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WD4Oppo host: calls the static helper with its Activity and a listener of its own. */
@RunWith(RobolectricTestRunner.class)
public class WD4OppoStart {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WD4Oppo.initMultipleNativeInterstitialAd(activity, new String[]{"6001", "6002"}, "player1", 9, -1, new MultiAdListener() {
            public void onAdReady(int param) { System.out.println("game <- onAdReady " + param); }
            public void onAdFailed(int param, String msg) { System.out.println("game <- onAdFailed " + param + " " + msg); }
            public void onAdShow(int param) { System.out.println("game <- onAdShow " + param); }
            public void onAdClick(int param) { System.out.println("game <- onAdClick " + param); }
            public void onAdClose(int param) { System.out.println("game <- onAdClose " + param); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        WD4Oppo.showMultipleNativeInterstitialAd(9);
        shadowOf(Looper.getMainLooper()).idle();
        WD4Oppo.closeNativeInterstitialAd(9);
        System.out.println("game <- isMultipleNativeInterstitialAdHide " + WD4Oppo.isMultipleNativeInterstitialAdHide(9));
        WD4Oppo.onMultipleNativeInterstitialAdDestroy(activity);
    }
}
