// Stand-in for Tencent's MSDK sign-in. The user's sign-ins in the QQ or WeChat app are what a
// test or the example puts in signIns; lifecycle calls are only noted.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.consts.EPlatform;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class WGPlatform {
	/** The next sign-ins that the user gives, each answering one WGLogin. */
	public static final Deque<LoginRet> signIns = new ArrayDeque<>();
	public static final List<String> calls = new ArrayList<>();
	public static MsdkBaseInfo baseInfo;
	private static WGPlatformObserver observer;
	private static Activity activity;
	private static LoginRet record;

	public static boolean IsDifferentActivity(Activity a) {
		return activity != null && activity != a;
	}

	public static void Initialized(Activity a, MsdkBaseInfo info) {
		activity = a;
		baseInfo = info;
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static void WGSetPermission(int permission) {
	}

	public static void WGGetLoginRecord(LoginRet ret) {
		if (record != null) {
			ret.flag = record.flag;
			ret.platform = record.platform;
			ret.open_id = record.open_id;
			ret.pf = record.pf;
			ret.pf_key = record.pf_key;
			ret.pay_token = record.pay_token;
			ret.access_token = record.access_token;
		}
	}

	/** Answers with the user's next sign-in, or with a failed one (flag -1) when there is none. */
	public static void WGLogin(EPlatform platform) {
		LoginRet ret = signIns.poll();
		if (ret == null) {
			ret = new LoginRet();
			ret.flag = -1;
			ret.platform = platform.val();
		} else if (ret.flag == 0) {
			record = ret;
		}
		observer.OnLoginNotify(ret);
	}

	public static void WGLogout() {
		record = null;
	}

	/** A launch from the QQ or WeChat app (a "platform" extra) brings the user's next sign-in. */
	public static void handleCallback(Intent intent) {
		calls.add("handleCallback");
		if (intent != null && intent.hasExtra("platform") && !signIns.isEmpty()) {
			observer.OnLoginNotify(signIns.poll());
		}
	}

	public static void onRestart() {
		calls.add("onRestart");
	}

	public static void onResume() {
		calls.add("onResume");
	}

	public static void onPause() {
		calls.add("onPause");
	}

	public static void onStop() {
		calls.add("onStop");
	}

	public static void onDestory(Activity a) {
		calls.add("onDestory");
		if (a == activity) {
			activity = null;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode + " " + resultCode);
	}
}
