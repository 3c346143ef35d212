/*
 * Activity base for Unity builds. It turns a result into the same JSON that CWD.toJson makes and
 * sends it with UnitySendMessage to the game object named WDSDK, calling the method named by key.
 */
package com.dalvilix.wd.platform;

import android.app.Activity;

import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.unity3d.player.UnityPlayer;

/**
 * Unity 游戏的桥接Activity：结果以 UnitySendMessage 发给游戏对象 GAME_OBJECT 的 key 方法，参数为 json
 */
public class BasePlatform extends Activity {

    private static final String TAG = "BasePlatform";

    /** 接收SDK结果的游戏对象 */
    public static final String GAME_OBJECT = "WDSDK";

    /**
     * 发送结果给游戏；json 的字段同 Egret
     */
    protected void sendCallBack(int type, String key, int param, String msg) {
        // Reusing CWD's package-private toJson gives Unity and Cocos identical payloads.
        String json = CWD.toJson(type, param, msg);
        SdkLogger.e(TAG, "sendCallBack---" + key + ":" + json);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, key, json);
    }
}
