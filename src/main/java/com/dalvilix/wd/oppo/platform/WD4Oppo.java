/*
 * Static pass-throughs from a PlatformHelper subclass to WdSDKWrapper's multi-ad native
 * interstitial. They add log lines but no thread switching, parsing or showing flag. The class
 * also defines the ad type code that CWD4Oppo, EWD4Oppo and UWD4Oppo send with every multi-ad
 * callback, and it is the only class here offering the destroy call.
 */
package com.dalvilix.wd.oppo.platform;

import android.app.Activity;

import com.dalvilix.cloudconfig.oppo.MultiAdListener;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;
import com.dalvilix.wd.platform.PlatformHelper;

import java.util.Arrays;

public class WD4Oppo extends PlatformHelper{

	private static final String TAG = "WD4Oppo";
	
	/**
	 * Sent as the ad type of every multi-ad callback from the three platform classes' listeners,
	 * so changing it changes what all of those callbacks report.
	 */
	public static final int AD_MULTIPLE_NATIVE_INTERSTITIAL = 63; // 多对1原生插屏广告
	
	/**
	 * 关闭原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public static void closeNativeInterstitialAd(int param) {
		// Runs on the caller's thread, whereas the platform classes post this call to the UI
		// thread.
		WdSDKWrapper.getInstance().closeNativeInterstitialAd(param);
	}
	
	/**
	 * 初始化多对1原生插屏广告
	 * @param activity Activity
	 * @param adIds 广告位id数组
	 * @param openId openId
	 * @param param 业务对应的编号,比如关卡的id
	 * @param limit 展示次数限制
	 * @param listener 监听
	 */
	public static void initMultipleNativeInterstitialAd(final Activity activity, final String[] adIds, String openId, final int param, int limit, MultiAdListener listener) {
		// The log omits openId and limit, but both are still passed to the wrapper unchanged.
		SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---adIds:" + Arrays.toString(adIds) + ", param:" + param);
    	WdSDKWrapper.getInstance().initMultipleNativeInterstitialAd(activity, adIds, openId, param, limit, listener);
	}
	
	/**
	 * 业务对应的编号的广告是否失败/关闭，用于控制是否隐藏按钮
	 * @param param 业务对应的编号,比如关卡的id
	 * @return true，隐藏按钮
	 */
	public static boolean isMultipleNativeInterstitialAdHide(int param) {
		SdkLogger.e(TAG, "isMultipleNativeInterstitialAdHide---param:" + param);
		return WdSDKWrapper.getInstance().isMultipleNativeInterstitialAdHide(param);
	}
	
	/**
	 * 销毁多对1原生插屏广告
	 * @param activity Activity
	 */
	public static void onMultipleNativeInterstitialAdDestroy(Activity activity) {
		SdkLogger.e(TAG, "onMultipleNativeInterstitialAdDestroy");
		WdSDKWrapper.getInstance().onMultipleNativeInterstitialAdDestroy(activity);
	}
	
	/**
	 * 展示多对1原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public static void showMultipleNativeInterstitialAd(int param) {
		SdkLogger.e(TAG, "showMultipleNativeInterstitialAd---param:" + param);
    	// No showing check here, so repeat calls reach the wrapper even while an ad is on screen.
    	WdSDKWrapper.getInstance().showMultipleNativeInterstitialAd(param);
	}
}
