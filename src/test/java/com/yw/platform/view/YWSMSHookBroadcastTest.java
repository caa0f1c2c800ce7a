package com.yw.platform.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.yw.platform.view.broadcast.YWSMSHookBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class YWSMSHookBroadcastTest {

	/** a GSM SMS-DELIVER pdu from 1069 with a UCS-2 text */
	private static byte[] pdu(String text) {
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {0x00, 0x04, 0x04, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x08,
				0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) ud.length});
		out.writeBytes(ud);
		return out.toByteArray();
	}

	@Test
	public void anSmsWithACodeHandsTheCodeOn() {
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

		filled[0] = null;
		receiver.onReceive(RuntimeEnvironment.getApplication(),
				sms.putExtra("pdus", new Object[] {pdu("欢迎使用，客服电话 4008001234567")}));
		assertEquals(null, filled[0]);
	}
}
