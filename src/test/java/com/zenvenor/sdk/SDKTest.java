/*
 * Tests SDK only through AFSDK's function names and values under Robolectric, with the MSDK and
 * Unipay stub classes and a local GameServer. Each test queues sign-ins in WGPlatform.signIns,
 * runs functions and checks handler messages, toasts, logs, the last Unipay request or the
 * server's query. The stub fields are static, so launch resets them and starts a GameActivity
 * before each test, and destroy ends it afterwards.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.api.*;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.request.UnipayGameRequest;
import com.zenvenor.library.*;
import com.zenvenor.server.GameServer;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SDKTest {
	private final AFSDK afsdk = AFSDK.getInstance();
	private final List<Integer> messages = new ArrayList<>();
	private ActivityController<GameActivity> controller;

	@Before
	public void launch() {
		// calls is cleared before setup so that the launch's own MSDK calls are recorded, and
		// WGLogout drops any login record saved by an earlier test.
		WGPlatform.signIns.clear();
		WGPlatform.calls.clear();
		WGPlatform.WGLogout();
		UnipayPlugAPI.lastRequest = null;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		afsdk.setHandler(new Handler(Looper.getMainLooper(), m -> messages.add(m.what)));
	}

	@After
	public void destroy() {
		controller.destroy();
	}

	/**
	 * Drains the main looper after the call so that posted handler messages and toasts are in
	 * place before the assertions.
	 */
	private void call(String fun) {
		afsdk.callFunction(fun);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Queues one sign-in for the next WGLogin or platform-launch handleCallback; the fixed pf,
	 * pf_key and tokens are what the charge checks expect, and it is returned so a test can change
	 * it first.
	 */
	private static LoginRet signIn(int flag, EPlatform platform, String openId) {
		LoginRet ret = new LoginRet();
		ret.flag = flag;
		ret.platform = platform.val();
		ret.open_id = openId;
		ret.pf = "pf";
		ret.pf_key = "pfkey";
		ret.pay_token = "pay";
		ret.access_token = "access";
		WGPlatform.signIns.add(ret);
		return ret;
	}

	private String login(String type) {
		afsdk.setValue("MSDK_LOGIN_TYPE", type);
		call("Fun_Login");
		return afsdk.getValue("Game_Sdk_Uid");
	}

	/**
	 * Returns UnipayPlugAPI.lastRequest, which keeps an older request if Fun_Charge launches no
	 * payment, so chargeRules nulls it first.
	 */
	private UnipayGameRequest charge(String money, String rate) {
		afsdk.setValue("Game_Charge_Money", money);
		afsdk.setValue("Rate", rate);
		call("Fun_Charge");
		return UnipayPlugAPI.lastRequest;
	}

	@Test
	public void startInitialisesMsdkOnceFromSettings() {
		MsdkBaseInfo info = WGPlatform.baseInfo;
		assertEquals("1000000000 qq-app-key wx0000000000000000 msdk-key 1000000000",
				String.join(" ", info.qqAppId, info.qqAppKey, info.wxAppId, info.msdkKey, info.offerId));
		assertEquals(List.of("handleCallback", "onResume"), WGPlatform.calls);
		// A second GameActivity started while the first lives is finished at once and leaves
		// baseInfo as it was.
		ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
		assertTrue(second.get().isFinishing());
		assertSame(info, WGPlatform.baseInfo);
		second.destroy();
	}

	@Test
	public void lifecycleReachesMsdkAndDestroyReleasesIt() {
		WGPlatform.calls.clear();
		controller.pause().stop().restart().start().resume();
		controller.get().startActivityForResult(new Intent("pick"), 7);
		shadowOf(controller.get()).receiveResult(new Intent("pick"), 1, null);
		controller.newIntent(new Intent());
		controller.pause().stop().destroy();
		assertEquals(List.of("onPause", "onStop", "onRestart", "onResume", "onActivityResult 7 1",
				"handleCallback", "onPause", "onStop", "onDestory"), WGPlatform.calls);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		assertFalse(controller.get().isFinishing());
		// The stub releases MSDK only for the Activity it holds, so destroying this extra,
		// finished one keeps controller's hold; once controller is destroyed, a new launch is not
		// finished.
		Robolectric.buildActivity(GameActivity.class).setup().destroy();
		controller.destroy();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void loginSetsUidThenReusesTheRecord() {
		signIn(0, EPlatform.ePlatform_QQ, "qq-user");
		assertEquals("qq-user", login("QQ_Login"));
		afsdk.setValue("Game_Sdk_Uid", null);
		assertEquals("qq-user", login("QQ_Login"));
		// 1002 follows each success, including the second login, which has no sign-in queued and
		// gets the saved record.
		assertEquals(List.of(1002, 1002), messages);
		login(null);
		controller.destroy();
		signIn(0, EPlatform.ePlatform_QQ, "woken");
		// A launch with a platform extra hands the queued sign-in over through handleCallback,
		// which sets the uid without Fun_Login.
		controller = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("platform", 2)).setup();
		assertEquals("woken", afsdk.getValue("Game_Sdk_Uid"));
		assertNotNull(charge("6", "10"));
	}

	@Test
	public void loginRules() {
		signIn(0, EPlatform.ePlatform_QQ, "qq-user");
		login("QQ_Login");
		// The QQ success and the three Weixin failures queued ahead of wx-user change neither the
		// result nor the messages: WeiXin_Login still ends with wx-user, and only three 1002 are
		// sent.
		for (int flag : new int[] {0, -2, 2001, 2004}) {
			signIn(flag, flag == 0 ? EPlatform.ePlatform_QQ : EPlatform.ePlatform_Weixin, "other");
		}
		signIn(0, EPlatform.ePlatform_Weixin, "wx-user");
		assertEquals("wx-user", login("WeiXin_Login"));
		WGPlatform.WGLogout();
		signIn(0, EPlatform.ePlatform_QQHall, "hall-user");
		assertEquals("hall-user", login("QQ_Login"));
		assertEquals(List.of(1002, 1002, 1002), messages);

		WGPlatform.WGLogout();
		signIn(2000, EPlatform.ePlatform_Weixin, null);
		login("WeiXin_Login");
		assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
		signIn(2002, EPlatform.ePlatform_Weixin, null);
		login("WeiXin_Login");
		assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast());

		signIn(0, EPlatform.ePlatform_QQ, "qq-user");
		login("Guest_Login");
		// Guest_Login is refused: the queued sign-in stays unpolled and doLogin error is logged.
		assertEquals(1, WGPlatform.signIns.size());
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains("doLogin error")));
	}

	@Test
	public void checkSessionSends1006() {
		call("Fun_CheckSession");
		assertEquals(List.of(1006), messages);
	}

	@Test
	public void switchAccountMakesTheNextLoginFresh() {
		signIn(0, EPlatform.ePlatform_QQ, "qq-user");
		login("QQ_Login");
		call("Fun_SwitchAccount");
		signIn(0, EPlatform.ePlatform_QQ, "next-user");
		assertEquals("next-user", login("QQ_Login"));
	}

	@Test
	public void userCenterToasts() {
		call("Fun_EnterUserCenter");
		assertEquals("请通过浮标进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqChargeThenBalanceCheckASecondLater() throws Exception {
		GameServer server = new GameServer();
		afsdk.setValue("Client_Url", server.url());
		signIn(0, EPlatform.ePlatform_QQ, "qq-user");
		login("QQ_Login");
		// saveValue is money times rate, 6 × 10.5 = 63; for QQ the open key is the pay token, and
		// the session is openid with kp_actoken.
		UnipayGameRequest r = charge("6", "10.5");
		assertEquals("1000000000 qq-user pay openid kp_actoken pf pfkey 63", String.join(" ",
				r.offerId, r.openId, r.openKey, r.sessionId, r.sessionType, r.pf, r.pfKey, r.saveValue));
		assertTrue(r.isCanChange);
		assertEquals(64, BitmapFactory.decodeByteArray(r.resData, 0, r.resData.length).getWidth());

		// One second on the paused looper clock lets the balance check run, and the server then
		// sees coinNum=63.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		List<String> query = List.of(server.queries.poll(10, TimeUnit.SECONDS).split("&"));
		assertTrue(query.contains("coinNum=63") && query.contains("platform=qq"));
		server.stop();
	}

	@Test
	public void chargeRules() {
		signIn(0, EPlatform.ePlatform_Weixin, "wx-user");
		login("WeiXin_Login");
		UnipayGameRequest r = charge("7", "0.15");
		// For Weixin the open key is the access token, and 7 × 0.15 = 1.05 becomes saveValue 1.
		assertEquals("access hy_gameid wc_actoken 1", String.join(" ", r.openKey, r.sessionId, r.sessionType, r.saveValue));
		UnipayPlugAPI.lastRequest = null;
		assertNull(charge("six", "10"));

		signIn(0, EPlatform.ePlatform_QQ, "qq-user").pay_token = "";
		login("QQ_Login");
		// The empty pay token makes the stub ask for a login; SDK toasts and sends 1008, and the
		// next QQ_Login takes the new sign-in instead of the record.
		charge("6", "10");
		assertEquals("请先登录再进行充值", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(1002, 1002, 1008), messages);
		signIn(0, EPlatform.ePlatform_QQ, "again");
		assertEquals("again", login("QQ_Login"));
	}

	@Test
	public void refreshVcoinSendsTheSessionAndGameValues() throws Exception {
		GameServer server = new GameServer();
		afsdk.setValue("Client_Url", server.url());
		afsdk.setValue("Game_Server_Id", "3");
		afsdk.setValue("Game_Used_Uid", "role-1");
		afsdk.setValue("Game_Role_Name", "hero");
		signIn(0, EPlatform.ePlatform_Weixin, "wx-user");
		login("WeiXin_Login");
		charge("7", "0.15");
		call("Fun_RefreshVcoin");
		// CHECK_MONEY reuses the last charge's coinNum 1 and the Weixin session, with an empty
		// pay_token; the TreeSet sorts the parameters before comparing.
		assertEquals("[access_token=access, chrname=hero, coinNum=1, openid=wx-user, operation=CHECK_MONEY, "
				+ "pay_token=, paytouser=role-1, pf=pf, pfkey=pfkey, platform=weixin, zoneId=3]",
				new TreeSet<>(List.of(server.queries.poll(10, TimeUnit.SECONDS).split("&"))).toString());
		server.stop();
	}
}
