/*
 * Declares the static native entry points for video, audio, camera and device control, along with
 * three static Java methods meant for callbacks. OnJniStringCallBack and OnJniByteCallBack pass a
 * type code and a string or byte payload to the single listener stored by InitJniProcessInterface.
 * Until a listener is stored, or after null is stored, both methods do nothing. The listener is
 * held in one public static field shared by the whole process. OnGBK2UTF8CallBack takes a string's
 * GBK bytes and decodes them again as UTF-8.
 */
package com.lanrator.base;

import android.view.Surface;

import java.io.UnsupportedEncodingException;

public class IactiveBaseNativeInterface {

	// Native Jni Interface Process
	public static IactiveBaseNativeJniStatusInterface mBaseNativeJniProcess 	= null;
	
	// Native Jni操作导出接口
	public native static int NativeIsUsbDevice(String strDevicePath);
	/**
	 * Every Native* method here is declared native and has no Java body, so its work is done by
	 * code bound through JNI; a call made before that binding exists throws UnsatisfiedLinkError.
	 */
	public native static void NativeSetAppDir(String strAppDirPath);
	public native static void NativeInputYuvVideo(long nSrcID,int nChannel,int wWidth,int wHeight, boolean bIsRGBDirect,byte[] lpVideo,int nLen);
	public native static void NativeInputRawAudio(byte[] lpAudio, int nLen, int nPlayType,long nSrcID);
	public native static void NativeResetVideoRefTime(long nSrcID,int nChannel);
	public native static void NativeStartAudioPlay(int nPlayCodecType);
	public native static void NativeAddVideoChannel(long nSrcID,int nChannel);
	public native static void NativeDeleteVideoChannel(long nSrcID,int nChannel);
	public native static void NativeInitOpenglSurface(long nSrcID,int nChannel);
	public native static void NativeSetVideoSurface(Surface videoSurface,boolean bInit,long nSrcID,int nChannel);
	public native static void NativeOpenglSurfaceChange(int wWidth,int wHeight,long nSrcID,int nChannel);
	public native static void NativeOpenglDrawFrame(long nSrcID,int nChannel);
	
	public native static void NativeSetChangeOrientation(boolean bHorizontal);
	
	public native static void NativeStartAudioCapture();
	public native static void NativeStopAudioCapture();
	
	public native static void NativeStartVideoCapture(long nDestID,int nChannel,int wWidth, int wHeight,int nFrameRate, int nBitrate,int nMinQuantizer,int nMaxQuantizer,byte[] lpPicData,boolean bInitRGBBuffer);
	public native static void NativeStopVideoCapture(long nDestID,int nChannel);
	public native static void NativeSetBmpVideoBuffer(byte[] videoBufferData,int nWidth,int nHeight,long nDestID,int nChannel);
	
	public native static void NativeSetAudioAEC(boolean bEnable,int nEnable);
	public native static void NativeSetVoiceAgcRatio(float fRatio);
	
	public native static void NativeSetEnableUsbAudio(boolean bCapture,boolean bPlay);
	
	public native static void NativeStartVideoEncoder(long nDestID,int nEncoderIndex,int wWidth,int wHeight,int nFrameRate,int nBitrate,int nMinQuantizer,int nMaxQuantizer,int nProfile);
	public native static void NativeStartVideoDecoder(long nSrcID,int nChannel);
	public native static void NativeInputRawVideo(long nSrcID,int nChannel,int nCameraIndex,int wWidth,int wHeight,boolean bState);
	public native static void NativeStopVideoEncoder(long nSrcID,int nChannel);
	public native static void NativeStopVideoDecoder(long nSrcID,int nChannel);
	
	public native static void NativeStartAudioEncoder(int nCodec,long nDestID,int nPlayType);
	public native static void NativeStopAudioEncoder(int nCodec);	
	public native static void NativeNv21ToNv12(byte[] lpNV21Data, int wWidth, int wHeight);
	public native static void NativeNv21ToYv12(byte[] lpNV21Data, int wWidth, int wHeight);
	
