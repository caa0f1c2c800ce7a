/*
 * Receives incoming-SMS broadcasts, joins the bodies of all PDUs in the intent into one text, and
 * passes the first standalone run of 4 to 8 digits to the AfterReceive callback. Nothing is passed
 * when the action differs, the extras or pdus are missing, or no such run exists.
 */
package com.yw.platform.view.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到带验证码的短信时把验证码交给 AfterReceive
 */
public class YWSMSHookBroadcast extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/** the first run of 4 to 8 digits standing alone, as YWViewCheckInput's code format */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	public interface AfterReceive {
		void autoFill(String authCode);
	}

	private AfterReceive mAfterReceive;

	public YWSMSHookBroadcast(AfterReceive afterReceive) {
		mAfterReceive = afterReceive;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (!SMS_RECEIVED_ACTION.equals(intent.getAction()) || bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		// format tells createFromPdu how the PDUs are encoded; it is null when the extra is
		// absent.
		String format = bundle.getString("format");
		StringBuilder body = new StringBuilder();
		// A long message can arrive split across several PDUs, so the parts are appended in order
		// before matching.
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		// The lookarounds stop a longer number from giving up a slice: in "ref 1234567890 code
		// 5821" the ten-digit run is skipped and 5821 is returned.
		Matcher matcher = CODE_PATTERN.matcher(body);
		if (matcher.find() && mAfterReceive != null) {
			mAfterReceive.autoFill(matcher.group());
		}
	}
}
