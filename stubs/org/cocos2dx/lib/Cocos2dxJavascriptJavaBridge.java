// Stand-in for the Cocos2d-x JavaScript bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge): it
// runs no script engine; it remembers, in order, each script Java asks the game to evaluate, and a
// host example reads them back as what the game received.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> evaluated = new ArrayList<>();

    public static synchronized int evalString(String script) {
        evaluated.add(script);
        return 1;
    }

    /** Each script evaluated so far, oldest first. */
    public static synchronized List<String> getEvaluated() {
        return Collections.unmodifiableList(new ArrayList<>(evaluated));
    }
}
