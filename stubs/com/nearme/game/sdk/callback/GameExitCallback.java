// Stand-in for the game SDK's exit callback (com.nearme.game.sdk.callback.GameExitCallback).
package com.nearme.game.sdk.callback;

public interface GameExitCallback {

    /** The player confirmed leaving the game. */
    void exitGame();
}
