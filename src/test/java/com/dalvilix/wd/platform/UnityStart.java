package com.dalvilix.wd.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvilix.wd.oppo.platform.UWD4Oppo;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UWD4Oppo host: launches the Activity and calls its methods as the game would. */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void start() {
        UWD4Oppo game = Robolectric.buildActivity(UWD4Oppo.class).setup().get();
        game.initMultipleNativeInterstitialAd(new String[]{"5001", "5002"}, "player1", 8, -1);
        shadowOf(Looper.getMainLooper()).idle();
        game.showMultipleNativeInterstitialAd(8);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game <- isMultipleNativeInterstitialAdHide " + game.isMultipleNativeInterstitialAdHide(8));
        for (String[] m : UnityPlayer.getMessages()) {
            System.out.println("game <- " + m[0] + "." + m[1] + " " + m[2]);
        }
    }
}
