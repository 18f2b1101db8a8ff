/*
 * Each GLSurfaceView renderer callback is forwarded to a native call keyed by the window's user id
 * and channel, so the native side knows whose surface is being set up, resized or drawn. The
 * window attribute is looked up once in the constructor and reused by every callback.
 */
package com.lanrator.avprocess;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

import com.lanrator.base.IactiveBaseNativeInterface;

/**
 * Hands the OpenGL surface's created / changed / draw-frame events to native code with the
 * window's source id and channel.
 */
public class WindowRenderOpengl extends WindowRender implements GLSurfaceView.Renderer {
	private WindowAttribute mWAttr = null;
	public WindowRenderOpengl(IAWindow win)
	{
		super(win);
		// Captured once, so a later replacement of mWindow.mWAttr does not reach these callbacks.
		mWAttr = mWindow.mWAttr;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		IactiveBaseNativeInterface.NativeInitOpenglSurface(mWAttr.UserID(), mWAttr.Channel());
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Width and height are the surface's new size in pixels, passed before the two ids.
		IactiveBaseNativeInterface.NativeOpenglSurfaceChange(width, height, mWAttr.UserID(), mWAttr.Channel());
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		IactiveBaseNativeInterface.NativeOpenglDrawFrame(mWAttr.UserID(), mWAttr.Channel());
	}
	public void UpdatePosition()
	{
		// Position updates go to the window's view, not through native code.
		mWindow.mView.UpdatePosition();
	}
}
