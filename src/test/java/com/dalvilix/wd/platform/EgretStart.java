/*
 * Launches the Egret activity against a local update server and replays a fixed list of page
 * calls, printing every message sent back to the page; it asserts nothing.
 */
package com.dalvilix.wd.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvilix.stubs.UpdateServer;
import com.dalvilix.wd.oppo.platform.EWD4Oppo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Egret host: launches EWD4Oppo and plays the game page through the runtime stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EgretStart {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even if a call throws.
        try (UpdateServer server = UpdateServer.start()) {
            // The update URL must be set before the activity is built.
            System.setProperty("wd.update.url", server.getUpdateUrl());
            EWD4Oppo game = Robolectric.buildActivity(EWD4Oppo.class).setup().get();
            EgretNativeAndroid page = game.mNativeAndroid;
            // Each row is a page interface name and its dash-separated argument; each show names
            // the param that its init ended with.
            String[][] calls = {
                    {"initBanner", "1001-player1-1"}, {"showBanner", "1"},
                    {"initMultipleNativeInterstitialAd", "2001_2002-player1-5"},
                    {"showMultipleNativeInterstitialAd", "5"},
                    {"initRewardVideo", "3001-player1-2"}, {"showRewardVideo", "2"},
                    {"initPay", ""}, {"pay", "order1-gem-600-1"},
                    {"login", ""}, {"isLogin", ""}};
            for (String[] call : calls) {
                page.callPageInterface(call[0], call[1]);
                // Idling after each call lets the answers posted to the main looper arrive before
                // the next call is made.
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (String[] sent : page.getSentToPage()) {
                System.out.println("page <- " + sent[0] + " " + sent[1]);
            }
        }
    }
}
