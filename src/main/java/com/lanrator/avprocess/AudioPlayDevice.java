package com.lanrator.avprocess;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveAppMacro;
import com.lanrator.base.InterfaceFileStream;
import com.lanrator.base.RecordFileStream;
import com.lanrator.base.InterfaceThreadWork;
import com.lanrator.base.WorkerThread;
import com.lanrator.common.IAUdpSocket;

public class AudioPlayDevice implements IAUdpSocket.InterfaceUdpSocket,InterfaceThreadWork
{
	public String TAG = "AudioPlayDevice";
	public AudioPlayDevice(InterfaceAudioOption audioOption)
	{
		mAudioPlayDevice = null;
		mDevicePlaying = false;
		mUdpSocket = null;
		mFileStream = new RecordFileStream();
		mOpenReadFile = false;
		mWorkThread = null;
		mPlayDeviceIndex = 1;
		
		mPlayBufferSize = 0;
		mOutWfx = -1;
		mStreamType = -1;
		
		mAudioOption = audioOption;
	}
	public InterfaceAudioOption mAudioOption;
	
	AudioTrack mAudioPlayDevice;
	public boolean mDevicePlaying;
	
	public IAUdpSocket mUdpSocket;//本地接收本地端口线程
	
	public InterfaceFileStream mFileStream;		
	public boolean mOpenReadFile;		
	public WorkerThread mWorkThread;
	
	/**
	 * Starts at 1, so SetAudioPlayDevice(1) does nothing until a different index has been applied.
	 */
	int mPlayDeviceIndex;
	
	//audio 属性
	int mPlayBufferSize;
	int mOutWfx;
	int mStreamType;
	
