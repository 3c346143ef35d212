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
        post(new Runnable() {
            @Override
            public void run() {
                ready = hasPosId();
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onAdSuccess();
                } else {
                    listener.onAdFailed(CODE_EMPTY_POS_ID, MSG_EMPTY_POS_ID);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int getRewardScene() {
        return REWARD_SCENE_PLAY_COMPLETE;
    }

    public void showAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    if (listener != null) {
                        listener.onAdFailed(CODE_NOT_READY, MSG_NOT_READY);
                    }
                    return;
                }
                ready = false;
                if (listener != null) {
                    listener.onVideoPlayStart();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReward();
                            listener.onVideoPlayComplete();
                            listener.onVideoPlayClose(VIDEO_LENGTH_MS);
                        }
                    }
                });
            }
        });
    }
}
