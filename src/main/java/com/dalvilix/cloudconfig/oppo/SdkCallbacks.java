/*
 * Holds one callback interface per platform call (login, logout, verified, role info). Each one
 * receives an int result code and a message, and the private constructor blocks instantiation.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * 运营平台接口的结果回调
 */
public final class SdkCallbacks {

    private SdkCallbacks() {
    }

    public interface LoginCallback {
        void onResult(int code, String msg);
    }

    public interface LogoutCallback {
        void onResult(int code, String msg);
    }

    public interface VerifiedCallback {
        void onResult(int code, String msg);
    }

    public interface RoleInfoCallback {
        void onResult(int code, String msg);
    }
}
