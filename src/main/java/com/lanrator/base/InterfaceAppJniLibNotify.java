/*
 * Callbacks for native events with empty bodies, so a subclass overrides only the ones it needs;
 * the status Runnables call these.
 */
package com.lanrator.base;

import org.json.JSONObject;

public class InterfaceAppJniLibNotify {
	// 录制设备改变
	public void OnHisiAudioRecordDevice(int nCaptureDevice){}
	// 播放设备改变
	public void OnHisiAudioPlayDevice(int nPlayDevice){}
	
	// 摄像头状态改变
	public void OnHisiCameraOpenState(int nChannel,int nOpenState,int wSizeX,int wSizeY){}
	
	// 设备控制信息
	public void OnHisiDeviceCtrlCmd(int nCmd,JSONObject jsonObject){}
}
