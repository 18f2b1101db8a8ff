/*
 * Takes PCM packets from the record and play devices and passes each captured packet to native
 * audio input. It can also append captured packets to a PCM file. On every tenth packet it
 * computes a volume level and sends it, along with mute changes, to the registered listeners.
 * Listeners sit in a list that holds each one at most once, compared by reference. StartRecordFile
 * and StopRecordFile switch the file flag, which OnCaptureAudioPacket checks on every packet.
 */
package com.lanrator.avprocess;

import android.os.Environment;
import android.util.Log;

import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveBaseNativeInterface;
import com.lanrator.base.InterfaceFileStream;
import com.lanrator.base.RecordFileStream;
import com.lanrator.common.CommonInterface;

import java.util.ArrayList;

public class AudioOptionDefault implements InterfaceAudioOption
{
	public static String TAG="AudioOptionDefault";
	
	/**
	 * Listeners in registration order; Register keeps entries unique by reference, and every
	 * callback loops over the whole list.
	 */
	public ArrayList<InterfaceAudioStateCallBack> mArrayAudioStateListener;
	
	public AppAudioManager 				mAudioManager = null;
	
	//记录音频文件
	public boolean 						mOpenWriteFile = false;
	public InterfaceFileStream 			mFileStream = null;
	
	//inner member
	public int 							mRecordPacketCount = 0;
	public boolean						mCalcRecordPacket = true;
	
	public int 							mPlayPacketCount = 0;
	public boolean 						mCalcPlayPacket = true;
	
	public AudioOptionDefault(AppAudioManager audioManager)
	{
		mArrayAudioStateListener	= new ArrayList<InterfaceAudioStateCallBack>();
		mAudioManager 				= null;
		mOpenWriteFile 				= false;
		mFileStream 				= new RecordFileStream();
		
		mRecordPacketCount 			= 0;
		mCalcRecordPacket 			= true;
		mPlayPacketCount			= 0;
		mCalcPlayPacket 			= true;
		
		mAudioManager 				= audioManager;
	}
	
	/**
	 * Closes any recording already open, then deletes the old file so each recording starts empty.
	 * If the open fails, mOpenWriteFile stays false and no packet is written.
	 */
	public void StartRecordFile()
	{
		if(mOpenWriteFile)
		{
			StopRecordFile();
		}
		String strAviFile =  Environment.getExternalStorageDirectory()+"/iactive_audio.pcm";
		mFileStream.DeleteFile(strAviFile);
		if(!mFileStream.OpenFileWrite(strAviFile))
		{
			Log.e(TAG, "AudioOptionDefault::StartRecordFile Failed!!");
			return;
		}
		mOpenWriteFile = true;
	}
	
	public void StopRecordFile()
	{
		// mFileStream is set in the constructor, so in practice this always closes and clears the
		// flag, even when no file is open.
		if(mFileStream!=null)
		{
			mFileStream.CloseFile();		
			mOpenWriteFile = false;
		}
	}
	
	public void CallBackVolume(int nVolume,boolean bRecordVolume)
	{
		for(int i=0;i<mArrayAudioStateListener.size();i++)
		{
			InterfaceAudioStateCallBack audioStateCB= mArrayAudioStateListener.get(i);
			if(!bRecordVolume)
			{
				audioStateCB.OnPlayVolume(nVolume);
			}
			else
			{
				audioStateCB.OnRecordVolume(nVolume);
			}
		}
	}
	
	/**
	 * bMicroMute selects the target: true calls OnMuteMicro, false calls OnMuteLouder, and bMute
	 * is passed on unchanged.
	 */
	public void CallBackMute(boolean bMicroMute,boolean bMute)
	{
		for(int i=0;i<mArrayAudioStateListener.size();i++)
		{
			InterfaceAudioStateCallBack audioStateCB= mArrayAudioStateListener.get(i);
			if(!bMicroMute)
			{
				audioStateCB.OnMuteLouder(bMute);
			}
			else
			{
				audioStateCB.OnMuteMicro(bMute);
			}
		}
	}

