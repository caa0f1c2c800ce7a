package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yw.platform.ControlCenterActivity;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.base.model.YWLoginInfo;
import com.yw.platform.control.YWControlCenter;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The SDK calls and screen moves the tests share; the main looper runs while the SDK's worker threads talk to the stand-in server. */
public final class Sdk {

	private Sdk() {
	}

	/** Runs the main looper, its clock 20 ms on a step, until the condition holds; fails after thirty seconds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 30 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** the first code a listener got */
	private static int answer(final AtomicReference<Integer> code) {
		until(() -> code.get() != null);
		return code.get();
	}

	/** ywInital for that app, and its answer */
	public static int init(Context ctx, String appId, String appKey) {
		YWAppInfo info = new YWAppInfo();
		info.setAppId(appId);
		info.setAppKey(appKey);
		info.setCtx(ctx);
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		YWPlatform.getInstance().ywInital(info, new YWCallBackListener.OnInitCompleteListener() {
			@Override
			public void onComplete(int c, String desc) {
				code.set(c);
			}
		});
		return answer(code);
	}

	/** ywLogin without a screen, and its answer */
	public static int login(Context ctx, String user, String pwd) {
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		YWPlatform.getInstance().ywLogin(ctx, user, pwd, new YWCallBackListener.OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int c) {
				code.set(c);
			}
		});
		return answer(code);
	}

	/** ywUserReg, and its answer */
	public static int reg(Context ctx, String user, String pwd, String email) throws Exception {
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		YWPlatform.getInstance().ywUserReg(ctx, user, pwd, email, new YWCallBackListener.OnRegProcessListener() {
			@Override
			public void finishRegProcess(int c) {
				code.set(c);
			}
		});
		return answer(code);
	}

	/** quickReg, and its answer */
	public static int quickReg(Context ctx) throws Exception {
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		YWPlatform.getInstance().quickReg(ctx, new YWCallBackListener.OnQuickRegProcessListener() {
			@Override
			public void finishRegProcess(int c) {
				code.set(c);
			}
		});
		return answer(code);
	}

	/** Forgets the logins an earlier test left: the SDK's history database outlives a test. */
	public static void clearHistory(Context ctx) {
		List<YWLoginInfo> history = YWControlCenter.getInstance().getHistoryLoginInfo(ctx);
		for (int i = 0; history != null && i < history.size(); i++) {
			YWControlCenter.getInstance().deleteUserInfo(ctx, history.get(i).getUid());
		}
	}

	/** Starts the ControlCenterActivity the SDK asked that activity to start, as Android would. */
	public static ActivityController<ControlCenterActivity> launch(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ControlCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ControlCenterActivity.class, intent).setup();
	}

	/** the activity finishes and Android ends it */
	public static void finish(ActivityController<?> activity) {
		activity.get().finish();
		activity.pause().stop().destroy();
	}

	/** the screen on top once the 10 ms switch has run */
	public static YWFrameInnerView shown() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return YWChangeCenterView.getManagerChanges().getCurrentContentView();
	}

	public static YWFrameInnerView click(View view, int id) {
		view.findViewById(id).performClick();
		return shown();
	}

	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void type(View view, int id, String s) {
		((TextView) view.findViewById(id)).setText(s);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** a GSM SMS-DELIVER pdu from 1069 with a UCS-2 text, as the radio hands it on */
	public static byte[] pdu(String text) {
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 0x00, 0x04, 0x04, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x08, 0x42, 0x10, 0x10, 0x00,
				0x00, 0x00, 0x00, (byte) ud.length });
		out.writeBytes(ud);
		return out.toByteArray();
	}

	/** Web pay: the page the stand-in serves for the loaded URL answers through payInterface, as its script does. */
	public static String payOnPage(WebView web) throws Exception {
		URLConnection conn = new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		Matcher m = Pattern.compile("payInterface\\.handlerInfo\\('(\\w*)'\\)").matcher(page);
		assertTrue(page, m.find());
		Object js = shadowOf(web).getJavascriptInterface("payInterface");
		Method handlerInfo = js.getClass().getMethod("handlerInfo", String.class);
		handlerInfo.setAccessible(true);
		handlerInfo.invoke(js, m.group(1));
		return m.group(1);
	}
}
