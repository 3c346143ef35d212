package com.dalvilix.cloudconfig.oppo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

/**
 * 开屏页：展示开屏画面，结束后关闭
 */
public class SplashAdActivity extends Activity {

    private static final String EXTRA_FINISH_ON_END = "finish_on_end";
    private static final long SPLASH_TIME = 3000;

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
        if (getIntent().getBooleanExtra(EXTRA_FINISH_ON_END, true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, SPLASH_TIME);
        }
    }
}
