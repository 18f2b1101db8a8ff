/*
 * Contract used by the play and record devices to report packets and mute changes, and by callers
 * to manage listeners and PCM file recording.
 */
package com.lanrator.avprocess;

public interface InterfaceAudioOption
{
	void OnPlayAudioPacket(byte[] buffer, int nLen);
	
	void OnLouderMute(boolean bMute);
	
	void OnCaptureAudioPacket(long InWfx, byte[] buffer, int nLen);
	
	void OnMicroMute(boolean bMute);
	
	void Register(InterfaceAudioStateCallBack audioStateListener);
	
	void UnRegister(InterfaceAudioStateCallBack audioStateListener);
	
	void StartRecordFile();
	
	void StopRecordFile();
}
