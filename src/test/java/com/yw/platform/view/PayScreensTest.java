/*
 * Drives the SDK's pay flow end to end under Robolectric, against a local PlatformServer that is
 * reset for each test and holds one registered account. A test asks YWPlatform for a pay, opens
 * the ControlCenterActivity the SDK requested, and steps through the channel screens with the
 * support.Sdk helpers. On web-pay screens it checks the order URL the WebView loaded, then lets
 * the served page answer. On card screens it submits the form and polls with until. Every pay
 * result the game hears is appended to codes, and a test ends by comparing that list with the one
 * code it expects: 0 paid, -104 failed, -1 closed without a result.
 */
package com.yw.platform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.back;
import static support.Sdk.click;
import static support.Sdk.init;
import static support.Sdk.launch;
import static support.Sdk.payOnPage;
import static support.Sdk.shown;
import static support.Sdk.text;
import static support.Sdk.type;
import static support.Sdk.until;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.nortetix.car.nortetix.R;
import com.yw.platform.ControlCenterActivity;
import com.yw.platform.Game;
import com.yw.platform.YWCallBackListener;
import com.yw.platform.YWPlatform;
import com.yw.platform.base.model.YWBaseInfo;
import com.yw.platform.view.widget.YWChangeCenterView;
import com.yw.platform.view.widget.YWFrameInnerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlatformServer;
import support.Sdk;

