/*
 * Plays a game's side of one session under Robolectric, printing rather than asserting. Launching
 * GameActivity starts SDK, and a queued QQ sign-in answers Fun_Login. Fun_Charge then runs against
 * a local GameServer until that server gets a query or ten seconds pass.
 */
package com.zenvenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.api.*;
import com.tencent.msdk.consts.EPlatform;
import com.zenvenor.library.*;
import com.zenvenor.server.GameServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The game's part: logs in with QQ, charges and waits for the balance check at the game's server. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		AFSDK afsdk = AFSDK.getInstance();
		afsdk.setHandler(new Handler(Looper.getMainLooper(), m -> {
			System.out.println("Game got message " + m.what);
			return true;
		}));

		LoginRet qq = new LoginRet();
		qq.platform = EPlatform.ePlatform_QQ.val();
		qq.open_id = "qq-player";
		qq.pay_token = "qq-pay-token";
		qq.access_token = "qq-access-token";
		WGPlatform.signIns.add(qq);
		afsdk.setValue("MSDK_LOGIN_TYPE", "QQ_Login");
		afsdk.callFunction("Fun_Login");
		// Delivers what the login posted to the main looper, such as messages to the printing
		// handler, before the uid is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Game_Sdk_Uid = " + afsdk.getValue("Game_Sdk_Uid"));

		GameServer server = new GameServer();
		afsdk.setValue("Client_Url", server.url());
		afsdk.setValue("Game_Charge_Money", "6");
		afsdk.setValue("Rate", "10");
		afsdk.callFunction("Fun_Charge");
		// Moves the paused looper clock on by one second so delayed work from the charge can reach
		// the server before the poll waits.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		server.queries.poll(10, TimeUnit.SECONDS);
		server.stop();
	}
}
