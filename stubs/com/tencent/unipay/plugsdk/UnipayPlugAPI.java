// Stand-in for Tencent's Unipay billing.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.unipay.request.UnipayGameRequest;

public class UnipayPlugAPI {
	public static UnipayGameRequest lastRequest;

	public UnipayPlugAPI(Context context) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void setEnv(String env) {
	}

	/** A request with no open id or open key needs a login; any other gets an unpaid result. */
	public void LaunchPay(UnipayGameRequest request, IUnipayServiceCallBackPro callback) {
		lastRequest = request;
		try {
			if (TextUtils.isEmpty(request.openId) || TextUtils.isEmpty(request.openKey)) {
				callback.UnipayNeedLogin();
			} else {
				callback.UnipayCallBack(new UnipayResponse());
			}
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
