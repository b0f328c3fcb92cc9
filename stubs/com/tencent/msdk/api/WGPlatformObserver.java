// Stand-in for Tencent's MSDK sign-in.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet loginRet);
	void OnShareNotify(ShareRet shareRet);
	void OnWakeupNotify(WakeupRet wakeupRet);
	void OnRelationNotify(RelationRet relationRet);
	void OnLocationNotify(RelationRet relationRet);
	void OnAddWXCardNotify(CardRet cardRet);
	String OnCrashExtMessageNotify();
	void OnFeedbackNotify(int flag, String desc);
	void OnLocationGotNotify(LocationRet locationRet);
}
