/*
 * Base for a window's display view. Each hook is a no-op or returns null or false, so a subclass
 * overrides only what its surface supports. Two helpers edit the shared WindowAttribute: one
 * aligns position and size to 16, the other creates, moves, shows or hides the border image.
 */
package com.lanrator.avprocess;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrator.base.IAAndroidAppLib;

/**
 * 
 *窗口View设置、管理模块
 *
 */
public abstract  class WindowView implements View.OnTouchListener {
	IAWindow mWindow = null;
	private final String TAG = "WindowView";
	public  WindowView(IAWindow window)
	{
		this.mWindow = window;
	}
	
	public void SetBackgroundDrawable(Drawable resource)
	{	
	}
	
	public void SetBackgroundID(int resId)
	{	
	}
	
	public void SetBackgroundColor(int bgColor)
	{
		
	}
	
	public SurfaceHolder GetSurfaceHolder()
	{
		return null;
	}
	
	/**
	 * Creates the border image once, on the first call with the visible flag set. It relies on
	 * OnWindowSurface having attached the image to a FrameLayout, because the parent is cast
	 * without a check. Later calls move and raise it, or hide it with GONE when the flag is off.
	 * With no border view and the flag off, nothing happens.
	 */
	protected void ShowVideoBorder()
	{
		if(mWindow.mWAttr.m_VideoBorderView==null&&mWindow.mWAttr.bVideoBorderVisible)
    	{
    		mWindow.mWAttr.m_VideoBorderView = new ImageView(IAAndroidAppLib.mAppContext);
    		
    		WindowLayoutVideoBorder VideoBorderLayout = new WindowLayoutVideoBorder(mWindow);
    		
    		int resource = IAAndroidAppLib.mUIResource.OnVideoBorderResource(mWindow.mWAttr);
    		mWindow.mWAttr.m_VideoBorderView.setBackgroundResource(resource);

    		AppWindowManager.mWindowOptionInterface.OnWindowSurface(mWindow.mWAttr.m_VideoBorderView);

    		FrameLayout frame = (FrameLayout)mWindow.mWAttr.m_VideoBorderView.getParent();
    		frame.updateViewLayout(mWindow.mWAttr.m_VideoBorderView, VideoBorderLayout.GetFrameLayoutParams());
    		mWindow.mWAttr.m_VideoBorderView.bringToFront();
    		
    		Log.i(TAG, "[ShowVideoBorder] Create video Border" + "(width:" +  mWindow.mWAttr.videoBorderWidth + ",height:" +  mWindow.mWAttr.videoBorderHeight + ",dwSrcID:" + mWindow.mWAttr.UserID() + ",nChannel:" + mWindow.mWAttr.Channel() + ")");
    	}
		else if(mWindow.mWAttr.m_VideoBorderView!=null)
		{
			if(mWindow.mWAttr.bVideoBorderVisible)//更新
			{
				WindowLayoutVideoBorder VideoBorderLayout = new WindowLayoutVideoBorder(mWindow);
				
				mWindow.mWAttr.m_VideoBorderView.setVisibility(View.VISIBLE);
				
				FrameLayout frame = (FrameLayout)mWindow.mWAttr.m_VideoBorderView.getParent();
	    		frame.updateViewLayout(mWindow.mWAttr.m_VideoBorderView, VideoBorderLayout.GetFrameLayoutParams());		
				
				mWindow.mWAttr.m_VideoBorderView.bringToFront();
				mWindow.mWAttr.m_VideoBorderView.invalidate();
				
				Log.i(TAG, "[ShowVideoBorder] Show video Border" + "(width:" +  mWindow.mWAttr.videoBorderWidth + ",height:" +  mWindow.mWAttr.videoBorderHeight + ",dwSrcID:" + mWindow.mWAttr.UserID() + ",nChannel:" + mWindow.mWAttr.Channel() + ")");
			}
			else
			{
				mWindow.mWAttr.m_VideoBorderView.setVisibility(View.GONE);  
				
				Log.i(TAG, "[ShowVideoBorder] Hide video Border" + "(width:" +  mWindow.mWAttr.videoBorderWidth + ",height:" +  mWindow.mWAttr.videoBorderHeight + ",dwSrcID:" + mWindow.mWAttr.UserID() + ",nChannel:" + mWindow.mWAttr.Channel() + ")");
			}
		}
	}
	
	/**
	 * Returning false leaves the touch event unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	public View GetWindowView()
	{
		return null;
	}
	
	public void UpdatePosition()
	{
	}
	
	/**
	 * When alignment is enabled, rounds each value down to a multiple of 16: x 37 becomes 32 and
	 * width 1000 becomes 992. Java's % keeps the sign, so a negative value such as -5 moves up to
	 * 0.
	 */
	public void CorrectVideoPosition()
	{
		//校正宽高
		if(IAAndroidAppLib.mWindowManager.IsEnableAlignWindowPos())
		{
			
			mWindow.mWAttr.x = mWindow.mWAttr.x-(mWindow.mWAttr.x)%16;
			mWindow.mWAttr.y = mWindow.mWAttr.y-(mWindow.mWAttr.y)%16;
			
	
			mWindow.mWAttr.width = mWindow.mWAttr.width- (mWindow.mWAttr.width)%16;
			mWindow.mWAttr.height = mWindow.mWAttr.height- (mWindow.mWAttr.height)%16;
		}
	}
}
