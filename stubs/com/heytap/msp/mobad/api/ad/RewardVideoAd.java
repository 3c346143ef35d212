// Stand-in for the ad SDK's reward video (com.heytap.msp.mobad.api.ad.RewardVideoAd): a load reports
// success (or a failure for an empty slot id); a show of a loaded video reports the start of play,
// then, once it has played to the end, the reward, the end of play and the close.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoAd extends BaseAd {

    /** Reward scene: the reward is granted for watching the video to the end. */
    private static final int REWARD_SCENE_PLAY_COMPLETE = 1;
    /** Play length of the stand-in's video, in milliseconds. */
    private static final long VIDEO_LENGTH_MS = 15000;

    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void loadAd() {
        load(listener::onAdSuccess, listener::onAdFailed);
    }

    public boolean isReady() {
        return ready;
    }

    public int getRewardScene() {
        return REWARD_SCENE_PLAY_COMPLETE;
    }

    public void showAd() {
        show(listener::onVideoPlayStart, () -> {
            listener.onReward();
            listener.onVideoPlayComplete();
            listener.onVideoPlayClose(VIDEO_LENGTH_MS);
        }, listener::onAdFailed);
    }
}
