/*
 * Base for layouts that turn an IAWindow's attributes into FrameLayout parameters; this default
 * returns null.
 */
package com.lanrator.avprocess;

import android.widget.FrameLayout;

public abstract class WindowLayout {
	//相关数据
	IAWindow mWindow =null;
	
	public WindowLayout(IAWindow win)
	{
		mWindow = win;
	}
	public FrameLayout.LayoutParams GetFrameLayoutParams()
	{
		return null;
	};
}
