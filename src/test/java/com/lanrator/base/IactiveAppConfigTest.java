package com.lanrator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class IactiveAppConfigTest {

	@Test
	public void loadConfigReadsStoredPreferences() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences(IactiveAppConfig.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
				.putString("previewSize", "1920*1080").putInt("frameRate", 25).putInt("flow", 4096)
				.putString("previewSize1", "640*480").putInt("quality", 0)
				.putInt("MainVideo_viMode", IactiveAppMacro.VideoDevice_RAW).putString("MainVideo_ipcname", "cam1")
				.putInt("ipc_count", 1).putString("ipc_name_0", "cam1").putString("ipc_url_0", "rtsp://cam1")
				.putString("recording_magnify", "200").putBoolean("isAECEnable", false).commit();
		IactiveAppConfig.mIPCParameterList.clear();
		IactiveAppConfig.mVideoParameterList.clear();
		IactiveAppConfig.mConfigVideoParameterList.clear();
		IAAndroidAppLib.mAppContext = activity;

		IactiveAppConfig.SetAppConfig(null, 1);
		IactiveAppConfig.LoadConfig();

		IactiveAppConfig.VideoParameterConfig main = IactiveAppConfig.GetVideoConfig(IactiveAppMacro.MAIN_CAMERA);
		assertEquals(1920, main.m_nEncWidth);
		assertEquals(1080, main.m_nEncHeight);
		assertEquals(4096, main.m_nBitRate);
		assertEquals(250, main.m_nKeyFrameInterval);
		assertEquals(50, main.m_nQuality);
		assertEquals("rtsp://cam1", main.mIPCParameter.mIPCUrl);
		IactiveAppConfig.VideoParameterConfig dshare = IactiveAppConfig.GetVideoConfig(IactiveAppMacro.DSHARE_CAMERA);
		assertEquals(640, dshare.m_nEncWidth);
		assertEquals(4f, IactiveAppConfig.m_fAudioAgc, 0f);
		assertTrue(!IactiveAppConfig.m_bAEC);
	}

	@Test
	public void initForBothDeviceTypesAndConfigCalls() throws Exception {
		LibHost host = LibHost.init(IactiveAppMacro.Device_Phone);
		assertTrue(LibHost.journal().get(0).matches("NativeSetAppDir\\(/.*dataDir/\\)"));
		assertTrue(IactiveAppConfig.mConfigVideoParameterList.isEmpty());
		assertFalse(IactiveAppConfig.m_bNGC);
		IactiveAppConfig.m_bNGC = true;
		IactiveAppConfig.SaveConfig();
		host = LibHost.init(IactiveAppMacro.Device_Hisi);
		assertEquals("saved", host.loaded);
		assertTrue(IactiveAppConfig.m_bNGC);
		assertEquals(2, IactiveAppConfig.mConfigVideoParameterList.size());
		IactiveAppConfig.VideoParameterConfig main = IactiveAppConfig.GetVideoConfig(IactiveAppMacro.MAIN_CAMERA);
		IactiveAppConfig.VideoParameterConfig dshare = IactiveAppConfig.GetVideoConfig(IactiveAppMacro.DSHARE_CAMERA);
		assertEquals(IactiveAppMacro.VideoDevice_USB, main.m_nDeviceType);
		assertEquals(IactiveAppMacro.VideoDevice_DSHARE, dshare.m_nDeviceType);
		assertEquals("1280x720 30 300 2048 80", main.m_nEncWidth + "x" + main.m_nEncHeight + " " + main.m_nFps + " "
				+ main.m_nKeyFrameInterval + " " + main.m_nBitRate + " " + main.m_nQuality);

		IactiveAppConfig.SetVideoResolutionParameter(IactiveAppMacro.MAIN_CAMERA, 1920, 1080);
		assertSame(main, IactiveAppConfig.GetMaxVideoResolutionParameter());
		assertEquals(1080, main.m_nEncHeight);
		IactiveAppConfig.SetVideoKeyFrameIntervalByTime(-1, 2);
		IactiveAppConfig.SetVideoKeyFrameIntervalByValue(IactiveAppMacro.DSHARE_CAMERA, 45);
		assertEquals(60, main.m_nKeyFrameInterval);
		assertEquals(45, dshare.m_nKeyFrameInterval);
		IactiveAppConfig.ChangeMaxVideoBitRate(1000);
		assertEquals(1000, main.m_nBitRate);
		assertEquals(512, dshare.m_nBitRate);
		IactiveAppConfig.SetAllVideoResolutionParameter(640, 480);
		assertEquals(640, dshare.m_nEncWidth);
		IactiveAppConfig.AddIPCConfigParameter("cam2", "rtsp://127.0.0.1/cam2", "u", "p");
		assertEquals("rtsp://127.0.0.1/cam2", IactiveAppConfig.GetIPCParameterConfig("cam2").mIPCUrl);
		assertNull(IactiveAppConfig.GetIPCParameterConfig("cam3"));
	}

	@Test
	public void initRefusesOtherDeviceTypes() {
		LibHost.JOURNAL.delete();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IactiveAppConfig.m_DeviceType = -1;
		assertFalse(IAAndroidAppLib.Init(0, 3, activity, null, null, null, null));
		assertNull(IAAndroidAppLib.CreateAudioManager());
		assertNull(IAAndroidAppLib.CreateWindowManager(null, null));
	}
}
