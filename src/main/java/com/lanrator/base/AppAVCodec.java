/*
 * Shared constants that name the stream codecs the audio/video monitoring supports and the flags
 * used to pick an audio sampling format.
 */
package com.lanrator.base;

/********************************************
* 音视频监控支持的码流编码标准
********************************************/

public class AppAVCodec 
{
	public static final short	VideoCodec_H264 = 3;  //264视频压缩码流

	public static final short	AudioCodec_AAC = 15;  //AAC 音频压缩格式
	public static final short	AudioCodec_SPEEX = 14;  //SPEEX音频压缩格式
	
	/***********音频采样的选择**********/
	public static final int		WAVE_FORMAT_16M16 = 0x20000000;  //0x2000 0000
	public static final int		WAVE_FORMAT_48M16 = 0x00004000;	 //0x0000 4000		
	public static final int		WAVE_FORMAT_48S16 = 0x00008000;  //0x0000 8000
	
}
