// Stand-in for the Egret runtime's player interface (org.egret.runtime.launcherInterface.INativePlayer):
// only the nested interface the page's named calls arrive through.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native function the game page calls by name; it receives the page's argument. */
    interface INativeInterface {
        void callback(String message);
    }
}
