// Part of the stand-in for the ad SDK's ad objects (com.heytap.msp.mobad.api.ad.*): what every ad
// shares. Answers are posted to the main looper, as the SDK answers on the main thread after its
// own loading; under Robolectric run them with shadowOf(Looper.getMainLooper()).idle().
package com.heytap.msp.mobad.api.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

abstract class BaseAd {

    /** Failure code for a load with an empty slot (position) id. */
    static final int CODE_EMPTY_POS_ID = 10001;
    /** Failure code for a show before a successful load (or after the loaded ad was shown). */
    static final int CODE_NOT_READY = 10002;

    static final String MSG_EMPTY_POS_ID = "posId is empty";
    static final String MSG_NOT_READY = "ad is not loaded";

    protected final String posId;
    protected boolean ready;
    private boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    BaseAd(String posId) {
        this.posId = posId;
    }

    boolean hasPosId() {
        return !TextUtils.isEmpty(posId);
    }

    /** How a listener hears of a failure. */
    interface Failure {
        void failed(int code, String msg);
    }

    /** A load: the ad is ready when it has a slot id; answers onReady, or onFailed for an empty id. */
    void load(final Runnable onReady, final Failure onFailed) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = hasPosId();
                if (ready) {
                    onReady.run();
                } else {
                    onFailed.failed(CODE_EMPTY_POS_ID, MSG_EMPTY_POS_ID);
                }
            }
        });
    }

    /** A show of a loaded ad: answers onShow, then onEnd in a later answer; before a load, onFailed. */
    void show(final Runnable onShow, final Runnable onEnd, final Failure onFailed) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    onFailed.failed(CODE_NOT_READY, MSG_NOT_READY);
                    return;
                }
                ready = false;
                onShow.run();
                post(onEnd);
            }
        });
    }

    /** Runs the answer on the main looper, unless the ad is destroyed by then. */
    void post(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    answer.run();
                }
            }
        });
    }

    public void destroyAd() {
        destroyed = true;
        ready = false;
    }
}
