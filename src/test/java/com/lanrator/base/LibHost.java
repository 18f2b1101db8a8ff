package com.lanrator.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lanrator.avprocess.InterfaceUIResource;
import com.lanrator.avprocess.WindowAttribute;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The library's caller in tests: loads the engine stand-in, resets the static state and calls Init. */
public class LibHost extends InterfaceAppJniLibNotify implements InterfaceUIResource, InterfaceConfig {
	static { System.loadLibrary("IactiveBaseEngine"); }
	public static final File JOURNAL = new File(System.getenv("IACTIVE_ENGINE_JOURNAL"));
	public final List<String> events = new ArrayList<String>();
	public Activity activity;
	public String loaded;

	public static LibHost init(int nDeviceType) {
		LibHost host = new LibHost();
		JOURNAL.delete();
		IactiveAppConfig.mIPCParameterList.clear();
		IactiveAppConfig.mVideoParameterList.clear();
		IactiveAppConfig.mConfigVideoParameterList.clear();
		IactiveAppConfig.m_DeviceType = -1;
		host.activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (!IAAndroidAppLib.Init(1, nDeviceType, host.activity, host, new Handler(Looper.getMainLooper()), host, host))
			throw new AssertionError("Init " + nDeviceType);
		return host;
	}

	public static List<String> journal() throws Exception {
		return JOURNAL.exists() ? Files.readAllLines(JOURNAL.toPath()) : new ArrayList<String>();
	}

	public static int count(String prefix) throws Exception {
		int n = 0;
		for (String line : journal()) if (line.startsWith(prefix)) n++;
		return n;
	}

	public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	public void OnHisiAudioRecordDevice(int nCaptureDevice) { events.add("record " + nCaptureDevice); }
	public void OnHisiAudioPlayDevice(int nPlayDevice) { events.add("play " + nPlayDevice); }
	public void OnHisiCameraOpenState(int ch, int state, int w, int h) { events.add("camera " + ch + " " + state + " " + w + "x" + h); }
	public void OnHisiDeviceCtrlCmd(int nCmd, JSONObject json) { events.add("ctrl " + nCmd + " " + json.optString("sourceip")); }

	public void OnAppLoadConfig(SharedPreferences preferences) { loaded = preferences.getString("host", null); }
	public void OnAppSaveConfig(SharedPreferences.Editor editor) { editor.putString("host", "saved"); }

	public int OnFConvert() { return 0; }
	public int OnVSimple() { return 0; }
	public int OnCameraChange() { return 0; }
	public int OnDecWindowBackColor() { return 0; }
	public Bitmap OnBackgroundVideoOnBitmap() { return null; }
	public Drawable OnBackgroundVideoOnDrawable() { return null; }
	public Bitmap OnEwbBackBitmap() { return null; }
	public Drawable OnEwbBackDrawable() { return null; }
	public int OnNormalWindowResourceID(int windowType) { return 0; }
	public View OnNormalWindowResourceXML(int windowType) { return new View(activity); }
	public int OnVideoBorderResource(WindowAttribute window) { return 0; }
}
