/*
 * Static factories that map a window type constant to the render, view and layout objects for an
 * IAWindow. Four types are recognised: bitmap, handle, OpenGL and video capture. Any other value
 * is logged and returns null, so callers must check each result. Only the OpenGL view takes the
 * render as an argument, so for that type CreateWindowRender must run before CreateWindowView.
 */
package com.lanrator.avprocess;

import android.util.Log;

import com.lanrator.base.IactiveAppMacro;

public class WindowInnerCreate {
	public static String TAG = "InnerWindowCreate"; 
	/**
	 * The bitmap and handle renders attach to the window's surface holder in their constructors
	 * only if win.mView is already set; otherwise they register no surface callbacks.
	 */
	public static WindowRender CreateWindowRender(int nWindowType,IAWindow win)
	{
		WindowRender tmpRender = null;
		if(nWindowType == IactiveAppMacro.WindowType_DrawByBitmap)
		{
			tmpRender = new WindowRenderBitmap(win);
		}
		else if(nWindowType == IactiveAppMacro.WindowType_DrawByHandle)
		{
			
			tmpRender = new WindowRenderHandle(win);
		}
		else if(nWindowType == IactiveAppMacro.WindowType_DrawByOpengl)
		{
			tmpRender = new WindowRenderOpengl(win);
		}
		else if(nWindowType == IactiveAppMacro.WindowType_VideoCapture)
		{
			tmpRender = new WindowRenderVideoCapture(win);
		}
		else
		{
			Log.e(TAG,"[InnerWindowCreate::CreateWindowRender] No Support WindowType!!");
		}
		return tmpRender;
	}
	public static WindowView CreateWindowView(int nWindowType,IAWindow win,WindowRender rd)
	{
		WindowView tmpView = null;
		// Bitmap, handle and capture windows share the plain surface view; only the OpenGL view is
		// bound to the render rd.
		switch(nWindowType) {
		case IactiveAppMacro.WindowType_DrawByBitmap:
		case IactiveAppMacro.WindowType_DrawByHandle:
		case IactiveAppMacro.WindowType_VideoCapture:
			
			tmpView = new WindowViewNormalSurface(win);
			break;
		case IactiveAppMacro.WindowType_DrawByOpengl:
			tmpView = new WindowViewOpenglSurface(win,rd);
			break;
		default:
			Log.e(TAG,"[InnerWindowCreate::CreateWindowView] No Support WindowType!!");
			break;
		}
	
		return tmpView;
	}
	public static WindowLayout CreateWindowLayout(int nWindowType,IAWindow win)
	{
		WindowLayout  tmpLayout = null;
		// All four types get the same frame layout; the video-border layout is not created here.
		switch(nWindowType) {
		case IactiveAppMacro.WindowType_DrawByBitmap:
		case IactiveAppMacro.WindowType_DrawByHandle:
		case IactiveAppMacro.WindowType_DrawByOpengl:
		case IactiveAppMacro.WindowType_VideoCapture:
			tmpLayout = new WindowLayoutFrame(win);
			break;
		default:
			Log.e(TAG,"[InnerWindowCreate::CreateWindowView] No Support WindowType!!");
		}
		return tmpLayout;
	}

}
