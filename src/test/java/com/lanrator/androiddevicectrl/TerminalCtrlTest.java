/*
 * Drives the terminal control screens under Robolectric in two ways. The first tests reach the
 * terminal screen as a user would, through MainActivity's search and device grid. They tap views,
 * then wait on BoxStandIn for the exact command each action must send and on the UI for the box's
 * replies. The later tests have no box: openRecordPageNoBox builds the screens directly, and
 * status() and jni() hand in the messages through NativeInterface.OnJniStringCallBack. State is
 * shared through AppGlobal statics, the Tone shadow's static counters and this class's fields,
 * which tearDown resets or closes so that the next test does not inherit them.
 */
package com.lanrator.androiddevicectrl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.lanrator.androiddevicectrl.BoxStandIn.idle;
import static com.lanrator.androiddevicectrl.BoxStandIn.until;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The terminal screens against a terminal box stand-in on 127.0.0.2, then the
 * record page's branches with the box's messages handed in as the native library hands them on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TerminalCtrlTest.Tone.class)
public class TerminalCtrlTest {
	static final String IP = "127.0.0.2";
	/**
	 * Null in the tests that hand messages in directly, so tearDown has no box to stop there.
	 */
	BoxStandIn box;
	MainActivity main;
	/**
	 * Kept so tearDown can take the terminal activity through pause, stop and destroy; term is the
	 * activity it built.
	 */
	ActivityController<TerminalCtrlFragmentActivity> termc;
	TerminalCtrlFragmentActivity term;

	/**
	 * The AppGlobal fields are static, so they are put back to their empty values before the
	 * screens and then the box are closed.
	 */
	@After
	public void tearDown() throws Exception {
		AppGlobal.terminalFragmentActivity = null;
		AppGlobal.cameraActivity = null;
		AppGlobal.BoxRuningAppID = -1;
		// noLoginAfterLeaving destroys the screen itself, and the isDestroyed check keeps it from
		// being destroyed a second time.
		if (termc != null && !term.isDestroyed())
			termc.pause().stop().destroy(); // as leaving the screen does
		if (main != null)
			main.finish();
		if (box != null)
			box.stop();
	}

