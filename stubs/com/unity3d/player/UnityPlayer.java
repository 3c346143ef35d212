// Stand-in for the Unity player (com.unity3d.player.UnityPlayer): it runs no game; it remembers, in
// order, each message sent to a game object, and a host example reads them back as what the game
// received.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    private static final List<String[]> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
    }

    /** Each (game object, method, message) sent so far, oldest first. */
    public static synchronized List<String[]> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }
}
