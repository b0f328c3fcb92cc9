/*
 * Connects a host game bridge (AFSDK) to the MSDK login library and the Unipay payment plugin
 * through static methods that the bridge calls by registered name. androidOnCreate stores the
 * activity, forwards lifecycle events and runs doInit, which must run before any login or charge
 * because those read mActivity, mContext and unipayAPI. Login results from SDK_Login or
 * MsdkCallback pass through tryLogin, which fills the shared static token fields. SDK_ChargeCoin
 * then pays with those tokens, and its result posts REFRESH_VCOIN to the main-thread handler,
 * which runs SDK_RefreshVcoin to report the charge over HTTP.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.tmgp.srby.R;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK {

	/**
	 * Both stay null when androidOnCreate finishes the activity instead of storing it.
	 */
	private static Context mContext = null;
	private static Activity mActivity = null;
	
	/**
	 * Holds the MSDK_LOGIN_TYPE value, which is "QQ_Login", "WeiXin_Login" or anything else. It is
	 * null before SDK_Login and "" after SDK_SwitchAccount, and every QQ-or-WeChat choice below
	 * tests it.
	 */
	private static String mLoginPlatform = null;
	
	/**
	 * These tokens are written only by tryLogin and read by SDK_ChargeCoin and SDK_RefreshVcoin.
	 * SDK_SwitchAccount does not clear them.
	 */
	private static String _openId;
	private static String _pay_token;
	private static String _pf;
	private static String _pfKey;
	private static String _access_token;
	
	private static UnipayPlugAPI unipayAPI;
	
	public static final int REFRESH_VCOIN = 1000;
	
	/**
	 * Bound to the main looper, so SDK_RefreshVcoin runs on the UI thread even when the message is
	 * posted from the payment callback's thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case REFRESH_VCOIN:
				SDK_RefreshVcoin();
				break;
			}
		}
	};
	
	public static void androidOnCreate() {
		Log.d("Unity", "!!! androidOnCreate");
		
		Activity activity = (Activity)AFSDK.getInstance().getContext();
		
		// If the check is true, the activity is finished and nothing is registered or initialised,
		// so the lifecycle forwards below never reach WGPlatform.
		if(WGPlatform.IsDifferentActivity(activity)) {
			activity.finish();
		} else {
			mContext = activity;
			mActivity = activity;
			AFSDK.getInstance().registerFunction("Fun_Android_On_Restart", "androidOnRestart");
			AFSDK.getInstance().registerFunction("Fun_Android_On_Resume", "androidOnResume");
			AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
			AFSDK.getInstance().registerFunction("Fun_Android_On_Stop", "androidOnStop");
			AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
			AFSDK.getInstance().registerFunction("Fun_Android_On_Activity_Result", "androidOnActivityResult");
    	    AFSDK.getInstance().registerFunction("Fun_Android_On_New_Intent", "androidOnNewIntent");
    	    
    	    doInit();
		}
	}
	
	public static void androidOnRestart() {
		WGPlatform.onRestart();
	}
    
	public static void androidOnResume() {
		WGPlatform.onResume();
	}
	
    public static void androidOnPause() {
    	WGPlatform.onPause();
    }
    
    public static void androidOnStop() {
    	WGPlatform.onStop();
    }
    
    public static void androidOnDestroy() {
    	WGPlatform.onDestory(mActivity);
    }
    
    public static void androidOnActivityResult(int requestCode, int resultCode, Intent data) {
    	WGPlatform.onActivityResult(requestCode, resultCode, data);
    }
    
    public static void androidOnNewIntent(Intent intent) {
    	WGPlatform.handleCallback(intent);
    }
	
	/**
	 * Registers only the game-facing entry points. Unlike androidOnCreate it touches no platform
	 * state, so it can run before the activity exists.
	 */
	public static void globalInit() {
		Log.d("Unity", "!!! globalInit");
		
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_RefreshVcoin", "SDK_RefreshVcoin");
	}
	
	private static void doInit() {
        String QQ_APPID = AFSDK.getInstance().getValue("QQ_APPID");
        String QQ_APPKEY = AFSDK.getInstance().getValue("QQ_APPKEY");
        String WEIXIN_APPID = AFSDK.getInstance().getValue("WEIXIN_APPID");
        String MSDK_KEY = AFSDK.getInstance().getValue("MSDK_KEY");
        
        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = QQ_APPID;
        baseInfo.qqAppKey = QQ_APPKEY;
        baseInfo.wxAppId = WEIXIN_APPID;
        baseInfo.msdkKey = MSDK_KEY;
        // The QQ app id doubles as the payment offer id, matching request.offerId in
        // SDK_ChargeCoin.
        baseInfo.offerId = QQ_APPID;
        WGPlatform.Initialized(mActivity, baseInfo);
        
        WGPlatform.WGSetPermission(16777215);
        
        // The observer is set before the launch intent is handled, so any login notification that
        // the intent produces reaches MsdkCallback.
        WGPlatform.WGSetObserver(new MsdkCallback());
        
        WGPlatform.handleCallback(mActivity.getIntent());

        unipayAPI = new UnipayPlugAPI(mContext);
        unipayAPI.setLogEnable(true);
        unipayAPI.setEnv("release");
	}

	/**
	 * Reuses the stored login record without showing UI when its platform matches the configured
	 * login type, e.g. "QQ_Login" with a record whose platform equals WeGame.QQPLATID. Otherwise
	 * it starts a fresh login through doLogin.
	 */
	public static void SDK_Login() {
		mLoginPlatform = AFSDK.getInstance().getValue("MSDK_LOGIN_TYPE");
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		if ("QQ_Login".equals(mLoginPlatform) && ret.platform == WeGame.QQPLATID) {
			tryLogin(ret);
        } else if ("WeiXin_Login".equals(mLoginPlatform) && ret.platform == WeGame.WXPLATID){
        	tryLogin(ret);
        } else {
			doLogin();
        }
	}
	
	private static void doLogin() {
		if ("QQ_Login".equals(mLoginPlatform)) {
			WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
        } else if("WeiXin_Login".equals(mLoginPlatform)){
        	WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
        } else {
        	Log.e("Unity", "!!! doLogin error mLoginPlatform = " + mLoginPlatform);
        }
	}
	
	/**
	 * Copies the login result into the static token fields, publishes the open id as Game_Sdk_Uid,
	 * then signals the bridge with message 1002. The pay token is kept only for QQ; WeChat logins
	 * store "".
	 */
	private static void tryLogin(LoginRet ret) {
		_openId = ret.open_id;
		
		_pf = ret.pf;
		_pfKey = ret.pf_key;
		_pay_token = "QQ_Login".equals(mLoginPlatform) ? ret.getTokenByType(2) : "";
		_access_token = ret.getAccessToken();
		
		AFSDK.getInstance().setValue("Game_Sdk_Uid", _openId);
		AFSDK.getInstance().sendEmptyMessage(1002);
	}
	
	public static void SDK_CheckSession() {
		AFSDK.getInstance().sendEmptyMessage(1006);
	}
	
	/**
	 * Leaving mLoginPlatform as "" makes doLogin only log an error and lets OnLoginNotify accept a
	 * login from either platform.
	 */
	public static void SDK_SwitchAccount() {
		mLoginPlatform = "";
		WGPlatform.WGLogout();
	}
	
	public static void SDK_EnterUserCenter() {
		AFSDK.getInstance().ToastMessage("请通过浮标进行操作");
	}
	
	private static int _coinNum = 0;
	
	/**
	 * The item image sent with the request is the sample_yuanbao drawable, re-encoded as PNG
	 * bytes.
	 */
	public static void SDK_ChargeCoin() {
		int resId = R.drawable.sample_yuanbao;
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), resId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appResData = baos.toByteArray();
        
        String QQ_APPID = AFSDK.getInstance().getValue("QQ_APPID");
        // Only "QQ_Login" selects the QQ values; any other platform, including the "" left by
        // SDK_SwitchAccount and null before SDK_Login, falls to the WeChat token and session names.
        String openKey = ("QQ_Login".equals(mLoginPlatform) ? _pay_token : _access_token);
        String sessionId = ("QQ_Login".equals(mLoginPlatform) ? "openid" : "hy_gameid");
        String sessionType = ("QQ_Login".equals(mLoginPlatform) ? "kp_actoken" : "wc_actoken");
        String charge_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
        // Throws NumberFormatException if the value is missing or not an integer. A missing Rate
        // makes Float.parseFloat throw NullPointerException.
        int charge_money = Integer.parseInt(charge_money_str);
        String rate_str = AFSDK.getInstance().getValue("Rate");
        float rate = Float.parseFloat(rate_str);
        // The product is truncated toward zero, e.g. money 30 at rate 10 gives 300 coins, while
        // money 3 at rate 0.5 gives (int)1.5 = 1. The value stays in _coinNum for the later
        // refresh report.
        _coinNum = (int)(charge_money * rate);
        
        UnipayGameRequest request = new UnipayGameRequest();
        request.offerId = QQ_APPID;
        request.openId = _openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.zoneId = "1";
        request.pf = _pf;
        request.pfKey = _pfKey;
        request.acctType = "common";
        request.resId = resId;
        request.resData = appResData;
        request.isCanChange = true;
        request.saveValue = String.valueOf(_coinNum);
        
        unipayAPI.LaunchPay(request, new IUnipayServiceCallBackPro.Stub() {

			@Override
			public void UnipayNeedLogin() throws RemoteException {
				AFSDK.getInstance().ToastMessage("请先登录再进行充值");
				AFSDK.getInstance().sendEmptyMessage(1008);     
				SDK_SwitchAccount();
			}

			@Override
			public void UnipayCallBack(UnipayResponse response) throws RemoteException {
				// Runs for any payment response, whatever its result, and reports the balance one
				// second later on the main thread.
				handler.sendEmptyMessageDelayed(REFRESH_VCOIN, 1000);
			}
		});
	}
	
	/**
	 * Sends the stored tokens, the player and role values, the last computed coin count and the
	 * platform name to Client_Url as a GET. The platform is "qq" only for "QQ_Login" and "weixin"
	 * otherwise. A successful response is ignored, and a failure is only logged.
	 */
	public static void SDK_RefreshVcoin() {
		String url = AFSDK.getInstance().getValue("Client_Url");

		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_MONEY");
        params.put("openid", _openId);
        params.put("pay_token", _pay_token);
        params.put("pf", _pf);
        params.put("pfkey", _pfKey);
        params.put("access_token", _access_token);
        params.put("zoneId", AFSDK.getInstance().getValue("Game_Server_Id"));
        params.put("paytouser", AFSDK.getInstance().getValue("Game_Used_Uid"));
        
        params.put("chrname", AFSDK.getInstance().getValue("Game_Role_Name"));
        params.put("coinNum", String.valueOf(_coinNum)); 
        params.put("platform",  "QQ_Login".equals(mLoginPlatform) ? "qq" : "weixin" ); 
        
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.d("Unity", "!!! onFailure response = " + errorResponse);
			}
		});
	}
	
    private static class MsdkCallback implements WGPlatformObserver {
    	@Override
		public void OnLoginNotify(LoginRet loginRet) {
			// Flags not listed below are ignored.
			switch (loginRet.flag) {
			case 0: {
				// mLoginPlatform is "" after SDK_SwitchAccount and null before SDK_Login, so neither
				// branch matches and any platform's login is accepted.
				if ("QQ_Login".equals(mLoginPlatform)) {
					// A result from the wrong platform restarts the configured login; the break
					// leaves the switch, so tryLogin is skipped for it.
					if (loginRet.platform != EPlatform.ePlatform_QQHall.val() &&
							loginRet.platform != EPlatform.ePlatform_QQ.val()) {
						WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
						break;
					}
				} else if ("WeiXin_Login".equals(mLoginPlatform)) {
					if (loginRet.platform != EPlatform.ePlatform_Weixin.val()) {
						WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
						break;
					}
				}
				
				tryLogin(loginRet);
			}
				break;
			// These flags retry through doLogin. When mLoginPlatform is "" or null, that retry
			// only logs an error.
			case -2: 
			case 2001:
			case 2004:
				doLogin();
				break;
			// Flags 2000 and 2002 show a toast and do not retry.
			case 2000:
				AFSDK.getInstance().ToastMessage("微信未安装");
				break;
			case 2002:
				AFSDK.getInstance().ToastMessage("微信登录取消");
				break;
			}
		}

		@Override
		public void OnShareNotify(ShareRet shareRet) {
		}

		@Override
		public void OnWakeupNotify(WakeupRet wakeupRet) {
		}

		@Override
		public void OnRelationNotify(RelationRet relationRet) {
		}

		@Override
		public void OnLocationNotify(RelationRet relationRet) {
		}
		
		@Override
		public void OnAddWXCardNotify(CardRet cardRet) {
		}

		@Override
		public String OnCrashExtMessageNotify() {
			// Returns null, so no extra message is attached to crash reports.
			return null;
		}

		@Override
		public void OnFeedbackNotify(int arg0, String arg1) {
		}

		@Override
		public void OnLocationGotNotify(LocationRet locationRet) {
		}
    }
}
