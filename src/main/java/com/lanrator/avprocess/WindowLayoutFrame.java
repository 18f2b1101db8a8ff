/*
 * Builds top-left-anchored FrameLayout parameters from the window's attribute rectangle, reusing
 * one LayoutParams object across calls. When the new width or height equals the stored previous
 * value, that dimension grows by one pixel in both the params and the attribute. It then records
 * the current x and y as the previous position.
 */
package com.lanrator.avprocess;

import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

public class WindowLayoutFrame extends WindowLayout {
	private final String TAG = "WindowLayoutFrame";
	private FrameLayout.LayoutParams mWindowLayout = null;
	public WindowLayoutFrame(IAWindow win) {
		super(win); 
		// The 1x1 size is overwritten on every GetFrameLayoutParams call, and callers get this
		// same instance back each time.
		mWindowLayout = new FrameLayout.LayoutParams(1,1,Gravity.LEFT|Gravity.TOP);	
	}
	public FrameLayout.LayoutParams GetFrameLayoutParams()
	{
		mWindowLayout.width = mWindow.mWAttr.width ;
		mWindowLayout.height = mWindow.mWAttr.height;
		mWindowLayout.leftMargin = mWindow.mWAttr.x;
		mWindowLayout.topMargin = mWindow.mWAttr.y;
		
		// 修正视频窗口宽度界面刷新
		if(mWindowLayout.width > 0 && 
		   mWindowLayout.height > 0 && 
		  (mWindowLayout.width == mWindow.mWAttr.nPreWidth || 
		   mWindowLayout.height == mWindow.mWAttr.nPreHeight ))
		{
			// Example: nPreWidth 640, width 640, height 480 against nPreHeight 360 gives width 641
			// and height 480. The attribute's width also becomes 641, so later reads see the
			// bumped value.
			if(mWindowLayout.width == mWindow.mWAttr.nPreWidth )
			{
				mWindowLayout.width ++;
				mWindow.mWAttr.width ++;
			}
			
			if(mWindowLayout.height == mWindow.mWAttr.nPreHeight) 
			{
				mWindowLayout.height ++;
				mWindow.mWAttr.height ++; 
			}
			Log.i(TAG,"[GetFrameLayoutParams] Modify WindowLayout width or height " + "dwSrcID:"+mWindow.mWAttr.UserID()+"Channel:" + mWindow.mWAttr.Channel());
		}
		else
		{
			Log.i(TAG,"[GetFrameLayoutParams] No Need Modify WindowLayout width or height dwSrcID:"+ mWindow.mWAttr.UserID()  + 
					" Channel:" +  mWindow.mWAttr.Channel() +  
					" preWidth:" +  mWindow.mWAttr.nPreWidth+  
					" curWidth:" + mWindow.mWAttr.width + " preHeight:" + 
					 mWindow.mWAttr.nPreHeight  +
					" curHeight:" +  mWindow.mWAttr.height );
		}
		
		// Only x and y are recorded; this method never writes nPreWidth or nPreHeight.
		mWindow.mWAttr.nPreX = mWindow.mWAttr.x;
		mWindow.mWAttr.nPreY = mWindow.mWAttr.y;
		return mWindowLayout;
	}
}
