// Stand-in for the ad SDK's template native ad (com.heytap.msp.mobad.api.ad.NativeTempletAd): a load
// answers one template view of the requested size (or a failure for an empty slot id). Rendering it
// reports render success and the impression; a tap on its title reports a click, a tap on its close
// mark reports close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.Collections;

public class NativeTempletAd extends BaseAd {

    private final Context context;
    private final NativeAdSize size;
    private final INativeTempletAdListener listener;

    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        super(posId);
        this.context = context;
        this.size = size;
        this.listener = listener;
    }

    public void loadAd() {
        load(() -> listener.onAdSuccess(Collections.<INativeTempletAdView>singletonList(new TempletAdView())),
                (code, msg) -> listener.onAdFailed(new NativeAdError(code, msg)));
    }

    private int toPx(int dp) {
        if (dp <= 0) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private class TempletAdView implements INativeTempletAdView {

        private final LinearLayout view;
        private boolean viewDestroyed;

        TempletAdView() {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            int width = size != null ? toPx(size.getWidthInDp()) : ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = size != null ? toPx(size.getHeightInDp()) : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            TextView title = new TextView(context);
            title.setText("Ad " + posId);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!viewDestroyed && listener != null) {
                        listener.onAdClick(TempletAdView.this);
                    }
                }
            });
            view.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            TextView close = new TextView(context);
            close.setText("\u00d7");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!viewDestroyed && listener != null) {
                        listener.onAdClose(TempletAdView.this);
                    }
                }
            });
            view.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public View getAdView() {
            return viewDestroyed ? null : view;
        }

        @Override
        public void render() {
            // In this stub, render always reports render success and then the impression in one
            // posted answer, and never calls onRenderFailed. In the SDK, rendering can fail and
            // report onRenderFailed instead.
            post(new Runnable() {
                @Override
                public void run() {
                    if (viewDestroyed || listener == null) {
                        return;
                    }
                    listener.onRenderSuccess(TempletAdView.this);
                    listener.onAdShow(TempletAdView.this);
                }
            });
        }

        @Override
        public void destroy() {
            viewDestroyed = true;
        }
    }
}
