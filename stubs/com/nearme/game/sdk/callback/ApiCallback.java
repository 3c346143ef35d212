// Stand-in for the game SDK's result callback (com.nearme.game.sdk.callback.ApiCallback).
package com.nearme.game.sdk.callback;

public interface ApiCallback {

    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
