/*
 * Base window holding attributes, a layout, a view, and a personal object fetched from the
 * window-option callback when the window is constructed. InitWindow creates the layout and hands
 * mView's view to OnWindowSurface, so a subclass must set mView beforehand, as IAWindowVideo does.
 * Video-capture windows get an immediate position update after initialization.
 */
package com.lanrator.avprocess;

import android.view.View;

import com.lanrator.base.IactiveAppMacro;

public class IAWindow 
{
	public IAWindow() 
	{
		mWAttr = new WindowAttribute();
		
		// AppWindowManager.mWindowOptionInterface must already be set when any window is
		// constructed.
		mPersonalObject = AppWindowManager.mWindowOptionInterface.OnPersonalData();
	}
	//完成窗口的初始化
	public void InitWindow(long srcID,int nChannel,int nWindowType)
	{
		mWAttr.Init(srcID,nChannel,nWindowType);
		
		//创建窗口
		mLayout = WindowInnerCreate.CreateWindowLayout(nWindowType,this);
		
		//初始化
		AppWindowManager.mWindowOptionInterface.OnWindowSurface(mView.GetWindowView());
		
		//显示黑屏更新位置
		if(mWAttr.Type() == IactiveAppMacro.WindowType_VideoCapture)
		{
			mView.UpdatePosition();
		}
	}
	
	//使用中窗口属性重新设定
	public void ResetWindowAttribute(long srcID,int nChannel,int nWindowType)
	{
		// Only the attributes are reinitialized; the existing layout and view are kept.
		mWAttr.Init(srcID,nChannel,nWindowType);
	}
	
	//update parametere for new source id
	public void SetWindowCaptureParameter(int nVParameterIndex,boolean bConvertChannel)
	{
		mWAttr.nVCaptureParameterIndex = nVParameterIndex;
		mWAttr.bConvertChannel = bConvertChannel;
	}
	
	//窗口中删除设置不显示
	public void SetWindowVisible(boolean bVisible)
	{
		if(bVisible)
		{
			//显示
			mView.GetWindowView().setVisibility(View.VISIBLE);
		}
		else
		{
			//隐藏
			mView.GetWindowView().setVisibility(View.GONE);

			//surfaceview
			if(mWAttr.m_VideoBorderView != null)
			{
				mWAttr.m_VideoBorderView.setVisibility(View.GONE);
			}
		}
	}
	
	//完成窗口的自动布局
	public void UpdateWindowPosition()
	{
		//单纯界面操作不做处理
		
		//仅在视频刷新处理更新
	}

	///////////////////////////////////////////////////////////
	public Object 				mPersonalObject;//private data like texturesurfaceview
	public WindowAttribute 		mWAttr;
	public WindowLayout 		mLayout;
	public WindowView 			mView;
}
