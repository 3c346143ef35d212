/*
 * Bridges a Cocos2d-x game to the multi-ad native interstitial calls of WdSDKWrapper through
 * static methods. Init, show and close are posted to the UI thread of Cocos2dxHelper's activity.
 * The hide query runs on the caller's thread so it can return a value. The listener attached at
 * init relays ready, failed, show, click and close events to CWD.sendCallBack under
 * WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, and keeps the showing flag that show checks. That flag
 * is only kept up to date once init has attached the listener.
 */
package com.dalvilix.wd.oppo.platform;

import com.dalvilix.cloudconfig.oppo.MultiAdListener;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;
import com.dalvilix.wd.platform.CWD;

import org.cocos2dx.lib.Cocos2dxHelper;

public class CWD4Oppo extends CWD{
	
	private static final String TAG = "CWD4Oppo";
	
	/**
	 * Static, so one flag is shared by every caller in the process. onAdShow sets it to true, and
	 * onAdFailed and onAdClose set it back to false.
	 */
	private static boolean mMultipleNativeInterstitialShowing = false; // 多对1原生插屏是否正在展示

	/**
	 * 关闭原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public static void closeNativeInterstitialAd(final int param) {
		// Leaves the showing flag alone; it is cleared only when the listener receives onAdClose
		// or onAdFailed.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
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
	public static void initMultipleNativeInterstitialAd(String adIds, String openId, final int param, int limit) {
		SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---adIds:" + adIds + ", openId:" + openId + ", param:" + param + ", limit:" + limit);
		// The id list is validated and split on the calling thread. A string with no '_', such as
		// a lone id, is rejected and nothing is initialised. For example, "101_102" splits to
		// {"101", "102"}.
		if(!adIds.contains("_")) {
			SdkLogger.e(TAG, "initMultipleNativeInterstitialAd 广告id 数组格式不正确: 没有'_'分隔");
			return;
		}
		final String[] adIdArray = adIds.split("_");
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
    	    	WdSDKWrapper.getInstance().initMultipleNativeInterstitialAd(Cocos2dxHelper.getActivity(), adIdArray, openId, param, limit, new MultiAdListener() {
					@Override
					public void onAdReady(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdReady:" + param);
						CWD.sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdReady", param, "");
					}
					@Override
					public void onAdFailed(int param, String msg) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdFailed:" + param +", msg:" + msg);
						// Clearing the flag on failure lets a later show call go through instead
						// of being blocked by an ad that never appeared.
						mMultipleNativeInterstitialShowing = false;
						CWD.sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdFailed", param, msg);
					}
					@Override
					public void onAdShow(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdShow:" + param);
						// Set only once display is reported, so the guard in show applies from
						// this event until close or failure.
						mMultipleNativeInterstitialShowing = true;
						CWD.sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdShow", param, "");
					}
					@Override
					public void onAdClick(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdClick:" + param);
						CWD.sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdClick", param, "");
					}
					@Override
					public void onAdClose(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdClose:" + param);
						mMultipleNativeInterstitialShowing = false;
						CWD.sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdClose", param, "");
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
	public static boolean isMultipleNativeInterstitialAdHide(int param) {
		SdkLogger.e(TAG, "isMultipleNativeInterstitialAdHide---param:" + param);
		// Not posted to the UI thread because the answer is returned directly to the caller.
		return WdSDKWrapper.getInstance().isMultipleNativeInterstitialAdHide(param);
	}

	/**
	 * 展示多对1原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public static void showMultipleNativeInterstitialAd(final int param) {
		SdkLogger.e(TAG, "showMultipleNativeInterstitialAd---param:" + param);
		// Checked on the calling thread before posting. While the flag is set, the request is
		// dropped with only a log line and no callback is sent.
		if(mMultipleNativeInterstitialShowing) {
			SdkLogger.e(TAG, "showMultipleNativeInterstitialAd---当前已有正在展示的'原生插屏广告(多对1)',不再重复展示");
			return;
		}
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
    	    	WdSDKWrapper.getInstance().showMultipleNativeInterstitialAd(param);
            }
        });
	}
}
