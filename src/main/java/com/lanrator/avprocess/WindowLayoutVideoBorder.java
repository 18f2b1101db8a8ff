/*
 * Computes FrameLayout parameters for a border view around the window by growing the attribute
 * rectangle by videoBorderWidth and videoBorderHeight on every side.
 */
package com.lanrator.avprocess;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.lanrator.base.IAAndroidAppLib;

public class WindowLayoutVideoBorder extends WindowLayout {
	private FrameLayout.LayoutParams mWindowLayout = null;
	public WindowLayoutVideoBorder(IAWindow win) {
		super(win);
		mWindowLayout = new FrameLayout.LayoutParams(1,1,Gravity.LEFT|Gravity.TOP);
	}
	public FrameLayout.LayoutParams GetFrameLayoutParams()
	{
		
		// 启用窗口位置对齐时修正边框偏移
		int nAdjustW = 0;
		int nAdjustH = 0;
		// With alignment enabled, width%4 and height%3 are taken from the margin and added to the
		// size. For example, border width 6 gives 2, so left = x-8 and width = w+14.
		if(IAAndroidAppLib.mWindowManager.IsEnableAlignWindowPos())
		{
			 nAdjustW = mWindow.mWAttr.videoBorderWidth%4;
			 nAdjustH = mWindow.mWAttr.videoBorderHeight%3;
		}
		mWindowLayout.leftMargin = mWindow.mWAttr.x - mWindow.mWAttr.videoBorderWidth - nAdjustW;
		mWindowLayout.topMargin = mWindow.mWAttr.y - mWindow.mWAttr.videoBorderHeight - nAdjustH;
		mWindowLayout.width = mWindow.mWAttr.width + mWindow.mWAttr.videoBorderWidth*2 + nAdjustW;
		mWindowLayout.height = mWindow.mWAttr.height + mWindow.mWAttr.videoBorderHeight*2 + nAdjustH;
		return mWindowLayout;
		
	}
}
