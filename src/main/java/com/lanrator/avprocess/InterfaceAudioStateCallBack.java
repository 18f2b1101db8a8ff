/*
 * Listener for volume levels and mute changes on playback and capture.
 */
package com.lanrator.avprocess;

public interface InterfaceAudioStateCallBack 
{
	void OnPlayVolume(int nVolume);
	
	void OnRecordVolume(int nVolume);
	
	void OnMuteLouder(boolean bMute);
	
	void OnMuteMicro(boolean bMute);
}
