/*
 * Draws video frames held in an RGB_565 bitmap onto the window's SurfaceView, repainting on the
 * main looper. SetBitmapSize allocates the frame bitmap. surfaceChanged records the canvas size,
 * surfaceCreated starts a self-reposting Runnable with a 60 ms delay, and surfaceDestroyed removes
 * it. Draw scales the frame into the canvas, or shows a background bitmap until a frame bitmap
 * exists. mCanvasX, mCanvasY, mSizeX, mSizeY and VideoBit are shared between these paths.
 */
package com.lanrator.avprocess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.IactiveAppConfig;

public class WindowRenderBitmap  extends  WindowRender implements SurfaceHolder.Callback{
	public SurfaceHolder mSurfaceHolderVv = null;
	private String TAG = "VidDecWindow";
	public Handler mDrawHandler = null;
	public Bitmap mBackgroundBitmap = null;
	int mCanvasX= 0;
	int mCanvasY = 0;
	int mSizeX  = 0;
	int mSizeY = 0;
	Bitmap VideoBit = null;
	private Boolean mbOpen = false;
	PointF drawStart = new PointF();
	public WindowRenderBitmap(IAWindow win)
	{
		super(win);
		// Because the Handler uses the main looper, RenderRoutine and therefore Draw run on the
		// main thread.
		mDrawHandler = new Handler(Looper.getMainLooper());
		// The background bitmap is fetched once and reused by every Draw that has no frame bitmap.
		mBackgroundBitmap = IAAndroidAppLib.mUIResource.OnBackgroundVideoOnBitmap(); 
		// With no view, no callback is registered, so surfaceCreated never starts the repaint
		// loop.
		if(mWindow.mView != null)
		{
			mSurfaceHolderVv = mWindow.mView.GetSurfaceHolder(); 
			if(mSurfaceHolderVv == null)
			{
				Log.i(TAG,"[WindowRenderBitmap::WindowRenderBitmap] NUll SurfaceView!!");
				return;
			}
			else
			{
				mSurfaceHolderVv.addCallback(this);
			}
		}
		
		Log.i(TAG, "VidDecWindow::VidDecWindow");
	}
	
