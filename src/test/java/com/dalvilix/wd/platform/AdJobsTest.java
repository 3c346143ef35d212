/*
 * Calls each ad entry point of the game page and checks the page's messages, the views added to
 * the window, the popups shown and the preferences written. Init arguments are dash separated.
 * Their last field is a param number that later show, close and hide calls use and that every
 * answer echoes. ad() from EgretTestBase builds the expected answer from a key, a type number and
 * a param. Some tests remove a meta-data key before launch to reach the missing-configuration
 * paths.
 */
package com.dalvilix.wd.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dalvilix.cloudconfig.oppo.SplashAdActivity;
import com.dalvilix.wd.oppo.platform.WD4Oppo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Ad jobs from the game page to what the page receives. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest extends EgretTestBase {

    /**
     * Latest popup shown anywhere in the application, as Robolectric recorded it; null if none was
     * shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void sdkInitReportsCode101() {
        launch();
        assertTrue(sent().contains("onInit {\"code\":101,\"msg\":\"OPPO 广告SDK已初始化\"}"));
    }

    @Test
    public void missingAdAppIdReportsCode110AndApplicationInitStillRuns() {
        RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dalvilix.wd").applicationInfo.metaData.remove("oppo_ad_appId");
        launch();
        // get(0): the 110 answer must be the very first message the page gets.
        assertTrue(sent().get(0).startsWith("onInit {\"code\":110,"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("OPPO 单机SDK已初始化")));
    }

    @Test
    public void bannerShowsAndCloses() {
        launch();
        // 1001-p1-1 splits into ad id 1001, p1 and param 1; show and close name the ad by that
        // param alone. Banner answers carry type 20.
        call("initBanner", "1001-p1-1");
        call("showBanner", "1");
        call("closeBanner", "1");
        List<String> s = sent();
        assertTrue(s.contains(ad("onAdReady", 20, 1)));
        assertTrue(s.contains(ad("onAdShow", 20, 1)));
        assertTrue(s.contains(ad("onAdClose", 20, 1)));
    }

    @Test
    public void nativeBannerIsAddedToTheWindowWithItsMetaSize() {
        launch();
        call("initNativeBanner", "1002-p1-1");
        call("showNativeBanner", "1");
        // The banner is found by its tag on the decor view.
        View banner = ((ViewGroup) game.getWindow().getDecorView()).findViewWithTag("pld_oppo_native_banner");
        assertNotNull(banner);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(320, lp.width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        // Counts the shows, then moves the main looper clock on 30 seconds; a scheduled refresh
        // must add exactly one more show.
        long shows = sent().stream().filter(x -> x.equals(ad("onAdShow", 60, 1))).count();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        idle();
        assertEquals(shows + 1, sent().stream().filter(x -> x.equals(ad("onAdShow", 60, 1))).count());
        // Re-inits param 1 with a templet_ id prefix, then shows, closes and shows again; the last
        // show must come after the first, so the ad shows again after a close.
        call("initNativeBanner", "templet_1003-p1-1");
        call("showNativeBanner", "1");
        call("closeNativeBanner", "1");
        call("showNativeBanner", "1");
        assertTrue(sent().contains(ad("onAdClose", 60, 1)));
        assertTrue(sent().lastIndexOf(ad("onAdShow", 60, 1)) > sent().indexOf(ad("onAdShow", 60, 1)));
    }

    @Test
    public void interstitialsSet1PlainAndVideo() {
        launch();
        call("initInterstitialAd", "1004-p1-3");
        call("showInterstitialAd", "3");
        // The hide query answers hideInterstitialAdBtn with a boolean, here false. An id with the
        // video_ prefix still answers with type 30.
        call("isInterstitialAdHide", "3");
        call("initInterstitialAd", "video_1005-p1-4");
        call("showInterstitialAd", "4");
        List<String> s = sent();
        assertTrue(s.contains(ad("onAdShow", 30, 3)));
        assertTrue(s.contains(ad("onAdClose", 30, 3)));
        assertTrue(s.contains("hideInterstitialAdBtn false"));
        assertTrue(s.contains(ad("onAdShow", 30, 4)));
    }

    @Test
    public void interstitialsSet2AnswerAfterOver() throws Exception {
        launch();
        call("initInterstitialAd2", "1006-p1-5");
        // initInterstitialAd2 loads on a background thread, and without this wait the _Over call
        // could run before the wrapper is ready.
        waitForRecords();
        call("initInterstitialAd2_Over", "1006");
        // Set 2 show and hide calls name the ad as id-param, 1006-5, while set 1 uses the param
        // alone.
        call("showInterstitialAd2", "1006-5");
        call("isInterstitialAdHide2", "1006-5");
        List<String> s = sent();
        assertTrue(s.contains(ad("onAdShow", 31, 5)));
        assertTrue(s.contains(ad("onAdClose", 31, 5)));
        assertTrue(s.contains("hideInterstitialAdBtn2 false"));
    }

    @Test
    public void nativeInterstitialSet1ShowsStyleLayoutAndClosesFromBridge() {
        launch();
        // The id field NativeStyle2_1007_20*40 carries a style name, the ad id and a size. The
        // style picks the layout whose root is tagged pld_oppo_native_interstitial_new2.
        call("initNativeInterstitialAd", "NativeStyle2_1007_20*40-p1-6");
        call("showNativeInterstitialAd", "6");
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertEquals("pld_oppo_native_interstitial_new2", popup.getContentView().getTag());
        call("isNativeInterstitialAdHide", "6");
        // Closes through the activity method that the engine bridges call, not through the page
        // interface; idle lets the posted dismissal run.
        game.closeNativeInterstitialAd(6);
        idle();
        assertFalse(popup.isShowing());
        List<String> s = sent();
        assertTrue(s.contains(ad("onAdShow", 61, 6)));
        assertTrue(s.contains("hideNativeInterstitialAdBtn false"));
        assertTrue(s.contains(ad("onAdClose", 61, 6)));
    }

    @Test
    public void nativeInterstitialSet2() throws Exception {
        launch();
        call("initNativeInterstitialAd2", "1008-p1-7");
        waitForRecords();
        call("initNativeInterstitialAd2_Over", "1008");
        call("showNativeInterstitialAd2", "1008-7");
        PopupWindow popup = popup();
        // Without a style prefix, set 2 uses the layout tagged pld_oppo_native_interstitial.
        assertEquals("pld_oppo_native_interstitial", popup.getContentView().getTag());
        assertTrue(sent().contains(ad("onAdShow", 62, 7)));
    }

    @Test
    public void multipleNativeInterstitialShowsOneAtATime() {
        launch();
        // 2001_2002 lists two ad ids joined by an underscore for a single param, 12.
        call("initMultipleNativeInterstitialAd", "2001_2002-p1-12");
        call("showMultipleNativeInterstitialAd", "12");
        // A second show while the first is on screen must not add a show.
        call("showMultipleNativeInterstitialAd", "12");
        call("isMultipleNativeInterstitialAdHide", "12");
        List<String> s = sent();
        assertEquals(1, s.stream().filter(x -> x.equals(ad("onAdShow", 63, 12))).count());
        assertTrue(s.contains("hideMultipleNativeInterstitialAdBtn false"));
        // The close button is looked up by its resource name iv_close in the popup's content and
        // clicked, as a player would.
        popup().getContentView().findViewById(game.getResources().getIdentifier("iv_close", "id", game.getPackageName())).performClick();
        idle();
        call("showMultipleNativeInterstitialAd", "12");
        assertTrue(sent().contains(ad("onAdClose", 63, 12)));
        assertEquals(2, sent().stream().filter(x -> x.equals(ad("onAdShow", 63, 12))).count());
        // After the destroy helper, the hide query still answers, and its answer is the last
        // message sent.
        WD4Oppo.onMultipleNativeInterstitialAdDestroy(game);
        call("isMultipleNativeInterstitialAdHide", "12");
        assertEquals("hideMultipleNativeInterstitialAdBtn false", sent().get(sent().size() - 1));
    }

    @Test
    public void rewardVideoGrantsTheRewardAndCountsTheShow() {
        launch();
        call("initRewardVideo", "3001-p1-2");
        call("showRewardVideo", "2");
        List<String> s = sent();
        assertTrue(s.contains(ad("onAdShow", 40, 2)));
        assertTrue(s.contains(ad("onAdComplete", 40, 2)));
        assertTrue(s.contains(ad("onAdClose", 40, 2)));
        // Shows are counted per day and per param in wd_share, under the yyyyMMdd date followed by
        // _reward_video_2. Locale.US keeps the digits Western.
        String key = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date()) + "_reward_video_2";
        assertEquals(1, game.getSharedPreferences("wd_share", 0).getInt(key, 0));
    }

    @Test
    public void fullVideoAndSpecAdAreReportedNotSupported() {
        launch();
        call("initFullVideo", "4001-p1-8");
        call("initSpecAd", "4002-p1-9");
        List<String> s = sent();
        // These two kinds fail at init itself, with types 50 and 70 and the init's param.
        assertTrue(s.contains("onAdFailed {\"type\":50,\"param\":8,\"msg\":\"全屏视频广告本渠道不支持\"}"));
        assertTrue(s.contains("onAdFailed {\"type\":70,\"param\":9,\"msg\":\"特殊广告本渠道不支持\"}"));
    }

    /** Opens the page that showSplashAd starts and runs its ad: the page is closed after; true when the ad showed. */
    private boolean splashShowedAndClosed() {
        call("showSplashAd", "");
        // The splash page is built from the very Intent that showSplashAd started, so it gets the
        // same extras; setup runs create, start and resume.
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(splash.isFinishing());
        return ShadowLog.getLogsForTag("SplashAdActivity").stream().anyMatch(l -> l.msg.equals("onAdShow"));
    }

    @Test
    public void splashAdShowsThenClosesItsPage() {
        launch();
        assertTrue(splashShowedAndClosed());
    }

    @Test
    public void splashWithoutPosIdClosesAtOnceWithoutShow() {
        // With oppo_splash_posId removed, the page must still close, but no onAdShow is logged.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dalvilix.wd").applicationInfo.metaData.remove("oppo_splash_posId");
        launch();
        assertFalse(splashShowedAndClosed());
    }
}
