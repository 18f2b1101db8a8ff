/*
 * Captures PCM with AudioRecord on a worker thread and hands each block read to the audio option.
 * StartCapture turns a format code into buffer sizes, builds the recorder in
 * InitAudioRecordDevice, and then starts a WorkerThread whose Work runs CaptureWorker.
 * CaptureWorker loops while mDeviceRecording is set, and it alone stops and releases the recorder.
 * StopCapture clears the flag, waits for the worker, and reports microphone mute. The three
 * accepted format codes must match between StartCapture and InitAudioRecordDevice.
 */
package com.lanrator.avprocess;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.provider.Settings;
import android.util.Log;

import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveAppMacro;
import com.lanrator.base.InterfaceThreadWork;
import com.lanrator.base.WorkerThread;

public class AudioRecordDevice implements InterfaceThreadWork
{
	public static String TAG = "AudioRecordDevice";
	
	protected AudioRecord mAudioRecorder = null;
	
	public InterfaceAudioOption mAudioOption;
	
	public int mCaptureCacheBufferSize;
	public int mCaptureBufferSize;
	
	public byte[] mCaptureBuffer;
	
	/**
	 * volatile because the worker thread reads it in its loop while StopCapture clears it from
	 * another thread.
	 */
	public volatile boolean mDeviceRecording;
	public WorkerThread mThreadWork;
	
	public int mdwInWfx;
	/**
	 * Passed to AudioRecord as the audio source, holding the value chosen by AdapteAudioDevice or
	 * by the caller.
	 */
	public int mRecordDeviceIndex;
	
	public AudioRecordDevice(InterfaceAudioOption audioOption)
	{
		mCaptureCacheBufferSize = 0;
		
		mCaptureBufferSize = 0;
		
		mCaptureBuffer = null;
		
		mDeviceRecording = false;

		mdwInWfx = -1;
		mRecordDeviceIndex = 0;
		
		mAudioRecorder = null;
		
		mAudioOption = audioOption;
		
		mThreadWork = null;
	}
	
	/**
	 * Uses mCaptureCacheBufferSize (9600 after StartCapture) as the recorder's internal buffer. It
	 * returns false for an unknown format, an uninitialized recorder, or a constructor
	 * IllegalArgumentException, and only true leaves mDeviceRecording set.
	 */
	public boolean InitAudioRecordDevice()
	{	
		try
		{
			if(mdwInWfx ==  16384)//48000hz mono
			{
				mAudioRecorder = new AudioRecord(mRecordDeviceIndex, 48000,
		                AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                AudioFormat.ENCODING_PCM_16BIT, mCaptureCacheBufferSize);
			}
			else if(mdwInWfx == 536870912)//16000hz mono
			{
				mAudioRecorder = new AudioRecord(mRecordDeviceIndex, 16000,
		                 AudioFormat.CHANNEL_CONFIGURATION_MONO,
		                 AudioFormat.ENCODING_PCM_16BIT, mCaptureCacheBufferSize);
			}
			else if(mdwInWfx ==  32768)//48000hz stereo
			{
				
				mAudioRecorder = new AudioRecord(mRecordDeviceIndex,48000,
		                 AudioFormat.CHANNEL_CONFIGURATION_STEREO,
		                 AudioFormat.ENCODING_PCM_16BIT, mCaptureCacheBufferSize);
			}
			else
			{
				Log.e(TAG, "No Surpport Audio Capture WaveFormat!");
				return false;
			}
			
			if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
			{
				mAudioRecorder.release();
				mDeviceRecording = false;
				return false;
			}
			
			mDeviceRecording = true;
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			mDeviceRecording =false;
			return false;
		}
		
		if(IAAndroidAppLib.mAppContext !=null)
		{
			// 关闭系统录音音效.
			Settings.System.putInt(IAAndroidAppLib.mAppContext.getContentResolver(),Settings.System.SOUND_EFFECTS_ENABLED, 0);  
			AudioManager aManager = (AudioManager)IAAndroidAppLib.mAppContext.getSystemService(Context.AUDIO_SERVICE);
			aManager.loadSoundEffects();
		}

		return true;
	}
	
	public void CaptureWorker()
	{
		mAudioRecorder.startRecording();  
		
		int nRead = 0;
		
		// Raised after startRecording, on the worker thread itself, because this is where reads
		// happen.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		while(mDeviceRecording)
		{
			if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
			{  
				Log.e(TAG, "[AudioRecordDevice::CaptureWorker] Device Init Failed!");
				break;  
			} 
			
			nRead = mAudioRecorder.read(mCaptureBuffer, 0, mCaptureBufferSize);  
			
			// A zero or negative read (an error code) is skipped, and the loop tries again while
			// the flag stays set.
			if(mAudioOption!=null&&nRead>0)//opertion
			{
				mAudioOption.OnCaptureAudioPacket(mdwInWfx, mCaptureBuffer, nRead);
			}
		}  
		
		mAudioRecorder.stop(); 
		mAudioRecorder.release(); 
		mAudioRecorder =null;
	}
	