	/**
	 * The event sits at point (0,0) with zero times and goes to the view's own touch handling, so
	 * listeners that act on a bare ACTION_DOWN, like the camera move buttons and the dialog's OK,
	 * see a real press.
	 */
	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * A down followed by an up lets the view's touch handling count a click; idle() afterwards
	 * lets the work this posts run before the caller checks anything.
	 */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		idle();
	}

	/** As the user does it: search, tap the terminal in the grid, the terminal screen opens. */
	void openTerminal() throws Exception {
		// The controller is built without setup so that the Wi-Fi state is set before setup()
		// creates and resumes MainActivity.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class);
		main = mc.get();
		BoxStandIn.wifi(true);
		mc.setup();
		((Topbar) main.findViewById(R.id.androiddevicectrl_topbar)).getChildAt(1).performClick();
		// Waits until the native device list holds the box's address; the 5 s idle then lets
		// delayed main-thread work run before the grid is checked.
		until(() -> NativeInterface.NativeGetDevices().contains(IP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		GridView grid = (GridView) main.findViewById(R.id.androiddevicectrl_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Robolectric records a started activity's intent instead of launching it, so the terminal
		// screen is built here from that intent.
		Intent i = shadowOf(main).getNextStartedActivity();
		termc = Robolectric.buildActivity(TerminalCtrlFragmentActivity.class, i).setup();
		term = termc.get();
		idle();
	}

	<T extends View> T v(int id) {
		// An unchecked cast to whatever view type the caller assigns the result to; a wrong type
		// fails at that assignment with ClassCastException.
		return (T) term.findViewById(id);
	}

	/** Logged in (another phone's speak change reaches it), common page, speak status asked. */
	@Test
	public void opensTerminal() throws Exception {
		box = new BoxStandIn(IP, 103, "Term", null, null);
		box.send("SPEAK 1");
		openTerminal();
		assertEquals(103, AppGlobal.devicetype);
		TextView title = v(R.id.androiddevicectrl_topbar);
		assertEquals("Common control " + IP, title.getText().toString());
		TextView speak = v(R.id.androiddevicectrl_btn_speek);
		// Index 1 of getCompoundDrawables is the top drawable; its shadow tells which resource
		// built it, img_btnspeek for speaking and img_btnspeekover for not.
		until(() -> shadowOf(speak.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.androiddevicectrl_img_btnspeek);
		box.send("SPEAK 0");
		until(() -> shadowOf(speak.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.androiddevicectrl_img_btnspeekover);
	}

	/** Each key and volume button, speak with its ack, text input. */
	@Test
	public void commonControl() throws Exception {
		box = new BoxStandIn(IP, 103, "Term", null, null);
		openTerminal();
		// Each pair is a button id and the number that must follow "KEY 103 " in the box's log,
		// 103 being the device type the box was made with.
		int[][] keys = { { R.id.androiddevicectrl_btn_ok, 23 }, { R.id.androiddevicectrl_btn_left, 21 },
				{ R.id.androiddevicectrl_btn_right, 22 }, { R.id.androiddevicectrl_btn_up, 19 },
				{ R.id.androiddevicectrl_btn_down, 20 }, { R.id.androiddevicectrl_btn_back, 4 },
				{ R.id.androiddevicectrl_btn_menu, 82 }, { R.id.androiddevicectrl_btn_layout, 131 },
				{ R.id.androiddevicectrl_btn_volume1, 24 }, { R.id.androiddevicectrl_btn_volume2, 25 } };
		// Waiting after every tap keeps the commands in step, so a missing command fails at its
		// own button.
		for (int[] k : keys) {
			tap(v(k[0]));
			box.waitFor("KEY 103 " + k[1]);
		}
		// These two volume buttons send VOLUME commands ending in 1 and 0 instead of key numbers.
		tap(v(R.id.androiddevicectrl_btn_volume3));
		box.waitFor("VOLUME 5 1");
		tap(v(R.id.androiddevicectrl_btn_volume4));
		box.waitFor("VOLUME 5 0");

		TextView speak = v(R.id.androiddevicectrl_btn_speek);
		tap(speak);
		box.waitFor("SPEAK 1");
		until(() -> shadowOf(speak.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.androiddevicectrl_img_btnspeek);
		tap(speak);
		box.waitFor("SPEAK 0");
		until(() -> shadowOf(speak.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.androiddevicectrl_img_btnspeekover);

		TextView et = v(R.id.androiddevicectrl_edittext_input);
		View input = v(R.id.androiddevicectrl_btn_input);
		// The input button shows the text field, and send hides it again.
		tap(input);
		assertEquals(View.VISIBLE, et.getVisibility());
		et.setText("hello box");
		v(R.id.androiddevicectrl_btn_send).performClick();
		box.waitFor("TEXT hello box");
		assertEquals(View.GONE, et.getVisibility());
		// When reopened, the field still holds the sent text, so sending does not clear it.
		tap(input);
		until(() -> et.getText().toString().equals("hello box"));
	}

	/**
	 * Three events on one time base, 20 ms apart, with the move at the midpoint and y fixed at 10.
	 * They go to the activity rather than a view. From 300 to 50 is a leftward swipe, which these
	 * tests use to go from the common page to the app page.
	 */
	static void fling(TerminalCtrlFragmentActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
		idle();
	}

	/** The title of the page shown in the terminal screen. */
	TextView title() {
		// The pages are children of the content container; only the visible one counts, and null
		// means none is visible.
		ViewGroup c = (ViewGroup) term.findViewById(R.id.androiddevicectrl_fragment_content);
		for (int i = 0; i < c.getChildCount(); i++)
			if (c.getChildAt(i).getVisibility() == View.VISIBLE)
				return (TextView) c.getChildAt(i).findViewById(R.id.androiddevicectrl_topbar);
		return null;
	}

	/** Moves while held, stops on release; presets recalled and stored. */
	@Test
	public void cameraScreen() throws Exception {
		box = new BoxStandIn(IP, 103, "Term", null, null);
		openTerminal();
		tap(v(R.id.androiddevicectrl_btn_yuntai));
		// The camera screen is also only recorded as an intent and is built here from it.
		Intent i = shadowOf(term).getNextStartedActivity();
		CameraCtrlActivity cam = Robolectric.buildActivity(CameraCtrlActivity.class, i).setup().get();
		Object[][] moves = { { R.id.androiddevicectrl_imgbtn_yuntaiup, "TILTUP" }, { R.id.androiddevicectrl_imgbtn_yuntaidown, "TILTDOWN" },
				{ R.id.androiddevicectrl_imgbtn_yuntaileft, "PANLEFT" }, { R.id.androiddevicectrl_imgbtn_yuntairight, "PANRIGHT" },
				{ R.id.androiddevicectrl_img_jiaojuadd, "ZOOMIN" }, { R.id.androiddevicectrl_img_jiaojulow, "ZOOMOUT" } };
		for (Object[] m : moves) {
			View b = cam.findViewById((Integer) m[0]);
			touch(b, MotionEvent.ACTION_DOWN);
			// Holding a button sends its move with 1, and releasing it sends the move with 0.
			box.waitFor("CAMERA " + m[1] + " 1");
			touch(b, MotionEvent.ACTION_UP);
			box.waitFor("CAMERA " + m[1] + " 0");
			// a press that the parent or system cancels stops the move too
			touch(b, MotionEvent.ACTION_DOWN);
			touch(b, MotionEvent.ACTION_CANCEL);
			// Two stop commands by now: one from the release above and one from this cancel.
			until(() -> box.count("CAMERA " + m[1] + " 0") == 2);
		}
		int[] points = { R.id.androiddevicectrl_point1, R.id.androiddevicectrl_point2, R.id.androiddevicectrl_point3,
				R.id.androiddevicectrl_point4, R.id.androiddevicectrl_point5, R.id.androiddevicectrl_point6 };
		// Tapping point n sends "PRESET 0 n" and shows n as the selected point.
		for (int n = 1; n <= 6; n++) {
			tap(cam.findViewById(points[n - 1]));
			box.waitFor("PRESET 0 " + n);
			assertEquals("" + n, ((TextView) cam.findViewById(R.id.androiddevicectrl_selectpoint)).getText().toString());
		}
		// Set stores at the last point selected, 6 after the loop, hence "PRESET 1 6".
		tap(cam.findViewById(R.id.androiddevicectrl_btn_set));
		box.waitFor("PRESET 1 6");
	}

	/** Back leaves the terminal screen: no login is sent once the screen is gone. */
	@Test
	public void noLoginAfterLeaving() throws Exception {
		box = new BoxStandIn(IP, 103, "Term", null, null);
		openTerminal();
		// The login is seen first, so the counts below start after logins have begun.
		box.waitFor("LOGIN 1");
		term.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		term.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(term.isFinishing());
		// Finishing does not run the lifecycle under Robolectric, so the screen is torn down here,
		// after which the box must receive LOGIN 0.
		termc.pause().stop().destroy();
		box.waitFor("LOGIN 0");
		// The pause lets messages already under way arrive before the baseline count is taken.
		Thread.sleep(300);
		int logins = box.count("LOGIN 1");
		Thread.sleep(2500); // longer than the login thread's 2 s
		assertEquals(logins, box.count("LOGIN 1"));
	}

	/** The fling opens the app page; exit the running app, start the record app, record page. */
	@Test
	public void appPage() throws Exception {
		// with storage: the box's status, which may reach the record page as it opens, leaves its title
		box = new BoxStandIn(IP, 103, "Term", new File("target"), null);
		// Sent before the screen opens: the box already reports an app running, so the app-page
		// button first offers to exit it.
		box.send("STARTAPP 0 202");
		openTerminal();
		fling(term, 300, 50);
		TextView btn = v(R.id.androiddevicectrl_btn_ctrl_terminalapp);
		until(() -> btn.getText().toString().equals("Exit Player App"));
		// The first click sends APP 200, after which the label offers the record app; the second
		// click sends APP 201 and the page titled Recording appears.
		btn.performClick();
		box.waitFor("APP 200");
		until(() -> btn.getText().toString().equals("Start Record App"));
		btn.performClick();
		box.waitFor("APP 201");
		until(() -> "Recording".equals(title().getText().toString()));
	}

	/** The box killed and back, on the visible page and the camera screen. */
	@Test
	public void connectionPrompts() throws Exception {
		box = new BoxStandIn(IP, 103, "Term", null, null);
		openTerminal();
		tap(v(R.id.androiddevicectrl_btn_yuntai));
		CameraCtrlActivity cam = Robolectric.buildActivity(CameraCtrlActivity.class, shadowOf(term).getNextStartedActivity()).setup().get();
		Topbar camBar = (Topbar) cam.findViewById(R.id.androiddevicectrl_yuntai_topbar);
		// Taken before the fling, so this is the common page's title; after the fling title()
		// returns the app page's.
		TextView common = title();
		fling(term, 300, 50);
		TextView app = title();
		assertNotSame(common, app);
		// With the box gone, the camera topbar and the visible app page both show the prompt,
		// while the hidden common page keeps its title.
		box.stop();
		until(() -> camBar.getText().equals("Connection interrupted") && app.getText().toString().equals("Connection interrupted"));
		assertEquals("Common control " + IP, common.getText().toString());
		// A new box on the same address brings both titles back without reopening either screen.
		box = new BoxStandIn(IP, 103, "Term", null, null);
		until(() -> camBar.getText().equals("Camera control " + IP) && app.getText().toString().equals("Terminal app control"));
	}

	/** Opens the terminal and its record page as the app does: fling to the app page, start the record app. */
	void openRecordPage() throws Exception {
		openTerminal();
		fling(term, 300, 50);
		TextView btn = v(R.id.androiddevicectrl_btn_ctrl_terminalapp);
		// the label is also the page's first one: wait for the box's answer
		until(() -> AppGlobal.BoxRuningAppID == AppGlobal.BoxApp_MainUI && btn.getText().toString().equals("Start Record App"));
		btn.performClick();
		until(() -> "Recording".equals(title().getText().toString()));
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * The resource id that built the view's drawable, so the buttons can be compared by icon.
	 */
	int img(int id) {
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	/** Status, recording through the dialog, pause, live, broadcast, channels, popup, exit. */
	@Test
	public void recordPage() throws Exception {
		box = new BoxStandIn(IP, 103, "Term", new File("target"), null);
		openRecordPage();
		// the box's status, asked 3 s after the page opens
		until(() -> text(R.id.androiddevicectrl_storageinfo).contains("free"));
		assertEquals("No interaction", text(R.id.androiddevicectrl_interactstatus));
		assertTrue(AppGlobal.bTerminalUsbAvailable);
		assertFalse(AppGlobal.bTerminalDiskAvailable);
		assertEquals(R.drawable.androiddevicectrl_img_start, img(R.id.androiddevicectrl_btn_record));

		// Each row holds a button id, the channel number sent and the show number, which picks the
		// label from shown counting from 1; e.g. the 8 button sends "CHANNEL 8 show 2" and the
		// label reads "Student".
		int[][] channels = { { R.id.androiddevicectrl_btn_terminalrecord_7, 7, 1 }, { R.id.androiddevicectrl_btn_terminalrecord_8, 8, 2 },
				{ R.id.androiddevicectrl_btn_terminalrecord_9, 9, 3 }, { R.id.androiddevicectrl_btn_terminalrecord_6, 6, 4 } };
		String[] shown = { "Teacher", "Student", "PPT", "Interaction" };
		box.send("INTERACT 1");
		until(() -> text(R.id.androiddevicectrl_interactstatus).equals("Interacting"));
		assertEquals("Term room", text(R.id.androiddevicectrl_interactroom));
		for (int[] c : channels) {
			tap(v(c[0]));
			box.waitFor("CHANNEL " + c[1] + " show " + c[2]);
			until(() -> text(R.id.androiddevicectrl_text_autobroadcastshow).equals(shown[c[2] - 1]));
		}

		// the file-name dialog refuses each incomplete choice, and resource mode while interacting
		tap(v(R.id.androiddevicectrl_btn_record));
		// ShadowDialog keeps the latest dialog shown, here the one the record button opened.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof SetRecordFileNameDlg);
		View ok = dlg.findViewById(R.id.androiddevicectrl_recordfilenameok);
		int[] picks = { R.id.androiddevicectrl_resourcemode, R.id.androiddevicectrl_movemode, R.id.androiddevicectrl_record_usb };
		String[] refusals = { "Please fill in all fields", "Only movie mode is allowed during interaction", "Please fill in all fields", "Please fill in all fields" };
		// Step n first clicks picks[n-1], building the choice up one field at a time: nothing,
		// resource mode, movie mode, USB. Each OK press must give refusals[n]. The second refusal
		// comes because resource mode is picked while interacting. The name is still empty at the
		// last step, so that press is refused too.
		for (int n = 0; n < 4; n++) {
			if (n > 0)
				dlg.findViewById(picks[n - 1]).performClick();
			ShadowToast.reset();
			// OK acts on ACTION_DOWN alone, so no up is sent.
			touch(ok, MotionEvent.ACTION_DOWN);
			assertEquals(refusals[n], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(dlg.findViewById(R.id.androiddevicectrl_record_disk).isEnabled());
		((TextView) dlg.findViewById(R.id.androiddevicectrl_recordfilename)).setText("lesson1");
		touch(ok, MotionEvent.ACTION_DOWN);
		// Movie mode on USB arrives as mode 1 and store 1, with code 0 after the name.
		box.waitFor("RECORD start lesson1 mode 1 store 1 code 0");
		until(() -> !dlg.isShowing() && img(R.id.androiddevicectrl_btn_record) == R.drawable.androiddevicectrl_img_stop);
		assertEquals(View.VISIBLE, v(R.id.androiddevicectrl_text_recordtime).getVisibility());

		// Pause toggles: true shows the start icon and false brings the pause icon back.
		tap(v(R.id.androiddevicectrl_btn_pause));
		box.waitFor("PAUSE true");
		until(() -> img(R.id.androiddevicectrl_btn_pause) == R.drawable.androiddevicectrl_img_start);
		tap(v(R.id.androiddevicectrl_btn_pause));
		box.waitFor("PAUSE false");
		until(() -> img(R.id.androiddevicectrl_btn_pause) == R.drawable.androiddevicectrl_img_pause);
		tap(v(R.id.androiddevicectrl_btn_record));
		box.waitFor("RECORD stop lesson1");
		until(() -> img(R.id.androiddevicectrl_btn_record) == R.drawable.androiddevicectrl_img_start);

		// Live has no dialog: after LIVE true and an idle the clock reads one second, and going
		// off clears it.
		v(R.id.androiddevicectrl_btn_live).performClick();
		box.waitFor("LIVE true");
		idle();
		assertEquals("00:00:01", text(R.id.androiddevicectrl_text_livetime));
		v(R.id.androiddevicectrl_btn_live).performClick();
		box.waitFor("LIVE false");
		assertEquals("", text(R.id.androiddevicectrl_text_livetime));

		// Broadcast on shows the lock button, which toggles LOCKPPT; broadcast off hides the lock
		// again.
		v(R.id.androiddevicectrl_btn_autobroadcast).performClick();
		box.waitFor("BROADCAST true");
		assertEquals(View.VISIBLE, v(R.id.androiddevicectrl_btn_imglock).getVisibility());
		v(R.id.androiddevicectrl_btn_imglock).performClick();
		box.waitFor("LOCKPPT true");
		v(R.id.androiddevicectrl_btn_imglock).performClick();
		box.waitFor("LOCKPPT false");
		v(R.id.androiddevicectrl_btn_autobroadcast).performClick();
		box.waitFor("BROADCAST false");
		until(() -> v(R.id.androiddevicectrl_btn_imglock).getVisibility() == View.GONE);

		// the remote-control popup: keys and text
		tap(v(R.id.androiddevicectrl_btn_popwnd));
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop instanceof PopupWnd && pop.isShowing());
		// The same key numbers as the common page, without menu, layout and the volume keys.
		int[][] keys = { { R.id.androiddevicectrl_btn_ok, 23 }, { R.id.androiddevicectrl_btn_left, 21 },
				{ R.id.androiddevicectrl_btn_right, 22 }, { R.id.androiddevicectrl_btn_up, 19 },
				{ R.id.androiddevicectrl_btn_down, 20 }, { R.id.androiddevicectrl_btn_back, 4 } };
		for (int[] k : keys) {
			tap(pop.findViewById(k[0]));
			box.waitFor("KEY 103 " + k[1]);
		}
		tap(pop.findViewById(R.id.androiddevicectrl_btn_input));
		((TextView) pop.findViewById(R.id.androiddevicectrl_edittext_input)).setText("from popup");
		tap(pop.findViewById(R.id.androiddevicectrl_btn_send));
		box.waitFor("TEXT from popup");
		// Closed so that the exit confirmation below is the latest dialog.
		pop.cancel();

		tap(v(R.id.androiddevicectrl_btn_exitrecordapp));
		// Exit asks first; the positive button sends APP 200 and the screen returns to the common
		// page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		box.waitFor("APP 200");
		until(() -> title().getText().toString().equals("Common control " + IP));
	}

	/** Counts the warning tone: plays each sound as soon as the app listens for its load. */
	@Implements(SoundPool.class)
	public static class Tone extends ShadowSoundPool {
		/**
		 * played counts pools whose tone had been played when they set a listener, and held counts
		 * pools that set a listener and are not yet released. Both are static, so storageInStatus
		 * zeroes them before counting.
		 */
		static int played, held;

		/**
		 * Reporting the load right away lets the app's listener play at once, and
		 * wasResourcePlayed then shows whether it did; played grows by at most one per listener
		 * set.
		 */
		@Implementation
		protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
			super.setOnLoadCompleteListener(l);
			held++;
			notifyResourceLoaded(R.raw.androiddevicectrl_ts, true);
			if (wasResourcePlayed(R.raw.androiddevicectrl_ts))
				played++;
		}

		/**
		 * Only lowers the count; the shadowed release is not called.
		 */
		@Implementation
		protected void release() {
			held--;
		}
	}

	/**
	 * Calls the Java callback the native library calls, then idles so the main-thread work it
	 * posts has run before the caller asserts.
	 */
	static void jni(int id, String value) {
		NativeInterface.OnJniStringCallBack(id, value);
		idle();
	}

	/**
	 * The box state that status() reports; tests change these fields, then call status().
	 */
	boolean rec, pause, live, inter;
	int time, store;
	/**
	 * Storage max and free, then disk max and free. The page shows them as MB, with 8000 as "8.0
	 * GB" and 50 as "50MB". The defaults leave both stores available.
	 */
	int[] sizes = { 8000, 4000, 8000, 4000 };

	/** The box's status as the native library hands it on. */
	void status() throws Exception {
		// Status is itself a JSON string inside the outer message, whose Type 103 matches the
		// device type the page is opened with. RecordMode is always 1, and the rest follows the
		// fields above.
		JSONObject s = new JSONObject().put("isRecording", rec).put("isPausing", pause)
				.put("RecordStatus", new JSONObject().put("RecordMode", 1).put("RecordStore", store).put("RecordTime", time))
				.put("isLiving", live).put("LiveStatus", new JSONObject().put("LiveUrl", "u"))
				.put("isInteracting", inter).put("InteractStatus", new JSONObject().put("InteractVoice", false).put("InteractRoomName", "r"))
				.put("StorageStatus", new JSONObject().put("maxSize", sizes[0]).put("freeSize", sizes[1]))
				.put("DiskStatus", new JSONObject().put("maxSize", sizes[2]).put("freeSize", sizes[3])).put("isBroadcasting", false)
				.put("BroadcastStatus", new JSONObject().put("bLock", false).put("bTeacherChannel", true)
						.put("bStudentChannel", true).put("bPPTChannel", true).put("ShowImage", 1));
		jni(10009, new JSONObject().put("Type", 103).put("Status", s.toString()).toString());
	}

	/** The record page with no box: the screens as the app starts them, the box's messages handed in. */
	void openRecordPageNoBox() throws Exception {
		// No search runs here, so the address and device type are set by hand before the terminal
		// screen is built.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppGlobal.szDeviceIP = IP;
		AppGlobal.devicetype = 103;
		termc = Robolectric.buildActivity(TerminalCtrlFragmentActivity.class, new Intent(main, TerminalCtrlFragmentActivity.class)).setup();
		term = termc.get();
		NativeInterface.NativeDeviceCtrlRelease(); // no connection report from here on
		idle();
		// the check may have found no box before the release: one known state, as the library reports it
		jni(AppMessage.JniMsgConnecting, IP);
		assertEquals("Common control " + IP, title().getText().toString());
		fling(term, 300, 50);
		// "201" is the id the record-app button sends as APP 201, so the page turns to Recording
		// without a box.
		jni(10020, "201");
		assertEquals("Recording", title().getText().toString());
	}

	/**
	 * Moves the main looper's clock forward and runs whatever updates come due, which the clocks
	 * test sees once a second.
	 */
	void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Each step changes sizes and the store, then checks the info line, the title, the tone count
	 * and what the record button does.
	 */
	@Test
	public void storageInStatus() throws Exception {
		AppGlobal.RecordStore = 0;
		openRecordPageNoBox();
		TextView info = v(R.id.androiddevicectrl_storageinfo);
		int red = term.getResources().getColor(R.color.red);
		Tone.played = Tone.held = 0;
		// neither store: warning, tone, and the record button refused
		sizes = new int[] { 0, 0, 0, 0 };
		status();
		assertFalse(AppGlobal.bTerminalUsbAvailable || AppGlobal.bTerminalDiskAvailable);
		assertEquals("No storage available", title().getText().toString());
		assertEquals(red, info.getCurrentTextColor());
		assertEquals(1, Tone.played);
		tap(v(R.id.androiddevicectrl_btn_record));
		// The record button only toasts and opens no dialog.
		assertEquals("No storage card inserted", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// no USB: the dialog offers the disk only; recording to a low disk shows its figures and warns
		sizes = new int[] { 0, 0, 8000, 4000 };
		status();
		assertEquals(1, Tone.played);
		assertEquals("0 MBfree, Total: 0 MB", info.getText().toString());
		tap(v(R.id.androiddevicectrl_btn_record));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertFalse(dlg.findViewById(R.id.androiddevicectrl_record_usb).isEnabled());
		assertTrue(dlg.findViewById(R.id.androiddevicectrl_record_disk).isEnabled());
		dlg.cancel();
		// Recording to the disk with 50 free switches the line to disk figures: 8000 shows as 8.0
		// GB and 50 stays in MB. The icon turns to the disk, and the low-disk warning plays the
		// second tone.
		rec = true;
		store = 2;
		sizes[3] = 50;
		status();
		assertEquals("50MBfree, Total: 8.0 GB", info.getText().toString());
		assertEquals(R.drawable.androiddevicectrl_img_disk, img(R.id.androiddevicectrl_img_storage));
		assertEquals("Disk space is low", title().getText().toString());
		assertEquals(2, Tone.played);
		// no disk: USB figures; low USB warns and refuses a new recording
		rec = false;
		store = 1;
		// RecordStore 1 makes USB the store for the following statuses.
		AppGlobal.RecordStore = 1;
		sizes = new int[] { 8000, 4000, 0, 0 };
		status();
		assertTrue(AppGlobal.bTerminalUsbAvailable && !AppGlobal.bTerminalDiskAvailable);
		assertEquals("4.0 GB free, Total: 8.0 GB", info.getText().toString());
		assertNotEquals(red, info.getCurrentTextColor());
		// USB free drops to 50: the warning plays the third tone, and after the reset a null
		// latest dialog shows the record button opened none.
		sizes[1] = 50;
		status();
		assertEquals("Storage space is low", title().getText().toString());
		assertEquals(3, Tone.played);
		assertEquals(1, Tone.held); // each warning's sound pool is released by the next
		ShadowDialog.reset();
		tap(v(R.id.androiddevicectrl_btn_record));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void errorCodes() throws Exception {
		openRecordPageNoBox();
		// The default sizes make both stores available, so the record button opens the file-name
		// dialog.
		status();
		tap(v(R.id.androiddevicectrl_btn_record));
		Dialog dlg = ShadowDialog.getLatestDialog();
		// Indexed by code: codes 1 to 8 give these texts, except 7, which ends the record app and
		// is checked below; index 0 is never read.
		String[] toasts = { null, "No storage card inserted", "Storage card is too small", "Course name already exists",
				"Failed to connect to the live server", "Disconnected from the live server", "Failed to publish the live stream",
				null, "This record mode is not supported" };
		// Each error code toasts its text and leaves the dialog open; code 0 closes it.
		for (int code = 1; code <= 8; code++) {
			if (code == 7)
				continue;
			ShadowToast.reset();
			jni(10031, "" + code);
			assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
			assertTrue(dlg.isShowing());
		}
		jni(10031, "0");
		assertFalse(dlg.isShowing());
		// live-server errors are not shown while the recording is paused
		rec = pause = true;
		status();
		ShadowToast.reset();
		for (int code = 4; code <= 6; code++)
			jni(10031, "" + code);
		assertEquals(0, ShadowToast.shownToastCount());
		// the record app ended on the box: popup closed, back to the common page
		tap(v(R.id.androiddevicectrl_btn_popwnd));
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop.isShowing());
		// Code 7 closes the popup and returns to the common page, whose keys become visible again.
		jni(10031, "7");
		assertFalse(pop.isShowing());
		assertEquals("Common control " + IP, title().getText().toString());
		assertEquals(View.VISIBLE, v(R.id.androiddevicectrl_btn_ok).getVisibility());
	}

	@Test
	public void clocks() throws Exception {
		openRecordPageNoBox();
		TextView recTime = v(R.id.androiddevicectrl_text_recordtime);
		TextView liveTime = v(R.id.androiddevicectrl_text_livetime);
		rec = true;
		// 3725 s is 1 h 2 min 5 s, yet the clock reads 01:02:06 right after the status, one second
		// ahead, and 01:02:07 after one tick.
		time = 3725;
		status();
		assertEquals("01:02:06", recTime.getText().toString());
		tick(1);
		assertEquals("01:02:07", recTime.getText().toString());
		// each status re-seeds the clock and keeps one tick running
		time = 20;
		status();
		tick(1);
		assertEquals("00:00:22", recTime.getText().toString());
		v(R.id.androiddevicectrl_btn_live).performClick();
		// The live clock starts at 00:00:01 when the status reports living, while the record clock
		// runs on to 23.
		live = true;
		time = 21;
		status();
		assertEquals("00:00:01", liveTime.getText().toString());
		tick(1);
		assertEquals("00:00:02", liveTime.getText().toString());
		assertEquals("00:00:23", recTime.getText().toString());
		// paused: both clocks stand
		pause = true;
		status();
		assertEquals(R.drawable.androiddevicectrl_img_start, img(R.id.androiddevicectrl_btn_pause));
		tick(3);
		assertEquals("00:00:23", recTime.getText().toString());
		assertEquals("00:00:02", liveTime.getText().toString());
		// resumed from the pause button: both run again, once a second
		tap(v(R.id.androiddevicectrl_btn_pause));
		// With time 30 after resuming, one tick gives 32, and live continues from 02; each further
		// tick adds exactly one to both.
		pause = false;
		time = 30;
		status();
		tick(1);
		assertEquals("00:00:32", recTime.getText().toString());
		assertEquals("00:00:03", liveTime.getText().toString());
		tick(1);
		assertEquals("00:00:33", recTime.getText().toString());
		assertEquals("00:00:04", liveTime.getText().toString());
		// stopped and live off: clocks cleared and stopped
		rec = live = false;
		status();
		tick(2);
		assertEquals(View.GONE, recTime.getVisibility());
		assertEquals("", liveTime.getText().toString());
	}
}
