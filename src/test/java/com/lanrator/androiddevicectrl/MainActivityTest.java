package com.lanrator.androiddevicectrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanrator.androiddevicectrl.BoxStandIn.wifi;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

/** The main screen through the real classes, against two box stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every box a test started is stopped after it, even on failure; boxes a test already stopped
	 * are stopped again here.
	 */
	private final List<BoxStandIn> mBoxes = new ArrayList<BoxStandIn>();

	@After
	public void stopBoxes() throws Exception {
		for (BoxStandIn box : mBoxes) {
			box.stop();
		}
	}

	private void startBoxes() throws Exception {
		mBoxes.add(new BoxStandIn("127.0.0.2", 103, "Terminal1", null, null));
		mBoxes.add(new BoxStandIn("127.0.0.3", 102, "Recorder1", null, null));
	}

	private static void idle() {
		// Unlike BoxStandIn.idle, this moves the looper clock forward 100 ms, running posts that
		// fall due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static MainActivity launch() {
		// Wi-Fi goes on before setup, so anything checked during create already sees a connection
		// with an address.
		wifi(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.androiddevicectrl_gridView);
	}

	private static List<String> devices(MainActivity main) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid(main).getAdapter().getCount(); i++) {
			// Reads the adapter's items, not the grid's children, so entries count even when no
			// cell has been laid out.
			texts.add(((GridViewItem) grid(main).getAdapter().getItem(i)).text);
		}
		return texts;
	}

	private static Topbar bar(MainActivity main) {
		return (Topbar) main.findViewById(R.id.androiddevicectrl_topbar);
	}

	/** Taps search, waits (real time) until the library holds `answers` answers, then lets the 5 s wait pass. */
	private static void search(MainActivity main, int answers) throws Exception {
		// In these tests, top bar child 1 is the search button; child 0 is add (see openAdd) and
		// child 2 is the title text.
		bar(main).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.androiddevicectrl_waitprogressbar).getVisibility());
		// The wait is real time because answers come from other threads. With 2 expected it waits
		// up to 10 s for two entries; with 0 expected it still waits up to 1 s for at least one,
		// which gives a late answer a chance to show up.
		long end = System.currentTimeMillis() + (answers > 0 ? 10000 : 1000);
		while (new JSONArray(NativeInterface.NativeGetDevices()).length() < Math.max(answers, 1)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Only after the answers are in does the looper clock jump, so the search's timed end runs
		// with the answers already held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.androiddevicectrl_waitprogressbar).getVisibility());
	}

	/**
	 * Compared as a set, so the order in which the two answers arrive does not matter.
	 */
	private static final Set<String> BOTH = new HashSet<String>(Arrays.asList("Terminal1:127.0.0.2", "Recorder1:127.0.0.3"));

	private static Set<String> shown(MainActivity main) {
		return new HashSet<String>(devices(main));
	}

	@Test
	public void launchShowsSavedDevicesVersionAndTabletLayout() throws Exception {
		startBoxes();
		MainActivity main = launch();
		assertEquals("Devices", bar(main).getText());
		// A fresh install shows no saved devices before the first search.
		assertEquals(0, devices(main).size());
		assertEquals("Version: 1.0", ((TextView) main.findViewById(R.id.androiddevicectrl_version)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertEquals(1, grid(main).getNumColumns());
		// This search stores both boxes, which the tablet launch below must show without
		// searching.
		search(main, 2);
		main.finish();

		// a dense tablet screen: the title's 18sp from the layout is drawn at 18sp, not scaled twice
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-xhdpi");
		MainActivity tablet = launch();
		assertTrue(tablet.mIsTablet);
		// At xhdpi with font scale 1, scaledDensity is 2, so the title must measure 36 px.
		assertEquals(18 * tablet.getResources().getDisplayMetrics().scaledDensity, ((TextView) bar(tablet).getChildAt(2)).getTextSize(), 0.01f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tablet.getRequestedOrientation());
		assertEquals(2, grid(tablet).getNumColumns());
		assertEquals(BOTH, shown(tablet));
		// The child count shows both cells were actually laid out, not just present in the
		// adapter.
		assertEquals(2, grid(tablet).getChildCount());
		assertEquals("Version: 1.0", ((TextView) tablet.findViewById(R.id.androiddevicectrl_version)).getText().toString());
		tablet.finish();
	}

	@Test
	public void searchFindsBothBoxesOrToastsNotFoundOrNoWifi() throws Exception {
		startBoxes();
		MainActivity main = launch();
		search(main, 2);
		assertEquals(BOTH, shown(main));
		assertEquals(2, grid(main).getChildCount());
		for (int i = 0; i < 2; i++) {
			GridViewItem item = (GridViewItem) grid(main).getAdapter().getItem(i);
			// Each item's type is the one its box was started with: 103 for Terminal1, 102 for
			// Recorder1.
			assertEquals(item.text.startsWith("Terminal1") ? 103 : 102, item.type);
		}

		// With Recorder1 gone, the next search must replace the list with only Terminal1 rather
		// than keep the old entry.
		mBoxes.get(1).stop();
		search(main, 1);
		assertEquals(Arrays.asList("Terminal1:127.0.0.2"), devices(main));
		assertEquals(1, grid(main).getChildCount());

		mBoxes.get(0).stop();
		int toasts = ShadowToast.shownToastCount();
		// With no box left, the search ends in exactly one toast.
		search(main, 0);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("No device found", ShadowToast.getTextOfLatestToast());
		// However the list looks after an empty search, the grid's cells match the adapter's
		// count.
		assertEquals(grid(main).getAdapter().getCount(), grid(main).getChildCount());

		// With Wi-Fi off, the tap refuses at once: the toast shows and the progress bar is already
		// hidden, with no looper time passing.
		wifi(false);
		bar(main).getChildAt(1).performClick();
		assertEquals("Wi-Fi is not connected", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.androiddevicectrl_waitprogressbar).getVisibility());
		main.finish();
	}

	/**
	 * A non-null toast means the form must refuse, with one new toast and the screen still open;
	 * null skips these checks so the caller can assert that the screen finishes.
	 */
	private static void ok(AddDeviceActivity add, String toast) {
		int toasts = ShadowToast.shownToastCount();
		add.findViewById(R.id.androiddevicectrl_add_ok).performClick();
		idle();
		if (toast != null) {
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
	}

	/** Taps the main screen's add button and opens the add screen it asks for. */
	private static AddDeviceActivity openAdd(MainActivity main) {
		bar(main).getChildAt(0).performClick();
		// Robolectric records the intent rather than starting the activity, so the add screen is
		// built here from that very intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
	}

	private static void type(AddDeviceActivity add, int id, String text) {
		((EditText) add.findViewById(id)).setText(text);
	}

	@Test
	public void addDeviceByHandWithEachCheck() throws Exception {
		startBoxes();
		MainActivity main = launch();
		search(main, 2);
		AddDeviceActivity add = openAdd(main);
		// The checks run in a fixed order: no type chosen, then no name, then no IP, then a
		// duplicate IP; each step below fills one gap to reach the next message.
		ok(add, "Please fill in all fields");
		((RadioButton) add.findViewById(R.id.androiddevicectrl_rb_record)).setChecked(true);
		ok(add, "Please enter a device name");
		type(add, R.id.androiddevicectrl_add_name, "Room5");
		ok(add, "Please enter an IP address");
		type(add, R.id.androiddevicectrl_add_ip, "127.0.0.3");
		ok(add, "This IP address is already in the list");
		assertEquals(2, devices(main).size());
		type(add, R.id.androiddevicectrl_add_ip, "127.0.0.5");
		ok(add, null);
		assertTrue(add.isFinishing());
		// The new device is appended third, with text name:ip and type 102 because the record
		// button was chosen.
		assertEquals(3, devices(main).size());
		GridViewItem item = (GridViewItem) grid(main).getAdapter().getItem(2);
		assertEquals("Room5:127.0.0.5", item.text);
		assertEquals(102, item.type);
		assertEquals(3, grid(main).getChildCount());

		// the new device's IP is refused by the next add
		add = openAdd(main);
		((RadioButton) add.findViewById(R.id.androiddevicectrl_rb_terminal)).setChecked(true);
		type(add, R.id.androiddevicectrl_add_name, "Other");
		type(add, R.id.androiddevicectrl_add_ip, "127.0.0.5");
		ok(add, "This IP address is already in the list");
		main.finish();
	}

	@Test
	public void removeByLongPressAndReadBackAtNextLaunch() throws Exception {
		startBoxes();
		MainActivity main = launch();
		search(main, 2);
		String kept = devices(main).get(1);
		GridView grid = grid(main);

		// Calls the grid's listener directly at position 0, as a long press on the first cell
		// would.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Delete this device?", shadowOf(dialog).getMessage().toString());
		// The negative button keeps the device.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, devices(main).size());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button removed the first device, leaving the one that was second.
		idle();
		assertEquals(Arrays.asList(kept), devices(main));
		assertEquals(1, grid.getChildCount());
		main.finish();

		// The removal was stored: a new launch reads back only the kept device.
		MainActivity next = launch();
		assertEquals(Arrays.asList(kept), devices(next));
		next.finish();
	}

	/** Stops System.exit: records the status and throws instead. */
	private static class NoExit extends SecurityManager {
		/**
		 * Stays null until an exit is attempted, which lets the test tell a hint from an exit.
		 */
		Integer status;

		/**
		 * Both permission checks allow everything, so installing this manager blocks nothing but
		 * exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int s) {
			status = s;
			// Throwing keeps the JVM running; the test catches this exception below.
			throw new SecurityException("exit " + s);
		}
	}

	private static boolean back(MainActivity main) {
		return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backOnceHintsTwiceSavesAndExits() throws Exception {
		startBoxes();
		MainActivity main = launch();
		search(main, 2);
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			// The first press is consumed and only hints.
			assertTrue(back(main));
			assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
			// A real 2.1 s sleep, with the looper clock left alone, lets the first press lapse, so
			// the next press hints again instead of exiting.
			Thread.sleep(2100);
			int toasts = ShadowToast.shownToastCount();
			assertTrue(back(main));
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertFalse(main.isFinishing());
			assertEquals(null, noExit.status);
			// This press falls within the window of the previous one, so it exits; the
			// SecurityException thrown from checkExit lands in the empty catch.
			back(main);
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}
		// Exit status 0 with the activity finishing; the next launch showing both boxes proves the
		// list was saved before exit.
		assertEquals(Integer.valueOf(0), noExit.status);
		assertTrue(main.isFinishing());
		MainActivity next = launch();
		assertEquals(BOTH, shown(next));
		next.finish();
	}
}
