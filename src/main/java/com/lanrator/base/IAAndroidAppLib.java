/*
 * Static entry point that wires the library to the hosting Activity. Init stores the context, main
 * handler, UI resources and notify callback in static fields. It also gives the native layer the
 * app data directory, applies and loads the config, and registers a JNI status processor. The
 * window and audio managers can be created only after the config reports a successful AppInit, so
 * Init must run before either create call.
 */
package com.lanrator.base;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.lanrator.avprocess.AppAudioManager;
import com.lanrator.avprocess.AppWindowManager;
import com.lanrator.avprocess.InterfaceUIResource;
import com.lanrator.avprocess.InterfaceWindowLayout;
import com.lanrator.avprocess.InterfaceWindowOption;

public class IAAndroidAppLib {
	public static String  TAG = "IAAndroidAppLib";
	/**
	 * These hold the most recently created manager; each create call replaces the previous one.
	 */
	public static AppWindowManager mWindowManager = null;
	public static AppAudioManager mAudioManager = null;
	public static Activity mAppContext = null;
	public static InterfaceUIResource mUIResource = null;
	public static Handler mAppMainHandler = null;
	public static IactiveBaseNativeJniStatusProcess mBaseNativeJniStatusProcess = null;
	public static InterfaceAppJniLibNotify mAppJniLibNotify = null;

	public static int mAppType = 0;

	public static boolean Init(int nAppType, int nDeviceType, Activity context, InterfaceConfig configInterface, Handler appMainHandler, 
			InterfaceAppJniLibNotify appJniLibNotify, InterfaceUIResource uiResource) {
		mAppContext = context;
		mAppMainHandler = appMainHandler;
		mUIResource = uiResource;
		mAppType = nAppType;
		
		// The trailing slash lets the native side append file names directly to the data
		// directory.
		IactiveBaseNativeInterface.NativeSetAppDir(context.getApplicationInfo().dataDir + "/");
		
		IactiveAppConfig.SetAppConfig(configInterface, nDeviceType);
		
		// The saved config is loaded only when initialization succeeded.
		if (IactiveAppConfig.AppInit()) {
			IactiveAppConfig.LoadConfig();				
		}
		
		// Each Init call creates and registers a new status processor, replacing the previous one.
		mBaseNativeJniStatusProcess = new IactiveBaseNativeJniStatusProcess();
		
		IactiveBaseNativeInterface.InitJniProcessInterface(mBaseNativeJniStatusProcess);
		
		mAppJniLibNotify = appJniLibNotify;

		// AppInit is queried a second time here, and its result becomes Init's return value.
		return IactiveAppConfig.AppInit();
	}
		
	/**
	 * Logs an error and returns null when the config is not initialized, leaving mWindowManager
	 * unchanged.
	 */
	public static AppWindowManager CreateWindowManager(InterfaceWindowLayout videoLayoutInterface, InterfaceWindowOption windowOption) {
		if (!IactiveAppConfig.AppInit()) {
			Log.e(TAG, "IAAndroidAppLib CreateWindowManager Failed!!");
			return null;
		}
		
		mWindowManager = new AppWindowManager(videoLayoutInterface, windowOption);
		
		return mWindowManager;
	}
	
	/**
	 * Follows the same AppInit guard as CreateWindowManager, returning null without touching
	 * mAudioManager when initialization has not succeeded.
	 */
	public static AppAudioManager CreateAudioManager() {
		if (!IactiveAppConfig.AppInit()) {
			Log.e(TAG, "IAAndroidAppLib CreateAudioManager Failed!!");
			return null;
		}
		
		mAudioManager = new AppAudioManager();
		
		return mAudioManager;
	}
}
