/*
 * Checks when a ready native interstitial is refused and which malformed page arguments are
 * dropped. Shows and closes go through the activity methods directly. Failures are found by
 * scanning back through the page's messages for the latest type 61 onAdFailed with the given
 * param. The probability test reaches into the SDK's private map and AdConfig to set showRate to
 * zero.
 */
package com.dalvilix.wd.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;
import com.dalvilix.wd.BaseSdk;
import com.dalvilix.wd.oppo.AdConfig;
import com.dalvilix.wd.oppo.InterstitialWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Show gates (daily limit, openId, probability) and the page's argument checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends EgretTestBase {

    /**
     * Returns an empty string when no such failure was sent.
     */
    private String lastFailure(int param) {
        List<String> s = sent();
        for (int i = s.size() - 1; i >= 0; i--) {
            if (s.get(i).startsWith("onAdFailed {\"type\":61,\"param\":" + param)) return s.get(i);
        }
        return "";
    }

    /**
     * Idles after both the show and the close, so each posted step finishes before the next show.
     */
    private void showAndClose(int param) {
        game.showNativeInterstitialAd(param);
        idle();
        game.closeNativeInterstitialAd(param);
        idle();
    }

    @Test
    public void dailyShowLimitCountsEachShowOnce() {
        launch();
        // With 2 as the last init argument, two shows get through and the third is refused with a
        // message starting 9999993, so only two onAdShow are sent.
        game.initNativeInterstitialAd("1009", "p1", 13, 2);
        idle();
        showAndClose(13);
        showAndClose(13);
        assertEquals("", lastFailure(13));
        showAndClose(13);
        assertTrue(lastFailure(13), lastFailure(13).contains("\"msg\":\"9999993,"));
        assertEquals(2, sent().stream().filter(x -> x.equals(ad("onAdShow", 61, 13))).count());
    }

    @Test
    public void missingOpenIdBlocksTheShow() {
        launch();
        // The empty middle field of 1010--14 leaves openId blank, and the show is refused with
        // 9999992.
        call("initNativeInterstitialAd", "1010--14");
        call("showNativeInterstitialAd", "14");
        assertTrue(lastFailure(14).contains("\"msg\":\"9999992,请检查'openId'是否正确配置\""));
    }

    @Test
    public void showProbabilityCanSkipAReadyAd() throws Exception {
        launch();
        call("initNativeInterstitialAd", "1011-p1-16");
        Field map = BaseSdk.class.getDeclaredField("mNIMap");
        Field config = InterstitialWrapper.class.getDeclaredField("adConfig");
        Field rate = AdConfig.class.getDeclaredField("showRate");
        map.setAccessible(true);
        config.setAccessible(true);
        rate.setAccessible(true);
        // The wrapper is keyed by the param as a string, "16".
        Object wrapper = ((Map<?, ?>) map.get(WdSDKWrapper.getInstance())).get("16");
        // With a show rate of 0 even a ready ad is refused, with 9999994.
        rate.setFloat(config.get(wrapper), 0f);
        call("showNativeInterstitialAd", "16");
        assertTrue(lastFailure(16).contains("\"msg\":\"9999994,"));
    }

    @Test
    public void dashSeparatedArgumentsAreCheckedLoggedAndNotSent() {
        launch();
        int before = sent().size();
        // None of these six calls may send anything to the page, and five of them must leave the
        // log lines listed below.
        String[][] bad = {{"initBanner", "a-b"}, {"initBanner", ""}, {"showInterstitialAd2", "x"}, {"tdEvent", "a-b-c"},
                {"initMultipleNativeInterstitialAd", "1-p-3"}, {"showBanner", ""}};
        for (String[] b : bad) call(b[0], b[1]);
        assertEquals(before, sent().size());
        for (String log : new String[]{"initBanner 参数错误，请检查", "initBanner 参数不能为空", "showInterstitialAd2 参数错误",
                "tdEvent 参数错误，请检查", "initMultipleNativeInterstitialAd 广告id 数组格式不正确"}) {
            assertTrue(log, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(log)));
        }
    }
}
