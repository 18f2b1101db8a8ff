/*
 * Passes the window's SurfaceView surface to native code instead of drawing in Java. On
 * surfaceChanged, phone devices register the Surface under the window's user ID and channel. Hisi
 * devices instead send the attribute rectangle, layer and display device to a decoder or capture
 * positioning call chosen by bCaptureNullSurface. On surfaceDestroyed, only phone devices
 * unregister the surface, using a false flag.
 */
package com.lanrator.avprocess;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveAppMacro;
import com.lanrator.base.IactiveBaseNativeInterface;

public class WindowRenderHandle extends WindowRender implements SurfaceHolder.Callback {
	private String TAG = "VideoRender";
	private SurfaceHolder mHolder = null;
	private WindowAttribute mWAttr = null;
	public WindowRenderHandle(IAWindow win)
	{
		super(win);
		// Keeps the window's own attribute object, so later changes to its fields are seen by the
		// callbacks.
		mWAttr = mWindow.mWAttr;
		if(win.mView != null)
		{
			mHolder = mWindow.mView.GetSurfaceHolder();
			if(mHolder == null)
			{
				Log.i(TAG,"[WindowRenderHandle::WindowRenderHandle] NUll SurfaceView!!");
				return;
			}
			else
			{
				mHolder.addCallback(this);
				// The pixel format is set on the holder right after this callback is added.
				mHolder.setFormat(PixelFormat.TRANSLUCENT);
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.i(TAG,"[WindowRenderHandle] surfaceChanged: dwSrcID:" + mWAttr.UserID() + " channel:" + mWAttr.Channel() + 
				" width:" + width + " height:" + height);
		
		// mWAttr is read when the callback fires, so from this class a Hisi position change
		// reaches native code only on a later surfaceChanged.
		if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Phone)
		{
			IactiveBaseNativeInterface.NativeSetVideoSurface(mHolder.getSurface(), true, mWAttr.UserID(), mWAttr.Channel());
		}
		else if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi)
		{
			if( !mWAttr.bCaptureNullSurface )
				IactiveBaseNativeInterface.NativeSetHisiDecoderDisplayPos( mWAttr.UserID(), mWAttr.Channel(), mWAttr.x, mWAttr.y, mWAttr.width, mWAttr.height, mWAttr.nLayer, mWAttr.nDisplayDevice );
			else
				IactiveBaseNativeInterface.NativeSetHisiCaptureDisplayPos( mWAttr.UserID(), mWAttr.Channel(), mWAttr.x, mWAttr.y, mWAttr.width, mWAttr.height, mWAttr.nLayer, mWAttr.nDisplayDevice );
				
			
		}
		else
		{
			Log.i(TAG,"[VideoRender::surfaceChanged] No Support Hardware value!!");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i( TAG,"[WindowRenderHandle] surfaceCreated: dwSrcID:" + mWAttr.UserID() + " channel:" + mWAttr.Channel() );
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The log text says surfaceCreated, but this is the destroy path.
		Log.i(TAG,"[WindowRenderHandle] surfaceCreated:dwSrcID:" + mWAttr.UserID() + "channel:" + mWAttr.Channel() );
		// Other device types get no native teardown here.
		if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Phone)
		{
			IactiveBaseNativeInterface.NativeSetVideoSurface( mHolder.getSurface(), false, mWAttr.UserID(), mWAttr.Channel() );
		}
		
	}
	/**
	 * Position changes are delegated to the view.
	 */
	public void UpdatePosition()
	{
		mWindow.mView.UpdatePosition();
	}
	  

}
