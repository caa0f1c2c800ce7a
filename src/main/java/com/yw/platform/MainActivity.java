/*
 * Launcher screen that shows a splash layout, starts platform initialisation at once, and after
 * 100 ms swaps in the main layout, whose enter button begins ywLogin. A login result of 0 turns
 * auto-login off and opens Game; other codes only toast. toControlActivity opens
 * ControlCenterActivity directly on the login view.
 */
package com.yw.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortetix.car.nortetix.R;
import com.yw.platform.base.model.YWAppInfo;
import com.yw.platform.view.widget.YWViewID;

public class MainActivity extends Activity {
	/**
	 * Message codes; COMPLETE_REFRESH is the one processLoading posts.
	 */
	public static final byte ON_REFRESH = 0x0002;
	public static final byte FIRST_COMAPLETE_LOADING = 0x0004;
	public static final byte COMPLETE_REFRESH = 0x0006;
	public static final byte PLAY_NEXT_AV = 0x0003;
	public static final byte COMPLETE_LOADING_NEXT = 0x0007;
	public static final byte NETWORK_ERROR = 0x0005;

	public Context c;
	public Activity ctx;
	Button enter;
	Button enter2;
	Button showMenu;
	String name = "demo_user123";
	String pwd = "demo_password";
	protected View mLoadingView = null;
	protected View mErrorView = null;
	/**
	 * Bound to the looper of the thread that creates the activity.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		// Runs 100 ms after onCreate, so findViewById looks up the buttons in activity_main, not
		// in the splash layout.
		Runnable runnable = new Runnable() {
			public void run() {
				setContentView(R.layout.activity_main);
				enter = findViewById(R.id.enter);
				showMenu = findViewById(R.id.show_menu);

				showMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
					}
				});
				enter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						YWPlatform.getInstance().ywLogin(MainActivity.this, new YWCallBackListener.OnLoginProcessListener() {
							@Override
							public void finishLoginProcess(int code) {
								// Code -100 and any unlisted code show the same failure toast; -5
								// and -1 get their own messages.
								switch (code) {
								case 0:
									YWPlatform.getInstance().setAutoLogin(MainActivity.this, false);
									Intent intent = new Intent(MainActivity.this, Game.class);
									startActivity(intent);
									break;
								case -100:
									Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
									break;
								case -5:
									Toast.makeText(MainActivity.this, "应用未授权", Toast.LENGTH_SHORT).show();

									break;

								case -1:// 取消登录
									Toast.makeText(MainActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
									break;
								}

							}
						});

					}
				});

			}
		};

		// The delay counts from here, while ywInital below runs at once, so initialisation starts
		// before the login button exists.
		new Handler().postDelayed(runnable, 100);

		// Carries the id, key, debug flag and context that ywInital receives.
		YWAppInfo appInfo = new YWAppInfo();
		appInfo.setAppId("YOUR_APP_ID");
		appInfo.setAppKey("YOUR_APP_KEY");
		appInfo.setDebugModel(true);

		appInfo.setCtx(this);
		YWPlatform.getInstance().ywInital(appInfo, new YWCallBackListener.OnInitCompleteListener() {
			
			@Override
			public void onComplete(int resultCode, String desc) {
				// The result is only printed, and the switch has no cases, so no code changes
				// behaviour.
				System.out.println("OnInitCompleteListener: code =" + resultCode + "|desc=" + desc);
				switch (resultCode) {
				default:
					break;
				}
			}
		});
	}

	/**
	 * Blocks the calling thread for 1.5 s, then posts a COMPLETE_REFRESH message holding a string
	 * array to mHandler after another 100 ms.
	 */
	public void processLoading() {
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String[] data = new String[] { "an", "and", "android", "abc" };
		Message msg = Message.obtain(mHandler, COMPLETE_REFRESH);
		msg.obj = data;
		mHandler.sendMessageDelayed(msg, 100);
	}
	public void toControlActivity() {
		Intent aIntent = new Intent(MainActivity.this, ControlCenterActivity.class);
		// Only intent_view is set, so ControlCenterActivity reads intent_category as -1.
		aIntent.putExtra("intent_view", YWViewID.LOGIN_VIEW_ID);
		startActivity(aIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
