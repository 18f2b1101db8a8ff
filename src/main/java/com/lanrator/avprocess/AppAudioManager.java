/*
 * Drives the audio side of the native media layer. It pushes USB, AGC and echo-cancellation
 * settings to the native interface, and forwards start and stop requests for capture, encoding,
 * playback and file recording either to native calls or to the play and record device objects. The
 * constructor wires one shared audio option object into the state message and into both devices,
 * then applies the configuration once. Volume and mute updates reach UI listeners through the
 * state message registered on that option.
 */
package com.lanrator.avprocess;

import android.util.Log;

import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveBaseNativeInterface;

public class AppAudioManager extends AppManager {
	public static String TAG = "AudioManager";
	// 声音播放设备
	public AudioPlayDevice mPlayDevice = null;
	// 声音录制设备
	public AudioRecordDevice mRecordDevice = null;
	// 音频逻辑流程
	public InterfaceAudioOption mAudioOption = null;
	// 音频UIMessage
	public AppAudioStateMessage mAudioMessage = null;

	// construct object
	public AppAudioManager() {
		// The option is built first because the state message registers on it and both devices
		// take it in their constructors; building the devices earlier would hand them a null
		// option.
		mAudioOption = new AudioOptionDefault(this);
		mAudioMessage = new AppAudioStateMessage();
		mAudioOption.Register(mAudioMessage);
		// create play device
		mPlayDevice = new AudioPlayDevice(mAudioOption);
		mRecordDevice = new AudioRecordDevice(mAudioOption);
		// update the Audio Config
		this.UpdateAudioConfig();
	}

	/*
	 * Set Hisi Voice Agc Ratio
	 */
	public void SetVoiceAgcRatio() {
		// Defaults to 1.0 so the native call still gets a ratio if reading the configured value
		// throws.
		Float fAgc = 1.0f;
		try {
			fAgc = IactiveAppConfig.m_fAudioAgc;
		} catch (Exception e) {
		}
		IactiveBaseNativeInterface.NativeSetVoiceAgcRatio(fAgc);
		Log.i(TAG, "AudioManager::SetVoiceAgcRatio");
	}

	/*
	 * 修改Usb声音设备
	 */
	public void ChangeHisiAudioDevice() {
		IactiveBaseNativeInterface.NativeSetEnableUsbAudio(IactiveAppConfig.m_bHisiEnableUsbRecord,
				IactiveAppConfig.m_bHisiEnableUsbPlay);
		Log.i(TAG, "AudioManager::SetEnableUsb");
	}

	/*
	 * 设置Hisi播放声音设备
	 */
	public void SetPlayDevice(int nPlayDevice) {
		mPlayDevice.SetAudioPlayDevice(nPlayDevice);
		Log.i(TAG, "AudioManager::SetHisiPlayDevice");
	}

	/*
	 * 设置Hisi采集声音设备
	 */
	public void SetCapture(int nCaptureDevice) {
		mRecordDevice.SetAudioCapDevice(nCaptureDevice);
		Log.i(TAG, "AudioManager::SetHisiCapture");
	}

	/*
	 * 设置Aec
	 */
	public void SetAEC(boolean bEnableAec) {
		// Only the on/off flag comes from the caller; the echo time is always read from the app
		// configuration.
		IactiveBaseNativeInterface.NativeSetAudioAEC(bEnableAec, IactiveAppConfig.m_echoTime);
	}

	/*
	 * 更新声音设备
	 */
	public void UpdateAudioConfig() {
		this.ChangeHisiAudioDevice();
		SetVoiceAgcRatio();
	}

	// 开始采集声音
	public void StartCapture(int nCaptureWfx) {
		// Native capture starts first, then the OS device opens on the configured default record
		// device with the caller's format value, and AEC is applied last from the configured flag.
		IactiveBaseNativeInterface.NativeStartAudioCapture();
		// 操作系统采集
		mRecordDevice.StartCapture(IactiveAppConfig.m_defaultRecordDevice, nCaptureWfx);
		Log.i(TAG, "AudioManager::StartCapture");

		SetAEC(IactiveAppConfig.m_bAEC);
	}

	// 停止采集声音
	public void StopCapture() {
		IactiveBaseNativeInterface.NativeStopAudioCapture();
		// 操作系统采集
		mRecordDevice.StopCapture();
	}

	// 启动编码声音
	public void StartAudioEncoder(int nCmpMode, long encodeWfx, int nEncoderID) {
		IactiveBaseNativeInterface.NativeStartAudioEncoder(nCmpMode, encodeWfx, nEncoderID);
	}

	// 停止编码声音
	public void StopAudioEncoder(int nEncoderID) {
		IactiveBaseNativeInterface.NativeStopAudioEncoder(nEncoderID);
	}

	// 开始播放声音
	public void StartPlay(int nPlayWfx) {
		mPlayDevice.StartPlayAudio(nPlayWfx);
	}

	// 停止播放声音
	public void StopPlay() {
		mPlayDevice.StopPlayAudio();
	}

	// 开始录制本地声音
	public void StartRecordAudioFile(int nCaptureWfx) {
		// The option starts recording to file before capture starts; the stop path mirrors this by
		// ending the file before stopping capture.
		mAudioOption.StartRecordFile();
		this.StartCapture(nCaptureWfx);
	}

	// 停止录制本地声音
	public void StopRecordAudioFile() {
		mAudioOption.StopRecordFile();
		this.StopCapture();
	}

	// 播放本地声音
	public void StartPlayAudioFile(int nPlayWfx) {
		mPlayDevice.StartPlayFile(nPlayWfx);
	}

	// 关闭本地声音
	public void StopPlayAudioFile() {
		mPlayDevice.StopPlayFile();
	}

	// 注册声音状态回调
	public void Register(AppAudioStateMessage.OnAudioVoiceListener audioStateListener) {
		mAudioMessage.Register(audioStateListener);
	}

	// 注销声音状态回调
	public void UnRegister(AppAudioStateMessage.OnAudioVoiceListener audioStateListener) {
		mAudioMessage.UnRegister(audioStateListener);
	}
}
