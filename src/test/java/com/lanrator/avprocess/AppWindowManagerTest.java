package com.lanrator.avprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.LibHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppWindowManagerTest implements InterfaceWindowLayout, InterfaceWindowOption {
	FrameLayout frame;
	final List<String> layouts = new ArrayList<String>();

	// Tiles the windows left to right, 400 px apart, 384x216 each.
	public void OnVideoWindowLayout(ArrayList<WindowAttribute> wlist) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < wlist.size(); i++) {
			wlist.get(i).SetWindowPos(new Rect(i * 400 + 8, 16, i * 400 + 8 + 384, 16 + 216));
			sb.append(wlist.get(i).UserID()).append(' ');
		}
		layouts.add(sb.toString().trim());
	}
	public void OnNormalWindowLayout(WindowAttribute window, int windowType) { window.SetWindowPos(new Rect(0, 300, 200, 400)); }
	public void OnNormalWindowCreated(View windowView, int windowType) { frame.addView(windowView); }
	public Object OnPersonalData() { return "personal"; }
	public void OnWindowSurface(View windowView) { frame.addView(windowView); }
	public boolean OnTouchEvent(Object appInfo, View windowView, MotionEvent e) { return false; }

	AppWindowManager create(int nDeviceType) {
		LibHost host = LibHost.init(nDeviceType);
		frame = new FrameLayout(host.activity);
		return IAAndroidAppLib.CreateWindowManager(this, this);
	}

	static IAWindowVideo window(AppWindowManager wm, long src) { return wm.m_arrWindowMap.get(src << 32); }

	static String pos(View v) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		return lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height + (v.getVisibility() == View.VISIBLE ? "" : " hidden");
	}

	@Test
	public void windowsOfEachTypeLaidOutAndReachingTheEngine() throws Exception {
		AppWindowManager wm = create(1);
		for (int type = 0; type < 3; type++) assertTrue(wm.CreateVideoWindow(type, type + 1, 0));
		assertTrue(wm.CreateVideoCapture(0, 0, 4, 0));
		assertEquals(4, frame.getChildCount());
		assertEquals("[1, 1 2, 1 2 3, 1 2 3 4]", layouts.toString());
		for (int i = 0; i < 4; i++) {
			assertEquals("personal", window(wm, i + 1).mPersonalObject);
			assertSame(frame.getChildAt(i), window(wm, i + 1).mView.GetWindowView());
			assertEquals(i * 400 + "," + 16 + " 384x208", pos(frame.getChildAt(i)));
		}
		shadowOf((SurfaceView) frame.getChildAt(1)).getFakeSurfaceHolder().emitSurfaceChanged(0, 384, 208);
		shadowOf((SurfaceView) frame.getChildAt(3)).getFakeSurfaceHolder().emitSurfaceChanged(0, 384, 208);
		WindowRenderOpengl gl = (WindowRenderOpengl) window(wm, 3).mRender;
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 384, 208);
		gl.onDrawFrame(null);
		wm.StartVideoEncoder(4, 0);
		wm.StopVideoEncoder(4, 0);
		wm.ResetVideoCaptureRefTime(4, 0);
		wm.SetSecondDisplayDevicePos(true, 4, 0, true);
		View normal = wm.CreateNormalWindowByResourceID(7);
		assertSame(normal, frame.getChildAt(4));
		assertEquals("0,300 200x100", pos(normal));
		List<String> j = LibHost.journal();
		assertTrue(j.toString(), j.containsAll(java.util.Arrays.asList(
				"NativeOpenHisiCamera(4, 0, , 1, 0, 30, 1280, 720, 2048, false)",
				"NativeSetHisiDecoderDisplayPos(2, 0, 400, 16, 384, 208, 0, 0)",
				"NativeSetHisiCaptureDisplayPos(4, 0, 1200, 16, 384, 208, 0, 0)",
				"NativeInitOpenglSurface(3, 0)", "NativeOpenglSurfaceChange(384, 208, 3, 0)", "NativeOpenglDrawFrame(3, 0)",
				"NativeStartVideoEncoder(4, 0, 3, 1280, 720, 80, 30, 300, 2048)", "NativeStopVideoEncoder(4, 0)",
				"NativeResetVideoRefTime(4, 0)", "NativeSetHisiCaptureDisplayPos(4, 0, 0, 0, 1280, 720, 1, 1)")));
	}

	@Test
	public void deleteThenReuseAndLayoutRemoveAdd() throws Exception {
		AppWindowManager wm = create(1);
		wm.CreateVideoWindow(2, 1, 0);
		wm.CreateVideoCapture(0, 0, 2, 0);
		View gl = frame.getChildAt(0), capture = frame.getChildAt(1);
		wm.DeleteWindow(1, 0);
		wm.DeleteWindow(2, 0);
		assertEquals("0,0 0x0 hidden", pos(capture));
		assertEquals("0,0 0x0 hidden", pos(gl));
		assertTrue(LibHost.journal().contains("NativeCloseHisiCamera(2, 0)"));
		wm.CreateVideoCapture(0, 0, 5, 0);
		wm.CreateVideoWindow(2, 6, 0);
		assertEquals(2, frame.getChildCount());
		assertSame(capture, window(wm, 5).mView.GetWindowView());
		assertEquals("0,16 384x208", pos(capture));
		assertEquals("400,16 384x208", pos(gl));
		assertTrue(LibHost.journal().contains("NativeOpenHisiCamera(5, 0, , 1, 0, 30, 1280, 720, 2048, false)"));
		layouts.clear();
		wm.RemoveWindowLayout(5, 0);
		wm.NotifyChangeVideoWindowLayout();
		wm.AddWindowLayout(5, 0);
		wm.AddWindowLayout(5, 0);
		wm.NotifyChangeVideoWindowLayout();
		assertEquals("[6, 6 5]", layouts.toString());
		assertEquals("400,16 384x208", pos(capture));
	}

	@Test
	public void phoneWindowsHandTheSurfaceToTheEngine() throws Exception {
		AppWindowManager wm = create(2);
		wm.CreateVideoWindow(1, 1, 0);
		assertTrue(wm.CreateVideoWindow(1, 1, 0));
		assertEquals(1, frame.getChildCount());
		SurfaceView view = (SurfaceView) frame.getChildAt(0);
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 384, 208);
		for (android.view.SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceDestroyed(view.getHolder());
		wm.CreateVideoCapture(0, 0, 2, 0);
		wm.SetSecondDisplayDevicePos(true, 2, 0, true);
		assertEquals("[NativeSetVideoSurface(null, true, 1, 0), NativeSetVideoSurface(null, false, 1, 0)]",
				LibHost.journal().subList(1, LibHost.journal().size()).toString());
	}

	// Frames on a 100x100 canvas are drawn to their aspect: 100x50 with 25 px above and below,
	// 50x100 with 25 px each side.
	@Test
	public void bitmapWindowDrawsTheDecodedFrame() {
		AppWindowManager wm = create(1);
		wm.CreateVideoWindow(0, 1, 0);
		WindowRenderBitmap render = (WindowRenderBitmap) window(wm, 1).mRender;
		render.mCanvasX = render.mCanvasY = 100;
		String[] drawn = { " at (0,25) with height=50 and width=100", " at (25,0) with height=100 and width=50" };
		for (int i = 0; i < 2; i++) {
			Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
			render.SetBitmapSize(100 - 50 * i, 50 + 50 * i);
			render.Draw(canvas);
			assertTrue(shadowOf(canvas).getDescription(), shadowOf(canvas).getDescription().contains(drawn[i]));
		}
	}

	@Test
	public void capturePreviewFrameGoesBackToItsCamera() throws Exception {
		AppWindowManager wm = create(2);
		wm.CreateVideoCapture(0, 0, 2, 0);
		WindowRenderVideoCapture render = (WindowRenderVideoCapture) window(wm, 2).mRender;
		render.mEncoder.StartVideoCompress();
		Camera camera = Camera.open();
		render.mEncoder.onPreviewFrame(new byte[16], camera);
		assertTrue(LibHost.journal().toString(), LibHost.journal().contains("NativeInputRawVideo(2, 0, -1, 16, 1, false)"));
		camera.release();
	}
}