	/**
	 * dwOutWfx is used directly as the sample rate. A call with the same rate and stream type
	 * while already playing is a no-op. Any other call tears down the old track first.
	 */
	public synchronized void StartAudioPlayDevice(int dwOutWfx,int nStreamType)
	{	
		if(mDevicePlaying)
		{
			if(mOutWfx == dwOutWfx&&mStreamType ==nStreamType)
			{
				return;
			}
		}
		
		StopAudioPlayDevice();
		
		//save data
		mOutWfx = dwOutWfx;
		mStreamType = nStreamType;
		
		mPlayBufferSize = AudioTrack.getMinBufferSize(dwOutWfx, 
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		
		mAudioPlayDevice = new AudioTrack(nStreamType,dwOutWfx, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, mPlayBufferSize,AudioTrack.MODE_STREAM);
		
		// When the track fails to initialize, it is released and mDevicePlaying stays false, so
		// PlayBuffer silently drops data until a later start succeeds.
		if(mAudioPlayDevice.getState() == AudioTrack.STATE_INITIALIZED)
		{
			mDevicePlaying = true;	
			
			mAudioPlayDevice.play();  //start play
		}
		else
		{
			mAudioPlayDevice.release();
			mAudioPlayDevice = null;
		}
	}

	public synchronized void StopAudioPlayDevice()
	{
		if(mDevicePlaying)
		{
			mDevicePlaying = false;
			
			if(mAudioPlayDevice!=null)
			{
				mAudioPlayDevice.release();
				mAudioPlayDevice = null;
			}
		}
	}
	
	public void StartPlayAudio(int outWfx)
	{
		mAudioOption.OnLouderMute(false);
		
		if(IactiveAppConfig.m_DeviceType != IactiveAppMacro.Device_Hisi)//accoustic console
		{
			StartAudioPlayDevice(outWfx,IactiveAppConfig.m_defaultPlayDevice);
		}
		//启动本地UDP接收
		if((mUdpSocket == null)||(!mUdpSocket.IsSocketWorking()))
		{
			mUdpSocket = new IAUdpSocket(this);
			mUdpSocket.StartSocket(IAUdpSocket.ServerUdpSocket);
		}
	}
	
	public void StopPlayAudio() 
	{
		mAudioOption.OnLouderMute(true);
		
		if(IactiveAppConfig.m_DeviceType != IactiveAppMacro.Device_Hisi)//accoustic console
		{
			StopAudioPlayDevice();
		}
		//停止本地UDP接收
		if(mUdpSocket!=null)
		{
			mUdpSocket.StopSocket();
			mUdpSocket = null;
		}	
	}
	
	/**
	 * Writes 20 zero-filled buffers (new byte arrays start at zero), each the track's minimum
	 * buffer size. In stream mode AudioTrack.write can block until space frees up, and the
	 * instance lock is held meanwhile.
	 */
	public synchronized void PlaySilenceData() 
	{
		if(mAudioPlayDevice!=null)
		{
			byte[] byWriteBuffer = new byte[mPlayBufferSize];
			for(int i =0;i<20;i++)
			{
				mAudioPlayDevice.write(byWriteBuffer, 0, mPlayBufferSize);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////
	@Override
	public int getBindUdpPort() 
	{
		return 15000;
	}

	@Override
	public String getBindUdpAddress()
	{
		return "127.0.0.1";
	}

	@Override
	public int getUdpRcvBufferSize() 
	{
		return 10*1024;
	}

	@Override
	public int getUdpRcvTimeout() 
	{
		return 5000;
	}

	@Override
	public void callbackUdpData(byte[] data, int len)
	{
		// On Hisi no track is opened, so datagrams are only reported for volume metering, not
		// played here.
		if(IactiveAppConfig.m_DeviceType != IactiveAppMacro.Device_Hisi)//accoustic console
		{
			PlayBuffer(data,len);
		}
		else
		{
			mAudioOption.OnPlayAudioPacket(data, len);
		}
	}
	
	///////////////////////////////////////////////////////////////////
	//开始播放文件，用于测试
	public void StartPlayFile(int outWfx)
	{
		String strAviFile =  Environment.getExternalStorageDirectory()+"/iactive_audio.pcm";
		if(!mFileStream.OpenFileRead(strAviFile))
		{
			Log.e(TAG, "AudioOptionDefault::StartPlayFile Failed!!");
			return;
		}
		mOpenReadFile = true;
		StartAudioPlayDevice(outWfx, IactiveAppConfig.m_defaultPlayDevice);
		Log.e(TAG, "AudioOptionDefault:StartPlayFile"+strAviFile+"Success");
		
		mWorkThread = new WorkerThread(this);
		mWorkThread.start();
	}
	
	@Override
	public void Work() 
	{
		int r =0;
		// 1920 bytes are 960 16-bit mono samples, which is 20 ms at 48000 Hz, matching the 20 ms
		// step added to totaltime.
		byte[] buffer = new byte[1920];
		long nStarttime = System.currentTimeMillis();//开始时间
		long totaltime =0;
		while(mOpenReadFile)
		{
			r = mFileStream.ReadFile( buffer,1920);
			if(r <= 0)
				break;
			
			PlayBuffer(buffer,r);
			long cursystime = System.currentTimeMillis();
			totaltime += 20;
			// totaltime is the playback time the file should have reached. The loop sleeps only
			// when it is between 1 and 29 ms ahead of the clock. Example: after 5 chunks,
			// totaltime is 100 and 92 ms have elapsed, so it sleeps 8 ms. When it is behind, it
			// writes the next chunk at once.
			long sleeptime = totaltime - (cursystime - nStarttime);
			if (sleeptime>0&&sleeptime<30)
			{
				try {
					Thread.sleep(sleeptime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	@Override
	public void NotifyQuit() 
	{
		mFileStream.CloseFile();
	}
	
	/**
	 * The device is stopped before the flag clears, so any PlayBuffer call made meanwhile sees
	 * mDevicePlaying false and drops data. join then waits for Work to notice the flag and end.
	 */
	public void StopPlayFile()
	{
		if(mOpenReadFile)
		{
			StopAudioPlayDevice();
			
			mOpenReadFile = false;
			  
			try 
			{
				mWorkThread.join();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}	
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////
	public void SetAudioPlayDevice(int nDevice)
	{
		if(IactiveAppConfig.m_DeviceType != IactiveAppMacro.Device_Hisi)//accoustic console
		{
			if(mPlayDeviceIndex == nDevice)
			{
				return;
			}
			
			AudioManager am = null;
			if(IAAndroidAppLib.mAppContext !=null)
			{
				am = (AudioManager) IAAndroidAppLib.mAppContext.getSystemService(Context.AUDIO_SERVICE);
			}
			if(am != null)
			{
				// setAudioMediaOut exists only in the Hisilicon box's Android build.
				try {
					// Called through reflection so the code still runs where the method is absent.
					// A failure is only logged, and mPlayDeviceIndex is updated anyway.
					am.getClass().getMethod("setAudioMediaOut", int.class).invoke(am, nDevice);
				} catch (Exception e) {
					Log.i(TAG, "[AudioPlayDevice::SetAudioPlayDevice] no setAudioMediaOut: " + e);
				}
				
				mPlayDeviceIndex = nDevice;
			}
		}
	}
	
	public synchronized void PlayBuffer(byte[] buffer,int nLen)
	{
		if(mDevicePlaying)
		{
			int nWrite = mAudioPlayDevice.write(buffer,0,nLen);
			
			// On a short write the packet is logged and not reported, so only fully written
			// packets feed volume metering.
			if (nWrite<nLen)
			{
				Log.d("ActiveMeeting7", "playBuffer nWrite<nLen ");
			}
			else
			{
				mAudioOption.OnPlayAudioPacket(buffer, nLen);
			}
		}
	}
}
