/*
 * Offers the multi-ad native interstitial of WdSDKWrapper as instance methods on a BasePlatform
 * subclass. The ad ids arrive already as an array, so no string parsing happens here. Init, show
 * and close are posted with runOnUiThread, and the hide query returns directly on the caller's
 * thread. The listener attached at init relays every event through sendCallBack under
 * WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL and keeps the showing flag that show checks.
 */
package com.dalvilix.wd.oppo.platform;

import com.dalvilix.cloudconfig.oppo.MultiAdListener;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;
import com.dalvilix.wd.platform.BasePlatform;

import java.util.Arrays;

public class UWD4Oppo extends BasePlatform{

	private static final String TAG = "UWD4Oppo";

	/**
	 * Volatile so a value written by a listener callback is seen by show on whatever thread calls
	 * it.
	 */
	private volatile boolean mMultipleNativeInterstitialShowing = false; // 多对1原生插屏是否正在展示

	/**
	 * 关闭原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public void closeNativeInterstitialAd(final int param) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WdSDKWrapper.getInstance().closeNativeInterstitialAd(param);
			}
		});
	}

	/**
	 * 初始化多对1原生插屏广告
	 * @param adIds 广告位id数组
	 * @param openId openId
	 * @param param 业务对应的编号,比如关卡的id
	 * @param limit 展示次数限制
	 */
	public void initMultipleNativeInterstitialAd(final String[] adIds, String openId, final int param, int limit) {
		// Arrays.toString prints the ids as, for example, [101, 102], and prints "null" for a null
		// array.
		SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---adIds:" + Arrays.toString(adIds) + ", openId:" + openId + ", param:" + param + ", limit:" + limit);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WdSDKWrapper.getInstance().initMultipleNativeInterstitialAd(UWD4Oppo.this, adIds, openId, param, limit, new MultiAdListener() {
					@Override
					public void onAdReady(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdReady:" + param);
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdReady", param, "");
					}
					@Override
					public void onAdFailed(int param, String msg) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdFailed:" + param +", msg:" + msg);
						// Cleared on failure as well as on close, so a failed ad does not leave
						// show blocked.
						mMultipleNativeInterstitialShowing = false;
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdFailed", param, msg);
					}
					@Override
					public void onAdShow(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdShow:" + param);
						// Set only once display is reported, so the guard in show applies from
						// this event until close or failure.
						mMultipleNativeInterstitialShowing = true;
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdShow", param, "");
					}
					@Override
					public void onAdClick(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdClick:" + param);
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdClick", param, "");
					}
					@Override
					public void onAdClose(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdClose:" + param);
						mMultipleNativeInterstitialShowing = false;
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 业务对应的编号的广告是否失败/关闭，用于控制是否隐藏按钮
	 * @param param 业务对应的编号,比如关卡的id
	 * @return true，隐藏按钮
	 */
	public boolean isMultipleNativeInterstitialAdHide(int param) {
		SdkLogger.e(TAG, "isMultipleNativeInterstitialAdHide---param:" + param);
		// Not posted to the UI thread because the result is returned to the caller.
		return WdSDKWrapper.getInstance().isMultipleNativeInterstitialAdHide(param);
	}
	
	/**
	 * 展示多对1原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public void showMultipleNativeInterstitialAd(final int param) {
		SdkLogger.e(TAG, "showMultipleNativeInterstitialAd---param:" + param);
		// A dropped request gets only a log line; no callback reports it.
		if(mMultipleNativeInterstitialShowing) {
			SdkLogger.e(TAG, "showMultipleNativeInterstitialAd---当前已有正在展示的'原生插屏广告(多对1)',不再重复展示");
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WdSDKWrapper.getInstance().showMultipleNativeInterstitialAd(param);
			}
		});
	}
}
