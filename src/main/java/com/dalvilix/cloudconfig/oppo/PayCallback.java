/*
 * One callback for each payment outcome (success, cancel or failure), each with a message.
 */
package com.dalvilix.cloudconfig.oppo;

/**
 * 支付结果；param 为支付时传入的参数
 */
public interface PayCallback {
    void onPaySuccess(int param, String msg);

    void onPayCancel(int param, String msg);

    void onPayFailed(int param, String msg);
}
