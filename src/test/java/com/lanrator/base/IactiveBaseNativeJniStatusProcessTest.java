package com.lanrator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IactiveBaseNativeJniStatusProcessTest {

	static void fromEngineThread(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	@Test
	public void statusCallbacksReachTheListenerOnTheMainHandler() throws Exception {
		LibHost host = LibHost.init(1);
		IAAndroidAppLib.CreateAudioManager();
		IAAndroidAppLib.CreateWindowManager(null, null);
		fromEngineThread(() -> {
			IactiveBaseNativeInterface.OnJniStringCallBack(0, "1&1&1920&1080");
			IactiveBaseNativeInterface.OnJniStringCallBack(0, "2&0&0&0");
			IactiveBaseNativeInterface.OnJniStringCallBack(1, "3");
			IactiveBaseNativeInterface.OnJniStringCallBack(2, "0");
			IactiveBaseNativeInterface.OnJniStringCallBack(3, "4&0&1920&1080&2048&30&0");
			IactiveBaseNativeInterface.OnJniStringCallBack(4, "{\"status\":10009,\"sourceip\":\"127.0.0.2\"}");
			IactiveBaseNativeInterface.OnJniByteCallBack(0, new byte[4], 4);
		});
		assertTrue(host.events.isEmpty());
		LibHost.idle();
		fromEngineThread(() -> IactiveBaseNativeInterface.OnJniStringCallBack(4, "{\"status\":10019,\"sourceip\":\"127.0.0.3\"}"));
		LibHost.idle();
		assertEquals(Arrays.asList("camera 1 1 1920x1080", "camera 2 0 0x0", "record 3", "play 0", "ctrl 10009 127.0.0.2"), host.events);
		assertEquals(android.media.MediaRecorder.AudioSource.VOICE_RECOGNITION, IactiveAppConfig.m_defaultRecordDevice);
		assertEquals(0, IactiveAppConfig.m_defaultPlayDevice);
		assertTrue(LibHost.journal().contains("NativeDeviceCtrlSetAppType(127.0.0.3, 201)"));
	}

	@Test
	public void appTypeReplyForEachApp() {
		IactiveBaseNativeJniStatusProcess process = new IactiveBaseNativeJniStatusProcess();
		int[] replies = new int[6];
		for (int type = 0; type < 6; type++) {
			IAAndroidAppLib.mAppType = type;
			replies[type] = process.getDeviceCtrlAppType();
		}
		assertEquals("[203, 201, 202, 205, 204, -1]", Arrays.toString(replies));
		IAAndroidAppLib.mAppType = IactiveAppMacro.AppType_FlyScreen;
		assertEquals(204, process.getDeviceCtrlAppType());
	}

	@Test
	public void eventsOfOneTypeEachArriveAndNeedNoListener() throws Exception {
		LibHost host = LibHost.init(1);
		IAAndroidAppLib.CreateAudioManager();
		fromEngineThread(() -> {
			IactiveBaseNativeInterface.OnJniStringCallBack(4, "{\"status\":10009,\"sourceip\":\"127.0.0.2\"}");
			IactiveBaseNativeInterface.OnJniStringCallBack(4, "{\"status\":10008,\"sourceip\":\"127.0.0.3\"}");
			IactiveBaseNativeInterface.OnJniStringCallBack(1, "3");
			IactiveBaseNativeInterface.OnJniStringCallBack(1, "2");
		});
		LibHost.idle();
		assertEquals(Arrays.asList("ctrl 10009 127.0.0.2", "ctrl 10008 127.0.0.3", "record 3", "record 2"), host.events);
		IAAndroidAppLib.mAppJniLibNotify = null;
		IactiveBaseNativeInterface.OnJniStringCallBack(2, "2");
		IactiveBaseNativeInterface.OnJniStringCallBack(1, "0");
		LibHost.idle();
		assertEquals(2, IactiveAppConfig.m_defaultPlayDevice);
	}

	@Test
	public void statusIsDroppedWithoutMainHandler() throws Exception {
		LibHost host = LibHost.init(1);
		IAAndroidAppLib.mAppMainHandler = null;
		IactiveBaseNativeInterface.OnJniStringCallBack(0, "1&1&1920&1080");
		IactiveBaseNativeInterface.InitJniProcessInterface(null);
		IactiveBaseNativeInterface.OnJniStringCallBack(4, "{\"status\":10009,\"sourceip\":\"127.0.0.2\"}");
		LibHost.idle();
		assertTrue(host.events.isEmpty());
	}

	@Test
	public void gbkToUtf8() throws Exception {
		String text = "课堂录播";
		assertEquals(text, IactiveBaseNativeInterface.OnGBK2UTF8CallBack(new String(text.getBytes("UTF-8"), "GBK")));
		assertNull(IactiveBaseNativeInterface.OnGBK2UTF8CallBack(null));
	}
}