    /**
     * Both callers pass nBPS 0, so the 16-bit branch always runs. It averages only the positive
     * samples and doubles the average, using integer division first. Example: samples 100, -50,
     * 300 give nValue 400 and nValid 2, so 400/2*2 = 400, and 400*100/32767 = 1. The result can
     * reach 200 (65534*100/32767), and it is 0 when no sample is positive. Any odd trailing byte
     * is ignored. The method always returns 0.
     */
    public int CalcVolumeAndNotify(byte[] lpData,int nLen,int nBPS,boolean isPlay)
	{
		int         nVolume = 0;
        int         nSize, nValue,i,nValid; byte [] c = new byte[2];
		if(nBPS != 8)
		{
			nSize = nLen >> 1;
            nValue=0;nValid=0;
			for (i = 0; i < nSize; i ++)
			{
				System.arraycopy(lpData, i*2, c, 0, 2);
				nVolume = CommonInterface.toShort(c);
				if (nVolume > 0 ) 
                {
                    nValue += nVolume;
                    nValid ++;
                }
			}
            if(nValid>0)
                nVolume = nValue/nValid*2;
            else
                nVolume = 0;
		}
        
		// 通知UI更新声音状态
		try
		{
			if(isPlay)
			{
				nVolume = Math.abs(nVolume * 100/32767);
				CallBackVolume(nVolume, false);
			}
			else
			{
				nVolume = Math.abs(nVolume * 100/32767);
				CallBackVolume(nVolume, true);
			}
		}
		catch (Exception e)
		{
		}
        
        return 0;
	}
	
	@Override
	public void OnCaptureAudioPacket(long InWfx, byte[] buffer,int nLen)
	{
		//接受到数据包
		mRecordPacketCount++;
		// Every packet goes to native input first, whether or not any listener exists, with the
		// direct-encode flag passed as 1 or 0.
		IactiveBaseNativeInterface.NativeInputRawAudio(buffer, nLen, IactiveAppConfig.m_bDirectEncode?1:0,InWfx);
		
		//声音状态回调
		if(mArrayAudioStateListener.size()!=0&&mCalcRecordPacket&&mRecordPacketCount%10 == 0 )//每10个包计算一次
		{
			CalcVolumeAndNotify(buffer, nLen, 0,false);
		}
		//记录音频文件
		if(mOpenWriteFile)
		{
			// Written only while StartRecordFile has succeeded and StopRecordFile hasn't run
			// since.
			mFileStream.WriteFile(buffer, nLen);
		}
	}   
	
	@Override
	public void OnPlayAudioPacket(byte[] buffer,int nLen)
	{
		// This counter advances even with no listeners, so the tenth-packet cadence is not reset
		// when listeners come and go.
		mPlayPacketCount++;
		if(mArrayAudioStateListener.size()!=0&&mCalcPlayPacket&&mPlayPacketCount%10 == 0 )//每10个包计算一次
		{
			CalcVolumeAndNotify(buffer, nLen, 0,true);
		}
	}

	@Override
	public void OnMicroMute(boolean bMute)
	{
		CallBackMute(true, bMute);
	}

	@Override
	public void OnLouderMute(boolean bMute)
	{
		CallBackMute(false, bMute);
	}

	/**
	 * Matches by identity (==), not equals, and returns the first index found or -1.
	 */
	public int FindAudioStateListener(InterfaceAudioStateCallBack auidoStateListener)
	{
		int nIndex = -1;
		for(int i=0;i<mArrayAudioStateListener.size();i++)
		{
			InterfaceAudioStateCallBack findAudioStateListener = mArrayAudioStateListener.get(i);
			if(findAudioStateListener == auidoStateListener)
			{
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	@Override
	public void Register(InterfaceAudioStateCallBack audioStateListener)
	{
		//查找不到则注册，找到则不作处理
		if(FindAudioStateListener(audioStateListener) == -1)
		{
			mArrayAudioStateListener.add(audioStateListener);
		}
	}

	@Override
	public void UnRegister(InterfaceAudioStateCallBack audioStateListener)
	{
		//找到则删除，找不到不处理
		int nIndex = FindAudioStateListener(audioStateListener);
		if(nIndex != -1)
		{
			// Calls remove(int) by index, so the matching entry is removed, not an object that
			// equals it.
			mArrayAudioStateListener.remove(nIndex);
		}
	}

}
