package start;

import static org.robolectric.Shadows.shadowOf;
import static support.Sdk.finish;
import static support.Sdk.launch;
import static support.Sdk.shown;
import static support.Sdk.until;

import android.os.Looper;

import com.nortetix.car.nortetix.R;
import com.nortetix.ent.car.MainActivityNortetix;
import com.unity3d.player.UnityPlayer;
import com.yw.platform.ControlCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;

/**
 * Does Unity's part for MainActivityNortetix under Robolectric, with the platform stand-in
 * running: calls its public methods in a game's order; UnityPlayer prints each UnitySendMessage
 * that comes back. Where the SDK opens a screen, the player's tap is done here too. Run by name
 * only (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	private MainActivityNortetix game;
	private int replies;

	@Test
	public void run() {
		PlatformServer.start();
		game = Robolectric.buildActivity(MainActivityNortetix.class).setup().get();
		game.RegisterRevU3DMsgObjName("GameSDK");
		game.initSDK(PlatformServer.DEMO_APP_ID, PlatformServer.DEMO_APP_KEY, true, 1, true);
		reply(1);

		game.login();
		System.out.println("player taps quick registration");
		ActivityController<ControlCenterActivity> screen = screen();
		screen.get().findViewById(R.id.yw_quick_reg).performClick();
		reply(1);
		finish(screen);
		System.out.println("account " + game.getAccount() + ", uid " + game.getUid() + ", session "
				+ game.getSessionId() + ", tourist " + game.getUserIsTourist());

		game.quitSDK();
		game.pay(10, "元宝", "order-" + System.currentTimeMillis(), 6, "60元宝", "1", "", "", "");
		System.out.println("player closes the pay centre");
		finish(screen());
		reply(2);

		game.logout(false);
		reply(1);
		game.login();
		reply(1);
		game.switchAccount(true);
		reply(1);
		PlatformServer.stop();
	}

	/** lets the SDK work until the n messages the last calls asked for have come back */
	private void reply(int n) {
		replies += n;
		until(() -> UnityPlayer.messages.size() >= replies);
	}

	/** the SDK screen the game was asked to start, as Android would start it */
	private ActivityController<ControlCenterActivity> screen() {
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<ControlCenterActivity> screen = launch(game);
		shown();
		return screen;
	}
}