/** The pay centre, its channels, web pay, card pay and the result screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
	/**
	 * Credentials of the one account setUp registers; login() and the pay helpers sign in with
	 * them.
	 */
	private static final String USER = "payer01", PWD = "secret01";

	/**
	 * Codes passed to listener, in arrival order. Tests compare the whole list, so a duplicate or
	 * missing callback fails the assertion.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final YWCallBackListener.OnPayProcessListener listener = new YWCallBackListener.OnPayProcessListener() {
		@Override
		public void finishPayProcess(int code) {
			codes.add(code);
		}
	};
	/**
	 * Member id the server assigned to USER; web pay expects it as member_id in the order URL.
	 */
	private long uid;
	private Activity game;
	/**
	 * Controller of the ControlCenterActivity last opened by payCentre. It is null until a test
	 * opens one, and tearDown reads it.
	 */
	private ActivityController<ControlCenterActivity> centre;

	@Before
	public void setUp() {
		PlatformServer.start();
		// Reset follows start so each test begins with a server holding only what setUp adds
		// below.
		PlatformServer.reset();
		uid = PlatformServer.addAccount(USER, PWD);
		init(RuntimeEnvironment.getApplication(), PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY);
		game = Robolectric.buildActivity(Game.class).setup().get();
	}

	/** ends a ControlCenterActivity a test left open, so the next test's pay starts it anew */
	@After
	public void tearDown() {
		// The isDestroyed check keeps tearDown from destroying a second time when exitFromResult
		// or closingBeforeAResultGivesCancel has already destroyed the activity.
		if (centre != null && !centre.get().isDestroyed()) {
			centre.destroy();
		}
	}

	private void login() {
		// Sdk.login returns 0 on success; any other code fails the test here, before a pay is
		// requested.
		assertEquals(0, Sdk.login(game, USER, PWD));
	}

	/** opens ControlCenterActivity as the SDK asked the game to, and returns the pay centre */
	private YWFrameInnerView payCentre() {
		// launch starts the activity the SDK asked game to start. shown returns the inner view the
		// centre displays, which must be the pay centre.
		centre = launch(game);
		YWFrameInnerView view = shown();
		assertTrue(view instanceof YWInnerPayCenterView);
		return view;
	}

	private YWFrameInnerView payForCoin(int amount) {
		login();
		// Ratio 10 and amount 5 later preview as 50 coins; an amount of 0 leaves the amount for
		// the user to type. The call must return 0, meaning the pay was accepted and the centre
		// requested.
		assertEquals(0, YWPlatform.getInstance().ywPayForCoin(game, 10, "元宝", "order-1", amount, "desc", "s1", "c1",
				"c2", "c3", listener));
		return payCentre();
	}

	/** Web pay: the page the stand-in serves for the loaded URL answers through payInterface, as its script does. */
	private static String webPay(YWFrameInnerView view, String... params) throws Exception {
		// The WebView is the first child of the screen's yw_game_main container. getLastLoadedUrl
		// gives the URL the SDK told it to load.
		WebView web = (WebView) ((ViewGroup) view.findViewById(R.id.yw_game_main)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://mobile.pay.example/?m=appPay&action=makeOrder&"));
		for (String p : params) {
			// Each param must appear as a whole key=value pair, with & on its left and & or the
			// end of the URL on its right. So money=5 does not match money=50, and game_id=
			// matches only an empty value.
			assertTrue(url + " lacks " + p, url.contains("&" + p + "&") || url.endsWith("&" + p));
		}
		// payOnPage returns the page's answer through payInterface, "success" or "fail" in these
		// tests. Idling the main looper then runs the work that answer posted, so the caller's
		// shown() sees the resulting screen.
		String answer = payOnPage(web);
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	/** the result screen's exit text closes the platform; the game then hears nothing more */
	private void exitFromResult(YWFrameInnerView result) {
		// The exit click must finish the activity. Destroying it and idling the looper run
		// whatever that teardown posts, so codes is settled when the caller reads it.
		result.findViewById(R.id.yw_pay_pass_exit).performClick();
		assertTrue(centre.get().isFinishing());
		centre.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void payNeedsLoginAndOrderId() {
		YWPlatform p = YWPlatform.getInstance();
		assertEquals(-106, p.ywPayForCoin(game, 10, "元宝", "order-1", 5, "d", "s1", "c1", "c2", "c3", listener));
		assertEquals("未登录.", ShadowToast.getTextOfLatestToast());
		assertEquals(-106, p.ywPayForAllGame(game, "other_app", 10, "元宝", "order-1", 5, "d", "s1", listener));
		login();
		assertEquals(-4, p.ywPayForCoin(game, 10, "元宝", "", 5, "d", "s1", "c1", "c2", "c3", listener));
		assertEquals(-4, p.ywPayForAllGame(game, "other_app", 10, "元宝", null, 5, "d", "s1", listener));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void alipayFixedAmountUnpaidGivesFailure() throws Exception {
		// A fixed amount hides the amount input. The preview shows 5 yuan, 5 × 10 = 50 coins, and
		// the 10:1 ratio.
		YWFrameInnerView alipay = click(payForCoin(5), R.id.yw_pay_way_alipay);
		assertTrue(alipay instanceof YWInnerAlipayView);
		assertEquals(View.GONE, alipay.findViewById(R.id.yw_pay_input_editText).getVisibility());
		assertEquals("充值金额(元)： 5", text(alipay, R.id.yw_pay_show_pay_money));
		assertEquals("预计获得：50个元宝", text(alipay, R.id.yw_pay_result_game_coin));
		assertEquals("兑换比例：10:1", text(alipay, R.id.yw_pay_result_exchange_rato));

		YWFrameInnerView web = click(alipay, R.id.yw_alipay_button);
		assertTrue(web instanceof YWInnerWebView);
		// No markNextOrderPaid here, so the page answers fail. The URL must carry the appid,
		// server s1, payment_id 1 for this channel, the amount, the member id, the order id and
		// the custom fields.
		assertEquals("fail", webPay(web, "appid=YOUR_APP_ID", "server_id=s1", "payment_id=1", "money=5",
				"member_id=" + uid, "fac_orderno=order-1", "custom_1=c1", "custom_3=c3"));
		YWFrameInnerView result = shown();
		assertTrue(result instanceof YWInnerPayPassView);
		assertEquals("充值失败，请稍后再试。", text(result, R.id.yw_pay_pass_show_result));
		exitFromResult(result);
		// The failed web pay is reported exactly once, as -104.
		assertEquals(Arrays.asList(-104), codes);
	}

	@Test
	public void bankEnteredAmountPaidGivesSuccess() throws Exception {
		YWFrameInnerView bank = click(payForCoin(0), R.id.yw_pay_way_yb);
		assertTrue(bank instanceof YWInnerYbBankPayView);
		assertEquals(View.VISIBLE, bank.findViewById(R.id.yw_pay_input_editText).getVisibility());
		// With no amount typed, the pay button stays on the same screen and toasts a prompt for an
		// amount.
		assertTrue(click(bank, R.id.yw_alipay_button) == bank);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.yw_pay_input_editText, "6");
		// Typing 6 updates the preview to 6 × 10 = 60. Clearing the box again makes the button
		// refuse as if nothing had been typed.
		assertEquals("预计获得：60个元宝", text(bank, R.id.yw_pay_result_game_coin));
		// a cleared box is no amount any more
		type(bank, R.id.yw_pay_input_editText, "");
		assertTrue(click(bank, R.id.yw_alipay_button) == bank);
		type(bank, R.id.yw_pay_input_editText, "6");

		YWFrameInnerView web = click(bank, R.id.yw_alipay_button);
		// After the pay button, transfer info 601 holds a gotoWap_url that must start with https:.
		assertTrue(((String) YWChangeCenterView.getTransferInfo(601).getValueByKey("gotoWap_url")).startsWith("https:"));
		// Marks the next order the server sees as paid, so the page answers success and the result
		// screen shows the submitted text.
		PlatformServer.markNextOrderPaid();
		assertEquals("success", webPay(web, "payment_id=4", "money=6", "member_id=" + uid));
		YWFrameInnerView result = shown();
		assertEquals("订单已提交，到账可能稍有延迟，请稍后查看。", text(result, R.id.yw_pay_pass_show_result));
		exitFromResult(result);
		assertEquals(Arrays.asList(0), codes);
	}

	@Test
	public void mo9PaysForAnotherGameThenOwnOrderHasNoOtherGameId() throws Exception {
		login();
		// Pays for game other_app on server s2. The preview is 8 × 10 = 80, and the URL must carry
		// game_id=other_app.
		assertEquals(0, YWPlatform.getInstance().ywPayForAllGame(game, "other_app", 10, "金币", "order-3", 8, "d", "s2",
				listener));
		YWFrameInnerView mo9 = click(payCentre(), R.id.yw_pay_way_mo9);
		assertTrue(mo9 instanceof YWInnerMo9PayView);
		assertEquals("预计获得：80个金币", text(mo9, R.id.yw_pay_result_game_coin));
		webPay(click(mo9, R.id.yw_alipay_button), "game_id=other_app", "appid=YOUR_APP_ID", "server_id=s2",
				"payment_id=8", "money=8", "fac_orderno=order-3");
		// The failure code has already arrived before the result screen is exited.
		assertEquals(Arrays.asList(-104), codes);
		exitFromResult(shown());

		// the game's own order afterwards goes out under no other game's id
		assertEquals(0, YWPlatform.getInstance().ywPayForCoin(game, 10, "元宝", "order-4", 5, "d", "s1", "c1", "c2",
				"c3", listener));
		// game_id= passes only with an empty value, so the earlier other_app id must not carry
		// over to the game's own order.
		webPay(click(click(payCentre(), R.id.yw_pay_way_alipay), R.id.yw_alipay_button), "game_id=",
				"fac_orderno=order-4");
	}

	@Test
	public void card19LoadsChannelsChecksInputRefusesUnpaidAndAcceptsPaid() {
		// With no card types cached, the pay centre fetches the channel list before the card
		// screen appears; until waits for both the screen and the spinner's adapter.
		YWBaseInfo.g19payCardType = ""; // none cached: the pay centre fetches the channels first
		click(payForCoin(30), R.id.yw_pay_way_19pay);
		until(() -> shown() instanceof YWInnerCard19PayView);
		final YWFrameInnerView card = shown();
		final Spinner types = (Spinner) card.findViewById(R.id.yw_card_type_spinner);
		until(() -> types.getAdapter() != null);
		// The fetched list holds six card types, ChinaMobile first.
		assertEquals(6, types.getAdapter().getCount());
		assertEquals("ChinaMobile", types.getAdapter().getItem(0));
		// a fixed amount keeps the face values from it up
		assertEquals("30", ((Spinner) card.findViewById(R.id.yw_card_value_spinner)).getAdapter().getItem(0));

		// Empty fields are refused in form order: card number, then password, then face value.
		// Each click stops at the first empty one.
		click(card, R.id.yw_card_pay_button);
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		type(card, R.id.yw_card_id_edit, "1234567890");
		click(card, R.id.yw_card_pay_button);
		assertEquals("请输入卡密码", ShadowToast.getTextOfLatestToast());
		type(card, R.id.yw_card_pwd_edit, "9876543210");
		click(card, R.id.yw_card_pay_button);
		assertEquals("请输入卡面额", ShadowToast.getTextOfLatestToast());
		type(card, R.id.yw_card_money_edit, "30");
		click(card, R.id.yw_card_pay_button);
		// The unpaid answer comes back asynchronously. It leaves the card screen in place with a
		// toast and sends no callback.
		until(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown() == card);
		assertTrue(codes.isEmpty());

		PlatformServer.markNextOrderPaid();
		click(card, R.id.yw_card_pay_button);
		// The result screen is awaited through the manager's current content view, then exited to
		// collect the success code 0.
		until(() -> YWChangeCenterView.getManagerChanges().getCurrentContentView() instanceof YWInnerPayPassView);
		exitFromResult(shown());
		assertEquals(Arrays.asList(0), codes);
		// No request to /channel.jsp may appear among plainRequests.
		assertFalse(PlatformServer.plainRequests().contains("/channel.jsp"));
	}

	/** the channel list cannot be fetched: the card screen says so and a pay gets the same answer */
	@Test
	public void card19ChannelFetchFailureIsShownAndPayFails() {
		// The pay centre opens while the server runs. Only then are the cache cleared and the
		// server stopped, so the fetch triggered by the 19pay button fails.
		YWFrameInnerView payCentre = payForCoin(30);
		YWBaseInfo.g19payCardType = "";
		// Resetting the toast record makes until below see only the toast from this fetch.
		ShadowToast.reset();
		PlatformServer.stop();
		try {
			payCentre.findViewById(R.id.yw_pay_way_19pay).performClick();
			until(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
			YWFrameInnerView card = shown();
			assertTrue(card instanceof YWInnerCard19PayView);
			// The card screen still opens after the failed fetch, but its type spinner has no
			// adapter.
			assertNull(((Spinner) card.findViewById(R.id.yw_card_type_spinner)).getAdapter());
			type(card, R.id.yw_card_id_edit, "1234567890");
			type(card, R.id.yw_card_pwd_edit, "9876543210");
			type(card, R.id.yw_card_money_edit, "30");
			ShadowToast.reset();
			click(card, R.id.yw_card_pay_button);
			until(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarting in finally keeps the server up for the rest of the test even when an
			// assertion above fails.
			PlatformServer.start();
		}
		// a card screen opened anew fetches the channels itself, over https
		YWChangeCenterView.toShowNextView(9053, null);
		final Spinner types = (Spinner) shown().findViewById(R.id.yw_card_type_spinner);
		until(() -> types.getAdapter() != null);
		assertFalse(PlatformServer.plainRequests().contains("/channel.jsp"));
	}

	@Test
	public void cardScreensWithoutPayDataRefuseToPay() {
		// Removing transfer info 9001 after the pay centre opens leaves views 9050 and 9053
		// without pay data. A complete form on each then still ends in the failure toast.
		payForCoin(0);
		YWChangeCenterView.removeTransferInfo(9001);
		for (int id : new int[] { 9050, 9053 }) {
			YWChangeCenterView.toShowNextView(id, null);
			YWFrameInnerView card = shown();
			type(card, R.id.yw_card_id_edit, "1234567890");
			type(card, R.id.yw_card_pwd_edit, "9876543210");
			type(card, R.id.yw_card_money_edit, "50");
			click(card, R.id.yw_card_pay_button);
			assertEquals("充值失败，请稍后再试。", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cardViewAcceptedLeadsToResult() {
		payForCoin(0);
		// View 9050 is opened directly by id rather than through a channel button.
		YWChangeCenterView.toShowNextView(9050, null);
		final YWFrameInnerView card = shown();
		assertTrue(card instanceof YWInnerCardPayView);
		// telecom cards offer their own face values
		((Spinner) card.findViewById(R.id.yw_card_type_spinner)).setSelection(2);
		shown();
		Spinner values = (Spinner) card.findViewById(R.id.yw_card_value_spinner);
		assertEquals(2, values.getAdapter().getCount());
		assertEquals("100", values.getAdapter().getItem(1));
		click(card, R.id.yw_card_pay_button);
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());

		type(card, R.id.yw_card_id_edit, "1234567890");
		type(card, R.id.yw_card_pwd_edit, "9876543210");
		type(card, R.id.yw_card_money_edit, "50");
		PlatformServer.markNextOrderPaid();
		click(card, R.id.yw_card_pay_button);
		until(() -> YWChangeCenterView.getManagerChanges().getCurrentContentView() instanceof YWInnerPayPassView);
		// A paid card order toasts success, then shows the result screen with the submitted text.
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("订单已提交，到账可能稍有延迟，请稍后查看。",
				text(shown(), R.id.yw_pay_pass_show_result));
		exitFromResult(shown());
		assertEquals(Arrays.asList(0), codes);
	}

	@Test
	public void closingBeforeAResultGivesCancel() {
		click(payForCoin(5), R.id.yw_pay_way_alipay);
		Activity activity = centre.get();
		// Two back presses from the channel screen, with no result reached, must finish the
		// activity.
		for (int i = 0; i < 2; i++) {
			back(activity);
			shown();
		}
		assertTrue(activity.isFinishing());
		centre.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing without a result reports -1.
		assertEquals(Arrays.asList(-1), codes);
	}

	@Test
	public void demoGameButtonsOpenThePayCentreWithTheirAmounts() {
		login();
		// certain_pay asks for 5 yuan, and the preview shows 500 of its unit, a ratio of 500 / 5 =
		// 100. single_pay leaves the amount open, so the input shows and the preview starts at 0.
		game.findViewById(R.id.certain_pay).performClick();
		YWFrameInnerView alipay = click(payCentre(), R.id.yw_pay_way_alipay);
		assertEquals("充值金额(元)： 5", text(alipay, R.id.yw_pay_show_pay_money));
		assertEquals("预计获得：500个月卡", text(alipay, R.id.yw_pay_result_game_coin));
		// The first centre is destroyed before the second button, so launch opens a fresh
		// activity.
		centre.destroy();

		game.findViewById(R.id.single_pay).performClick();
		alipay = click(payCentre(), R.id.yw_pay_way_alipay);
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.yw_pay_input_editText).getVisibility());
		assertEquals("预计获得：0个钻石", text(alipay, R.id.yw_pay_result_game_coin));
	}
}
