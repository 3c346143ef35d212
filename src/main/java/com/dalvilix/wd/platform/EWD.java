/*
 * Hosts a game running in the Egret native runtime and connects it to an ad, payment, account and
 * update SDK reached through the SdkManager singleton. In onCreate it configures the runtime from
 * manifest metadata, registers named bridge handlers, loads the game URL and, if no earlier
 * activity has done so, initialises the SDK. Each handler takes a string from the game, usually
 * split on '-', and calls a public method. Most of those methods forward to SdkManager on the UI
 * thread. SDK listeners report back through sendCallBack, which builds a JSON string and calls the
 * runtime interface named by the event, and the activity lifecycle callbacks are also passed to
 * SdkManager.
 */
package com.dalvilix.wd.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dalvilix.wd.SdkManager;
import com.dalvilix.cloudconfig.oppo.AdCallback;
import com.dalvilix.cloudconfig.oppo.AdListener;
import com.dalvilix.cloudconfig.oppo.InterstitialAdListener;
import com.dalvilix.cloudconfig.oppo.AppHelper;
import com.dalvilix.cloudconfig.oppo.BannerAdListener;
import com.dalvilix.cloudconfig.oppo.FullVideoAdListener;
import com.dalvilix.cloudconfig.oppo.InitCallback;
import com.dalvilix.cloudconfig.oppo.SdkLogger;
import com.dalvilix.cloudconfig.oppo.PayCallback;
import com.dalvilix.cloudconfig.oppo.PermissionCallback;
import com.dalvilix.cloudconfig.oppo.PermissionManager;
import com.dalvilix.cloudconfig.oppo.SdkCallbacks;
import com.dalvilix.cloudconfig.oppo.SpecAdListener;
import com.dalvilix.cloudconfig.oppo.ToastUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Both instance fields below are set at the start of onCreate, before any handler is registered;
 * every handler, Runnable and lifecycle method that reads them runs after that.
 */