	//////////////////////////////////////////////////////
	public void StartCapture(int nCaptureIndex,int dwInWfx)
	{
		if(mDeviceRecording)
		{
			if(mRecordDeviceIndex == nCaptureIndex)
			{
				if(dwInWfx == mdwInWfx)
				{
					return;
				}
			}
		}
		
		StopCapture();
		
		// Buffer sizes change only when the format changes. The platform minimum is logged, then
		// overwritten with fixed sizes: 1920-byte reads into a 9600-byte (5×) recorder buffer. An
		// unsupported code returns before mdwInWfx or mRecordDeviceIndex changes.
		if(dwInWfx != mdwInWfx)//wavformat change
		{
			if(dwInWfx ==  16384)//48000hz mono
			{
				mCaptureBufferSize = AudioRecord.getMinBufferSize(48000,
			    		AudioFormat.CHANNEL_IN_MONO,
			            AudioFormat.ENCODING_PCM_16BIT);
			}
			else if(dwInWfx == 536870912)//16000hz mono
			{
				mCaptureBufferSize = AudioRecord.getMinBufferSize(16000,
			    		AudioFormat.CHANNEL_IN_MONO,
			            AudioFormat.ENCODING_PCM_16BIT);
			}
			else if(dwInWfx ==  32768)//48000hz stereo
			{
				mCaptureBufferSize = AudioRecord.getMinBufferSize(48000,
			    		AudioFormat.CHANNEL_IN_STEREO,
			            AudioFormat.ENCODING_PCM_16BIT);
			}
			else
			{
				Log.e(TAG, "No Surpport Audio Capture WaveFormat!");
				return;
			}
			
			
			Log.i(TAG,"[StartCapture] mCaptureBufferSize:"+mCaptureBufferSize);
			
			mCaptureCacheBufferSize = 9600;
			mCaptureBufferSize   = 1920;
			
			mCaptureBuffer = new byte[mCaptureBufferSize];
		}
		
		mRecordDeviceIndex = nCaptureIndex;
		mdwInWfx = dwInWfx;
		
		if(!InitAudioRecordDevice())
		{
			// Setting -1 makes the next StartCapture with the same format count as a format change
			// and recompute the buffers.
			mdwInWfx = -1;
			mRecordDeviceIndex = -1;
			Log.i(TAG,"StartCapture::InitAudioRecordDevice Failed!!");
		}
		else
		{
			Log.i(TAG,"StartCapture success!");
			mThreadWork = new WorkerThread(this);
			mThreadWork.start();
			
			// Microphone unmute is reported only after the worker starts; on failure, no mute
			// callback is sent.
			mAudioOption.OnMicroMute(false);
		}
	}
	
	public void StopCapture()
	{
		if(mDeviceRecording)
		{
			mDeviceRecording = false;
			
			try 
			{
				if (mThreadWork!=null)
				{
					// Gives the worker 200 ms to leave its loop before being interrupted, then waits
					// for it to release its recorder, so a restart's new recorder is not touched.
					Thread.sleep(200);
					mThreadWork.interrupt();
					mThreadWork.join();
				}
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}			
			// Reported only when capture was running, so calling StopCapture while idle sends no
			// callback.
			mAudioOption.OnMicroMute(true);
		}
	}

	@Override
	public void Work()
	{
		CaptureWorker();
	}

	@Override
	public void NotifyQuit()
	{
		
	}
	
	///////////////////////
	//设备类型映射为录音源
	private int AdapteAudioDevice(int nDevice)
	{
		int nCaptureDevice;
		if(IactiveAppMacro.AudioDevice_LineIn == nDevice)
		{
			nCaptureDevice = AudioSource.VOICE_COMMUNICATION;
		}
		else if(IactiveAppMacro.AudioDevice_SingleUsbIn == nDevice)
		{
			nCaptureDevice = AudioSource.CAMCORDER;
		}
		else if(IactiveAppMacro.AudioDevice_SecondUsbIn == nDevice)
		{
			nCaptureDevice = AudioSource.VOICE_RECOGNITION;
		}
		else
		{
			nCaptureDevice = AudioSource.VOICE_COMMUNICATION;
		}
		
		return nCaptureDevice;
	}
	
	//======================================
	public void SetAudioCapDevice(int nCaptureDevice)
	{
		// Only the Hisi device type remaps the source. If capture is running it restarts with the
		// same format, so buffers are kept; otherwise the index waits for the next StartCapture.
		if(IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi)//accoustic console
		{
			int  nRecordDeviceIndex= AdapteAudioDevice(nCaptureDevice);
			IactiveAppConfig.m_defaultRecordDevice = nRecordDeviceIndex;
			
			if(mDeviceRecording)
			{
				StartCapture(nRecordDeviceIndex, mdwInWfx);
			}
			else
			{
				mRecordDeviceIndex = nRecordDeviceIndex;
			}
			Log.i(TAG,"[SetAudioCapDevice] nRecordDeviceIndex:"+nRecordDeviceIndex);
		}
		else
		{
			Log.e(TAG,"[SetAudioCapDevice] Normal Android Device No Process!!");
		}
	}
}
