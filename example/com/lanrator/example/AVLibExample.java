/*
 * Drives the AV library the way an app would, under Robolectric. The shadowed microphone is fed a
 * constant tone. The library is initialised as a recorder app, and this class answers its config,
 * UI resource, layout and option callbacks. One main-camera capture window is created and audio is
 * captured for roughly 300 ms. Every view the library hands back is added to a single FrameLayout,
 * so the first child's layout params show where the capture window landed. When
 * IACTIVE_ENGINE_JOURNAL names a file, that file is deleted before the run and printed after it.
 */
package com.lanrator.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrator.avprocess.*;
import com.lanrator.base.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** Plays the AV library's caller: loads the engine stand-in, Init, audio and window managers, capture. */
@RunWith(RobolectricTestRunner.class)
public class AVLibExample implements InterfaceConfig, InterfaceUIResource, InterfaceWindowLayout, InterfaceWindowOption {
	static { System.loadLibrary("IactiveBaseEngine"); }
	/**
	 * Holds every view passed to OnNormalWindowCreated and OnWindowSurface; it is set in run
	 * before Init, so those callbacks have a parent to add to.
	 */
	FrameLayout frame;

	@Test
	public void run() throws Exception {
		// An unset variable means no journal is deleted before the run and none is read after it.
		String journal = System.getenv("IACTIVE_ENGINE_JOURNAL");
		if (journal != null) new File(journal).delete();
		// The microphone: 20 ms reads of 48 kHz mono PCM at a quarter of full scale.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Each sample pair is written low byte first; the i + 1 bound skips a trailing odd
			// byte. The 20 ms sleep paces reads like a live device, and the full requested size is
			// always reported as read.
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				for (int i = off; i + 1 < off + size; i += 2) { b[i] = 0; b[i + 1] = 0x20; }
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				return size;
			}
		});
		// setup runs create, start and resume, so the activity is live before the library receives
		// it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
		boolean ok = IAAndroidAppLib.Init(IactiveAppMacro.AppType_Recorder, IactiveAppMacro.Device_Hisi, activity, this,
				new Handler(Looper.getMainLooper()), new InterfaceAppJniLibNotify(), this);
		// Init's result is only printed, so the run carries on even when it returns false.
		System.out.println("Init: " + ok);
		AppAudioManager audio = IAAndroidAppLib.CreateAudioManager();
		audio.Register(new AppAudioStateMessage.OnAudioVoiceListener() {
			public void onDrawMicro(int volume, boolean mute) { System.out.println("microphone volume " + volume + (mute ? " (muted)" : "")); }
			public void onDrawLouder(int volume, boolean mute) { System.out.println("speaker volume " + volume); }
		});
		AppWindowManager windows = IAAndroidAppLib.CreateWindowManager(this, this);
		windows.CreateVideoCapture(IactiveAppMacro.MAIN_CAMERA, IactiveAppMacro.Stream_Main, 1, 0);
		// Reads child 0, so this relies on the capture window being the first view added to frame;
		// with no child, getChildAt gives null and this line throws.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams();
		System.out.println("capture window in the FrameLayout at " + lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height);
		audio.StartCapture(AppAVCodec.WAVE_FORMAT_48M16);
		// Thirty rounds of a 10 ms real sleep plus a looper drain (about 300 ms) let work posted
		// to the main handler during capture, such as volume callbacks, actually run.
		for (int i = 0; i < 30; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
		audio.StopCapture();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the source keeps later AudioRecord reads in the same process from getting this
		// tone.
		ShadowAudioRecord.clearSource();
		if (journal == null) { System.out.println("no engine journal: IACTIVE_ENGINE_JOURNAL is unset"); return; }
		System.out.println("engine journal:");
		String last = null;
		int repeats = 0;
		// Runs of identical lines collapse into a count: lines A, A, A, B print "A", then "... 2
		// more", then "B".
		for (String line : Files.readAllLines(new File(journal).toPath())) {
			if (line.equals(last)) { repeats++; continue; }
			if (repeats > 0) System.out.println("  ... " + repeats + " more");
			System.out.println("  " + line);
			last = line;
			repeats = 0;
		}
		// Flushes the count for a run that reaches the end of the file.
		if (repeats > 0) System.out.println("  ... " + repeats + " more");
	}

	/**
	 * Places windows side by side in 640x360 slots: window 0 spans x 0..640, window 1 spans
	 * 640..1280, and so on.
	 */
	public void OnVideoWindowLayout(ArrayList<WindowAttribute> wlist) {
		for (int i = 0; i < wlist.size(); i++) wlist.get(i).SetWindowPos(new Rect(i * 640, 0, i * 640 + 640, 360));
	}
	public void OnNormalWindowLayout(WindowAttribute window, int windowType) { }
	public void OnNormalWindowCreated(View windowView, int windowType) { frame.addView(windowView); }
	/**
	 * The hooks from here down give no value of their own (0, null or false), and the config hooks
	 * neither read nor write preferences.
	 */
	public Object OnPersonalData() { return null; }
	public void OnWindowSurface(View windowView) { frame.addView(windowView); }
	public boolean OnTouchEvent(Object appInfo, View windowView, MotionEvent e) { return false; }
	public void OnAppLoadConfig(SharedPreferences preferences) { }
	public void OnAppSaveConfig(SharedPreferences.Editor preferencesEditor) { }
	public int OnFConvert() { return 0; }
	public int OnVSimple() { return 0; }
	public int OnCameraChange() { return 0; }
	public int OnDecWindowBackColor() { return 0; }
	public Bitmap OnBackgroundVideoOnBitmap() { return null; }
	public Drawable OnBackgroundVideoOnDrawable() { return null; }
	public Bitmap OnEwbBackBitmap() { return null; }
	public Drawable OnEwbBackDrawable() { return null; }
	public int OnNormalWindowResourceID(int windowType) { return 0; }
	public View OnNormalWindowResourceXML(int windowType) { return null; }
	public int OnVideoBorderResource(WindowAttribute window) { return 0; }
}
