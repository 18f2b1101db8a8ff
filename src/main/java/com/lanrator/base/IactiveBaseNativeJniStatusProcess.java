/*
 * Implements the native status listener by wrapping each string notice in a Runnable and posting
 * it to IAAndroidAppLib.mAppMainHandler. Parsing and app callbacks therefore run on that handler's
 * thread, not on the caller's. The type code chooses the Runnable: audio play device, audio
 * capture device, camera state, video data statistics, or device control JSON. Payloads are either
 * '&'-separated number fields or a JSON object, and run parses them. When the handler is unset,
 * the notice is logged as an error and dropped.
 */
package com.lanrator.base;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class IactiveBaseNativeJniStatusProcess implements
		IactiveBaseNativeJniStatusInterface {
	
	public String										TAG								= "IactiveBaseNativeJniStatusProcess";
	
	public AudioPlayDeviceChangeRunnable				mAudioPlayDeviceChangeRunnable 	= null;
	public AudioRecordDeviceChangeRunnable				mAudioRecordDeviceChangeRunnable= null;
	/**
	 * Lives as long as this object; its list and lock are shared between the thread that posts and
	 * the handler thread.
	 */
	public HisiCameraStateChangeRunnable				mHisiCameraStateChangeRunnable	= null;

	public VideoDataStateRunnable						mVideoDataStateRunnable		 	= null;
	public DeviceCtrlStateRunnable						mDeviceCtrlStateRunnable		= null;
	
	/**
	 * The camera Runnable is created once and queues its events; the others are made anew for
	 * each event, so one posted before the handler runs keeps its own value.
	 */
	public IactiveBaseNativeJniStatusProcess(){
		// Init
		mAudioPlayDeviceChangeRunnable 		= new AudioPlayDeviceChangeRunnable(); 
		mAudioRecordDeviceChangeRunnable	= new AudioRecordDeviceChangeRunnable();
		mHisiCameraStateChangeRunnable		= new HisiCameraStateChangeRunnable();
		mVideoDataStateRunnable				= new VideoDataStateRunnable();
		mDeviceCtrlStateRunnable			= new DeviceCtrlStateRunnable();			
	}

	// JNI状态改变通知传递一个字符串状态值
	public void OnBaseNativeJniStringStatus(String strStatusValue,int nType) {
		// Checked before anything is queued, so notices that arrive before the handler is set are
		// lost rather than buffered.
		if(IAAndroidAppLib.mAppMainHandler == null){
			Log.e(TAG, "[OnBaseNativeJniStringStatus] No Set Main Handler!!");
			return;
		}
		
		// Type codes not listed here match no case and are ignored.
		switch (nType) {
		case IactiveAppMacro.AndroidJniLib_HisiAudioCaptureDevice:
			{
				Log.i(TAG, strStatusValue);
				// 录制设备改变
				mAudioRecordDeviceChangeRunnable = new AudioRecordDeviceChangeRunnable();
				mAudioRecordDeviceChangeRunnable.mStrRecordDevice = strStatusValue;
				IAAndroidAppLib.mAppMainHandler.post(mAudioRecordDeviceChangeRunnable);
			}
			break;
		case IactiveAppMacro.AndroidJniLib_HisiAudioPlayDevice:
			{
				Log.i(TAG, strStatusValue);
				// 播放设备改变
				mAudioPlayDeviceChangeRunnable = new AudioPlayDeviceChangeRunnable();
				mAudioPlayDeviceChangeRunnable.mStrPlayDevice = strStatusValue;
				IAAndroidAppLib.mAppMainHandler.post(mAudioPlayDeviceChangeRunnable);
			}
			break;
		case IactiveAppMacro.AndroidJniLib_HisiCameraState:
			{
				Log.i(TAG, strStatusValue);
				// 摄像头状态改变
				mHisiCameraStateChangeRunnable.mLocker.lock();
				// The copy is added under the lock because run on the handler thread removes
				// entries from the same list. Each post here adds exactly one entry, so each run
				// has one entry to take.
				mHisiCameraStateChangeRunnable.mArrCameraStatus.add(new String(strStatusValue));
				mHisiCameraStateChangeRunnable.mLocker.unlock();
				// Posting after unlock guarantees the entry is already in the list when run
				// executes.
				IAAndroidAppLib.mAppMainHandler.post(mHisiCameraStateChangeRunnable);
			}
			break;
		case IactiveAppMacro.AndroidJniLib_VideoDataState:
			{
				// Video Data State
				mVideoDataStateRunnable = new VideoDataStateRunnable();
				mVideoDataStateRunnable.mStrVideoDataState = strStatusValue;
				IAAndroidAppLib.mAppMainHandler.post(mVideoDataStateRunnable);
			}
			break;
		case IactiveAppMacro.AndroidJniLib_DeviceCtrlState:
			{
				// 设备控制信息
				mDeviceCtrlStateRunnable = new DeviceCtrlStateRunnable();
				mDeviceCtrlStateRunnable.mStrDeviceCtrlDataState = strStatusValue;
				IAAndroidAppLib.mAppMainHandler.post(mDeviceCtrlStateRunnable);
			}
			break;
		}
	}

	// JNI状态改变通知传递一个字节缓冲区状态值
	public void OnBaseNativeJniByteStatus(byte[] lpData, int nLen,int nType) {
		if(IAAndroidAppLib.mAppMainHandler == null){
			Log.e(TAG, "[OnBaseNativeJniStringStatus] No Set Main Handler!!");
			return;
		}	
	}
	
	public class HisiCameraStateChangeRunnable implements Runnable{
		
		public ArrayList<String>					mArrCameraStatus		= new ArrayList<String>();
		public Lock 								mLocker					= new ReentrantLock();
		
		public void run() {
			String mStrCameraInfo = null;
			mLocker.lock();
			// Takes the oldest entry, so camera events are handled in arrival order; on an empty
			// list remove(0) throws IndexOutOfBoundsException.
			mStrCameraInfo = mArrCameraStatus.remove(0);
			mLocker.unlock();
			
			if( mStrCameraInfo != null ){
            	
            	// When no app notify object is set, the entry has already been removed, so the
            	// status is discarded and not kept for later.
            	if(IAAndroidAppLib.mAppJniLibNotify != null){
					// Analyze
					int nChannel;
					int nOpenState;
					int wSizeX;
					int wSizeY;
					// Expects at least four '&'-separated integers: channel, open state, width and
					// height. For example, "1&0&1920&1080" gives channel 1, state 0 and a size of
					// 1920 by 1080. A missing field throws ArrayIndexOutOfBoundsException and a
					// non-number throws NumberFormatException; neither is caught here.
					String arrValue[] = mStrCameraInfo.split("&");
					nChannel 	= Integer.parseInt(arrValue[0]);
					nOpenState 	= Integer.parseInt(arrValue[1]);
					wSizeX		= Integer.parseInt(arrValue[2]);
					wSizeY		= Integer.parseInt(arrValue[3]);
					Log.i(TAG, "[HisiCameraStateChangeRunnable::run] nChannel:"+nChannel+" nOpenState:"+nOpenState);
					IAAndroidAppLib.mAppJniLibNotify.OnHisiCameraOpenState(nChannel,nOpenState,wSizeX,wSizeY);
            	}
            }
		}
	};
	
	public class VideoDataStateRunnable implements Runnable{
		
		public String mStrVideoDataState = null;
		
		public void run() {
			if( mStrVideoDataState != null && IAAndroidAppLib.mAppJniLibNotify != null){
            	int nWidth	 		;
            	int nHeight	 		;
            	int	nBitRate 		;
            	int	nFps	   		;
            	int nLostRate		;
            	long nSrcID			;
            	int nChannel		;
            	// Expects seven '&'-separated fields: the source ID as a long, then channel,
            	// width, height, bit rate, frame rate and lost rate as ints. For example,
            	// "42&0&640&480&512&25&0".
            	String arrValue[] = mStrVideoDataState.split("&");
            	// nSrcID
            	nSrcID 	= Long.parseLong(arrValue[0]);;
            	nChannel = Integer.parseInt(arrValue[1]);
            	nWidth	 = Integer.parseInt(arrValue[2]);
            	nHeight	 = Integer.parseInt(arrValue[3]);	
            	nBitRate = Integer.parseInt(arrValue[4]);
            	nFps	 = Integer.parseInt(arrValue[5]);			
            	nLostRate= Integer.parseInt(arrValue[6]);
            	// The statistics go to the window manager, not to mAppJniLibNotify, even though
            	// that object must be set for this line to run.
            	IAAndroidAppLib.mWindowManager.UpdateWindowVideoDataInfo(nSrcID, nChannel, nWidth, nHeight, nBitRate, nFps, nLostRate);
            }
		}
	}
	
	public class AudioPlayDeviceChangeRunnable implements Runnable{
		public String mStrPlayDevice = null;
		public void run() {
			if(mStrPlayDevice != null){
				// A non-numeric string makes parseInt throw NumberFormatException, which is not
				// caught here.
				int nPlayDevice = Integer.parseInt(mStrPlayDevice);
				// Play Device
				IactiveAppConfig.m_defaultPlayDevice = nPlayDevice;
				// The audio manager is switched even when no notify object is set; only the app
				// callback is skipped in that case.
				IAAndroidAppLib.mAudioManager.SetPlayDevice(nPlayDevice);
				if(IAAndroidAppLib.mAppJniLibNotify != null)
					IAAndroidAppLib.mAppJniLibNotify.OnHisiAudioPlayDevice(nPlayDevice);
			}
		}
	};
	
	public class AudioRecordDeviceChangeRunnable implements Runnable{
		public String mStrRecordDevice = null;
		public void run() {
			if(mStrRecordDevice != null){
				int nRecordDevice = Integer.parseInt(mStrRecordDevice);
				// Capture Device
				IAAndroidAppLib.mAudioManager.SetCapture(nRecordDevice);
				if(IAAndroidAppLib.mAppJniLibNotify != null)
					IAAndroidAppLib.mAppJniLibNotify.OnHisiAudioRecordDevice(nRecordDevice);
			}
		}
	};
	
	public class DeviceCtrlStateRunnable implements Runnable{
		
		public String mStrDeviceCtrlDataState = null;
		
		public void run() {
			if( mStrDeviceCtrlDataState != null && IAAndroidAppLib.mAppJniLibNotify != null){
            	
				try {
					// Expects a JSON object with an int "status" and a string "sourceip".
					// Malformed text or a missing key raises JSONException, which is printed, and
					// the event is dropped.
					JSONObject json_object_status = new JSONObject(mStrDeviceCtrlDataState);
					int nStatus = json_object_status.getInt("status");
					String strSourceIPAddress = json_object_status.getString("sourceip");
					
					// the remote side asks for the app type
					if(nStatus == IactiveAppMacro.DeviceCtrlCmd_AskRunningApp){
						// Replies to the source address directly through native code, and the app
						// is not notified for this status.
						IactiveBaseNativeInterface.NativeDeviceCtrlSetAppType(strSourceIPAddress, getDeviceCtrlAppType());
					}else{
						// Every other status goes to the app along with the whole parsed object,
						// so the app can read further keys.
						IAAndroidAppLib.mAppJniLibNotify.OnHisiDeviceCtrlCmd(nStatus, json_object_status);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		}
	}
	
	/**
	 * Maps IAAndroidAppLib.mAppType to the device control code sent back to a remote side that
	 * asks; any other type yields -1.
	 */
	public int getDeviceCtrlAppType(){
		if(IAAndroidAppLib.mAppType == IactiveAppMacro.AppType_Meeting){
			return IactiveAppMacro.DeviceCtrlCmd_AppBoxMeeting;
		}else if(IAAndroidAppLib.mAppType == IactiveAppMacro.AppType_Player){
			return IactiveAppMacro.DeviceCtrlCmd_AppPlayer;
		}else if(IAAndroidAppLib.mAppType == IactiveAppMacro.AppType_RecorderAttach){
			return IactiveAppMacro.DeviceCtrlCmd_AppRecorderInteract;
		}else if(IAAndroidAppLib.mAppType == IactiveAppMacro.AppType_Recorder){
			return IactiveAppMacro.DeviceCtrlCmd_AppRecord;
		}else if(IAAndroidAppLib.mAppType == IactiveAppMacro.AppType_FlyScreen){
			return IactiveAppMacro.DeviceCtrlCmd_AppFlyScreen;
		}
		
		return -1;
	}
	
}
