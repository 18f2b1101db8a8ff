/*
 * Drives TechnicalRecordActivity and HandBroadcastActivity against a fresh Recorder1 box per test,
 * with a temporary folder as its storage. Each test reaches the recorder screen the way a user
 * would: launch MainActivity, search, then tap the grid. From there a test either sends UDP
 * commands to the box and waits for the screen to follow, or feeds status JSON straight into
 * NativeInterface.OnJniStringCallBack to cover branches the box does not produce. The static
 * references in AppGlobal are cleared before each test and the screens torn down after it. Drag
 * helpers check centring and return-to-start positions in the hand broadcast layouts.
 */
package com.lanrator.androiddevicectrl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.lanrator.androiddevicectrl.BoxStandIn.idle;
import static com.lanrator.androiddevicectrl.BoxStandIn.until;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

/** The recorder screens against a recorder box stand-in on 127.0.0.3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = RecorderTest.Tone.class)
public class RecorderTest {
	/**
	 * Every test talks to the box at this address and expects it in titles and URLs.
	 */
	static final String IP = "127.0.0.3";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private BoxStandIn mBox;
	private ActivityController<MainActivity> mMain;
	private ActivityController<TechnicalRecordActivity> mRec;

	/** SoundPool.load as on a device: it needs a real Context. Keeps the last pool. */
	@Implements(SoundPool.class)
	public static class Tone extends ShadowSoundPool {
		/**
		 * Static, so a test can reach the pool created inside the activity; statusBranches resets
		 * it before the case it checks.
		 */
		static Tone last;

		@Implementation
		protected int load(Context context, int resId, int priority) {
			context.getResources();
			// Each load replaces last, so it holds the most recently loading pool.
			last = this;
			return super.load(context, resId, priority);
		}
	}

	@Before
	public void setUp() throws Exception {
		// These static references would otherwise still point at the previous test's activities
		// and controller.
		AppGlobal.terminalFragmentActivity = null;
		AppGlobal.cameraActivity = null;
		AppGlobal.techRecordCtrl = null;
		AppGlobal.handBroadcast = null;
		// The temporary folder is passed as the box's usb path; the storage figures checked later
		// derive from that folder's disk size.
		mBox = new BoxStandIn(IP, 102, "Recorder1", tmp.getRoot(), null);
	}

	@After
	public void tearDown() throws Exception {
		// Skipped when the test already destroyed the screen itself, as the recorder test does.
		if (mRec != null && !mRec.get().isDestroyed())
			mRec.pause().stop().destroy(); // as leaving the screen does: it stops taking callbacks
		if (mMain != null)
			mMain.get().finish(); // releases the native side and its connection check
		mBox.stop();
	}

	static void tick() {
		// One second of looper time: enough for exactly one step of the record clock, as the t + 1
		// check relies on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title(Activity a) {
		View bar = a.findViewById(R.id.androiddevicectrl_topbar);
		// The hand broadcast screen's bar has its own id, so the lookup falls back to it.
		return ((Topbar) (bar != null ? bar : a.findViewById(R.id.androiddevicectrl_handbroadcast_topbar))).getText();
	}

	static int secs(String hhmmss) {
		String[] p = hhmmss.split(":");
		// For example, "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** The box's status as the native library hands it on. */
	static void status(String inner) {
		// The inner object goes in as a quoted JSON string, so inner "isLiving:false" becomes
		// {Status:"{isLiving:false}"}.
		NativeInterface.OnJniStringCallBack(AppMessage.JniMsgGetStatus, "{Status:" + JSONObject.quote("{" + inner + "}") + "}");
		idle();
	}

	/** Launches MainActivity, searches, taps the recorder in the grid and opens what it starts. */
	private TechnicalRecordActivity openRecorder() throws Exception {
		mMain = Robolectric.buildActivity(MainActivity.class);
		// The activity object exists from build, before setup runs create below.
		MainActivity main = mMain.get();
		BoxStandIn.wifi(true);
		mMain.setup();
		idle();
		((Topbar) main.findViewById(R.id.androiddevicectrl_topbar)).getChildAt(1).performClick();
		// Real-time wait until the box's answer reaches the native list.
		until(() -> NativeInterface.NativeGetDevices().contains(IP));
		// Six looper seconds carry the search past its timed end, so the grid holds the answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		GridView grid = (GridView) main.findViewById(R.id.androiddevicectrl_gridView);
		// Recorder1 is the only box running, so it is cell 0.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(TechnicalRecordActivity.class.getName(), i.getComponent().getClassName());
		mRec = Robolectric.buildActivity(TechnicalRecordActivity.class, i).setup();
		TechnicalRecordActivity rec = mRec.get();
		// Waits for storage text, the sign that a first status has reached the screen, so tests
		// start from a screen that has heard from the box.
		until(() -> !text(rec, R.id.androiddevicectrl_storageinfo).isEmpty());
		return rec;
	}

	private HandBroadcastActivity openHandBroadcast(TechnicalRecordActivity rec) {
		rec.findViewById(R.id.androiddevicectrl_text_handbroadcast).performClick();
		Intent i = shadowOf(rec).getNextStartedActivity();
		assertEquals(HandBroadcastActivity.class.getName(), i.getComponent().getClassName());
		HandBroadcastActivity hb = Robolectric.buildActivity(HandBroadcastActivity.class, i).setup().get();
		idle();
		return hb;
	}

	/** Drags v with a finger so that its top-left corner ends at x,y, and lets go. */
	static void drag(View v, int x, int y) {
		// The finger goes down at 0,0 and lifts at dx,dy, so the view must move by exactly the
		// finger's travel to land at x,y.
		int dx = x - v.getLeft(), dy = y - v.getTop();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, dy, 0));
	}

	static void dropInto(View v, View region) {
		drag(v, region.getLeft() + 10, region.getTop() + 10);
		// A dropped image is centred in the region: a 100 px wide image in a 225 px region at left
		// 263 ends at 263 + 62 = 325.
		assertEquals(region.getLeft() + (region.getWidth() - v.getWidth()) / 2, v.getLeft());
		assertEquals(region.getTop() + (region.getHeight() - v.getHeight()) / 2, v.getTop());
	}

	static void assertAtStart(View v, int slot) {
		Activity a = (Activity) v.getContext();
		assertEquals(slot * (v.getWidth() + 10), v.getLeft());
		// Start positions form a row 325 px above the screen bottom, spaced by width + 10: slot 2
		// of a 100 px image is at x 220.
		assertEquals(a.getResources().getDisplayMetrics().heightPixels - 50 - 275, v.getTop());
	}

	@Test
	public void recorderScreenShowsStatusAndDrivesTheBox() throws Exception {
		// The box is put into recording and interaction before the screen opens, so both must show
		// from the first status.
		mBox.send("RECORD 1 1 1 lesson");
		mBox.waitFor("code 0");
		mBox.send("INTERACT 1");
		mBox.waitFor("INTERACT true");
		TechnicalRecordActivity rec = openRecorder();
		assertEquals("Movie mode", text(rec, R.id.androiddevicectrl_text_recordmode));
		assertEquals("Interacting", text(rec, R.id.androiddevicectrl_interactstatus));
		assertEquals("Room ID: 1001 Room name: Recorder1 room", text(rec, R.id.androiddevicectrl_text_interactinfo));
		// max is in MiB. The text shows it divided by 1000 as GB, so 250000 gives "250 GB", while
		// the progress bar's max stays in MiB.
		long max = tmp.getRoot().getTotalSpace() / (1024 * 1024);
		assertTrue(text(rec, R.id.androiddevicectrl_storageinfo).matches("\\d+ GB free, Total: " + max / 1000 + " GB"));
		assertEquals(max, ((ProgressBar) rec.findViewById(R.id.androiddevicectrl_progress_storage)).getMax());
		tick();
		// Two readings one tick apart must differ by exactly one second.
		int t = secs(text(rec, R.id.androiddeviectrl_text_recordtime));
		tick();
		assertEquals(t + 1, secs(text(rec, R.id.androiddeviectrl_text_recordtime)));

		View live = rec.findViewById(R.id.androiddevicectrl_btn_live);
		// Each tap toggles live on the box; the URL appears only after the box confirms, and it is
		// cleared after the second tap.
		live.performClick();
		mBox.waitFor("LIVE true");
		until(() -> text(rec, R.id.androiddevicectrl_text_liveurl).equals("rtmp://127.0.0.3/live/Recorder1"));
		live.performClick();
		mBox.waitFor("LIVE false");
		until(() -> text(rec, R.id.androiddevicectrl_text_liveurl).isEmpty());

		View entry = rec.findViewById(R.id.androiddevicectrl_text_handbroadcast);
		View trace = rec.findViewById(R.id.androiddevicectrl_btn_autotrace);
		View broadcast = rec.findViewById(R.id.androiddevicectrl_btn_autobroadcast);
		// Trace stays hidden until broadcast is on; turning broadcast on hides the manual
		// broadcast entry and its image and shows the trace label.
		assertEquals(View.GONE, trace.getVisibility());
		broadcast.performClick();
		mBox.waitFor("BROADCAST true");
		assertEquals(View.GONE, entry.getVisibility());
		assertEquals(View.GONE, rec.findViewById(R.id.androiddevicectrl_img_handbroadcast).getVisibility());
		assertEquals(View.VISIBLE, rec.findViewById(R.id.androiddevicectrl_text_trace).getVisibility());
		trace.performClick();
		mBox.waitFor("TRACE true");
		trace.performClick();
		mBox.waitFor("TRACE false");
		broadcast.performClick();
		mBox.waitFor("BROADCAST false");
		assertEquals(View.VISIBLE, entry.getVisibility());
		assertEquals(View.GONE, trace.getVisibility());

		// The record switch only asks: the answer shows what the box does now.
		mBox.send("RECORD 0 1 1 x");
		// The box stopped recording at another controller's request while this screen still shows
		// recording.
		mBox.waitFor("RECORD stop lesson");
		View record = rec.findViewById(R.id.androiddevicectrl_btn_record);
		record.performClick();
		until(() -> text(rec, R.id.androiddevicectrl_text_recordmode).isEmpty());
		assertEquals("", text(rec, R.id.androiddeviectrl_text_recordtime));
		// No clock tick is left pending once the screen shows recording stopped.
		assertFalse(AppGlobal.mAppMainHandler.hasMessages(AppMessage.AppMsgUpdateRecordTime));
		mBox.send("RECORD 1 1 1 lesson2");
		mBox.waitFor("lesson2 mode 1 store 1 code 0");
		record.performClick();
		until(() -> text(rec, R.id.androiddevicectrl_text_recordmode).equals("Movie mode"));

		// Leaving the screen ends its clock: no tick is left re-arming on a gone screen.
		assertTrue(AppGlobal.mAppMainHandler.hasMessages(AppMessage.AppMsgUpdateRecordTime));
		// Destroying the screen must drop the pending tick; two seconds later none has re-armed.
		mRec.pause().stop().destroy();
		tick();
		tick();
		assertFalse(AppGlobal.mAppMainHandler.hasMessages(AppMessage.AppMsgUpdateRecordTime));
	}

	@Test
	public void handBroadcastOffersSixLayoutsAndPlacesImages() throws Exception {
		HandBroadcastActivity hb = openHandBroadcast(openRecorder());
		Spinner sp = (Spinner) hb.findViewById(R.id.androiddevicectrl_handbroadcast_spinner);
		int[] modes = { R.string.androiddevicectrl_text_showmode1, R.string.androiddevicectrl_text_showmode2,
				R.string.androiddevicectrl_text_showmode3, R.string.androiddevicectrl_text_showmode4,
				R.string.androiddevicectrl_text_showmode5, R.string.androiddevicectrl_text_showmode6 };
		// Six layouts, in the order of the showmode strings.
		assertEquals(6, sp.getCount());
		for (int i = 0; i < 6; i++)
			assertEquals(hb.getString(modes[i]), sp.getItemAtPosition(i));
		// Position 5 is the sixth layout; the sizes and positions below hold for the class's
		// w480dp-h800dp qualifiers.
		sp.setSelection(5);
		idle();
		View t1 = hb.findViewById(R.id.androiddevicectrl_handbroadcast_num1);
		View t4 = hb.findViewById(R.id.androiddevicectrl_handbroadcast_num4);
		assertEquals(225, t1.getWidth());
		assertEquals(263, t4.getLeft());
		assertEquals(377, t4.getTop());
		View teacher = hb.findViewById(R.id.androiddevicectrl_img_teacherview);
		View student = hb.findViewById(R.id.androiddevicectrl_img_studentview);
		dropInto(teacher, t4);
		// t4 already holds the teacher image, so dropping the student there sends the teacher back
		// to slot 2.
		dropInto(student, t4);
		assertAtStart(teacher, 2); // the displaced image goes back
		// The send tap is checked only for not throwing.
		hb.findViewById(R.id.androiddevicectrl_handbroadcast_send).performClick();
	}

	@Test
	public void connectionPromptsOnRecorderAndHandBroadcast() throws Exception {
		TechnicalRecordActivity rec = openRecorder();
		// Once connected, the title reads "Recorder " plus the IP.
		until(() -> title(rec).equals("Recorder " + IP));
		HandBroadcastActivity hb = openHandBroadcast(rec);
		assertEquals("Manual broadcast " + IP, title(hb));
		// With the box gone, both open screens must show the interruption, not just the top one.
		mBox.stop();
		until(() -> title(rec).equals("Connection interrupted") && title(hb).equals("Connection interrupted"));
		// A new box on the same address must restore both titles without either screen being
		// reopened.
		mBox = new BoxStandIn(IP, 102, "Recorder1", tmp.getRoot(), null);
		until(() -> title(rec).equals("Recorder " + IP) && title(hb).equals("Manual broadcast " + IP));
	}

	@Test
	public void statusBranches() throws Exception {
		TechnicalRecordActivity rec = openRecorder();
		until(() -> title(rec).equals("Recorder " + IP));
		TextView storage = (TextView) rec.findViewById(R.id.androiddevicectrl_storageinfo);
		// Less than 100 MB free: red, warning in the title that the connection prompt leaves, tone.
		Tone.last = null;
		// 50 of 2500 free: integer division by 1000 shows 0 GB free of 2 GB, and under 100 free
		// turns the text red.
		status("isRecording:true,RecordStatus:{RecordMode:2,RecordTime:5},isLiving:false,isInteracting:true,"
				+ "InteractStatus:{InteractRoomID:'7',InteractRoomName:'R'},StorageStatus:{maxSize:2500,freeSize:50}");
		assertEquals("Resource mode", text(rec, R.id.androiddevicectrl_text_recordmode));
		assertEquals("Room ID: 7 Room name: R", text(rec, R.id.androiddevicectrl_text_interactinfo));
		assertEquals("0 GB free, Total: 2 GB", storage.getText().toString());
		assertEquals(rec.getResources().getColor(R.color.red), storage.getCurrentTextColor());
		// While storage is low, a connecting prompt leaves the warning in the title.
		NativeInterface.OnJniStringCallBack(AppMessage.JniMsgConnecting, IP);
		idle();
		assertEquals("Storage space is low", title(rec));
		// The pool plays only after its sound reports loaded, so the load is completed here by
		// hand.
		Tone.last.notifyResourceLoaded(R.raw.androiddevicectrl_ts, true);
		assertTrue(Tone.last.wasResourcePlayed(R.raw.androiddevicectrl_ts));
		// Not recording, no interaction, enough space: cleared, clock stopped, prompts back.
		status("isRecording:false,isLiving:false,isInteracting:false,StorageStatus:{maxSize:2500,freeSize:2000}");
		// 2000 free shows "2 GB free"; with recording off, the mode text empties and no clock tick
		// stays pending.
		assertEquals("", text(rec, R.id.androiddevicectrl_text_recordmode));
		assertEquals("No interaction", text(rec, R.id.androiddevicectrl_interactstatus));
		assertEquals("", text(rec, R.id.androiddevicectrl_text_interactinfo));
		assertEquals("2 GB free, Total: 2 GB", storage.getText().toString());
		assertFalse(AppGlobal.mAppMainHandler.hasMessages(AppMessage.AppMsgUpdateRecordTime));
		// With storage fine again, the interrupt prompt reaches the title.
		NativeInterface.OnJniStringCallBack(AppMessage.JniMsgConnectInterrupt, IP);
		idle();
		assertEquals("Connection interrupted", title(rec));
		// A missing key ends the update there: the record part shows, the rest stays.
		status("isRecording:true,RecordStatus:{RecordMode:1,RecordTime:0},isInteracting:true,"
				+ "StorageStatus:{maxSize:2500,freeSize:50}");
		// isLiving is missing, so the update stops after the record part: interaction and storage
		// keep the previous status's values.
		assertEquals("Movie mode", text(rec, R.id.androiddevicectrl_text_recordmode));
		assertEquals("No interaction", text(rec, R.id.androiddevicectrl_interactstatus));
		assertEquals("2 GB free, Total: 2 GB", storage.getText().toString());
		// An empty status changes nothing on the screen.
		NativeInterface.OnJniStringCallBack(AppMessage.JniMsgGetStatus, "{}");
		idle();
		assertEquals("Movie mode", text(rec, R.id.androiddevicectrl_text_recordmode));
	}

	@Test
	public void regionSwap() throws Exception {
		HandBroadcastActivity hb = openHandBroadcast(openRecorder());
		((Spinner) hb.findViewById(R.id.androiddevicectrl_handbroadcast_spinner)).setSelection(3);
		// Position 3 is the fourth layout, which has only regions 1 and 2.
		idle();
		View t1 = hb.findViewById(R.id.androiddevicectrl_handbroadcast_num1);
		View t2 = hb.findViewById(R.id.androiddevicectrl_handbroadcast_num2);
		View teacher = hb.findViewById(R.id.androiddevicectrl_img_teacherview);
		View student = hb.findViewById(R.id.androiddevicectrl_img_studentview);
		View desk = hb.findViewById(R.id.androiddevicectrl_img_teacherdesk);
		// Teacher into region 1 and student into region 2 fill both regions before the swaps
		// below.
		dropInto(teacher, t1);
		dropInto(student, t2);
		// Moving to an occupied region sends its image back and frees the region it left.
		dropInto(teacher, t2);
		// The student went back to slot 4, and region 1 is now free.
		assertAtStart(student, 4);
		// Region 1 was freed when the teacher left it, so the desk takes it with nothing sent
		// back.
		dropInto(desk, t1);
		assertEquals(t2.getLeft() + (t2.getWidth() - teacher.getWidth()) / 2, teacher.getLeft());
		// Dropped outside every region (regions 3 and 4 are not in this layout): back to the start.
		drag(teacher, t1.getLeft() + 10, t1.getBottom() + 10);
		// A drop below region 1 lands outside every region, so the teacher returns to slot 2 and
		// region 2 is freed.
		assertAtStart(teacher, 2);
		// The student takes region 2 again, and the desk stays centred in region 1.
		dropInto(student, t2);
		assertEquals(t1.getLeft() + (t1.getWidth() - desk.getWidth()) / 2, desk.getLeft());
	}
}
