/*
 * Full-screen page that creates a splash ad with the position id read from manifest meta-data,
 * puts the ad view into a black FrameLayout and loads it. A load failure or a dismissal calls
 * end(), which closes the page unless the caller passed false through start. onDestroy releases
 * the ad.
 */
package com.dalvilix.cloudconfig.oppo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalvilix.wd.oppo.ManifestMeta;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;

/**
 * 开屏页：加载并展示开屏广告（广告位id取自'oppo_splash_posId'标签元素），广告结束或加载失败后关闭
 */
public class SplashAdActivity extends Activity {

    private static final String TAG = "SplashAdActivity";
    /**
     * end() reads this extra with a default of true, so a page opened without start, and so
     * without the extra, still closes when the ad ends.
     */
    private static final String EXTRA_FINISH_ON_END = "finish_on_end";

    private SplashAd splashAd;

    /**
     * @param finishOnEnd 开屏结束后关闭本页，回到调用的页面
     */
    public static void start(Activity activity, boolean finishOnEnd) {
        Intent intent = new Intent(activity, SplashAdActivity.class);
        intent.putExtra(EXTRA_FINISH_ON_END, finishOnEnd);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);
        String posId = ManifestMeta.getMeta(this, "oppo_splash_posId");
        SdkLogger.e(TAG, "'开屏广告'开始加载---posId:" + posId);
        splashAd = new SplashAd(this, posId, new ISplashAdListener() {
            @Override
            public void onAdShow() {
                SdkLogger.e(TAG, "onAdShow");
            }

            @Override
            public void onAdFailed(int code, String msg) {
                SdkLogger.e(TAG, "onAdFailed, code:" + code + ", msg:" + msg);
                end();
            }

            @Override
            public void onAdDismissed() {
                SdkLogger.e(TAG, "onAdDismissed");
                end();
            }
        });
        root.addView(splashAd.getAdView());
        splashAd.loadAd();
    }

    private void end() {
        // With finishOnEnd false, the page stays open on the empty black root after the ad fails
        // or is dismissed.
        if (getIntent().getBooleanExtra(EXTRA_FINISH_ON_END, true)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad created in onCreate before the activity is torn down.
        splashAd.destroyAd();
        super.onDestroy();
    }
}
