// Stand-in for the game SDK's pay callback (com.nearme.game.sdk.callback.SinglePayCallback).
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback extends ApiCallback {

    /** Carrier billing was chosen; the stand-in never offers it. */
    void onCallCarrierPay(PayInfo payInfo, boolean callByCache);
}
