/*
 * Demo screen whose buttons, dispatched by view id in OnButtonClick, call YWPlatform for the
 * floating menu, coin payments, account switching, registration, binding, step and game-log
 * reporting, and logout. Payment and account callbacks only log or toast their result codes. A
 * successful account switch turns off auto-login and starts a fresh Game screen. The server and
 * role fields are shared state that the reporting buttons overwrite just before each call.
 */
package com.yw.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nortetix.car.nortetix.R;
import com.yw.platform.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Game extends Activity {
	private Context ctx;
	int certainPayCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_game);
		super.onCreate(savedInstanceState);
		ctx = this;
	}

	/**
	 * Builds an order number from the ten-digit month-to-second timestamp followed by a random
	 * int, and keeps at most the first 15 characters. For example, "0315142530" plus -123456789
	 * gives "0315142530-123456789", which is cut to "0315142530-1234", so a negative int leaves a
	 * minus sign in the result. The random part adds at least one character, so the result has 11
	 * to 15 characters.
	 */
	String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.ENGLISH);
		Date date = new Date();
		String strKey = format.format(date);
		Random r = new Random();
		String tradeNo = strKey + r.nextInt();
		return tradeNo.substring(0, Math.min(15, tradeNo.length()));
	}

	/**
	 * The clicked view's id chooses the platform call; ids not listed fall through and do nothing.
	 */
	public void OnButtonClick(View view) throws Exception {
		switch (view.getId()) {// 根据按钮的id执行不同的操作
		case R.id.show_menu:
			YWPlatform.getInstance().ywFloatMenuView(ctx);
			break;
		case R.id.single_pay:
			// Both payment buttons use this call shape with different amounts, item names and
			// fifth argument. The callback logs codes 0, -1 and -104 with the messages given and
			// ignores other codes.
			YWPlatform.getInstance().ywPayForCoin(this, 1, "钻石", getOutTradeNo(), 0, "test", "86", "custom_1",
					"custom_2", "custom_3", new YWCallBackListener.OnPayProcessListener() {
						@Override
						public void finishPayProcess(int paycode) {
							System.out.println("不定额 finishPayProcess :" + paycode);
							switch (paycode) {
							case 0:
								Log.i("不定额 finishPayProcess", "充值成功");
								break;
							case -1:
								Log.i("不定额 finishPayProcess", "充值取消");
								break;
							case -104:
								Log.i("不定额 finishPayProcess", "充值失败");
								break;
							default:
								break;
							}
						}
					});
			break;
		case R.id.certain_pay:
			// certainPayCount goes up on each press and is not passed into the call below.
			certainPayCount++;
			YWPlatform.getInstance().ywPayForCoin(this, 100, "月卡", getOutTradeNo(), 5, "test", "86", "custom_1",
					"custom_2", "custom_3", new YWCallBackListener.OnPayProcessListener() {
						@Override
						public void finishPayProcess(int paycode) {
							System.out.println("certain_pay finishPayProcess :" + paycode);
							switch (paycode) {
							case 0:
								Log.i("定额 finishPayProcess", "充值成功");
								break;
							case -1:
								Log.i("定额 finishPayProcess", "充值取消");
								break;
							case -104:
								Log.i("定额 finishPayProcess", "充值失败");
								break;
							default:
								break;
							}
						}
					});

			break;
		case R.id.hide_menu:
			YWPlatform.getInstance().ywHideFloatMenuView(ctx);
			break;
		case R.id.switch_restart:
			// The restart flag is set before ywSwitchAccount so the switch uses it; both switch
			// buttons share the listener field declared below.
			YWPlatform.getInstance().ywSetRestartWhenSwitchAccount(true);
			YWPlatform.getInstance().ywSwitchAccount(this, listener);
			break;
		case R.id.switch_no_restart:
			YWPlatform.getInstance().ywSetRestartWhenSwitchAccount(false);
			YWPlatform.getInstance().ywSwitchAccount(this, listener);
			break;
		case R.id.edit_user_info:
			YWPlatform.getInstance().ywEditUserInfo(this);
			break;
		case R.id.reg_user:
			// Fixed demo credentials are sent for registration, and the result code is ignored.
			String userName = "demo_user121";
			String pwd = "demo_password";
			String email = "demo_user@mail.example";
			YWPlatform.getInstance().ywUserReg(this, userName, pwd, email, new YWCallBackListener.OnRegProcessListener() {
				@Override
				public void finishRegProcess(int backcode) {
				}
			});
			break;
		case R.id.edit_count:
			YWPlatform.getInstance().ywGetUserIsTourist();
			break;
		case R.id.bind_user:
			YWPlatform.getInstance().ywBindAccount(ctx, new YWCallBackListener.OnEditUserProcessListener() {

				@Override
				public void finishEditProcess(int backcode) {
				}
			});
			break;
		case R.id.quick_user:
			YWPlatform.getInstance().quickReg(ctx, new YWCallBackListener.OnQuickRegProcessListener() {
				@Override
				public void finishRegProcess(int backcode) {
				}
			});
			break;
		case R.id.step_controller:
			// The shared fields are overwritten here and then passed on. Values set by other
			// buttons stay in the fields afterwards.
			serverId = "002";
			serverName = "双线三区";
			roleName = "小小战士";
			step = 2;
			stepDesc = "角色完成新手任务";
			custom = "备注";
			YWPlatform.getInstance().ywStepController(ctx, serverId, serverName, roleName, step, stepDesc, custom,
					new YWCallBackListener.onStepControllerListener() {
						@Override
						public void finishStepProcess(int backCode, String desc) {
						}
					});
			break;
		case R.id.login_log:
			serverId = "002";
			serverName = "双线三区";
			roleId = "10000";
			roleName = "小小战士AAAAAA";
			roleLevel = "99";
			custom = "备注(进入游戏!)";
			YWPlatform.getInstance().ywSubmitGameLog(ctx, serverId, serverName, roleId, roleName, roleLevel, custom,
					new YWCallBackListener.onSubmitGameLogListener() {
						@Override
						public void finishStepProcess(int backCode, String desc) {
						}
					});
			break;
		case R.id.logout_session:
			YWPlatform.getInstance().logoutSession(ctx, new YWCallBackListener.OnLogoutSessionListener() {
				@Override
				public void finishLogoutProcess(int backCode) {
				}
			});
			break;
		case R.id.logout_account:
			// Logout runs first, with the mode that resets the auto-login setting, and then
			// auto-login is explicitly turned off.
			YWPlatform.getInstance().ywLogout(YWPlatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, this);
			YWPlatform.getInstance().setAutoLogin(this, false);
			break;
		}
	};

	/**
	 * Defaults for the reporting arguments, changed only in the step_controller and login_log
	 * cases.
	 */
	String serverId = "";
	String serverName = "";
	String roleName = "";
	String roleId = "";
	int step = 1;
	String stepDesc = "";
	String custom = "";
	String roleLevel = "";
	/**
	 * Switch-account result handler. Codes -103 and -102 only toast, 0 turns off auto-login and
	 * opens a new Game activity, -1 toasts a cancel, and any other code is treated as failure.
	 */
	private YWCallBackListener.OnSwitchAccountListener listener = new YWCallBackListener.OnSwitchAccountListener() {

		@Override
		public void onSwitchAccount(int code) {
			if (code == -103) {
				Toast.makeText(ctx, "玩家将要注销游戏帐号", Toast.LENGTH_SHORT).show();
			} else if (code == -102) {
				Toast.makeText(ctx, "游戏将重新启动", Toast.LENGTH_SHORT).show();
			} else if (code == 0) { // 登陆

				// Auto-login is disabled before the new Game instance starts, and this activity
				// itself is not finished here.
				YWPlatform.getInstance().setAutoLogin(ctx, false);
				Intent intent = new Intent(Game.this, Game.class);
				startActivity(intent);

				Toast.makeText(ctx, "新帐号登录成功", Toast.LENGTH_SHORT).show();
			} else if (code == -1) {
				Toast.makeText(ctx, "取消帐号登录", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ctx, "帐号登录失败", Toast.LENGTH_SHORT).show();
			}

		}
	};
}
