// Stand-in for the single-player game SDK (com.nearme.game.sdk.GameCenterSDK): sign-in, pay,
// real-name verification, role report, exit and jumps, all on this machine. Answers go through the
// callbacks passed in, on the main looper (under Robolectric: shadowOf(Looper.getMainLooper()).idle()).
// - doLogin signs the player in: the ssoid is derived from the app's package (and app secret), the
//   token is new for each sign-in; doGetTokenAndSsoid answers them as JSON {"token","ssoid"}, and
//   doGetUserInfo answers the player's info for that token and ssoid only.
// - doSinglePay answers UNPAID (onFailure, code 1004) unless a test has called setPaidForTest(true).
// - doGetVerifiedInfo answers "not verified" (onFailure, code 1012) unless a test has called
//   setVerifiedAgeForTest(age) with an age of 0 or more; then it answers that age. setNotVerifiedCodeForTest
//   changes the "not verified" failure code.
// - onExit: the player confirms at once, so exitGame() is called.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GameCenterSDK {

    private static final int CODE_NOT_PAID = 1004;
    private static final int CODE_NOT_LOGGED_IN = 1010;
    private static final int CODE_INVALID_TOKEN = 1011;
    private static final int CODE_NOT_VERIFIED = 1012;
    private static final int CODE_INVALID_PARAM = 1014;

    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    private static String appSecret;
    private static boolean paid;
    private static int verifiedAge = -1;
    private static int notVerifiedCode = CODE_NOT_VERIFIED;

    private String token;
    private String ssoid;

    private GameCenterSDK() {
    }

    public static void init(String secret, Context context) {
        appSecret = secret;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /** Test-only switch: true makes every later pay succeed, false (the default) leaves it unpaid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Test-only switch: an age of 0 or more makes the player verified at that age; below 0 (the default) unverified. */
    public static void setVerifiedAgeForTest(int age) {
        verifiedAge = age;
    }

    /** Test-only switch: the failure code an unverified player is answered with (default 1012). */
    public static void setNotVerifiedCodeForTest(int code) {
        notVerifiedCode = code;
    }

    public void doLogin(final Activity activity, final ApiCallback callback) {
        final String packageName = activity.getPackageName();
        post(new Runnable() {
            @Override
            public void run() {
                String account = packageName + "/" + (appSecret == null ? "" : appSecret);
                long id = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8))
                        .getMostSignificantBits() & Long.MAX_VALUE;
                ssoid = String.valueOf(id);
                token = UUID.randomUUID().toString().replace("-", "");
                callback.onSuccess("login success, ssoid " + ssoid);
            }
        });
    }

    public void doGetTokenAndSsoid(final ApiCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onFailure("not logged in", CODE_NOT_LOGGED_IN);
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("token", token);
                    result.put("ssoid", ssoid);
                    callback.onSuccess(result.toString());
                } catch (JSONException e) {
                    callback.onFailure(e.toString(), CODE_INVALID_PARAM);
                }
            }
        });
    }

    public void doGetUserInfo(final ReqUserInfoParam param, final ApiCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.equals(param.getToken()) || !ssoid.equals(param.getSsoid())) {
                    callback.onFailure("token or ssoid is not valid", CODE_INVALID_TOKEN);
                    return;
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("ssoid", ssoid);
                    result.put("userName", "player" + ssoid.substring(Math.max(0, ssoid.length() - 6)));
                    callback.onSuccess(result.toString());
                } catch (JSONException e) {
                    callback.onFailure(e.toString(), CODE_INVALID_PARAM);
                }
            }
        });
    }

    public void doSinglePay(Activity activity, final PayInfo payInfo, final SinglePayCallback callback) {
        final boolean paidNow = paid;
        post(new Runnable() {
            @Override
            public void run() {
                if (paidNow) {
                    callback.onSuccess("order " + payInfo.getOrder() + " paid, amount " + payInfo.getAmount());
                } else {
                    callback.onFailure("order " + payInfo.getOrder() + " not paid", CODE_NOT_PAID);
                }
            }
        });
    }

    public void doGetVerifiedInfo(final ApiCallback callback) {
        final int age = verifiedAge;
        final int failureCode = notVerifiedCode;
        post(new Runnable() {
            @Override
            public void run() {
                if (age >= 0) {
                    callback.onSuccess(String.valueOf(age));
                } else {
                    callback.onFailure("real-name verification not done", failureCode);
                }
            }
        });
    }

    public void doReportUserGameInfoData(final ReportUserGameInfoParam param, final ApiCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(param.getRoleId()) || TextUtils.isEmpty(param.getRoleName())) {
                    callback.onFailure("roleId and roleName are required", CODE_INVALID_PARAM);
                    return;
                }
                callback.onSuccess("role " + param.getRoleId() + " (" + param.getRoleName() + ", level "
                        + param.getRoleLevel() + ") reported");
            }
        });
    }

    public void onExit(Activity activity, final GameExitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.exitGame();
            }
        });
    }

    public void jumpGameRecommend(String key, String value, final ApiCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("game recommendation opened");
            }
        });
    }

    /** Opens the leisure-games page; the stand-in has no page to open. */
    public void jumpLeisureSubject() {
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
