/*
 * Blocking HTTP GET that returns the response body decoded as UTF-8, or null on failure. The
 * connect and read timeouts are 10 seconds each, and the connection is disconnected in finally on
 * every path.
 */
package com.dalvilix.cloudconfig.oppo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求，须在子线程调用
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * @return 响应体；请求失败或状态码不是200时返回null
     */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, including other 2xx codes such as 204, yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                SdkLogger.e(TAG, "get---responseCode:" + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            SdkLogger.e(TAG, "get---Exception:", e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
