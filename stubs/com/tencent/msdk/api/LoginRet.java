// Stand-in for Tencent's MSDK sign-in.
package com.tencent.msdk.api;

/** A sign-in's result; flag 0 is success. */
public class LoginRet {
	public int flag;
	public int platform;
	public String open_id;
	public String pf;
	public String pf_key;
	public String pay_token;
	public String access_token;

	/** Type 2 is the QQ pay token. */
	public String getTokenByType(int type) {
		return type == 2 ? pay_token : null;
	}

	public String getAccessToken() {
		return access_token;
	}
}