	/**
	 * Returns 0 when a bitmap of the same size already exists, and 1 after allocating. For
	 * example, (640,480) twice returns 1 then 0. A size change recycles the old bitmap before
	 * creating the new one, and mbOpen stays true from then on.
	 */
	public int SetBitmapSize(int sizeX, int sizeY) 
	{   
		int result = 0;
		if( VideoBit != null && mSizeX == sizeX && mSizeY == sizeY ) 
		{
			result = 0;
			return result;
		}
		
		mSizeX = sizeX;
		mSizeY = sizeY;
		
		Log.d(TAG, "[SetBitmapSize] sizeX=" + sizeX + ",sizeY=" + sizeY );
		if ( VideoBit != null && !VideoBit.isRecycled() )
		{
			VideoBit.recycle();
		}
		VideoBit = Bitmap.createBitmap(sizeX,sizeY, Bitmap.Config.RGB_565); 
		mbOpen = true;
		 
		result = 1;
		return result;  
	} 
	@Override  
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {  
	  Log.i(TAG,"[WindowRenderBitmap] surfaceChanged width:" + width + " Height:" + height);
	  // 获得SurfaceHolder对象和关联的Canvas  
		try{  
		// The canvas is locked and posted unchanged only to read the surface size, which Draw uses
		// for the destination rectangle; a null canvas keeps the old size.
		Canvas canvas = mSurfaceHolderVv.lockCanvas();
			if(canvas != null)
			{
				
			   mCanvasX = canvas.getWidth();
			   mCanvasY = canvas.getHeight(); 
			   mSurfaceHolderVv.unlockCanvasAndPost(canvas);  
			}
		}  catch(Exception e){
		    e.printStackTrace();  
		}  
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(TAG, "vidDecWindow::surfaceCreated");
		// Moves this callback to the view's current holder before starting the repaint loop.
		if(mSurfaceHolderVv != null)
		{
			mSurfaceHolderVv.removeCallback(this);
			mSurfaceHolderVv = mWindow.mView.GetSurfaceHolder();
			mSurfaceHolderVv.addCallback(this);
		}
		 run1();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{ 
		Log.d(TAG, "vidDecWindow::surfaceDestroyed");
		// Removes pending RenderRoutine posts so the loop stops once the surface is gone.
		mDrawHandler.removeCallbacks(RenderRoutine); 
	}
	
	private Runnable RenderRoutine = new Runnable() {
		public void run()
		{
			// A null canvas skips drawing but still reposts, so the loop keeps polling every 60
			// ms.
			Canvas canvas = mSurfaceHolderVv.lockCanvas(null);
			if(canvas != null)
			{
				try{ 
					Draw(canvas);
				}finally{
					if(canvas != null)
					{
						mSurfaceHolderVv.unlockCanvasAndPost(canvas);
					}
				}
			}
			  
			mDrawHandler.postDelayed(RenderRoutine, 60);
		}
	};
	public void run1()
	{
		synchronized(RenderRoutine)
		{
			mDrawHandler.postDelayed(RenderRoutine, 0);
		}
		   
	}
 
	public void Draw(Canvas canvas) {
		if(canvas != null && mWindow.mView != null && mSurfaceHolderVv != null)
		{
			try{
				// mbOpen is set once SetBitmapSize has allocated the video bitmap; until then the
				// background bitmap branch is taken.
				if (mbOpen && VideoBit != null && !VideoBit.isRecycled() )
				{
					canvas.drawColor(IAAndroidAppLib.mUIResource.OnDecWindowBackColor());
					Rect rectSrc = new Rect(0, 0,mSizeX,mSizeY);
					Rect rectDest = null;
					
					// In this mode, a frame wider than tall spans the canvas width with a vertical
					// inset of (canvasH - canvasW*3/4)/2. For example, an 800x800 canvas gives
					// inset 100, so rows 101..699 are used, offset by drawStart. Otherwise the
					// frame fills the canvas minus 1 px per edge.
					if(IactiveAppConfig.m_bHengPing)
					{
						if (mSizeX > mSizeY)
						{
							int nheight = (mCanvasY - mCanvasX * 3/4)/2;
							rectDest = new Rect(  (int)drawStart.x+1, (int)drawStart.y + 1 + nheight, mCanvasX+(int)drawStart.x-1, mCanvasY+(int)drawStart.y-1-nheight);
						}
						else
						{
							rectDest = new Rect( (int)drawStart.x+1, (int)drawStart.y+1, mCanvasX+(int)drawStart.x-1, mCanvasY+(int)drawStart.y-1 );
						}
					}
					else
					{
						// Keeps the aspect ratio by comparing frame height/width with the canvas
						// ratio. A relatively taller frame gets side margins and a wider one gets
						// top and bottom margins. For example, a 640x480 frame (0.75) on a
						// 1280x1080 canvas (0.84) gives (1080-960)/2 = 60 at top and bottom.
						float nscale = ((float)mSizeY)/mSizeX;
						float nscale1 = (mCanvasY+drawStart.y)/(mCanvasX+drawStart.x);
						int nMargin = 0;
						if (nscale > nscale1)
						{
							nMargin = (int)(mCanvasX - mCanvasY / nscale)/2;
							rectDest = new Rect( (int)drawStart.x + nMargin, (int)drawStart.y, mCanvasX+(int)drawStart.x - nMargin, mCanvasY + (int)drawStart.y);
						}
						else
						{
							nMargin = (mCanvasY - (int)(mCanvasX * nscale) )/2;
							rectDest = new Rect( (int)drawStart.x, (int)drawStart.y+nMargin, mCanvasX+(int)drawStart.x, mCanvasY+(int)drawStart.y-nMargin);
						}
					}
					Paint paint = new Paint();
					paint.setAntiAlias(true);
		            paint.setFilterBitmap(true);
					canvas.drawBitmap(VideoBit, rectSrc, rectDest, paint);
				}else{
					// The background bitmap is stretched over the whole canvas; if that throws,
					// for example on a null bitmap, the background colour is filled instead.
					try{
						Paint paint = new Paint();
						paint.setAntiAlias(true);
			            paint.setFilterBitmap(true);
						Rect rectSrc = new Rect(0, 0,mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
						Rect rectDest = new Rect(0, 0,mCanvasX, mCanvasY);
						canvas.drawBitmap(mBackgroundBitmap,rectSrc, rectDest, paint);
					}catch(Exception e)
					{
						canvas.drawColor(IAAndroidAppLib.mUIResource.OnDecWindowBackColor());
					}
				} 	 
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
		}else
		{
			Log.e(TAG,"vidDecWindow::Draw Null Pointer!!");
		}
	}
	/**
	 * Position changes are delegated to the view; this render keeps no position of its own.
	 */
	public void UpdatePosition()
	{
		mWindow.mView.UpdatePosition();
	}
	 
}
