/*
 * Keeps a process-wide static list of per-channel open-state records for the audio/video devices.
 * AddDeviceState inserts a record or updates the existing one for that channel, taking the video
 * type from the device's video config. The query methods scan the list in order and return the
 * first match. A state of 1 means the connection opened successfully, and every open check tests
 * for that value.
 */
package com.lanrator.base;

import java.util.ArrayList;
import java.util.Iterator;

/*****************************************
 *记录每个视频设备ID对应的打开音视频服务状态
 *****************************************/

public class AppDeviceOpenState {
	/**
	 * One record per channel: the channel number is the lookup key, and the device index ties the
	 * record to its video config.
	 */
	public static class DeviceState 
	{
		public int nChannel; // 设备序号
		public int nDeviceIndex; // 设备索引
		/**
		 * Only the value 1 counts as open in HasChannelOpened, HasOtherChannelOpened,
		 * GetOtherChannelOpened and GetDeviceOpenSuccessCount.
		 */
		public int state; // 1：连接打开成功
		/**
		 * Copied from the video config's m_nDeviceType when the record is added or updated, so it
		 * matches GetDeviceStateByDeviceType queries.
		 */
		public int nViType; 

		public DeviceState(int nChannel, int state, int nDeviceIndex, int nViType) {
			this.nChannel = nChannel;
			this.state = state;
			this.nViType = nViType;
			this.nDeviceIndex = nDeviceIndex;
		}
	}
	
	/**
	 * Holds at most one record per channel, because AddDeviceState updates an existing record
	 * instead of appending a second one.
	 */
	private static ArrayList<DeviceState> mDeviceStateList = new ArrayList<AppDeviceOpenState.DeviceState>();
	
	/**
	 * Returns null when the channel has no record.
	 */
	public static DeviceState GetDeviceState(int nChannel) {
		DeviceState mFindDeviceState = null;
		
		for (int i = 0; i < mDeviceStateList.size(); i++) {
			DeviceState mDeviceState = mDeviceStateList.get(i);
			
			if (mDeviceState.nChannel == nChannel) {
				mFindDeviceState = mDeviceState;
				break;
			}
		}
		
		return mFindDeviceState;
	}
	
	/**
	 * On update, the record keeps its original device index; only the state and video type change.
	 */
	public static void AddDeviceState(int nChannel, int state, int nDeviceIndex) 
	{
		DeviceState mState = GetDeviceState(nChannel);

		// The config is read before the branch because both the new-record path and the update
		// path need its device type.
		IactiveAppConfig.VideoParameterConfig vParameterConfig = IactiveAppConfig.GetVideoConfig(nDeviceIndex);

		if (mState == null) {			
			mState = new DeviceState(nChannel, state, nDeviceIndex, vParameterConfig.m_nDeviceType);
			
			mDeviceStateList.add(mState);
		} else {
			mState.state = state;
			mState.nViType = vParameterConfig.m_nDeviceType;
		}
	}
	
	/**
	 * Returns false when the channel has no record, so deleting twice is harmless.
	 */
	public static boolean DelDeviceState(int nChannel) {
		boolean bDel = false;
		
		for (int i = 0; i < mDeviceStateList.size(); i++) {
			DeviceState mDeviceState = mDeviceStateList.get(i);
			
			if (mDeviceState.nChannel == nChannel) {
				mDeviceStateList.remove(i);
				bDel = true;
				break;
			}
		}		
		
		return bDel;
	}
	
	/**
	 * True only when a record exists and its state is 1.
	 */
	public static boolean HasChannelOpened(int nChannel) {
		boolean bOpened = true;
		
		DeviceState devState = GetDeviceState(nChannel);
		
		if (devState != null) { //只有连接打开成功时才算已打开
			if (devState.state != 1)
				bOpened = false;
		} else 
			bOpened = false;
		
		return bOpened;
		
	}
	
	/**
	 * Ignores the given channel and reports whether any other record has state 1.
	 */
	public static boolean HasOtherChannelOpened(int nChannel) {
		boolean bOtherOpenedOk = false;
		
		for (int i = 0; i < mDeviceStateList.size(); i++) {
			DeviceState mDeviceState = mDeviceStateList.get(i);
			
			if (mDeviceState.nChannel != nChannel) {
				
				if (mDeviceState.state == 1) {
					bOtherOpenedOk = true;
					break;
				}
			}
		}
		
		return bOtherOpenedOk;
		
	}
	
	/**
	 * Returns the first other channel with state 1, or -1 if there is none.
	 */
	public static int GetOtherChannelOpened(int nChannel) {
		int nOtherChannel = -1;
		
		for (int i = 0; i < mDeviceStateList.size(); i++) {
			DeviceState mDeviceState = mDeviceStateList.get(i);			
			
			if (mDeviceState.nChannel != nChannel) {				
				if (mDeviceState.state == 1) {
					nOtherChannel = mDeviceState.nChannel;
					break;
				}
			}
		}
		
		return nOtherChannel;
		
	}
	
	/**
	 * Does not create a record; it returns false for an unknown channel, and the caller must call
	 * AddDeviceState first.
	 */
	public static boolean UpdateDeviceState(int nChannel, int state) 
	{
		boolean bFindState = false;
		DeviceState mDeviceState = GetDeviceState(nChannel);
		
		if (mDeviceState != null) {
			mDeviceState.state = state;
			bFindState = true;
		}
		
		return bFindState;		
	}
	
	//视频类型，如果有多个，最先获取的为准
	public static DeviceState GetDeviceStateByDeviceType(int nDeviceType) 
	{
		DeviceState findDeviceState = null;
		
		for (int i = 0; i < mDeviceStateList.size(); i++) {
			DeviceState mDeviceState = mDeviceStateList.get(i);
			
			if (mDeviceState.nViType == nDeviceType) {
				findDeviceState = mDeviceState;
				break;
			}
		}
		
		return findDeviceState;
	}
	
	/**
	 * Counts records with state 1.
	 */
	public static int GetDeviceOpenSuccessCount() 
	{
		int nDeviceCount = 0;
		
		for (int i = 0; i < mDeviceStateList.size(); i++) {
			DeviceState mDeviceState = mDeviceStateList.get(i);
			
			if (mDeviceState.state == 1) {
				nDeviceCount++;				
			}
		}
		
		return nDeviceCount;
	}
	
	/**
	 * Iterates the live list, so adding a new channel or deleting one during iteration makes the
	 * next next() call throw ConcurrentModificationException.
	 */
	public static Iterator<DeviceState> GetIterator() 
	{
		return mDeviceStateList.iterator();
	}
}
