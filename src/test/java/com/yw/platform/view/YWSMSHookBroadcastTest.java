/*
 * Feeds YWSMSHookBroadcast SMS-received intents built by Sdk.pdu and checks what reaches its
 * AfterReceive callback. A text carrying the six-digit code 482913 hands that code to autoFill. A
 * text whose only digits are a thirteen-digit run hands nothing on.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static support.Sdk.pdu;

import android.content.Intent;

import com.yw.platform.view.broadcast.YWSMSHookBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YWSMSHookBroadcastTest {

	@Test
	public void anSmsWithACodeHandsTheCodeOn() {
		// A one-slot array lets the anonymous callback store its result, because a local it
		// captures must be effectively final.
		final String[] filled = new String[1];
		YWSMSHookBroadcast receiver = new YWSMSHookBroadcast(new YWSMSHookBroadcast.AfterReceive() {
			@Override
			public void autoFill(String authCode) {
				filled[0] = authCode;
			}
		});
		Intent sms = new Intent(YWSMSHookBroadcast.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu("您的验证码是：482913，10分钟内有效。")})
				.putExtra("format", "3gpp");
		receiver.onReceive(RuntimeEnvironment.getApplication(), sms);
		assertEquals("482913", filled[0]);

		// Clearing the slot first means a stale 482913 cannot hide a missing call. putExtra
		// replaces only the pdus extra on the same intent, so the action and format stay as
		// before.
		filled[0] = null;
		receiver.onReceive(RuntimeEnvironment.getApplication(),
				sms.putExtra("pdus", new Object[] {pdu("欢迎使用，客服电话 4008001234567")}));
		assertEquals(null, filled[0]);
	}
}
