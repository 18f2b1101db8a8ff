/*
 * Turns the remote's direction and zoom keys into pan-tilt-zoom command codes and passes them,
 * along with preset requests, to the native layer. The motion codes come in pairs, and
 * ControlCamera uses that pairing to send a matching stop command when a key is released.
 */
package com.lanrator.base;

/********************************************
* 摄像机云台的控制参数定义接口
********************************************/

public class AppCameraPan 
{
	/**
	 * Each motion has a start code, and its stop code is the start code plus one; ControlCamera
	 * relies on this pairing, so new pairs must keep it.
	 */
	public static final short	TILT_UP_ON			= 1;	// 向上转动启动
	public static final short	TILT_UP_OFF			= 2;	// 向上转动停止
	public static final short	TILT_DOWN_ON		= 3;	// 向下转动启动
	public static final short	TILT_DOWN_OFF		= 4;	// 向下转动停止
	public static final short	PAN_LEFT_ON			= 5;	// 向左转动启动
	public static final short	PAN_LEFT_OFF		= 6;	// 像左转动停止
	public static final short	PAN_RIGHT_ON		= 7;	// 向右转动启动
	public static final short	PAN_RIGHT_OFF		= 8;	// 像右转动停止
	public static final short	ZOOM_IN_ON			= 9;	// 放大启动
	public static final short	ZOOM_IN_OFF			= 10;	// 放大停止
	public static final short	ZOOM_OUT_ON			= 11;	// 缩小启动
	public static final short	ZOOM_OUT_OFF		= 12;	// 缩小停止
	public static final short	IRIS_UP				= 13;	// 光圈增加
	public static final short	IRIS_DOWN			= 14;	// 光圈减少
	public static final short	FOCUS_NEAR_ON		= 15;	// 聚焦调近启动
	public static final short	FOCUS_NEAR_OFF		= 16;	// 聚焦调近停止
	public static final short	FOCUS_FAR_ON		= 17;	// 聚焦调远启动
	public static final short	FOCUS_FAR_OFF		= 18;	// 聚焦调远停止

	/**
	 * Returns true and sends a native command on both key press and key release for the handled
	 * keys; any other key sends nothing and returns false, so the caller can handle it elsewhere.
	 */
	public static boolean  ControlCamera(int nKeyCode, boolean bKeyDown) 
	{
		boolean bResult = true;
		// The range test works because the DPAD up, down, left and right codes are consecutive, 19
		// to 22.
		if ( (nKeyCode>=AppKey.AppKey_Up && nKeyCode <=AppKey.AppKey_Right) || nKeyCode == AppKey.AppKey_ZoomOut || nKeyCode == AppKey.AppKey_ZoomIn) 
		{
			int nPanCmd = -1;
			switch (nKeyCode) 
			{
				case AppKey.AppKey_Up:
					nPanCmd = AppCameraPan.TILT_UP_ON;
					break;
				case AppKey.AppKey_Down:
					nPanCmd = AppCameraPan.TILT_DOWN_ON;
					break;
				case AppKey.AppKey_Left:
					nPanCmd = AppCameraPan.PAN_LEFT_ON;
					break;
				case AppKey.AppKey_Right:
					nPanCmd = AppCameraPan.PAN_RIGHT_ON;
					break;
				case AppKey.AppKey_ZoomIn:
					nPanCmd = AppCameraPan.ZOOM_IN_ON;
					break;				
				case AppKey.AppKey_ZoomOut:
					nPanCmd = AppCameraPan.ZOOM_OUT_ON;
					break;	
			}
			
			if (nPanCmd != -1) 
			{
				if (!bKeyDown) 
				{
					// For example, releasing Up turns TILT_UP_ON (1) into 2, which is TILT_UP_OFF.
					nPanCmd++;  //停止键相应控制码是启动值加 1
				}
			}		
			
			IactiveBaseNativeInterface.NativeCameraPanControl(nPanCmd);				
		}
		else bResult = false;
		
		return bResult;
	}
	
	/**
	 * Passes both arguments to the native preset call unchanged.
	 */
	public static void SetCameraPreset(int nCallOrSet, int nPresetNum) 
	{
		IactiveBaseNativeInterface.NativeCameraPanPreset(nCallOrSet, nPresetNum);
	}
}
