/*
 * On creation, shows the main layout, builds one HttpService and starts two background threads.
 * One thread registers an account under a time-stamped name and the other logs in with fixed demo
 * credentials. The threads run concurrently, so the login is not ordered after the registration.
 * Results and errors go only to standard output.
 */
package com.zalbenia.mobile;

import android.app.Activity;
import android.os.Bundle;

import com.zalbenia.mobile.model.EncryptType;
import com.zalbenia.mobile.service.HttpService;

public class MainActivity extends Activity {

	HttpService loginService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		loginService = new HttpService();		
		register();
		login();
	}

	public void login() {
		// Network calls run off the main thread, which Android does not allow to do network I/O.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = loginService.login("demouser", "demouser", EncryptType.no);
					System.out.println("login result: " + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void register() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Appending the current time in milliseconds gives each run a different
					// account name.
					String result = loginService.register("demo" + System.currentTimeMillis(), "demouser", EncryptType.no);					
					System.out.println("register result: " + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
