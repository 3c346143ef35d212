package com.dalvilix.cloudconfig.oppo;

/**
 * Passes every event on to the game's listener and keeps whether the ad is hidden: true after a
 * failure or a close, false again once the ad is ready or shown. The is*Hide queries answer from it.
 */
public class AdStateListener implements AdCallback {

    private final AdListener listener;
    /**
     * It starts false, so an ad nothing has happened to yet counts as not hidden.
     */
    private boolean hidden = false;

    public AdStateListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void onAdReady(int param) {
        hidden = false;
        // hidden changes before the listener runs, so isHidden already answers for this event
        // inside the callback.
        if (listener != null) listener.onAdReady(param);
    }

    @Override
    public void onAdFailed(int param, String msg) {
        hidden = true;
        if (listener != null) listener.onAdFailed(param, msg);
    }

    @Override
    public void onAdShow(int param) {
        hidden = false;
        if (listener != null) listener.onAdShow(param);
    }

    @Override
    public void onAdClick(int param) {
        // A click leaves hidden as it is.
        if (listener != null) listener.onAdClick(param);
    }

    @Override
    public void onAdClose(int param) {
        hidden = true;
        if (listener != null) listener.onAdClose(param);
    }

    @Override
    public void onAdComplete(int param) {
        // A reward changes no hidden state. It reaches only the two reward listener kinds, so a
        // plain AdListener never hears it.
        if (listener instanceof AdCallback) {
            ((AdCallback) listener).onAdComplete(param);
        } else if (listener instanceof FullVideoAdListener) {
            ((FullVideoAdListener) listener).onAdComplete(param);
        }
    }
}
