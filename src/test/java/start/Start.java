package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.PlatformServer;

/**
 * Starts the app under Robolectric, its host here, with the platform stand-in running: the
 * manifest's launcher activity, or the one named by -Dactivity=..., then prints what the screen
 * shows. Run by name only (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = System.getProperty("activity");
		if (name == null || name.isEmpty()) {
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(intent, 0).get(0);
			name = launcher.activityInfo.name;
		}
		System.out.println("starting " + name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(type, intent.setClassName(intent.getPackage(), name)).setup().get();
		// Let the looper and the activity's own threads run for a few seconds.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("screen of " + name + ":");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), 0);
		PlatformServer.stop();
	}

	private static void print(View view, int depth) {
		StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" id=").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			line.append(" text=\"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), depth + 1);
			}
		}
	}
}
