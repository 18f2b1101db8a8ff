/*
 * GLSurfaceView form of the window view, drawing through the window's OpenGL renderer with ES 2.0
 * and redrawing only on request.
 */
package com.lanrator.avprocess;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrator.base.IAAndroidAppLib;

public class WindowViewOpenglSurface extends WindowView
{
	public GLSurfaceView   mSurfaceView = null;

	public WindowViewOpenglSurface(IAWindow window, WindowRender Render) 
	{
		super(window);
		
		mSurfaceView = new GLSurfaceView(IAAndroidAppLib.mAppContext);	
		
		//设置使用Opengl 2.0版本
	    mSurfaceView.setEGLContextClientVersion(2);
	    // The render passed in must be a WindowRenderOpengl or this cast throws. In
	    // RENDERMODE_WHEN_DIRTY, later frames draw only when requestRender is called again.
	    mSurfaceView.setRenderer((WindowRenderOpengl)Render);
	    mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	    mSurfaceView.requestRender();
		
	}
	
	@Override
	public void UpdatePosition()
	{			
		//校正宽高位置
		CorrectVideoPosition();
		
		mWindow.SetWindowVisible(true);
		
		// Unlike the plain surface, this applies no layer raising and no border.
		if(mSurfaceView!=null&&mSurfaceView.getParent().getClass().getName().equals("android.widget.FrameLayout"))
		{
			FrameLayout frame = (FrameLayout)mSurfaceView.getParent();
			frame.updateViewLayout(mSurfaceView, mWindow.mLayout.GetFrameLayoutParams());		
		}
	}
	
	@Override
	public View GetWindowView()
	{
		return mSurfaceView;
	}
}
