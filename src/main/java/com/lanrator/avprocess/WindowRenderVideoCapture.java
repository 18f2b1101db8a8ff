/*
 * Drives one capture window's video source and encoder. On Hisi devices StartPreview opens the
 * source and StopPreview closes it through native calls, and surfaceChanged pushes the window
 * rectangle to the native display. On other devices StartPreview only prepares the inner
 * H264Encoder, whose preview callback passes frames to native compression. UpdateEncoderParameter
 * copies the configured size, rate and IPC settings into fields and into the shared
 * WindowAttribute before each start, so the native calls that follow read current values.
 * mPreviewRunning and isCompressing keep starts and stops from being repeated.
 */
package com.lanrator.avprocess;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;

import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveAppMacro;
import com.lanrator.base.IactiveBaseNativeInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowRenderVideoCapture extends WindowRender implements SurfaceHolder.Callback {
	
	private static final String TAG = "WindowVideoCapture";
	
	/**
	 * Static, so one flag is shared by every capture window; changeCamera does nothing while it is
	 * false.
	 */
	public static boolean m_isHaveTwoCamera = false;
	public SurfaceHolder mSurfaceHolderCv = null;   
    private Camera mCamera = null;  
    public  boolean mPreviewRunning = false;
    public  boolean isCompressing = false;
    public boolean mbAutoOpenCamera = true;
    H264Encoder  mEncoder = null;
    /**
     * Camera index that changeCamera toggles between 0 and 1; it is passed with each raw frame to
     * the native side.
     */
    public  int  nCameraID = 1;
	/**
	 * Static, so every capture window shares one frame buffer; StartVideoCompress replaces it when
	 * the frame size changes.
	 */
	public static byte[]  mPixelBuffer = null;
	
	public boolean bMultCamara = false;
	public ImageButton btnChangeCamara = null;
	public int  mEncWidth  = 0;
	public int  mEncHeight = 0;
	public int  mEncFps = 0;
	public int  mEncBitrate = 0;
	public int  mQuality = 0;
	public int  mStreamType = 0;
	public int  mEncKeyFrameInterval = 0;
	public String mName = "";
	public String mPass = "";
	public String mUrl = "";
	public String mUser = "";
	public boolean mAutoSend = false;
	public boolean mAutoPlay = false;
	public int mFromOnvif = 0;
	
	public WindowAttribute mWAttr = null;
	
	/**
	 * Registers for surface events only when the window has a view that supplies a holder. The
	 * base WindowView returns null, and then only an error is logged and surfaceChanged never
	 * fires.
	 */
	public WindowRenderVideoCapture(IAWindow window) {
		super(window);
		
		mWAttr = mWindow.mWAttr;
		
		if(mWindow.mView!=null)
		{
			mSurfaceHolderCv = mWindow.mView.GetSurfaceHolder();
			if(mSurfaceHolderCv == null)
			{
				Log.e(TAG, "[WindowRenderVideoCapture::WindowRenderVideoCapture] Null SurfaceView!!");
			}
			else
			{
				mSurfaceHolderCv.addCallback(this);
                mSurfaceHolderCv.setFormat(PixelFormat.TRANSPARENT);			
			}
		}
	}
	
	/**
	 * Copies the config chosen by nVCaptureParameterIndex into the encoder fields. With no config
	 * every field keeps its previous value, and the error is logged except for the DSHARE_CAMERA
	 * index. The IPC user, password and URL change only when the config carries IPC parameters.
	 * The device type written into mWAttr picks the branch in OpenHisiCamera and surfaceChanged,
	 * so this must run before them.
	 */
	public void UpdateEncoderParameter()
	{
		IactiveAppConfig.VideoParameterConfig vConfig = IactiveAppConfig.GetVideoConfig(mWAttr.nVCaptureParameterIndex);
		if(vConfig!=null)
        {
        	this.mEncWidth  = vConfig.m_nEncWidth;
        	this.mEncHeight = vConfig.m_nEncHeight;
        	this.mEncFps = vConfig.m_nFps;
        	this.mQuality = vConfig.m_nQuality;
        	this.mEncBitrate = vConfig.m_nBitRate;
        	this.mEncKeyFrameInterval = vConfig.m_nKeyFrameInterval;
        	this.mName = vConfig.mCameraName;
        	
        	mWAttr.nDeviceType = vConfig.m_nDeviceType;
        	
        	if(vConfig.mIPCParameter!=null)
        	{
        		this.mPass = vConfig.mIPCParameter.mIPCPass;
        		this.mUser = vConfig.mIPCParameter.mIPCUser;
        		this.mUrl = vConfig.mIPCParameter.mIPCUrl;
        		this.mFromOnvif = vConfig.mIPCParameter.mIPCFromOnvif;
        		this.mAutoSend = vConfig.mIPCParameter.mIPCSendVoice;
        		this.mAutoPlay = vConfig.mIPCParameter.mIPCPlayVoice;
        	}
        	
        	Log.e(TAG, "[WindowRenderVideoCapture::UpdateEncoderParameter] deviceIndex:" + mWAttr.nVCaptureParameterIndex+ " encWidth:"+mEncWidth+" encHeight:" + mEncHeight
	        		+ " fps:" + mEncFps + " bitRate:" + mEncBitrate + " url:" + mUrl + " name:" +  mName 
	        		+ " user:" + mUser);
        }
		else if(mWAttr.nVCaptureParameterIndex!= IactiveAppMacro.DSHARE_CAMERA)
		{
			Log.e(TAG, "[WindowRenderVideoCapture::UpdateEncoderParameter] Init encoder parameter error!!");
		}		
	}
    
    /**
     * Acts only for the holder registered in the constructor. On Hisi V3000, an HDMI source on
     * display 0 starts the native encoder once the window has nonzero width and height. Every Hisi
     * device then gets the window rectangle, layer and display. The surface size goes into
     * nPreWidth and nPreHeight for all device types.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,  
            int height) {  
    	
        if (holder == mSurfaceHolderCv)
        {
        	Log.i(TAG, "[WindowRenderVideoCapture] surfaceChanged dwSrcID:" + mWAttr.UserID() + " channel:" + mWAttr.Channel() + " width:" + width + " height:" + height);      	
        	if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi)
        	{   
        		Log.i(TAG, "[WindowRenderVideoCapture] Hisi Hardware" + " x:" + mWAttr.x + " y:" + mWAttr.y + " width:" + mWAttr.width + " height:" + mWAttr.height + " layer:" + mWAttr.nLayer + " display:" + mWAttr.nDisplayDevice);
        		
        		if(IactiveAppConfig.m_HardWareType_Version == IactiveAppMacro.HardWareType_V3000)
        		{
        			// C3000: start the encoder once the window has a size
	        		if(mWAttr.nDeviceType == IactiveAppMacro.VideoDevice_HDMI)
	        		{
	        			if(mWAttr.nDisplayDevice == 0)
	        			{
	        				if(mWAttr.width!=0&&mWAttr.height!=0)
	        				{
	        					StartEncoder();
	        					Log.i(TAG, "[WindowRenderVideoCapture] C3000 Start Encoder" + " dwSrcID:" + mWAttr.UserID() + " nChannel:" + mWAttr.Channel());
	        				}
	        			}
	        		}
        		}

        		IactiveBaseNativeInterface.NativeSetHisiCaptureDisplayPos( mWAttr.UserID(), mWAttr.Channel(), mWAttr.x, mWAttr.y, mWAttr.width, mWAttr.height, mWAttr.nLayer, mWAttr.nDisplayDevice);
        	}
        	else if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Phone)
        	{
      		
        		Log.i(TAG, "[WindowRenderVideoCapture] Normal Hardware");        		
        	}
        	else
        	{
        		Log.i(TAG, "[WindowRenderVideoCapture] No Support Hardware value!!");
        	}

        	mWAttr.nPreWidth = width;
        	mWAttr.nPreHeight = height;       	
        }
    }
    
    /**
     * Sends the same Hisi position as surfaceChanged, for moving the window without a surface
     * change; other device types only log.
     */
    public void SetCameraDispalyPos()
    {
    	if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi)
    	{   		
    		IactiveBaseNativeInterface.NativeSetHisiCaptureDisplayPos( mWAttr.UserID(), mWAttr.Channel(), mWAttr.x, mWAttr.y, mWAttr.width, mWAttr.height, mWAttr.nLayer, mWAttr.nDisplayDevice);        		
    		Log.i(TAG, "[WindowRenderVideoCapture] Hisi Hardware");
    	}
    	else if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Phone)
    	{    		
    		Log.i(TAG, "[WindowRenderVideoCapture] Normal Hardware");        		
    	}
    	else
    	{
    		Log.i(TAG, "[WindowRenderVideoCapture] No Support Hardware value!!");
    	} 	
    }
    
    public void surfaceCreated(SurfaceHolder holder) 
    {  
    	
        Log.d(TAG,"[WindowRenderVideoCapture] surfaceCreated dwSrcID:" + mWAttr.UserID() + " channel:" + mWAttr.Channel());
    }  
      
    public void surfaceDestroyed(SurfaceHolder holder) 
    { 
    	
        Log.d(TAG,"[WindowRenderVideoCapture] surfaceDestroyed dwSrcID:" + mWAttr.UserID() + " channel:" + mWAttr.Channel());
    }
    
    
    /**
     * Before Gingerbread there is no camera count API, so one camera is assumed.
     */
    @SuppressWarnings("deprecation")
	public int getCameraCount()
    {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    	{
    		return  Camera.getNumberOfCameras();
    	}
    	else
    	{
    		return  1;
    	}
    }
    
    /**
     * Chooses the stream config by source. V3000 HDMI gets a fixed remote-mode string. Device type
     * 4 gets a JSON object with the URL, the quoted user and password, and the voice flags. DSHARE
     * and every other type get an empty config. Each string is sent as bytes in the platform
     * default charset.
     */
    public void OpenHisiCamera()
    {
    	String strStreamConfig ;
    	if(IactiveAppConfig.m_HardWareType_Version == IactiveAppMacro.HardWareType_V3000&&mWAttr.nDeviceType==IactiveAppMacro.VideoDevice_HDMI)
    	{
    		strStreamConfig  = "&remoteMode=2";
    		IactiveBaseNativeInterface.NativeOpenHisiCamera(mWAttr.UserID(), mWAttr.Channel(), strStreamConfig.getBytes(), mWAttr.nDeviceType, mStreamType, mEncFps, mEncWidth, mEncHeight, mEncBitrate, mWAttr.bConvertChannel);
    	}
    	else if(mWAttr.nDeviceType==4)
		{
    		JSONObject json_object_stream_url = new JSONObject();
    		
    		strStreamConfig = "&username=\""+mUser+"\"&password=\""+mPass+"\"";
			// A failed put is only printed; the JSON that is sent still holds the keys added
			// before it.
			try {
				json_object_stream_url.put("streamMode", mUrl);
				json_object_stream_url.put("streamConfig", strStreamConfig);
				json_object_stream_url.put("autoSend", mAutoSend);
				json_object_stream_url.put("autoPlay", mAutoPlay);
				json_object_stream_url.put("fromOnvif", mFromOnvif);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			IactiveBaseNativeInterface.NativeOpenHisiCamera( mWAttr.UserID(), mWAttr.Channel(), json_object_stream_url.toString().getBytes(), mWAttr.nDeviceType, mStreamType, mEncFps, mEncWidth, mEncHeight, mEncBitrate, mWAttr.bConvertChannel);
			Log.i(TAG, "[WindowRenderVideoCapture::OpenHisiCamera] Open IPC "+mUrl +" Video Channel UserID:"+mWAttr.UserID()+" nChannel:"+mWAttr.Channel());

		}
    	else if(mWAttr.nDeviceType == IactiveAppMacro.VideoDevice_DSHARE)
		{
			strStreamConfig  = "";
			// The literal 4 replaces mWAttr.nDeviceType here, so the native call gets the same
			// device type as the IPC branch.
			IactiveBaseNativeInterface.NativeOpenHisiCamera( mWAttr.UserID(), mWAttr.Channel(), strStreamConfig.getBytes(), 4, mStreamType, mEncFps, mEncWidth, mEncHeight, mEncBitrate, mWAttr.bConvertChannel);
		}
    	else
    	{
    		strStreamConfig  = "";
    		IactiveBaseNativeInterface.NativeOpenHisiCamera(mWAttr.UserID(), mWAttr.Channel(), strStreamConfig.getBytes(), mWAttr.nDeviceType, mStreamType, mEncFps, mEncWidth, mEncHeight, mEncBitrate, mWAttr.bConvertChannel);
    	}
    }
    
    /**
     * Parameters and stream type are refreshed on every call, but the view is shown and the source
     * opened only when no preview is running. A second call while running does not reopen with the
     * new values. Resource id 0 clears the background that StopPreview set.
     */
    public void StartPreview(int nStreamType) 
    {   
    	UpdateEncoderParameter();
    	mStreamType = nStreamType;
    	
        if (!mPreviewRunning)
        {       	
        	if(mWindow.mView!=null && mWindow.mView.GetWindowView()!=null)
        	{
        		mWindow.mView.GetWindowView().setVisibility(View.VISIBLE);
        		mWindow.mView.SetBackgroundID(0);
        	}
        	
        	if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi)
        	{   
        		OpenHisiCamera();
        	}
        	else
        	{
        		// No camera is opened on this path; CameraSetting only creates or resizes the
        		// encoder.
        		CameraSetting();
        	}
        	
        	mPreviewRunning = true;
        }
    }
    
    /**
     * Hides the view and restores the idle background drawable. Only Hisi devices get a native
     * close. On other devices only the flag changes, and any running compression is left to
     * StopVideoCompress.
     */
    public void StopPreview() 
    {    
    	if(mPreviewRunning)
    	{
	        if(mWindow.mView!=null && mWindow.mView.GetWindowView()!=null)
	        {
	        	mWindow.mView.GetWindowView().setVisibility(View.GONE);
	        	mWindow.mView.SetBackgroundDrawable(IAAndroidAppLib.mUIResource.OnEwbBackDrawable());
	        }
	        	        
	        if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi)
	        {	        	
	        	IactiveBaseNativeInterface.NativeCloseHisiCamera( mWAttr.UserID(), mWAttr.Channel());
	        	Log.i(TAG, "[WindowRenderVideoCapture] Stop Preview hisi");
	        }
	        else
	        {   	
	        	Log.i(TAG, "[WindowRenderVideoCapture] Stop Preview normal");     	
	        }
	        
	        mPreviewRunning = false;
    	}
    }  
    
    /**
     * The first call builds the encoder at the current size. Later calls copy a changed size into
     * it and, if compression is running, stop and restart it. NativeStartVideoCapture then gets
     * the new size and a buffer of matching length.
     */
    public void CameraSetting()
    {
    	if (mEncoder == null)
    	{    		
    		mEncoder = new H264Encoder(mEncWidth, mEncHeight);
    	}
    	else
    	{
    		if(mEncoder.mWidth!=mEncWidth||mEncoder.mHeight!=mEncHeight)
    		{
    			mEncoder.mWidth = mEncWidth;
    			mEncoder.mHeight = mEncHeight;
    			Log.d(TAG, "[WindowRenderVideoCapture] CameraSetting width="+mEncoder.mWidth+"; height="+mEncoder.mHeight);
    		}
    		
    		if(isCompressing)
    		{
    			mEncoder.StopVideoCompress();
    			isCompressing = false;
    			mEncoder.StartVideoCompress();
    		}
    	}
    }
    
    /**
     * Any ID other than 1, not only 0, becomes 1. Restarting the preview with the saved stream
     * type applies the new ID.
     */
    public void changeCamera()
    {
    	if(m_isHaveTwoCamera)
    	{
    		if(nCameraID == 1)
        	{
        		nCameraID = 0;
        	}
        	else
        	{
        		nCameraID = 1;
        	}
    		
    		StopPreview();
    		StartPreview(mStreamType);
    	}
    	
    }

	@Override
	public void UpdatePosition() 
	{
    	if(mWindow.mView!=null)
    	{
    		mWindow.mView.UpdatePosition();    		
    	}
	}

	/**
	 * Non-static inner class that reads and writes the outer isCompressing, mWAttr and rate
	 * fields, so it shares the owning window's state.
	 */
	class  H264Encoder implements Camera.PreviewCallback
	{		
		public int mWidth = 0;
		public int mHeight = 0;
			
		public H264Encoder(int width,int height)
		{
			this.mWidth  = width;
			this.mHeight = height;
		}
		
		void StartVideoCompress()
		{
			if(false == isCompressing)
			{
				Log.e(TAG,"mWidth="+mWidth+",mHeight="+mHeight);
				
            	// width*height*3/2 is the size of a 4:2:0 frame, and mHeight*3+1 bytes are added.
            	// For 640x480 that is 460800+1440+1 = 462241. A buffer of the same length is
            	// reused.
            	if(mPixelBuffer==null||mPixelBuffer.length!=(mWidth * mHeight * 3 / 2 + mHeight*3+1))
            	{
            		mPixelBuffer = new byte[(mWidth * mHeight * 3 / 2 + mHeight*3+1)];
            	}
				// Height is passed before width in this call.
				IactiveBaseNativeInterface.NativeStartVideoCapture(mWAttr.UserID(), mWAttr.Channel(), mHeight, mWidth, mEncFps, mQuality, mEncBitrate, IactiveAppConfig.m_nVideoEncCmpMode, mPixelBuffer, IactiveAppConfig.m_bHengPing);
				isCompressing = true;
				Log.d(TAG,"[H264Encoder] StartVideoCompress");
			}			
		}
		
		void StopVideoCompress()
	    {
	    		if(true == isCompressing)
	    		{
	    			Log.d(TAG,"[H264Encoder] StopVideoCompress");
	    			IactiveBaseNativeInterface.NativeStopVideoCapture(mWAttr.UserID(), mWAttr.Channel());
	    			isCompressing = false;
	    		}
	    }
	
		
	    /**
	     * Synchronized on the encoder, so its frames are handled one at a time. Empty frames are
	     * dropped. While compression is off, frames are ignored and the buffer is not given back.
	     */
	    @Override
	    public synchronized void onPreviewFrame(byte[] data, Camera camera)  
	    {   	    	    	
	    	if(data == null || data.length == 0)
	    	{
	    		Log.d("MainActivity", "ERROR  onPreviewFrame null");
	    		return;
	    	}
	    		    	
	    	if(isCompressing)
	    	{
	    		IactiveBaseNativeInterface.NativeInputRawVideo(mWAttr.UserID(), mWAttr.Channel(), -1, data.length, nCameraID, IactiveAppConfig.m_bHengPing);
	    		// The shared buffer is handed back to the camera that delivered the frame; skipping
	    		// this starves a callback-buffer preview and frames stop arriving.
	    		camera.addCallbackBuffer(mPixelBuffer);
	    	}
	    }
	}

	/**
	 * Refreshes the parameters first so the native encoder starts with the current config;
	 * surfaceChanged calls this for V3000 HDMI.
	 */
	public void StartEncoder()
	{
		UpdateEncoderParameter();
		IactiveBaseNativeInterface.NativeStartVideoEncoder(mWAttr.UserID(), mWAttr.Channel(), IactiveAppConfig.m_nVideoEncCmpMode, mEncWidth, mEncHeight, mQuality, mEncFps, mEncKeyFrameInterval, mEncBitrate);
	}
	
	public void StopEncoder()
	{
		IactiveBaseNativeInterface.NativeStopVideoEncoder(mWAttr.UserID(), mWAttr.Channel());
	}
	
	public void ResetCaptureRefTime()
	{
		IactiveBaseNativeInterface.NativeResetVideoRefTime(mWAttr.UserID(), mWAttr.Channel());
	}
	
	boolean bIncrease = false;
	
	
}
