/*
 * Cocos2d-x bridge. sendCallBack builds script text of the form key(json) and queues it on the GL
 * thread, where the JavaScript bridge evaluates it. toJson picks which fields to include from the
 * result type.
 */
package com.dalvilix.wd.platform;

import com.dalvilix.cloudconfig.oppo.SdkLogger;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cocos2d-x 游戏的桥接基类：结果在GL线程以 key(json) 调用游戏脚本的全局函数
 */
public class CWD {

    private static final String TAG = "CWD";

    /**
     * 发送结果给游戏；json 的字段同 Egret：100、300、400、500、3000 为 {code,msg}，200 为 {param,msg}，
     * 广告类型为 {type,param,msg}
     */
    public static void sendCallBack(int type, String key, int param, String msg) {
        // For example, key onPay with type 100, param 0 and msg ok gives
        // onPay({"code":0,"msg":"ok"}).
        final String script = key + "(" + toJson(type, param, msg) + ")";
        SdkLogger.e(TAG, "sendCallBack---" + script);
        // The script runs on the GL thread rather than the caller's, so it is captured as a final
        // string.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    static String toJson(int type, int param, String msg) {
        JSONObject obj = new JSONObject();
        try {
            switch (type) {
                case 100:
                case 300:
                case 400:
                case 500:
                case 3000:
                    obj.put("code", param);
                    break;
                case 200:
                    obj.put("param", param);
                    break;
                // Any other type sends both type and param; type 7 with param 2 gives
                // {"type":7,"param":2,"msg":...}.
                default:
                    obj.put("type", type);
                    obj.put("param", param);
                    break;
            }
            // A null msg is sent as the text null. A JSONException is only logged, and whatever
            // was built so far is returned.
            obj.put("msg", msg == null ? "null" : msg);
        } catch (JSONException e) {
            SdkLogger.e(TAG, "toJson---Exception:", e);
        }
        return obj.toString();
    }
}
