/*
 * Exposes the multi-ad native interstitial of WdSDKWrapper to an Egret runtime by registering
 * named external interfaces that the script side calls with a single string. Each interface parses
 * its string into ids, openId and param, then calls the matching instance method, which posts the
 * SDK call to the UI thread. Listener events from init are relayed through sendCallBack under
 * WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL. An instance flag, set on show and cleared on close or
 * failure, stops a second show. The hide query answers by calling the script's
 * hideMultipleNativeInterstitialAdBtn interface.
 */
package com.dalvilix.wd.oppo.platform;

import android.text.TextUtils;

import com.dalvilix.cloudconfig.oppo.MultiAdListener;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.cloudconfig.oppo.WdSDKWrapper;
import com.dalvilix.wd.platform.EWD;

import java.util.Arrays;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EWD4Oppo extends EWD{
	
	private static final String TAG = "EWD4Oppo";
	
	/**
	 * Per instance, unlike the static flag of CWD4Oppo; written by the listener and read by
	 * showMultipleNativeInterstitialAd.
	 */
	private boolean mMultipleNativeInterstitialShowing = false; // 多对1原生插屏是否正在展示
	
	/**
	 * 初始化多对1原生插屏广告回调
	 */
	private void setMultipleNativeInterstitialInterface() {
		mNativeAndroid.setExternalInterface("initMultipleNativeInterstitialAd", new INativePlayer.INativeInterface() {
			public void callback(String info) {
				// Expects exactly three '-'-separated fields, so no field may contain '-'. For
				// example, "101_102-u1-5" gives adIds "101_102", openId "u1" and param 5.
				String[] splitInfo = info.split("-"); // "adIds-openId-param"
				if(splitInfo.length != 3) {
					SdkLogger.e(TAG, "initMultipleNativeInterstitialAd 参数错误，请检查");
					return;
				}
				String adIds = splitInfo[0];
				if(!adIds.contains("_")) {
					SdkLogger.e(TAG, "initMultipleNativeInterstitialAd 广告id 数组格式不正确: 没有'_'分隔");
					return;
				}
				String[] adIdArray = adIds.split("_");
				// Catches input made only of separators: "_".split("_") drops all trailing empty
				// strings and returns an empty array.
				if(adIdArray.length <= 0) {
					SdkLogger.e(TAG, "initMultipleNativeInterstitialAd 广告id 数组错误");
					return;
				}
				String openId = splitInfo[1];
				// A non-numeric third field makes parseInt throw NumberFormatException out of this
				// callback.
				int param = Integer.parseInt(splitInfo[2]);
				// The script string has no limit field, so every init from this path passes -1.
				int limit = -1; // 展示次数限制
				initMultipleNativeInterstitialAd(adIdArray, openId, param, limit);
			}
		});
		mNativeAndroid.setExternalInterface("showMultipleNativeInterstitialAd", new INativePlayer.INativeInterface() {
			public void callback(String info) {
				// An empty or null string is rejected before parsing; other non-numeric text still
				// throws from parseInt.
				if(TextUtils.isEmpty(info)) {
					SdkLogger.e(TAG, "showMultipleNativeInterstitialAd 参数错误，请检查");
					return;
				}
				int param = Integer.parseInt(info);
				showMultipleNativeInterstitialAd(param);
			}
		});
		mNativeAndroid.setExternalInterface("isMultipleNativeInterstitialAdHide", new INativePlayer.INativeInterface() {
			public void callback(String info) {
				if(TextUtils.isEmpty(info)) {
					SdkLogger.e(TAG, "isMultipleNativeInterstitialAdHide 参数错误，请检查");
					return;
				}
				int param = Integer.parseInt(info);
				boolean hide = isMultipleNativeInterstitialAdHide(param);
				// The answer goes back as the string "true" or "false" through a second interface
				// rather than as a return value, since these callbacks return nothing.
				mNativeAndroid.callExternalInterface("hideMultipleNativeInterstitialAdBtn", String.valueOf(hide));
			}
		});
	}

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
		SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---adIds:" + Arrays.toString(adIds) + ", openId:" + openId + ", param:" + param + ", limit:" + limit);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
    	    	// Passes this instance as the first argument of the wrapper's init, where WD4Oppo
    	    	// passes an Activity.
    	    	WdSDKWrapper.getInstance().initMultipleNativeInterstitialAd(EWD4Oppo.this, adIds, openId, param, limit, new MultiAdListener() { 
					@Override
					public void onAdReady(int param) { // 广告数据准备完毕(预加载接口),可以调用展示了
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdReady:" + param);
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdReady", param, "");
					}
					@Override
					public void onAdFailed(int param, String msg) { // 广告数据加载/展示失败
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdFailed:" + param +", msg:" + msg);
						mMultipleNativeInterstitialShowing = false;
						sendCallBack(WD4Oppo.AD_MULTIPLE_NATIVE_INTERSTITIAL, "onAdFailed", param, msg);
					}
					@Override
					public void onAdShow(int param) {
						SdkLogger.e(TAG, "initMultipleNativeInterstitialAd---onAdShow:" + param);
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
		return WdSDKWrapper.getInstance().isMultipleNativeInterstitialAdHide(param);
	}

	/**
	 * Registers the three script interfaces through setMultipleNativeInterstitialInterface;
	 * nothing else in this class registers them.
	 */
	@Override
	protected void setChannelExternalInterfaces() {
		setMultipleNativeInterstitialInterface();
	}
	
	/**
	 * 展示多对1原生插屏广告
	 * @param param 业务对应的编号,比如关卡的id
	 */
	public void showMultipleNativeInterstitialAd(final int param) {
		SdkLogger.e(TAG, "showMultipleNativeInterstitialAd---param:" + param);
		// While the flag is set, the request is dropped with a log line, and no callback reaches
		// the script.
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
