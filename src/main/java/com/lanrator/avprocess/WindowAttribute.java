/*
 * Holds the display state of one window for one video source and channel. Init sets the source ID,
 * channel and window type. The public x, y, width and height fields give the window's rectangle in
 * layer coordinates, alongside layer, display device, border and capture flags. The layout and
 * render classes read these fields, and WindowLayoutFrame may raise width or height by one.
 */
package com.lanrator.avprocess;

import android.graphics.Rect;
import android.widget.ImageView;

public class WindowAttribute {
	/**
	 * Resets position, layer and display device to zero, but leaves the border, copy-display and
	 * capture flags as they are.
	 */
	public void Init(long llSrcID,int nChannel,int nWindowType)
	{
		m_llSrcID = llSrcID;
		m_nChannel = nChannel;
		m_nWindowType =nWindowType;
		x = y = width = height = 0; 
		nLayer = 0;
		nDisplayDevice = 0;
		
	}
	public long UserID() {return m_llSrcID;};
	public int Channel() { return m_nChannel; };
	public int Type() { return m_nWindowType;};
	/**
	 * Clears the rectangle and two flags only; bCaptureNullSurface, the layer and the border sizes
	 * keep their values.
	 */
	public void ClearWindowPos()
	{
		width = height = x = y = 0;
		bVideoBorderVisible = false;
		bCopySecondDisplay = false;
	}
	/**
	 * Stores origin plus size rather than edges; for example Rect(10,20,330,260) gives x=10, y=20,
	 * width=320, height=240.
	 */
	public void SetWindowPos(Rect rtRect)
	{
		x = rtRect.left;
		y = rtRect.top;
		width  = rtRect.width();
		height = rtRect.height();
	}
	private long m_llSrcID = 0;          /// 用户ID
	/**
	 * Stays -1 until Init sets a channel.
	 */
	private int  m_nChannel = -1;        /// 通道
	private int  m_nWindowType = 0;      /// 窗口类型

	/// 视频相关背景边框信息
	protected ImageView  m_VideoBorderView = null;          /// 视频边框视图
	/**
	 * WindowLayoutFrame compares width and height against nPreWidth and nPreHeight, and writes
	 * nPreX and nPreY.
	 */
	protected int        nPreWidth = 0;          /// 上一次更新窗口的位置信息宽度
	protected int        nPreHeight = 0;          /// 上一次更新窗口的位置信息高度 
	protected int        nPreX = 0;          /// 上一次更新窗口的位置信息X坐标
	protected int        nPreY = 0;          /// 上一次更新窗口的位置信息Y坐标
	
	public int        x = 0;          /// 窗口显示位置X坐标（图层坐标系）
	public int        y = 0;          /// 窗口显示位置Y坐标（图层坐标系）
	public int        width = 0;          /// 窗口显示位置宽度
	public int        height = 0;          /// 窗口显示位置高度

	public int           nDisplayDevice = 0;          /// 窗口显示设备
	public int           nLayer = 0;          /// 视频显示图层

	public boolean          bVideoBorderVisible = false;          /// 视频边框可见修改信息
	public int           videoBorderWidth = 0;          /// 视频边框宽度信息
	public int           videoBorderHeight = 0;          /// 视频边框高度信息

	public boolean          bCopySecondDisplay = false;          /// 是否显示到第二显示器
	protected boolean          bConvertChannel;               /// 大小屏数据转换标识   

	public int                   nDeviceType       = 1;         /// 输出设备类型
	public int                   nVCaptureParameterIndex = 0;          /// 能力集合的参数

	public boolean          bCaptureNullSurface = false;     /// 采集解码输出空窗口 
}