public class EWD extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Protected so an overriding setChannelExternalInterfaces can register further bridge names on
	 * the same runtime. Null until onCreate assigns it, so bridge methods that use it only work
	 * once onCreate has run.
	 */
	protected EgretNativeAndroid mNativeAndroid;
	/**
	 * Set to this activity in onCreate; the anonymous Runnables and SDK listeners read it as the
	 * Activity to hand to SdkManager.
	 */
	private Activity mActivity;
	private static final String TAG = "EWD";

	/**
	 * 检查应用更新
	 */
	private void checkAppUpdate() {
		// The update check starts first and is not gated on permissions; only the download waits.
		// If the storage permissions are denied, downloadUpdate is never called and the denied
		// list is ignored.
		SdkManager.getInstance().checkUpdate(mActivity);

		List<String> permissionList = new ArrayList<String>();
		permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The list becomes a String[] holding both storage permissions. The download starts only
		// when both are granted, at once or at the prompt (onRequestPermissionsResult).
		PermissionManager.getInstance().requestPermissions(mActivity, permissionList.toArray(new String[]{}), new PermissionCallback() {
			public void onResult(boolean isPermission, List<String> denied) {
				if (isPermission) {
					SdkManager.getInstance().downloadUpdate();
				}
			}
		});
	}

	/**
	 * 设置账号接口
	 */
	private void setAccountInterface() {
		// 登录
		mNativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
			// The string from the game is ignored; login takes no input and its result comes back
			// later as onLogin with type 300.
			public void callback(String s) {
				EWD.this.login();
			}
		});

		// 是否登录
		mNativeAndroid.setExternalInterface("isLogin", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// Answered synchronously on the caller's thread: the boolean becomes the text
				// "true" or "false" and is sent back to the game under the same name, isLogin.
				String isLogin = String.valueOf(EWD.this.isLogin());
				EWD.this.mNativeAndroid.callExternalInterface("isLogin", isLogin);
			}
		});

		// 注销登录
		mNativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				EWD.this.logout();
			}
		});

		// 实名验证
		mNativeAndroid.setExternalInterface("verified", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				EWD.this.verified();
			}
		});

		// 上传角色信息
		mNativeAndroid.setExternalInterface("sendInfo", new INativePlayer.INativeInterface() {
			public void callback(String json) {
				// The payload must be non-empty. It is passed on as raw text without being parsed
				// here, and the SDK result arrives as onSendInfo.
				if (TextUtils.isEmpty(json)) {
					SdkLogger.error(TAG, "sendInfo 参数错误，请检查");
					return;
				} 
				
				EWD.this.sendInfo(json);
			}
		});

		// 游戏退出
		mNativeAndroid.setExternalInterface("onQuitGame", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				EWD.this.onQuitGame();
			}
		});

		// 渠道号
		mNativeAndroid.setExternalInterface("getChannel", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The answer goes back under the name channel, not getChannel, so a reply listener
				// must use that name.
				EWD.this.mNativeAndroid.callExternalInterface("channel", EWD.this.getChannel());
			}
		});

		// Td埋点
		mNativeAndroid.setExternalInterface("tdEvent", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The argument must be exactly name-value with a single '-'. For example
				// "level_up-3" gives tdEvent("level_up", "3"). "a-b-c" splits into three parts and
				// is rejected. "a-" is also rejected, because String.split drops trailing empty
				// strings and leaves one part.
				String[] str = s.split("-");
				if (str.length != 2) {
					SdkLogger.error(TAG, "tdEvent 参数错误，请检查");
					return;
				}
				
				EWD.this.tdEvent(str[0], str[1]);
			}
		});
	}

	/**
	 * 设置应用市场接口
	 */
	private void setAppMarketInterface() {
		// 跳转市场
		mNativeAndroid.setExternalInterface("jump2Market", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The argument is ignored; the market jump runs on the UI thread with this
				// activity.
				EWD.this.jump2Market();
			}
		});

		// 游戏内跳转
		mNativeAndroid.setExternalInterface("jump", new INativePlayer.INativeInterface() {
			public void callback(String json) {
				if (TextUtils.isEmpty(json)) {
					SdkLogger.error(TAG, "jump 参数错误，请检查");
					return;
				} 
				
				// The text must be a decimal int. Integer.parseInt throws NumberFormatException
				// for anything else, such as "2a", and the exception is not caught here.
				EWD.this.jump(Integer.parseInt(json));
			}
		});
	}

	/**
	 * 设置Banner接口
	 */
	private void setBannerInterface() {
		// 初始化Banner广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initBanner", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The raw payload is logged before any check, so malformed input still appears in
				// the log.
				SdkLogger.error(TAG, "initBanner---callback---s:"+s);

				if (TextUtils.isEmpty(s)) {
					SdkLogger.error(TAG, "initBanner 参数不能为空");
					return;
				}

				// The format is adId-openId-param. For "1001-u42-0" the banner is set up with adId
				// "1001", openId "u42", param 0 and limit -1. Because '-' is the separator, an
				// adId or openId containing '-' produces more than three parts and is rejected.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initBanner 参数错误，请检查");
					return;
				}
				
				// Every bridge-driven init in this class passes -1 as limit; Java callers can pass
				// another value to initBanner directly.
				EWD.this.initBanner(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});
		
		// 显示Banner广告
		mNativeAndroid.setExternalInterface("showBanner", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showBanner 参数错误，请检查");
					return;
				}

				// The text must parse as an int, which is handed to the SDK unchanged on the UI
				// thread.
				EWD.this.showBanner(Integer.parseInt(param));
			}
		});

		// 关闭Banner广告
		mNativeAndroid.setExternalInterface("closeBanner", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "closeBanner 参数错误，请检查");
					return;
				}
				
				// Same int rule as showBanner; the close call is also queued to the UI thread.
				EWD.this.closeBanner(Integer.parseInt(param));
			}
		});
	}

	/**
	 * 设置外部接口
	 */
	private void setExternalInterfaces() {
		// The order of registration matters only where two groups use the same name.
		// setAccountInterface runs last of these, and setChannelExternalInterfaces runs after all of
		// them.
		setPayInterface();
		setSplashInterface();
		setBannerInterface();
		setInterstitialInterface();
		setRewardVideoInterface();
		setFullVideoInterface();
		setNativeBannerInterface();
		setNativeInterstitialInterface();
		setSpecAdInterface();
		setAppMarketInterface();
		setOtherInterface();
		setAccountInterface();
	}

	/**
	 * 设置全屏视频广告接口
	 */
	private void setFullVideoInterface() {
		// 初始化全屏视频广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initFullVideo", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// There is no separate empty check here. An empty string splits into one empty
				// part, fails the length test and is only logged.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initFullVideo 参数错误，请检查");
					return;
				}
				
				// Full-video events come back tagged with type 50, which is the only field that
				// separates them from other ad kinds sharing event names such as onAdReady.
				EWD.this.initFullVideo(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});
		
		// 显示全屏视频广告
		mNativeAndroid.setExternalInterface("showFullVideo", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showFullVideo 参数错误，请检查");
					return;
				}
				
				EWD.this.showFullVideo(Integer.parseInt(param));
			}
		});

		// 全屏视频广告是否隐藏X符号
		mNativeAndroid.setExternalInterface("isFullVideoHide", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "isFullVideoHide 参数错误，请检查");
					return;
				}
				
				// The query is synchronous, and its boolean is sent back as text under
				// hideFullVideoAdBtn, a different name from the request. For example, param "1"
				// with an SDK result of true sends "true" to that name.
				String hide = String.valueOf(EWD.this.isFullVideoHide(Integer.parseInt(param)));
				EWD.this.mNativeAndroid.callExternalInterface("hideFullVideoAdBtn", hide);
			}
		});
	}

	/**
	 * 设置插屏广告接口
	 */
	private void setInterstitialInterface() {
		// 初始化插屏广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initInterstitialAd", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// Same adId-openId-param format and rejection rules as initBanner.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initInterstitialAd 参数错误，请检查");
					return;
				}
				
				// Interstitial events are relayed with type 30.
				EWD.this.initInterstitialAd(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});
		
		// 显示插屏广告
		mNativeAndroid.setExternalInterface("showInterstitialAd", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showInterstitialAd 参数错误，请检查");
					return;
				}
				
				EWD.this.showInterstitialAd(Integer.parseInt(param));
			}
		});
		
		// 插屏广告是否隐藏X符号
		mNativeAndroid.setExternalInterface("isInterstitialAdHide", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "isInterstitialAdHide 参数错误，请检查");
					return;
				}

				String hide = String.valueOf(EWD.this.isInterstitialAdHide(Integer.parseInt(param)));
				EWD.this.mNativeAndroid.callExternalInterface("hideInterstitialAdBtn", hide);
			}
		});

		// 初始化2插屏广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initInterstitialAd2", new INativePlayer.INativeInterface() {
			// The second interstitial set is split into two steps. First init creates the ad with
			// adId-openId-param. Then initInterstitialAd2_Over attaches the listener for that
			// adId. Show and hide queries are keyed by adId plus a param.
			public void callback(String s) {
				// initInterstitialAd2 passes no listener, so nothing from this step calls
				// sendCallBack; events typed 31 appear only after the matching _Over call.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initInterstitialAd2 参数错误，请检查");
					return;
				}
				
				EWD.this.initInterstitialAd2(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});

		// 初始化2插屏广告结束
		mNativeAndroid.setExternalInterface("initInterstitialAd2_Over", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "initInterstitialAd2_Over 参数错误，请检查");
					return;
				}
				
				// The whole text is taken as the adId without splitting, so here an adId may
				// contain '-', unlike in the split formats.
				EWD.this.initInterstitialAd2_Over(param);
			}
		});

		// 显示2插屏广告 -adId-参数
		mNativeAndroid.setExternalInterface("showInterstitialAd2", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The format is adId-param. For example "2001-1" shows adId "2001" with param 1.
				// An adId containing '-' gives three parts and is rejected.
				String[] str = s.split("-");
				if (str.length != 2) {
					SdkLogger.error(TAG, "showInterstitialAd2 参数错误，请检查");
					return;
				}
				
				EWD.this.showInterstitialAd2(str[0], Integer.parseInt(str[1]));
			}
		});

		// 2插屏广告是否隐藏X符号
		mNativeAndroid.setExternalInterface("isInterstitialAdHide2", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				String[] str = s.split("-");
				if (str.length != 2) {
					SdkLogger.error(TAG, "isInterstitialAdHide2 参数错误，请检查");
					return;
				}

				// The reply goes to hideInterstitialAdBtn2, which keeps set-2 answers apart from
				// those of the first interstitial set.
				String hide = String.valueOf(EWD.this.isInterstitialAdHide2(str[0], Integer.parseInt(str[1])));
				EWD.this.mNativeAndroid.callExternalInterface("hideInterstitialAdBtn2", hide);
			}
		});
	}

	/**
	 * 设置原生Banner广告接口
	 */
	private void setNativeBannerInterface() {
		// 初始化原生Banner广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initNativeBanner", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// Same three-part format and rules as the other init handlers; an empty string
				// fails the length test.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initNativeBanner 参数错误，请检查");
					return;
				}

				// Native banner events are relayed with type 60.
				EWD.this.initNativeBanner(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});

		// 显示原生Banner广告
		mNativeAndroid.setExternalInterface("showNativeBanner", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showNativeBanner 参数错误，请检查");
					return;
				}

				// The int is passed to the SDK unchanged on the UI thread.
				EWD.this.showNativeBanner(Integer.parseInt(param));
			}
		});

		// 关闭原生Banner广告
		mNativeAndroid.setExternalInterface("closeNativeBanner", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "closeNativeBanner 参数错误，请检查");
					return;
				}
				
				EWD.this.closeNativeBanner(Integer.parseInt(param));
			}
		});
	}

	/**
	 * 设置原生插屏广告接口
	 */
	private void setNativeInterstitialInterface() {
		// 初始化原生插屏广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initNativeInterstitialAd", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// Same three-part format as the other init handlers.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initNativeInterstitialAd 参数错误，请检查");
					return;
				}

				// Native interstitial events are relayed with type 61.
				EWD.this.initNativeInterstitialAd(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});

		// 显示原生插屏广告
		mNativeAndroid.setExternalInterface("showNativeInterstitialAd", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showNativeInterstitialAd 参数错误，请检查");
					return;
				}

				EWD.this.showNativeInterstitialAd(Integer.parseInt(param));
			}
		});

		// 原生插屏广告是否隐藏X符号
		mNativeAndroid.setExternalInterface("isNativeInterstitialAdHide", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "isNativeInterstitialAdHide 参数错误，请检查");
					return;
				}
				
				// The query is synchronous, and the answer goes back as "true" or "false" under
				// hideNativeInterstitialAdBtn.
				String hide = String.valueOf(EWD.this.isNativeInterstitialAdHide(Integer.parseInt(param)));
				EWD.this.mNativeAndroid.callExternalInterface("hideNativeInterstitialAdBtn", hide);
			}
		});

		// 初始化2原生插屏广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initNativeInterstitialAd2", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initNativeInterstitialAd2 参数错误，请检查");
					return;
				}
				
				// Native set 2 follows the same two-step order as interstitial set 2: this init
				// passes no listener, and events typed 62 start only once
				// initNativeInterstitialAd2_Over attaches one.
				EWD.this.initNativeInterstitialAd2(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});

		// 初始化2原生插屏广告结束
		mNativeAndroid.setExternalInterface("initNativeInterstitialAd2_Over", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "initNativeInterstitialAd2_Over 参数错误，请检查");
					return;
				}
				
				// As in the interstitial set, the whole text is the adId with no splitting.
				EWD.this.initNativeInterstitialAd2_Over(param);
			}
		});

		// 显示2原生插屏广告 -adId-参数
		mNativeAndroid.setExternalInterface("showNativeInterstitialAd2", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				String[] str = s.split("-");
				if (str.length != 2) {
					SdkLogger.error(TAG, "showNativeInterstitialAd2 参数错误，请检查");
					return;
				}
				
				// The format is adId-param, with the same rules as showInterstitialAd2.
				EWD.this.showNativeInterstitialAd2(str[0], Integer.parseInt(str[1]));
			}
		});

		// 2原生插屏广告是否隐藏X符号 -adId-参数
		mNativeAndroid.setExternalInterface("isNativeInterstitialAdHide2", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				String[] str = s.split("-");
				if (str.length != 2) {
					SdkLogger.error(TAG, "isNativeInterstitialAdHide2 参数错误，请检查");
					return;
				}
				
				String hide = String.valueOf(EWD.this.isNativeInterstitialAdHide2(str[0], Integer.parseInt(str[1])));
				// Answers go to hideNativeInterstitialAdBtn2, separate from the first native set's
				// reply name.
				EWD.this.mNativeAndroid.callExternalInterface("hideNativeInterstitialAdBtn2", hide);
			}
		});
	}

	/**
	 * 设置其他接口
	 */
	private void setOtherInterface() {
		// Toast提示
		mNativeAndroid.setExternalInterface("showToast", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The text is passed to showToast as given, with no empty or null check at this
				// point.
				EWD.this.showToast(s);
			}
		});

		// 渠道号
		mNativeAndroid.setExternalInterface("getChannel", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				EWD.this.mNativeAndroid.callExternalInterface("channel", EWD.this.getChannel());
			}
		});

		// 事件埋点
		mNativeAndroid.setExternalInterface("tdEvent", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				String[] str = s.split("-");
				if (str.length != 2) {
					SdkLogger.error(TAG, "tdEvent 参数错误，请检查");
					return;
				}
				
				EWD.this.tdEvent(str[0], str[1]);
			}
		});
	}

	/**
	 * 设置支付接口
	 */
	private void setPayInterface() {
		// 初始化支付
		mNativeAndroid.setExternalInterface("initPay", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The argument is ignored. initPay installs the callback through which later pay
				// outcomes reach the game.
				EWD.this.initPay();
			}
		});

		// 支付 -订单ID-产品ID-价格-数量
		mNativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The format is orderId-productId-price-quantity. For example "A17-gem100-600-1"
				// calls pay("A17", "gem100", 600, 1). Both numbers must parse as int. An orderId
				// or productId containing '-' gives more than four parts and is rejected.
				String[] str = s.split("-");
				if (str.length != 4) {
					SdkLogger.error(TAG, "pay 参数错误，请检查");
					return;
				}
				
				EWD.this.pay(str[0], str[1], Integer.parseInt(str[2]), Integer.parseInt(str[3]));
			}
		});
	}

	/**
	 * 设置激励广告接口
	 */
	private void setRewardVideoInterface() {
		// 初始化激励广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initRewardVideo", new INativePlayer.INativeInterface() {
			// Same three-part format as the other init handlers.
			public void callback(String s) {
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initRewardVideo 参数错误，请检查");
					return;
				}
				
				// Reward video events are relayed with type 40.
				EWD.this.initRewardVideo(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});

		// 显示激励广告
		mNativeAndroid.setExternalInterface("showRewardVideo", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showRewardVideo 参数错误，请检查");
					return;
				}

				// The int is passed to the SDK unchanged on the UI thread.
				EWD.this.showRewardVideo(Integer.parseInt(param));
			}
		});

		// 激励广告是否隐藏X符号
		mNativeAndroid.setExternalInterface("isRewardVideoHide", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "isRewardVideoHide 参数错误，请检查");
					return;
				}

				// The query is synchronous, and the reply name is hideRewardVideoAdBtn.
				String hide = String.valueOf(EWD.this.isRewardVideoHide(Integer.parseInt(param)));
				EWD.this.mNativeAndroid.callExternalInterface("hideRewardVideoAdBtn", hide);
			}
		});
	}

	/**
	 * 设置特殊广告接口
	 */
	private void setSpecAdInterface() {
		// 初始化特殊广告 -adId-openId-参数
		mNativeAndroid.setExternalInterface("initSpecAd", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// Same three-part format as the other init handlers.
				String[] str = s.split("-");
				if (str.length != 3) {
					SdkLogger.error(TAG, "initSpecAd 参数错误，请检查");
					return;
				}

				// Special ad events are relayed with type 70.
				EWD.this.initSpecAd(str[0], str[1], Integer.parseInt(str[2]), -1);
			}
		});

		// 显示特殊广告
		mNativeAndroid.setExternalInterface("showSpecAd", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "showSpecAd 参数错误，请检查");
					return;
				}

				EWD.this.showSpecAd(Integer.parseInt(param));
			}
		});

		// 关闭特殊广告
		mNativeAndroid.setExternalInterface("closeSpecAd", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "closeSpecAd 参数错误，请检查");
					return;
				}
				
				EWD.this.closeSpecAd(Integer.parseInt(param));
			}
		});

		// 特殊广告是否隐藏X符号
		mNativeAndroid.setExternalInterface("isSpecAdHide", new INativePlayer.INativeInterface() {
			public void callback(String param) {
				if (TextUtils.isEmpty(param)) {
					SdkLogger.error(TAG, "isSpecAdHide 参数错误，请检查");
					return;
				}
				
				// The query is synchronous, and the answer goes back as text under hideSpecAdBtn.
				String hide = String.valueOf(EWD.this.isSpecAdHide(Integer.parseInt(param)));
				EWD.this.mNativeAndroid.callExternalInterface("hideSpecAdBtn", hide);
			}
		});
	}

	/**
	 * 设置闪屏接口
	 */
	private void setSplashInterface() {
		// 显示闪屏广告
		mNativeAndroid.setExternalInterface("showSplashAd", new INativePlayer.INativeInterface() {
			public void callback(String s) {
				// The argument is ignored; the splash ad is shown on the UI thread with this
				// activity.
				EWD.this.showSplashAd();
			}
		});
	}

	/**
	 * 关闭Banner广告
	 *
	 * @param param int 广告参数
	 */
	public void closeBanner(final int param) {
		// Logging happens on the calling thread. runOnUiThread runs the SDK call at once when
		// already on the main thread, and otherwise posts it to the main queue and returns before
		// the call runs.
		SdkLogger.error(TAG, "closeBanner---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().closeBanner(param);
			}
		});
	}

	/**
	 * 关闭原生Banner广告
	 *
	 * @param param int 广告参数
	 */
	public void closeNativeBanner(final int param) {
		// Same threading as closeBanner; the native banner has its own close call in the SDK.
		SdkLogger.error(TAG, "closeNativeBanner---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().closeNativeBanner(param);
			}
		});
	}

	/**
	 * 关闭特殊广告
	 *
	 * @param param int 广告参数
	 */
	public void closeSpecAd(final int param) {
		// Same threading as closeBanner, applied to the special ad.
		SdkLogger.error(TAG, "closeSpecAd---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().closeSpecAd(param);
			}
		});
	}

	/**
	 * 获取渠道名称
	 *
	 * @return String channel 渠道名称
	 */
	public String getChannel() {
		// Runs synchronously on the caller's thread with no UI-thread hop, because the value is
		// returned directly to the bridge handler.
		SdkLogger.error(TAG, "getChannel");

		return SdkManager.getInstance().getChannel();
	}

	/**
	 * 初始化Activity
	 *
	 * @param activity Activity 需要初始化的Activity
	 */
	protected void initActivity(final Activity activity) {
		// The SDK is initialised with this activity, the flag true and a callback. The callback
		// relays the result as onInit with type 100.
		SdkLogger.error(TAG, "initActivity");

		SdkManager.getInstance().initActivity(activity, true, new InitCallback() {

			public void onInit(int code, String msg) {
				SdkLogger.error(TAG, "initActivity---onInit");

				// Type 100 formats as code and msg. For example, onInit(0, "ok") sends onInit with
				// {"code":0,"msg":"ok"}.
				EWD.this.sendCallBack(100, "onInit", code, msg);
			}
		});
	}

	/**
	 * 初始化Banner广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initBanner(final String adId, final String openId, final int param, final int limit) {
		// Only the log line runs on the calling thread. The SDK setup and listener registration
		// run on the UI thread.
		SdkLogger.error(TAG, "initBanner---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// Each callback becomes sendCallBack(20, event, param, msg); for example
				// onAdReady(0) sends onAdReady with {"type":20,"param":0,"msg":""}. The listener's
				// param shadows the outer one, so events carry the value the SDK reports.
				SdkManager.getInstance().initBanner(mActivity, adId, openId, param, limit, new BannerAdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initBanner---onAdReady:" + param);
						EWD.this.sendCallBack(20, "onAdReady", param, "");

					}

					// In this listener only onAdFailed forwards a message; the other callbacks
					// send an empty msg.
					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initBanner---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(20, "onAdFailed", param, msg);

					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initBanner---onAdShow:" + param);
						EWD.this.sendCallBack(20, "onAdShow", param, "");

					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initBanner---onAdClick:" + param);
						EWD.this.sendCallBack(20, "onAdClick", param, "");

					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initBanner---onAdClose:" + param);
						EWD.this.sendCallBack(20, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 初始化全屏视频广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initFullVideo(final String adId, final String openId, final int param, final int limit) {
		// Same threading and relay pattern as initBanner, but events are tagged 50.
		SdkLogger.error(TAG, "initFullVideo---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// The full-video listener has one more callback than the banner listener:
				// onAdComplete.
				SdkManager.getInstance().initFullVideo(mActivity, adId, openId, param, limit, new FullVideoAdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initFullVideo---onAdReady:" + param);
						EWD.this.sendCallBack(50, "onAdReady", param, "");

					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initFullVideo---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(50, "onAdFailed", param, msg);

					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initFullVideo---onAdShow:" + param);
						EWD.this.sendCallBack(50, "onAdShow", param, "");
					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initFullVideo---onAdClick:" + param);
						EWD.this.sendCallBack(50, "onAdClick", param, "");

					}

					// onAdComplete is relayed like the others, with an empty msg and type 50.
					public void onAdComplete(int param) {
						SdkLogger.error(TAG, "initFullVideo---onAdComplete:" + param);
						EWD.this.sendCallBack(50, "onAdComplete", param, "");

					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initFullVideo---onAdClose:" + param);
						EWD.this.sendCallBack(50, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 初始化插屏广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initInterstitialAd(final String adId, final String openId, final int param, final int limit) {
		// Same threading and relay pattern as initBanner, with type 30.
		SdkLogger.error(TAG, "initInterstitialAd---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// Five events are relayed: ready, failed, show, click and close. Only failed
				// carries a message.
				SdkManager.getInstance().initInterstitialAd(mActivity, adId, openId, param, limit, new InterstitialAdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initInterstitialAd---onAdReady:" + param);
						EWD.this.sendCallBack(30, "onAdReady", param, "");
					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initInterstitialAd---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(30, "onAdFailed", param, msg);

					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initInterstitialAd---onAdShow:" + param);
						EWD.this.sendCallBack(30, "onAdShow", param, "");

					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initInterstitialAd---onAdClick:" + param);
						EWD.this.sendCallBack(30, "onAdClick", param, "");

					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initInterstitialAd---onAdClose:" + param);
						EWD.this.sendCallBack(30, "onAdClose", param, "");

					}
				});
			}
		});
	}

	/**
	 * 初始化2插屏广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initInterstitialAd2(final String adId, final String openId, final int param, final int limit) {
		// This only creates the set-2 ad. No listener is passed, so its events cannot reach
		// sendCallBack from this call.
		SdkLogger.error(TAG, "initInterstitialAd2---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// Runs on the UI thread with this activity.
				SdkManager.getInstance().initInterstitialAd2(mActivity, adId, openId, param, limit);
			}
		});
	}

	/**
	 * 初始化2插屏广告结束
	 *
	 * @param adId String 广告 id
	 */
	public void initInterstitialAd2_Over(final String adId) {
		// This is the second step of set 2. It attaches the listener for the given adId.
		SdkLogger.error(TAG, "initInterstitialAd2_Over---adId:" + adId);

		runOnUiThread(new Runnable() {
			public void run() {
				// All five events are relayed with type 31, which keeps them apart from the first
				// interstitial set's type 30 under the same event names.
				SdkManager.getInstance().initInterstitialAd2_Over(adId, new AdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initInterstitialAd2_Over---onAdReady:" + param);
						EWD.this.sendCallBack(31, "onAdReady", param, "");
					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initInterstitialAd2_Over---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(31, "onAdFailed", param, msg);
					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initInterstitialAd2_Over---onAdShow:" + param);
						EWD.this.sendCallBack(31, "onAdShow", param, "");
					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initInterstitialAd2_Over---onAdClick:" + param);
						EWD.this.sendCallBack(31, "onAdClick", param, "");

					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initInterstitialAd2_Over---onAdClose:" + param);
						EWD.this.sendCallBack(31, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 初始化原生Banner广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initNativeBanner(final String adId, final String openId, final int param, final int limit) {
		// Same threading as initBanner, with type 60.
		SdkLogger.error(TAG, "initNativeBanner---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// This reuses the BannerAdListener type, but tags events 60 instead of the plain
				// banner's 20, so the game can tell the two banners apart only by type.
				SdkManager.getInstance().initNativeBanner(mActivity, adId, openId, param, limit, new BannerAdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initNativeBanner---onAdReady:" + param);
						EWD.this.sendCallBack(60, "onAdReady", param, "");
					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initNativeBanner---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(60, "onAdFailed", param, msg);
					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initNativeBanner---onAdShow:" + param);
						EWD.this.sendCallBack(60, "onAdShow", param, "");
					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initNativeBanner---onAdClick:" + param);
						EWD.this.sendCallBack(60, "onAdClick", param, "");
					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initNativeBanner---onAdClose:" + param);
						EWD.this.sendCallBack(60, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 初始化原生插屏广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initNativeInterstitialAd(final String adId, final String openId, final int param, final int limit) {
		// Same threading as initBanner, with type 61.
		SdkLogger.error(TAG, "initNativeInterstitialAd---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// Five events are relayed, and only onAdFailed forwards a message.
				SdkManager.getInstance().initNativeInterstitialAd(mActivity, adId, openId, param, limit, new InterstitialAdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd---onAdReady:" + param);
						EWD.this.sendCallBack(61, "onAdReady", param, "");
					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initNativeInterstitialAd---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(61, "onAdFailed", param, msg);
					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd---onAdShow:" + param);
						EWD.this.sendCallBack(61, "onAdShow", param, "");

					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd---onAdClick:" + param);
						EWD.this.sendCallBack(61, "onAdClick", param, "");

					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd---onAdClose:" + param);
						EWD.this.sendCallBack(61, "onAdClose", param, "");

					}
				});
			}
		});
	}

	/**
	 * 初始化2原生插屏广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initNativeInterstitialAd2(final String adId, final String openId, final int param, final int limit) {
		// Like initInterstitialAd2, this creates the native set-2 ad without a listener.
		SdkLogger.error(TAG, "initNativeInterstitialAd2---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().initNativeInterstitialAd2(mActivity, adId, openId, param, limit);
			}
		});
	}

	/**
	 * 初始化2原生插屏广告结束
	 *
	 * @param adId String 广告 id
	 */
	public void initNativeInterstitialAd2_Over(final String adId) {
		// Second step of the native set 2: it attaches the listener for the given adId.
		SdkLogger.error(TAG, "initNativeInterstitialAd2_Over---adId:" + adId);

		runOnUiThread(new Runnable() {
			public void run() {
				// Events are relayed with type 62, separate from the first native set's 61.
				SdkManager.getInstance().initNativeInterstitialAd2_Over(adId, new AdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd2_Over---onAdReady:" + param);
						EWD.this.sendCallBack(62, "onAdReady", param, "");
					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initNativeInterstitialAd2_Over---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(62, "onAdFailed", param, msg);
					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd2_Over---onAdShow:" + param);
						EWD.this.sendCallBack(62, "onAdShow", param, "");
					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd2_Over---onAdClick:" + param);
						EWD.this.sendCallBack(62, "onAdClick", param, "");

					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initNativeInterstitialAd2_Over---onAdClose:" + param);
						EWD.this.sendCallBack(62, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 初始化支付
	 */
	public void initPay() {
		// Logged on the calling thread; the SDK setup runs on the UI thread.
		SdkLogger.error(TAG, "initPay");

		runOnUiThread(new Runnable() {
			public void run() {
		        // Each outcome is relayed with type 200 under its own key. That type produces
		        // param and msg but no type field; for example onPaySuccess(0, "ok") sends
		        // paySuccess with {"param":0,"msg":"ok"}.
		        SdkManager.getInstance().initPay(mActivity, new PayCallback() {
		            @Override
		            public void onPaySuccess(int code, String msg) {
		            	SdkLogger.error(TAG, "initPay---paySuccess---param:"+code+", msg:"+msg);
		            	
		            	EWD.this.sendCallBack(200, "paySuccess", code, msg);
		            }

		            @Override
		            public void onPayCancel(int code, String msg) {
		            	SdkLogger.error(TAG, "initPay---payCancel---param:"+code+", msg:"+msg);
		            	
		            	EWD.this.sendCallBack(200, "payCancel", code, msg);
		            }

		            @Override
		            public void onPayFailed(int code, String msg) {
		            	SdkLogger.error(TAG, "initPay---payFailed---param:"+code+", msg:"+msg);
		            	
		            	EWD.this.sendCallBack(200, "payFailed", code, msg);
		            }
		        });
			}
		});
	}

	/**
	 * 初始化激励广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initRewardVideo(final String adId, final String openId, final int param, final int limit) {
		// Same threading as initBanner, with type 40.
		SdkLogger.error(TAG, "initRewardVideo---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// Reward video uses AdCallback rather than a listener type. Like full video, it
				// reports onAdComplete in addition to the five common events.
				SdkManager.getInstance().initRewardVideo(mActivity, adId, openId, param, limit, new AdCallback() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initRewardVideo---onAdReady:" + param);
						EWD.this.sendCallBack(40, "onAdReady", param, "");

					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initRewardVideo---onAdFailed:" + param + ", msg:" + msg);

						EWD.this.sendCallBack(40, "onAdFailed", param, msg);
					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initRewardVideo---onAdShow:" + param);

						EWD.this.sendCallBack(40, "onAdShow", param, "");
					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initRewardVideo---onAdClick:" + param);

						EWD.this.sendCallBack(40, "onAdClick", param, "");
					}

					public void onAdComplete(int param) {
						SdkLogger.error(TAG, "initRewardVideo---onAdComplete:" + param);

						EWD.this.sendCallBack(40, "onAdComplete", param, "");
					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initRewardVideo---onAdClose:" + param);

						EWD.this.sendCallBack(40, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * 初始化特殊广告
	 *
	 * @param adId String 广告 id
	 * @param openId String openId
	 * @param param int 广告参数
	 * @param limit int 限制参数
	 */
	public void initSpecAd(final String adId, final String openId, final int param, final int limit) {
		// Same threading as initBanner, with type 70.
		SdkLogger.error(TAG, "initSpecAd---adId:" + adId + ", openId:" + openId + ", param:" + param + ", limit:" + limit);

		runOnUiThread(new Runnable() {
			public void run() {
				// The special ad listener relays the five common events, each with type 70.
				SdkManager.getInstance().initSpecAd(mActivity, adId, openId, param, limit,
						new SpecAdListener() {
					public void onAdReady(int param) {
						SdkLogger.error(TAG, "initSpecAd---onAdReady:" + param);
						EWD.this.sendCallBack(70, "onAdReady", param, "");
					}

					public void onAdFailed(int param, String msg) {
						SdkLogger.error(TAG, "initSpecAd---onAdFailed:" + param + ", msg:" + msg);
						EWD.this.sendCallBack(70, "onAdFailed", param, msg);
					}

					public void onAdShow(int param) {
						SdkLogger.error(TAG, "initSpecAd---onAdShow:" + param);
						EWD.this.sendCallBack(70, "onAdShow", param, "");
					}

					public void onAdClick(int param) {
						SdkLogger.error(TAG, "initSpecAd---onAdClick:" + param);
						EWD.this.sendCallBack(70, "onAdClick", param, "");
					}

					public void onAdClose(int param) {
						SdkLogger.error(TAG, "initSpecAd---onAdClose:" + param);
						EWD.this.sendCallBack(70, "onAdClose", param, "");
					}
				});
			}
		});
	}

	/**
	 * @return boolean 全屏视频广告是否隐藏X符号
	 */
	public boolean isFullVideoHide(final int param) {
		SdkLogger.error(TAG, "isFullVideoHide---param:" + param);

		// A synchronous query on the caller's thread. The param is passed to the SDK unchanged.
		return SdkManager.getInstance().isFullVideoHide(param);
	}

	/**
	 * @return boolean 插屏广告是否隐藏X符号
	 */
	public boolean isInterstitialAdHide(final int param) {
		// Synchronous like the other visibility queries, and the param is passed to the SDK
		// unchanged.
		SdkLogger.error(TAG, "isInterstitialAdHide---param:" + param);

		return SdkManager.getInstance().isInterstitialAdHide(param);
	}

	/**
	 * @return boolean 2插屏广告是否隐藏X符号
	 */
	public boolean isInterstitialAdHide2(final String adId, final int param) {
		// The query is keyed by adId as well as param, unlike the first interstitial set.
		SdkLogger.error(TAG, "isInterstitialAdHide2--param:" + param);

		// The query is keyed by adId as well as param, matching the show call for set 2.
		return SdkManager.getInstance().isInterstitialAdHide2(adId, param);
	}

	/**
	 * 是否登录
	 *
	 * @return boolean 是否登录
	 */
	public boolean isLogin() {
		SdkLogger.error(TAG, "isLogin");

		// Synchronous; the bridge handler turns this boolean into text for the reply.
		return SdkManager.getInstance().isLogin();
	}

	/**
	 * @return boolean 原生插屏广告是否隐藏X符号
	 */
	public boolean isNativeInterstitialAdHide(final int param) {
		// Synchronous query for the first native interstitial set.
		SdkLogger.error(TAG, "isNativeInterstitialAdHide---param:" + param);

		return SdkManager.getInstance().isNativeInterstitialAdHide(param);
	}

	/**
	 * @return boolean 2原生插屏广告是否隐藏X符号
	 */
	public boolean isNativeInterstitialAdHide2(final String adId, final int param) {
		// The set-2 query is keyed by adId and param, like the native set-2 show call.
		SdkLogger.error(TAG, "isNativeInterstitialAdHide2---adId:"+ adId + ", param:" + param);

		return SdkManager.getInstance().isNativeInterstitialAdHide2(adId, param);
	}

	/**
	 * @return boolean 激励广告是否隐藏X符号
	 */
	public boolean isRewardVideoHide(final int param) {
		// Synchronous query, passed straight to the SDK.
		SdkLogger.error(TAG, "isRewardVideoHide---param:" + param);

		return SdkManager.getInstance().isRewardVideoHide(param);
	}

	/**
	 * @return boolean 特殊广告是否隐藏X符号
	 */
	public boolean isSpecAdHide(final int param) {
		// Synchronous query for the special ad.
		SdkLogger.error(TAG, "isSpecAdHide---param:" + param);

		return SdkManager.getInstance().isSpecAdHide(param);
	}

	/**
	 * 跳转
	 *
	 * @param type int 跳转类型
	 */
	public void jump(final int type) {
		// type comes from the jump handler's int parse; the SDK call runs on the UI thread with
		// this activity.
		SdkLogger.error(TAG, "jump---type:" + type);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().jump(mActivity, type);
			}
		});
	}

	/**
	 * 跳转应用市场
	 */
	public void jump2Market() {
		// Runs on the UI thread and hands this activity to the SDK for the market jump.
		SdkLogger.error(TAG, "jump2Market");

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().jump2Market(mActivity);
			}
		});
	}

	/**
	 * 用户登录
	 */
	public void login() {
		// The result is not returned; it arrives through the callback below.
		SdkLogger.error(TAG, "login");

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().login(mActivity, new SdkCallbacks.LoginCallback() {
					
					@Override
					public void onResult(int code, String msg) {
						// Type 300 formats as code and msg with no type field, for example
						// {"code":0,"msg":"ok"} under onLogin.
						sendCallBack(300, "onLogin", code, msg);
					}
				});
			}
		});
	}

	/**
	 * 用户注销
	 */
	public void logout() {
		// Same pattern as login, with a different result type.
		SdkLogger.error(TAG, "logout");

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().logout(mActivity, new SdkCallbacks.LogoutCallback() {
					
					@Override
					public void onResult(int code, String msg) {
						// Type 3000 shares the code-and-msg layout of login in sendCallBack, and
						// the key onLogout tells them apart.
						sendCallBack(3000, "onLogout", code, msg);
					}
				});
			}
		});
	}

	/**
	 * The result is handled by the framework first and then passed to the SDK, with this activity
	 * as context.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * 返回键处理
	 *
	 * @param activity Activity 当前Activity
	 * @return boolean 是否处理返回键
	 */
	public boolean onBackPressed(Activity activity) {
		// This overload is a separate method that asks the SDK whether it handled back. The
		// framework's no-argument onBackPressed below does not call it.
		SdkLogger.error(TAG, "onBackPressed");

		return SdkManager.getInstance().onBackPressed(activity);
	}

	/**
	 * super.onBackPressed is not called, so the back key does not finish the activity; it starts
	 * the SDK quit flow instead.
	 */
	@Override
	public void onBackPressed() {
		onQuitGame();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mActivity and the runtime are created before anything else, because the handlers
		// registered below read both.
		super.onCreate(savedInstanceState);
        mActivity = this;
		mNativeAndroid = new EgretNativeAndroid(this);

		// Without GL ES 2.0 the method returns here. No handler is registered, no content view is
		// set, the SDK is not initialised and the update check does not run.
		if (!mNativeAndroid.checkGlEsVersion()) {
			ToastUtils.showLong(getApplicationContext(), "This device does not support OpenGL ES 2.0.");
			return;
		}
        
        // Only the exact text "true" turns on this flag and the two similar flags below. A missing
        // key or any other text leaves them off.
        String showFpsStr = AppHelper.getMetaData(getApplicationContext(), "egret_show_fps");
        if (TextUtils.equals(showFpsStr, "true")) {
            mNativeAndroid.config.showFPS = true;
        } else {
            mNativeAndroid.config.showFPS = false;
        }
        String logFpsStr = AppHelper.getMetaData(getApplicationContext(), "egret_fps_log_time");
        // egret_fps_log_time must be present and numeric. Integer.parseInt throws
        // NumberFormatException on null or non-numeric text, which ends onCreate at this point.
        mNativeAndroid.config.fpsLogTime = Integer.parseInt(logFpsStr);
        String disableNativeRenderStr = AppHelper.getMetaData(getApplicationContext(), "egret_disable_native_render");
        if (TextUtils.equals(disableNativeRenderStr, "true")) {
            mNativeAndroid.config.disableNativeRender = true;
        } else {
            mNativeAndroid.config.disableNativeRender = false;
        }
        
        String clearCacheStr = AppHelper.getMetaData(getApplicationContext(), "egret_clear_cache");
        if (TextUtils.equals(clearCacheStr, "true")) {
            mNativeAndroid.config.clearCache = true;
        } else {
            mNativeAndroid.config.clearCache = false;
        }
        
        String loadingTimeoutStr = AppHelper.getMetaData(getApplicationContext(), "egret_loading_timeout");
        // egret_loading_timeout has the same rule: it must be a decimal int, or parseInt throws.
        mNativeAndroid.config.loadingTimeout = Integer.parseInt(loadingTimeoutStr);
		
        
        // Bridges are registered before the game URL is handed to initialize. The channel hook
        // runs after the shared set.
        setExternalInterfaces();
		setChannelExternalInterfaces();

        String url = AppHelper.getMetaData(getApplicationContext(), "egret_url");
        // An empty URL only shows a toast: execution continues to set the content view and
        // initialise the SDK with no game loaded. A failed initialize, by contrast, returns at
        // once.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showLong(getApplicationContext(), "'egret_url' must be configured correctly");
        } else {
            if (!mNativeAndroid.initialize(url)) {
                ToastUtils.showLong(getApplicationContext(), "Initialize native failed.");
                return;
            }
        }

		// The runtime's root layout becomes the whole content view.
		setContentView(mNativeAndroid.getRootFrameLayout());
		
		// SDK initialisation is skipped when an earlier activity already did it. The forwarded
		// onCreate below runs in either case.
		if (!SdkManager.getInstance().hasInitActivity()) {
			SdkLogger.error(TAG, "未在前面的Activity中初始化过，进行广告SDK初始化");

			initActivity(mActivity);
		}

		// 应用更新检查
		checkAppUpdate();

		SdkManager.getInstance().onCreate(mActivity);
	}

	@Override
	protected void onDestroy() {
		// The SDK is torn down before super.onDestroy. System.exit(0) then ends the whole process,
		// so no static state, including the SdkManager singleton, carries into a later launch.
		SdkManager.getInstance().onDestroy(mActivity);

		super.onDestroy();

		System.exit(0);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// The new intent is given to the SDK after the framework handles it.
		SdkManager.getInstance().onNewIntent(this, newIntent);
	}

	@Override
	protected void onPause() {
		// The framework is paused first, then the SDK, then the runtime. onResume wakes them in
		// that same order.
		super.onPause();

		SdkManager.getInstance().onPause(mActivity);

		mNativeAndroid.pause();
	}

	/**
	 * 退出游戏
	 */
	public void onQuitGame() {
		// Reached from the game's onQuitGame bridge and from the back key. The SDK decides what
		// quitting does.
		SdkLogger.error(TAG, "onQuitGame");

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().onQuitGame(mActivity);
			}
		});
	}

	/**
	 * The SDK sees the permission result before the framework's own handling.
	 */
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// 权限申请
		SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Forwarded after the framework's onRestart. this and mActivity are the same object here.
		SdkManager.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The SDK resumes before the runtime, matching the order in onPause.
		SdkManager.getInstance().onResume(mActivity);

		mNativeAndroid.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Forwarded after the framework's onStart.
		SdkManager.getInstance().onStart(mActivity);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Forwarded after the framework's onStop.
		SdkManager.getInstance().onStop(mActivity);
	}

	public void onWindowFocusChanged(boolean focused) {
		super.onWindowFocusChanged(focused);

		// The network check runs each time the window gains focus, not only at start-up. Losing
		// focus triggers nothing.
		if (focused) {
			// 检查网络
			SdkManager.getInstance().checkNetwork(this);
		}
	}

	/**
	 * 支付
	 *
	 * @param orderID String 订单ID
	 * @param productId String 购买产品ID
	 * @param price int 支付金额
	 * @param quantity int 购买数量
	 */
	public void pay(final String orderID, final String productId, final int price, final int quantity) {
		// Only the word pay is logged; the order fields are not.
		SdkLogger.error(TAG, "pay");

		// No result is returned here. Outcomes reach the game through the PayCallback set in
		// initPay.
		runOnUiThread(new Runnable() {
			public void run() {
		        SdkManager.getInstance().pay(mActivity, orderID, productId, price, quantity);
			}
		});
	}

	/**
	 * key becomes the runtime interface name, so keys such as onAdClose are shared by all ad kinds
	 * and only the type field separates them. Types 100, 300, 400, 500 and 3000 send code and msg.
	 * Type 200 sends param and msg. The ad types and any unlisted type send type, param and msg.
	 */
	protected void sendCallBack(int type, String key, int param, String msg) {
		SdkLogger.error(TAG, "sendCallBack");

		// msg is embedded in a JSON string literal
		msg = escapeJson(msg);

		// For example, type 61 with key onAdClick, param 3 and msg "" sends onAdClick with
		// {"type":61,"param":3,"msg":""}. Type 300 with code 0 and msg ok sends
		// {"code":0,"msg":"ok"}.
		String str = "";
		switch (type) {
		case 100:
			str = "{\"code\":"+param+",\"msg\":\""+msg+"\"}";
			mNativeAndroid.callExternalInterface(key, str);
			break;
		case 200:
			str = "{\"param\":"+param+",\"msg\":\""+msg+"\"}";
			mNativeAndroid.callExternalInterface(key, str);
			break;
		case 300:
		case 400:
		case 500:
		case 3000:
			str = "{\"code\":"+param+",\"msg\":\""+msg+"\"}";
			mNativeAndroid.callExternalInterface(key, str);
			break;
		case 20:
		case 30:
		case 31:
		case 40:
		case 50:
		case 60:
		case 61:
		case 62:
		case 70:
			str = "{\"type\":"+type+",\"param\":"+param+",\"msg\":\""+msg+"\"}";
			mNativeAndroid.callExternalInterface(key, str);
			break;
		// The default branch builds the same layout as the ad types, so a new type code needs its
		// own case only if it wants a different layout.
		default:
			str = "{\"type\":"+type+",\"param\":"+param+",\"msg\":\""+msg+"\"}";
			mNativeAndroid.callExternalInterface(key, str);
			break;
		}
	}

	/**
	 * Backslashes are doubled first. Doing this after the quote step would double the backslashes
	 * just added for quotes. For example a"b\c becomes a\"b\\c.
	 */
	private static String escapeJson(String value) {
		// A null value becomes the four letters null. The caller places them inside quotes, so the
		// game receives the string "null", not JSON null.
		if (value == null) {
			return "null";
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	/**
	 * 上传角色信息
	 *
	 * @param roleInfoData String 角色信息
	 */
	public void sendInfo(final String roleInfoData) {
		// The role JSON is passed to the SDK untouched on the UI thread.
		SdkLogger.error(TAG, "sendInfo");

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().sendInfo(mActivity, roleInfoData, new SdkCallbacks.RoleInfoCallback() {
					
					@Override
					public void onResult(int code, String msg) {
						// Type 400 formats as code and msg under onSendInfo.
						sendCallBack(400, "onSendInfo", code, msg);
					}
				});
			}
		});
	}

	/**
	 * Empty here. onCreate calls it right after the shared registrations, so an overriding
	 * subclass can register channel-specific bridge names.
	 */
	protected void setChannelExternalInterfaces() {
	}

	/**
	 * 显示Banner广告
	 *
	 * @param param int 广告参数
	 */
	public void showBanner(final int param) {
		// The int is passed to the SDK unchanged, and the SDK call is queued to the UI thread.
		SdkLogger.error(TAG, "showBanner---param:" + param);
		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showBanner(param);
			}
		});
	}

	/**
	 * 客服
	 */
	public void showCustomerService() {
		// Opens customer service on the UI thread with this activity as context.
		SdkLogger.error(TAG, "showCustomerService");

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showCustomerService(mActivity);
			}
		});
	}

	/**
	 * 显示全屏视频广告
	 *
	 * @param param int 广告参数
	 */
	public void showFullVideo(final int param) {
		// Same threading as showBanner.
		SdkLogger.error(TAG, "showFullVideo---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showFullVideo(param);
			}
		});
	}

	/**
	 * 显示插屏广告
	 *
	 * @param param int 广告参数
	 */
	public void showInterstitialAd(final int param) {
		SdkLogger.error(TAG, "showInterstitialAd---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showInterstitialAd(param);
			}
		});
	}

	/**
	 * 显示2插屏广告
	 *
	 * @param adId String 广告 id
	 * @param param int 广告参数
	 */
	public void showInterstitialAd2(final String adId, final int param) {
		// adId and param go to the SDK together. This matches the adId-param format parsed by the
		// bridge.
		SdkLogger.error(TAG, "showInterstitialAd2---adId:"+ adId + ", param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showInterstitialAd2(adId, param);
			}
		});
	}

	/**
	 * 显示原生Banner广告
	 *
	 * @param param int 广告参数
	 */
	public void showNativeBanner(final int param) {
		// Same threading as showBanner, for the native banner.
		SdkLogger.error(TAG, "showNativeBanner---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showNativeBanner(param);
			}
		});
	}

	/**
	 * 显示原生插屏广告
	 *
	 * @param param int 广告参数
	 */
	public void showNativeInterstitialAd(final int param) {
		// Same threading as showBanner, for the first native interstitial set.
		SdkLogger.error(TAG, "showNativeInterstitialAd---param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showNativeInterstitialAd(param);
			}
		});
	}

	/**
	 * 显示2原生插屏广告
	 *
	 * @param adId String 广告 id
	 * @param param int 广告参数
	 */
	public void showNativeInterstitialAd2(final String adId, final int param) {
		// Native set 2 is shown by adId and param, like interstitial set 2.
		SdkLogger.error(TAG, "showNativeInterstitialAd2---adId:"+ adId + ", param:" + param);

		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showNativeInterstitialAd2(adId, param);
			}
		});
	}

	/**
	 * 显示激励广告
	 *
	 * @param param int 广告参数
	 */
	public void showRewardVideo(final int param) {
		// Same threading as showBanner.
		SdkLogger.error(TAG, "showRewardVideo---param:" + param);
		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showRewardVideo(param);
			}
		});
	}

	/**
	 * 显示特殊广告
	 *
	 * @param param int 广告参数
	 */
	public void showSpecAd(final int param) {
		// Same threading as showBanner, for the special ad.
		SdkLogger.error(TAG, "showSpecAd---param:" + param);
		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().showSpecAd(param);
			}
		});
	}

	/**
	 * 显示闪屏广告
	 */
	public void showSplashAd() {
		// The splash ad needs this activity, so mActivity is passed on the UI thread.
		SdkLogger.error(TAG, "showSplashAd");

		runOnUiThread(new Runnable() {
			public void run() {
		        SdkManager.getInstance().showSplashAd(mActivity);
			}
		});
	}

	/**
	 * Toast提示
	 *
	 * @param message String 提示语句
	 */
	public void showToast(final String message) {
		// The thread check only chooses which log line to write. The toast always goes through
		// runOnUiThread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			SdkLogger.error(TAG, "showToast---UI");
		} else {
			SdkLogger.error(TAG, "showToast---非UI");
		}
		runOnUiThread(new Runnable() {
			public void run() {
		        // Shown with the application context rather than the activity itself.
		        ToastUtils.show(mActivity.getApplicationContext(), message);
			}
		});
	}

	/**
	 * 事件埋点
	 *
	 * @param eventName String 事件名称
	 * @param eventParam String 事件参数
	 */
	public void tdEvent(String eventName, String eventParam) {
		// Unlike most bridge methods, this calls the SDK directly on the caller's thread.
		SdkLogger.error(TAG, "tdEvent");

		SdkManager.getInstance().tdEvent(eventName, eventParam);
	}

	/**
	 * 实名认证
	 */
	public void verified() {
		// Runs on the UI thread with this activity, and the result comes back through the
		// callback.
		SdkLogger.error(TAG, "verified");
		
		runOnUiThread(new Runnable() {
			public void run() {
				SdkManager.getInstance().verified(mActivity, new SdkCallbacks.VerifiedCallback() {
					
					@Override
					public void onResult(int code, String msg) {
						// Verification reuses type 400 from sendInfo, so only the key onVerified
						// separates the two results.
						sendCallBack(400, "onVerified", code, msg);
					}
				});
			}
		});
	}
}
