package com.lanrator.androiddevicectrl;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

/**
 * The app's start: plays the host. Starts a terminal and a recorder box stand-in on loopback,
 * builds, creates and resumes MainActivity under Robolectric, taps search, and prints what the
 * main screen shows. Run: mvn -q test -Dtest=MainScreenExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

	/**
	 * Plays the host app against two box processes on loopback and prints what the main screen
	 * shows after one search.
	 */
	@Test
	public void showMainScreen() throws Exception {
		BoxStandIn terminal = new BoxStandIn("127.0.0.2", 103, "Terminal1", new java.io.File("."), null);
		BoxStandIn recorder = new BoxStandIn("127.0.0.3", 102, "Recorder1", new java.io.File("."), null);
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
			MainActivity main = controller.get();
			// Wi-Fi is switched on after the activity object exists but before create(), so the
			// screen sees a connected phone from its first lifecycle step.
			BoxStandIn.wifi(true); // the phone's Wi-Fi: on, with an address
			controller.create().start().resume().visible();
			shadowOf(Looper.getMainLooper()).idle();

			Topbar bar = (Topbar) main.findViewById(R.id.androiddevicectrl_topbar);
			// Child 1 of the top bar is the search button.
			bar.getChildAt(1).performClick();
			// The real-time sleep gives the box processes time to answer over loopback. idleFor
			// then runs the 5 s search wait on the paused main looper's clock.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

			System.out.println("title:   " + bar.getText());
			GridView grid = (GridView) main.findViewById(R.id.androiddevicectrl_gridView);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				System.out.println("device:  " + ((GridViewItem) grid.getAdapter().getItem(i)).text);
			}
			System.out.println("version: " + ((TextView) main.findViewById(R.id.androiddevicectrl_version)).getText());
			controller.pause().stop().destroy();
		} finally {
			// Stopped in finally so the box processes never outlive a failed run.
			terminal.stop();
			recorder.stop();
		}
	}
}
