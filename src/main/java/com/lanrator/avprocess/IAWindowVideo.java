/*
 * Video window that adds a renderer to IAWindow. Preview, display position, encoder, and
 * capture-time calls reach the renderer only for video-capture windows, where it is cast to
 * WindowRenderVideoCapture. InitWindow creates the renderer and view in a type-dependent order,
 * then calls the base InitWindow, which needs mView.
 */
package com.lanrator.avprocess;

import android.util.Log;

import com.lanrator.base.IactiveAppMacro;

public class IAWindowVideo extends IAWindow
{
	public static String TAG = "VideoWindow";
	
	public IAWindowVideo()
	{
		super();
	}
	
	public void InitWindow(long srcID,int nChannel,int nWindowType)
	{
		//该类型窗口需要先创建渲染
		if(nWindowType == IactiveAppMacro.WindowType_DrawByOpengl)//先创建部件
		{
			mRender = WindowInnerCreate.CreateWindowRender(nWindowType,this);
			mView = WindowInnerCreate.CreateWindowView(nWindowType,this,mRender);
		}
		else
		{
			// For other types the view gets mRender as it stands, which is null on a new window,
			// and the renderer is created afterwards.
			mView = WindowInnerCreate.CreateWindowView(nWindowType,this,mRender);
			mRender = WindowInnerCreate.CreateWindowRender(nWindowType,this);
		}
		
		//view related
		super.InitWindow(srcID, nChannel,nWindowType);
	}
	
	/**
	 * The type check guards the cast; other window types only log an error.
	 */
	public void StartPreview(int nStreamType)
	{
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			((WindowRenderVideoCapture)mRender).StartPreview(nStreamType);
			Log.i(TAG,"Window::StartPreview nStreamType:"+nStreamType);
		}
		else
		{
			Log.e(TAG,"Window::StartPreview Render No Support Interface!!");
		}
	}
	
	public void ReSetDisplayPos()
	{
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			((WindowRenderVideoCapture)mRender).SetCameraDispalyPos();
			Log.i(TAG,"[Window::ReSetDisplayPos]");
		}
		else
		{
			Log.i(TAG,"[Window::ReSetDisplayPos] Render No Support Interface!!");
		}
	}
	
	public void StopPreView()
	{
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			((WindowRenderVideoCapture)mRender).StopPreview();
			Log.i(TAG,"[Window::StopPreview]");
		}
		else
		{
			Log.i(TAG,"[Window::StopPreview] Render No Support Interface!!");
		}
	}
	
	/**
	 * Overrides the base no-op and needs mRender, so it must run only after InitWindow.
	 */
	public void UpdateWindowPosition()
	{
		//底层和相机的渲染都有差异
		mRender.UpdatePosition();
	}
	
	/**
	 * Unlike the preview methods, this and the next two methods silently ignore non-capture
	 * windows.
	 */
	public void StartEncoder()
	{
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			((WindowRenderVideoCapture)mRender).StartEncoder();
		}
	}
	
	public void StopEncoder()
	{
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			((WindowRenderVideoCapture)mRender).StopEncoder();
		}
	}
	
	public void ResetCaptureTime()
	{
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			((WindowRenderVideoCapture)mRender).ResetCaptureRefTime();
		}
	}
	
	/////////////INNER data///////////////////////////////
	public WindowRender mRender;
}
