// Stand-in for Tencent's MSDK sign-in.
package com.tencent.msdk;

import com.tencent.msdk.consts.EPlatform;

public class WeGame {
	public static final int QQPLATID = EPlatform.ePlatform_QQ.val();
	public static final int WXPLATID = EPlatform.ePlatform_Weixin.val();
}
