/*
 * Plain SurfaceView form of the window view. It supplies the holder that WindowRenderVideoCapture
 * registers with, passes touches and background changes to the view, and places it inside its
 * FrameLayout parent.
 */
package com.lanrator.avprocess;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrator.base.IAAndroidAppLib;

public class WindowViewNormalSurface extends WindowView
{
	public static String TAG = "WindowViewNormalSurface";

	SurfaceView   mSurfaceView = null;
	public WindowViewNormalSurface(IAWindow window) 
	{
		super(window);
		
		mSurfaceView = new SurfaceView(IAAndroidAppLib.mAppContext);	
		mSurfaceView.setOnTouchListener(this);

	}
	
	@Override
	public SurfaceHolder GetSurfaceHolder()
	{
		SurfaceHolder holder = null;
		
		if(mSurfaceView!=null)
		{
			holder = mSurfaceView.getHolder();
		}
		else
		{
			Log.e(TAG,"[WindowViewNormalSurface::GetSurfaceHolder] Null Pointer!!");
		}
		
		return  holder;
	}
	   
    public boolean onTouch(View v, MotionEvent event)
	{
    	// Touches go to the window option interface with the window's personal object, and its
    	// result decides whether the event is consumed.
    	return AppWindowManager.mWindowOptionInterface.OnTouchEvent(mWindow.mPersonalObject, v, event);
	}
    
	@Override
	public void SetBackgroundDrawable(Drawable resource)
	{
		if(mSurfaceView!=null)
		{
			mSurfaceView.setBackground(resource);
		}
	}
	
	@Override
	public void SetBackgroundID(int resId)
	{
		if(mSurfaceView!=null)
		{
			mSurfaceView.setBackgroundResource(resId);
		}
	}
	
	@Override
	public void SetBackgroundColor(int bgColor)
	{
		if(mSurfaceView!=null)
		{
			mSurfaceView.setBackgroundColor(bgColor);
		}
	}
		
	@Override
	public void UpdatePosition()
	{			
		//校正宽高位置
		CorrectVideoPosition();
		
		mWindow.SetWindowVisible(true);
		
		// The view must already be attached, since getParent is dereferenced. Matching the exact
		// class name skips a parent that subclasses FrameLayout, so the layout stays unchanged
		// there.
		if(mSurfaceView.getParent().getClass().getName().equals("android.widget.FrameLayout"))
		{
			FrameLayout frame = (FrameLayout)mSurfaceView.getParent();
			frame.updateViewLayout(mSurfaceView, mWindow.mLayout.GetFrameLayoutParams());		
			
			//如果设置层级 调用bringToFront();
			if(mWindow.mWAttr.nLayer>0)
			{
				mSurfaceView.bringToFront();	
			}
						
			Log.i(TAG, "[WindowViewNormalSurface] UpdatePosition Normal" + " dwSrc:" + mWindow.mWAttr.UserID() + " channel:" + mWindow.mWAttr.Channel() + " x:" + mWindow.mWAttr.x + " y:" + mWindow.mWAttr.y + " width:" + mWindow.mWAttr.width + " height:" + mWindow.mWAttr.height);
		}
		
		// The border is updated even when the parent check fails.
		ShowVideoBorder();
	}
	
	@Override
	public View GetWindowView()
	{
		return mSurfaceView;
	}
}
