/*
 * Receives play and record volume and mute updates and relays them to registered UI listeners
 * through the app's main handler. Each update stores the latest value in a field and posts one of
 * two reusable runnables. Those runnables read the fields only when they run, so listeners see
 * whatever values are current at that moment. Listeners are kept in a list without duplicates.
 */
package com.lanrator.avprocess;

import com.lanrator.base.IAAndroidAppLib;

import java.util.ArrayList;

public class AppAudioStateMessage implements InterfaceAudioStateCallBack {
	private MicroRunnable mMicroRunnable = null;
	private LouderRunnable mLouderRunnable = null;

	private int mMicroVolume = 0;
	private int mLouderVolume = 0;

	/**
	 * The microphone starts muted and the speaker unmuted, so the first mute report posts only
	 * when it differs from these.
	 */
	private boolean mMicroMute = true;
	private boolean mLouderMute = false;

	// 音频回调接口
	public interface OnAudioVoiceListener {
		public void onDrawMicro(int nVoiceValue, boolean bMute);

		public void onDrawLouder(int nVoiceValue, boolean bMute);
	}

	// 外部的监听对象
	private ArrayList<OnAudioVoiceListener> mAudioVoiceListener = null;

	public AppAudioStateMessage() {
		mMicroRunnable = new MicroRunnable();
		mLouderRunnable = new LouderRunnable();
		mAudioVoiceListener = new ArrayList<OnAudioVoiceListener>();
	}

	@Override
	public void OnPlayVolume(int nVolume) {
		mLouderVolume = nVolume;
		IAAndroidAppLib.mAppMainHandler.post(mLouderRunnable);
	}

	@Override
	public void OnRecordVolume(int nVolume) {
		mMicroVolume = nVolume;
		IAAndroidAppLib.mAppMainHandler.post(mMicroRunnable);
	}

	@Override
	public void OnMuteLouder(boolean bMuteLouder) {
		// Posts only when the mute state changes, while volume reports post every time.
		if (mLouderMute != bMuteLouder) {
			mLouderMute = bMuteLouder;
			IAAndroidAppLib.mAppMainHandler.post(mLouderRunnable);
		}
	}

	@Override
	public void OnMuteMicro(boolean bMuteMicro) {
		if (mMicroMute != bMuteMicro) {
			mMicroMute = bMuteMicro;
			IAAndroidAppLib.mAppMainHandler.post(mMicroRunnable);
		}
	}

	/**
	 * Matches by reference rather than equals, and returns the first index or -1 when the listener
	 * is absent.
	 */
	public int FindAudioVoiceListener(OnAudioVoiceListener listener) {
		int nTempSize = mAudioVoiceListener.size();
		int nIndex = -1;
		for (int j = 0; j < nTempSize; j++) {
			OnAudioVoiceListener tempListener = mAudioVoiceListener.get(j);
			if (tempListener == listener) {
				nIndex = j;
				break;
			}
		}
		return nIndex;
	}

	/**
	 * Registering the same listener object twice has no effect.
	 */
	public void Register(OnAudioVoiceListener outterListener) {
		int nIndex = FindAudioVoiceListener(outterListener);
		if (nIndex == -1)
			mAudioVoiceListener.add(outterListener);
	}

	public void UnRegister(OnAudioVoiceListener outterListener) {
		int nIndex = FindAudioVoiceListener(outterListener);
		if (nIndex != -1)
			mAudioVoiceListener.remove(nIndex);
	}

	// 麦克风
	private class MicroRunnable implements Runnable {
		@Override
		public void run() {
			for (int j = 0; j < mAudioVoiceListener.size(); j++) {
				OnAudioVoiceListener outterListener = mAudioVoiceListener.get(j);
				outterListener.onDrawMicro(mMicroVolume, mMicroMute);
			}
		}
	}

	// 扬声器
	private class LouderRunnable implements Runnable {
		@Override
		public void run() {
			for (int j = 0; j < mAudioVoiceListener.size(); j++) {
				OnAudioVoiceListener outterListener = mAudioVoiceListener.get(j);
				outterListener.onDrawLouder(mLouderVolume, mLouderMute);
			}
		}
	}
}
