/*
 * Drives the game page's pay, login, age-check, role-report and quit calls through EgretTestBase
 * and checks the page's latest message after each. GameCenterSDK test setters choose the paid
 * flag, the verified age and the not-verified code. The After hook puts the paid flag and age
 * back, so the next test starts unpaid with age -1.
 */
package com.dalvilix.wd.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.nearme.game.sdk.GameCenterSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Pay, account and quit jobs from the game page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends EgretTestBase {

    /**
     * Role JSON whose roleName is filled in by String.format; an empty name gives a role that is
     * otherwise complete.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"%s\",\"roleLevel\":3,\"realmId\":\"s1\","
            + "\"realmName\":\"S1\",\"chapter\":\"c1\",\"combatValue\":100,\"pointValue\":-1}";

    @After
    public void resetStandIns() {
        GameCenterSDK.setPaidForTest(false);
        GameCenterSDK.setVerifiedAgeForTest(-1);
    }

    /**
     * Latest page message; throws if the page has received nothing.
     */
    private String last() {
        List<String> s = sent();
        return s.get(s.size() - 1);
    }

    @Test
    public void payUnpaidFailsPaidSucceedsAndNeedsInitPay() {
        launch();
        // Before initPay, pay throws NullPointerException straight out of callPageInterface.
        assertThrows(NullPointerException.class, () -> page.callPageInterface("pay", "o1-gem-600-2"));
        call("initPay", "");
        call("pay", "o1-gem-600-2");
        // The param in the answer is the last dash field of the order string: o1-gem-600-2 gives
        // 2.
        assertEquals("payFailed {\"param\":2,\"msg\":\"\"}", last());
        GameCenterSDK.setPaidForTest(true);
        call("pay", "o2-gem-600-3");
        assertEquals("paySuccess {\"param\":3,\"msg\":\"\"}", last());
    }

    @Test
    public void loginThenUserInfoAndLoginState() {
        launch();
        call("isLogin", "");
        assertEquals("isLogin false", last());
        call("login", "");
        // The login answer is matched by prefix only, and the text after code 301 is not checked;
        // idle then runs the posted user-info callback, after which isLogin answers true.
        assertTrue(sent().stream().anyMatch(x -> x.startsWith("onLogin {\"code\":301,")));
        idle();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("doGetUserInfoByCpClient---onSuccess")));
        call("isLogin", "");
        assertEquals("isLogin true", last());
        call("logout", "");
        assertEquals("onLogout {\"code\":3010,\"msg\":\"本渠道不支持\"}", last());
    }

    @Test
    public void verifiedAgeBandsAndFailure() {
        launch();
        // Each pair is a verified age and the code its answer must start with: 20 gives 401, 17
        // gives 402, 12 gives 403 and -1 gives 410.
        int[][] cases = {{20, 401}, {17, 402}, {12, 403}, {-1, 410}};
        for (int[] c : cases) {
            GameCenterSDK.setVerifiedAgeForTest(c[0]);
            call("verified", "");
            assertTrue(last(), last().startsWith("onVerified {\"code\":" + c[1] + ","));
        }
        // The call made while 1013 is set must answer with code 411.
        GameCenterSDK.setNotVerifiedCodeForTest(1013);
        call("verified", "");
        GameCenterSDK.setNotVerifiedCodeForTest(1012);
        assertTrue(last(), last().startsWith("onVerified {\"code\":411,"));
    }

    @Test
    public void sendInfoReportsRoleAndRejectsIncompleteJson() {
        launch();
        call("sendInfo", String.format(ROLE, "hero"));
        assertTrue(last().startsWith("onSendInfo {\"code\":501,"));
        call("sendInfo", String.format(ROLE, ""));
        assertTrue(last().startsWith("onSendInfo {\"code\":510,"));
        // A complete role with an empty name answers 510. An object holding only roleId also
        // answers once with 510. An empty argument adds no message, which the size checks prove.
        int count = sent().size();
        call("sendInfo", "{\"roleId\":\"r1\"}");
        assertEquals(count + 1, sent().size());
        assertTrue(last().startsWith("onSendInfo {\"code\":510,"));
        call("sendInfo", "");
        assertEquals(count + 1, sent().size());
    }

    @Test
    public void backKeyQuitsThroughTheExitCallback() {
        launch();
        assertFalse(game.isFinishing());
        // Finishing is checked only after idle has run whatever the back press posted.
        game.onBackPressed();
        idle();
        assertTrue(game.isFinishing());
    }
}
