// Stand-in for the ad SDK's reward video listener (com.heytap.msp.mobad.api.listener.IRewardVideoAdListener).
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {

    void onAdSuccess();

    void onAdFailed(int code, String msg);

    /** Older form of the failure report; the stand-in reports failures through onAdFailed(int, String). */
    void onAdFailed(String msg);

    void onAdClick(long currentPosition);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    /** The player closed the video; currentPosition is the play position in milliseconds. */
    void onVideoPlayClose(long currentPosition);

    void onLandingPageOpen();

    void onLandingPageClose();

    /** The reward condition is met. */
    void onReward(Object... data);
}