	/**
	 * The stream URL is passed as a byte array instead of a String, so the caller chooses its byte
	 * encoding.
	 */
	public native static void NativeOpenHisiCamera(long nDestID,int nChannel,byte[] lpRtspUrl,int wPlayWidth,int wPlayHeight,int wEncoderWidth,int wEncoderHeight,int wMinQuantizer,int wMaxQuantizer,boolean bIsMainStream);
	public native static void NativeCloseHisiCamera(long nDestID,int nChannel);
	public native static void NativeSetHisiCaptureDisplayPos(long nSrcID,int nChannel, int wPosX, int wPosY, int wOriginX, int wOriginY, int nLayer, int wVdecChannelBind);
	public native static void NativeSetHisiDecoderDisplayPos(long nSrcID,int nChannel, int wPosX, int wPosY, int wOriginX, int wOriginY, int nLayer, int wVdecChannelBind);
	public native static void NativeSetHisiContentDisplayPos(long nSrcID,int nChannel, int wPosX, int wPosY, int wOriginX, int wOriginY, int nLayer, int wVdecChannelBind);
	
	public native static void NativeCameraPanControl(int nCode);
	public native static void NativeCameraPanPreset(int nCode, int nPresetID);
	
	public native static void NativeDeviceCtrlInputText(String strSourceIP, String strText);
	/**
	 * DeviceCtrlStateRunnable calls this to answer a DeviceCtrlCmd_AskRunningApp request, passing
	 * the value from getDeviceCtrlAppType; that value is -1 when the app type matches none of the
	 * known types.
	 */
	public native static void NativeDeviceCtrlSetAppType(String strSourceIP,int nAppType);
	
	public native static void NativeSetAudioCmpMode(int nCmpMode);
	
	/**
	 * Stores the listener in the shared static field without a lock; a second call replaces the
	 * first listener, and passing null stops both callbacks from forwarding.
	 */
	public static void InitJniProcessInterface(IactiveBaseNativeJniStatusInterface lpProcess){
		mBaseNativeJniProcess = lpProcess;
	}
	
	/**
	 * Forwards to the listener with the arguments reordered: the type code comes first here and
	 * last in OnBaseNativeJniStringStatus. With no listener set, the status is dropped without any
	 * log.
	 */
	public static void OnJniStringCallBack(int nType,String strStatusValue){
		if(mBaseNativeJniProcess != null){
			mBaseNativeJniProcess.OnBaseNativeJniStringStatus(strStatusValue, nType);
		}
	}
	
	/**
	 * The buffer and length are passed through unchanged; nothing here checks nLen against the
	 * array's size.
	 */
	public static void OnJniByteCallBack(int nType,byte[] lpStartValue, int nLen){
		if(mBaseNativeJniProcess != null){
			mBaseNativeJniProcess.OnBaseNativeJniByteStatus(lpStartValue, nLen, nType);
		}
	}
	
	/**
	 * Takes the string's GBK bytes and decodes them as UTF-8. ISO-8859-1 maps each byte to one
	 * char and back, so the middle step leaves the bytes unchanged. For example, "abc" encodes to
	 * 61 62 63, comes back as the same three bytes and decodes to "abc". Returns null for null
	 * input or when either charset is unavailable.
	 */
	public static String OnGBK2UTF8CallBack(String gbkStr){
		if(gbkStr != null ){
			String strTmp = null;
			String utf8Str = null;
			try {
				strTmp = (new String(gbkStr.getBytes("GBK"),"ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			
			if(strTmp != null){
				try {
					utf8Str = new String(strTmp.getBytes("ISO-8859-1"),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			if(utf8Str != null){
				return utf8Str;
			}
			
		}
		
		// Reached when the input is null.
		return null;
	}
	
}
