/*
 * Static bridge between Java and the DeviceCtrlProtocolJni native library. LoadLibrary must run
 * before any native method; MainActivity calls it, then NativeDeviceCtrlInit and
 * NativeDeviceCtrlStart, and later NativeDeviceCtrlRelease in finish. Commands and queries go to a
 * device through native methods keyed by its IP. Native code reports back through
 * OnJniStringCallBack, which hands each report to the shared handler in AppGlobal.
 */
package com.lanrator.androiddevicectrl;

import android.os.Message;

public class NativeInterface {
	
	//加载DLL
	public static void LoadLibrary()
	{
		// The library is looked up by its base name among the app's native libraries. If it is
		// missing, an UnsatisfiedLinkError is thrown.
		System.loadLibrary("DeviceCtrlProtocolJni");
	}
	
	//DLL回调
	public static void OnJniStringCallBack(int status, String strStatusValue) {
		
		// Wraps the status code and text in a Message and queues it on AppGlobal.mAppMainHandler,
		// so the handler's thread processes it rather than the native calling thread. The handler
		// must be set before any callback arrives.
		Message msg = AppMessage.GetMessage(AppGlobal.mAppMainHandler, status, strStatusValue);
		AppGlobal.mAppMainHandler.sendMessage(msg);
	}
	
	public static void OnJniByteCallBack(int status, byte[] byteStatusValue, int nLen) {
	
	}
	
	/**
	 * The deviceType argument is AppGlobal.AppType_Phone everywhere it is called, the same value
	 * passed to NativeDeviceCtrlSearchDevice.
	 */
	public static native void NativeDeviceCtrlInit(int deviceType, String szDevicePhoneModel);
	
	public static native void NativeDeviceCtrlStart();
	
	public static native void NativeDeviceCtrlRelease();

	/**
	 * Returns the JSON device array that MainActivity.GetSearchDevices parses.
	 */
	public static native String NativeGetDevices();

	/**
	 * MainActivity reads the results of this search with NativeGetDevices after a delayed message,
	 * not from this call.
	 */
	public static native void NativeDeviceCtrlSearchDevice(int deviceType);

	public static native void NativeDeviceCtrlLogInDevice(String szDeviceIP, boolean bLogIn);

	public static native void NativeDeviceCtrlSendKeyDown(String szDeviceIP, int nDeviceType, int keyCode);

	public static native void NativeDeviceCtrlCtrlLive(String szDeviceIP, boolean bStartLive);

	public static native void NativeDeviceCtrlCtrlRecord(String szDeviceIP, boolean bStartRecord, String szUnterId, int nScalability, int bAuto);

	public static native void NativeDeviceCtrlCtrlInteract(String szDeviceIP, boolean bStartInt);

	public static native void NativeDeviceCtrlCtrlAutoTrace(String szDeviceIP, boolean bAutoTrace);

	public static native void NativeDeviceCtrlCtrlAutoBroadcast(String szDeviceIP, boolean bAutoBroadcast);

	public static native void NativeDeviceCtrlRecordVolume(String szDeviceIP, int nVolumn_MIC1, int nVolumn_MIC2);

	public static native void NativeDeviceCtrlAskStatus(String szDeviceIP);

	public static native void NativeCtrlSpeek(String szDeviceIP, int mode);

	public static native void NativePauseRecord(String szDeviceIP, int method);
	
	public static native void NativeCameraPanLeft(String szDeviceIP, boolean start);
	
	public static native void NativeCameraPanRight(String szDeviceIP, boolean start);
	
	public static native void NativeCameraZoomIn(String szDeviceIP, boolean start);
	
	public static native void NativeCameraZoomOut(String szDeviceIP, boolean start);
	
	public static native void NativeCameraTiltUp(String szDeviceIP, boolean start);
	
	public static native void NativeCameraTiltDown(String szDeviceIP, boolean start);
	
	public static native void NativeCameraPanPreset(String szDeviceIP, int nMethod, int nIndex);
	
	public static native void NativeSendBroadcastChannel(String szDeviceIP, int channel);
	
	public static native void  NativeStartApp(String szDeviceIP, int criteria, int column);
	
	public static native void NativeDeviceCtrlAskRunningApp(String szDeviceIP);
	
	public static native void NativeSendText(String szDeviceIP, String text);
	
	public static native void NativeAskEditText(String szDeviceIP);
	
	public static native void NativeSendFtpParam(String szDeviceIP, int mode, 
			String ftpURL, int ftpPort, String username, String password);
	
	public static native void NativeStartCheckConnection(String szDeviceIP, int timeout);
	
	public static native void NativeLockPPT(String szDeviceIP, boolean lock);
	
	public static native void NativeAskSpeekStatus(String szDeviceIP);

}
