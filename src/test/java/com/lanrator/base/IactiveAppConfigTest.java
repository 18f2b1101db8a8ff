package com.lanrator.base;

import static org.junit.Assert.assertEquals;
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
}
