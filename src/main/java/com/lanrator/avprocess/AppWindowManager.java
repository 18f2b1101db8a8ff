/*
 * Tracks video windows for pairs of source ID and channel and drives their capture, encoding,
 * preview and on-screen placement. Windows live in a map keyed by the source ID in the upper 32
 * bits and the channel in the lower bits. Deleted windows move to an idle list and are reused by
 * type on the next create. A separate attribute list holds the windows that take part in layout:
 * NotifyChangeVideoWindowLayout hands that list to the layout callback, then tells every mapped
 * window to reposition. Plain image or XML windows are placed through one shared attribute object
 * filled by the same callback.
 */
package com.lanrator.avprocess;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.IactiveAppMacro;
import com.lanrator.base.IactiveBaseNativeInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 视频窗口管理器
 */
public class AppWindowManager extends AppManager {
	public String TAG = "WindowManager";

	// 窗口更新布局回调
	public static InterfaceWindowLayout mWindowLayoutInterface = null;
	public static InterfaceWindowOption mWindowOptionInterface = null;
	// 是否对齐窗口位置
	private boolean mEnableAlignWindowPos = true;

	// window map array
	public HashMap<Long, IAWindowVideo> m_arrWindowMap = null;
	// idle window data for reused
	public ArrayList<IAWindowVideo> m_arrIdleWindow = null;
	// window attribute
	public ArrayList<WindowAttribute> m_arrWindowAttribute = null;

	// 窗口全局属性，用于普通窗口的布局
	public WindowAttribute mWindowAttr = new WindowAttribute();

	/**
	 * The attribute list can hold fewer entries than the map: RemoveWindowLayout drops an
	 * attribute while its window stays mapped, and AddWindowLayout puts it back.
	 */
	public AppWindowManager(InterfaceWindowLayout windowInterface, InterfaceWindowOption windowOptionInterface) {
		m_arrWindowMap = new HashMap<Long, IAWindowVideo>();
		m_arrIdleWindow = new ArrayList<IAWindowVideo>();
		m_arrWindowAttribute = new ArrayList<WindowAttribute>();

		// The callbacks are stored in static fields, so constructing another manager replaces them
		// for all instances.
		AppWindowManager.mWindowLayoutInterface = windowInterface;
		AppWindowManager.mWindowOptionInterface = windowOptionInterface;
	}

	private boolean CanFindWindow(Long key) {
		return m_arrWindowMap.containsKey(key);
	}

	private IAWindowVideo FindWindow(Long Key) {
		return m_arrWindowMap.get(Key);
	}

	/**
	 * Takes the first idle window whose attribute type equals the requested type and removes it
	 * from the idle list. Returns null when none matches, so the caller builds a new window.
	 */
	private IAWindowVideo GetIdleWindow(int nWindowType) {
		IAWindowVideo window = null;
		int nSize = m_arrIdleWindow.size();

		for (int i = 0; i < nSize; i++) {
			IAWindowVideo findWindow = m_arrIdleWindow.get(i);
			if (findWindow.mWAttr.Type() == nWindowType) {
				window = findWindow;
				m_arrIdleWindow.remove(i);
				break;
			}
		}

		Log.i(TAG, "[GetIdleWindow] Idle Window Size:" + m_arrIdleWindow.size());

		return window;
	}

	// 构造一个窗口
	private IAWindowVideo InnelCreateWindow(int nWindowType, long llSrcID, int nChannel) {
		IAWindowVideo window = null;

		// For a non-negative channel, source 5 and channel 2 give 5 × 4294967296 + 2 =
		// 21474836482; every map lookup in this class builds its key with this same formula.
		Long key = (llSrcID << 32) | nChannel;

		// When the key is already mapped, window stays null and null is returned, which is why
		// callers test the map first.
		if (!CanFindWindow(key)) {
			// 获取一个空闲窗口
			window = GetIdleWindow(nWindowType);

			if (window == null) {
				window = new IAWindowVideo();
				window.InitWindow(llSrcID, nChannel, nWindowType);

				Log.i(TAG, "[WindowManager::CreateWindow-->New] llSrcID:" + llSrcID + " nChannel:" + nChannel);
			} else {
				// A reused window gets its source, channel and type reset instead of being
				// initialised from scratch.
				window.ResetWindowAttribute(llSrcID, nChannel, nWindowType);
				Log.i(TAG, "[WindowManager::CreateWindow-->Reuse] llSrcID:" + llSrcID + " nChannel:" + nChannel);
			}

		}

		// A new or reused window is both added to the layout attribute list and mapped under its
		// key.
		if (window != null) {
			// 对属性设置到全局属性表中
			m_arrWindowAttribute.add(window.mWAttr);
			this.m_arrWindowMap.put(key, window);
		}

		return window;
	}

	private void DeleteWindowAttr(long llSrcID, int nChannel) {
		for (int i = 0; i < m_arrWindowAttribute.size(); i++) {
			WindowAttribute attr = m_arrWindowAttribute.get(i);
			if (attr.UserID() == llSrcID && attr.Channel() == nChannel) {
				m_arrWindowAttribute.remove(i);
			}
		}
	}

	private WindowAttribute FindWindowAttr(long llSrcID, int nChannel) {
		WindowAttribute findWinAttr = null;
		int nSize = m_arrWindowAttribute.size();

		for (int i = 0; i < nSize; i++) {
			WindowAttribute attr = m_arrWindowAttribute.get(i);
			if (attr.UserID() == llSrcID && attr.Channel() == nChannel) {
				findWinAttr = m_arrWindowAttribute.get(i);
				break;
			}
		}

		return findWinAttr;
	}

	// 更新所有窗口的位置
	private void UpadateWindowPosition() {
		Collection<IAWindowVideo> arrWindow = m_arrWindowMap.values();
		Iterator<IAWindowVideo> iterator = arrWindow.iterator();

		while (iterator.hasNext()) {
			IAWindowVideo window = iterator.next();
			window.UpdateWindowPosition();
		}
	}

	/*
	 * 创建视频窗口
	 */
	public boolean CreateVideoWindow(int nWindowType, long llSrcID, int nChannel) {
		// Also returns true when a window for this key already exists. Only a failed creation
		// returns false, and layout is notified only after a successful one.
		boolean bCreate = true;

		Long key = (llSrcID << 32) | nChannel;

		if (!m_arrWindowMap.containsKey(key)) {
			// 构造一个空闲窗口
			IAWindowVideo window = InnelCreateWindow(nWindowType, llSrcID, nChannel);

			if (window == null) {
				bCreate = false;
			}

			if (bCreate)
			{
				this.NotifyChangeVideoWindowLayout();
			}

			Log.i(TAG, "[CreateWindow] " + "srcID:" + llSrcID + " channel:" + nChannel);
		}

		return bCreate;
	}

	/**
	 * 用于创建视频共享窗口
	 */
	public boolean CreateVideoCaptureConvertWindow(int nVParameterIndex, int nStreamType, long llSrcID, int nChannel) {
		// Same as the local capture path but with the channel-convert flag set, which is passed on
		// to SetWindowCaptureParameter.
		return CreateVideoCapture(nVParameterIndex, nStreamType, llSrcID, nChannel, true, true);
	}

	/**
	 * 创建本地窗口采集
	 */
	public boolean CreateVideoCapture(int nVParameterIndex, int nStreamType, long llSrcID, int nChannel) {
		return CreateVideoCapture(nVParameterIndex, nStreamType, llSrcID, nChannel, true, false);
	}

	/**
	 * 创建本地采集
	 */
	public boolean CreateVideoCapture(int nVParameterIndex, int nStreamType, long llSrcID, int nChannel,
			boolean bAddLayOut, boolean bConvertChannel) {
		boolean bCreate = true;
		Long key = (llSrcID << 32) | nChannel;
		// Capture windows are always created with the video-capture type. Capture parameters are
		// applied before preview starts, and layout is refreshed only when bAddLayOut is set. An
		// existing key returns true without touching the window.
		if (!m_arrWindowMap.containsKey(key)) {
			// 构造一个本地采集窗口（类型3）
			IAWindowVideo window = InnelCreateWindow(IactiveAppMacro.WindowType_VideoCapture, llSrcID, nChannel);

			if (window != null) {
				// 设置窗口分辨率以及码率参数
				window.SetWindowCaptureParameter(nVParameterIndex, bConvertChannel);

				window.StartPreview(nStreamType);

				if (bAddLayOut)
				{
					this.NotifyChangeVideoWindowLayout();
				}

				Log.i(TAG, "[CreateVideoCapture] " + "srcID:" + llSrcID + " channel:" + nChannel);

			}

			if (window == null) {
				bCreate = false;
			}
		}

		return bCreate;
	}

	// 根据窗口索引更新窗口位置
	public void UpdateNormalWindowPosition(View vWindowView, int nWindowID) {
		// The layout callback writes size, position and layer for this window ID into the shared
		// mWindowAttr, which is then copied into the view's FrameLayout parameters.
		mWindowLayoutInterface.OnNormalWindowLayout(mWindowAttr, nWindowID);

		FrameLayout.LayoutParams mWindowLayout = (FrameLayout.LayoutParams) vWindowView.getLayoutParams();

		mWindowLayout.width = mWindowAttr.width;
		mWindowLayout.height = mWindowAttr.height;

		mWindowLayout.leftMargin = mWindowAttr.x;
		mWindowLayout.topMargin = mWindowAttr.y;
		// The new parameters apply only when the parent's class is exactly FrameLayout, since a
		// subclass name does not match. The view must already have a parent, which is why the
		// create methods call OnNormalWindowCreated first.
		if (vWindowView.getParent().getClass().getName().equals("android.widget.FrameLayout") == true) {
			FrameLayout viewGroup = (FrameLayout) vWindowView.getParent();
			viewGroup.updateViewLayout(vWindowView, mWindowLayout);

			// A positive layer raises the view above its siblings.
			if (mWindowAttr.nLayer > 0) {
				vWindowView.bringToFront();
			}
		}
	}

	// 根据窗口ID来进行创建
	public View CreateNormalWindowByResourceID(int nWindowID) {
		ImageView vView = new ImageView(IAAndroidAppLib.mAppContext);
		vView.setBackgroundResource(IAAndroidAppLib.mUIResource.OnNormalWindowResourceID(nWindowID));
		// 增加一个父类布局到主布局的回调接口
		mWindowOptionInterface.OnNormalWindowCreated(vView, nWindowID);

		// A 1×1 top-left placeholder; the real size and margins come from
		// UpdateNormalWindowPosition right after.
		FrameLayout.LayoutParams mWindowLayout = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT);

		vView.setLayoutParams(mWindowLayout);
		// 更新窗口位置
		UpdateNormalWindowPosition(vView, nWindowID);
		return vView;
	}

	public View CreateNormalWindowByResourceXML(int nWindowID) {
		// Same placement flow as the image variant, but the view comes from the resource callback
		// instead of a new ImageView.
		View vView = IAAndroidAppLib.mUIResource.OnNormalWindowResourceXML(nWindowID);
		// 增加一个父类布局到主布局的回调接口
		mWindowOptionInterface.OnNormalWindowCreated(vView, nWindowID);

		FrameLayout.LayoutParams mWindowLayout = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.LEFT);

		vView.setLayoutParams(mWindowLayout);
		// 更新窗口位置
		UpdateNormalWindowPosition(vView, nWindowID);
		return vView;
	}

	/*
	 * 启动编码
	 */
	public void StartVideoEncoder(long llSrcID, int nChannel) {
		Long key = (llSrcID << 32) | nChannel;
		// An unknown key is ignored apart from the log line.
		IAWindowVideo window = FindWindow(key);

		if (window != null) {
			// 启动编码数据
			window.StartEncoder();
		}

		Log.i(TAG, "[StartVideoEncoder] " + "srcID:" + llSrcID + " channel:" + nChannel);
	}

	/*
	 * 提供非采集转发
	 */
	public void StartNoCaptureVideoEncoder(long llSrcID, int nChannel, int nDeviceIndex) {
		// Starts native encoding without a window or capture. Size, quality, frame rate, key-frame
		// interval and bit rate come from the config for the device index, and the compression
		// mode from the global setting.
		IactiveAppConfig.VideoParameterConfig vConfig = IactiveAppConfig.GetVideoConfig(nDeviceIndex);
		IactiveBaseNativeInterface.NativeStartVideoEncoder(llSrcID, nChannel, IactiveAppConfig.m_nVideoEncCmpMode,
				vConfig.m_nEncWidth, vConfig.m_nEncHeight, vConfig.m_nQuality, vConfig.m_nFps,
				vConfig.m_nKeyFrameInterval, vConfig.m_nBitRate);
	}

	/*
	 * 提供非采集转发Stop
	 */
	public void StopNoCaptureVideoEncoder(long llSrcID, int nChannel) {
		IactiveBaseNativeInterface.NativeStopVideoEncoder(llSrcID, nChannel);
	}

	/**
	 * 关闭视频编码数据
	 */
	public void StopVideoEncoder(long llSrcID, int nChannel) {
		Long key = (llSrcID << 32) | nChannel;
		IAWindowVideo window = FindWindow(key);
		if (window != null) {
			// 停止编码数据
			window.StopEncoder();
		}

		Log.i(TAG, "[StopVideoEncoder] " + "srcID:" + llSrcID + " channel:" + nChannel);
	}

	/**
	 * 关闭视频采集
	 */
	public void StopVideoPreview(long llSrcID, int nChannel) {
		Long key = (llSrcID << 32) | nChannel;
		IAWindowVideo window = FindWindow(key);
		if (window != null) {
			// 关闭视频数据采集
			window.StopPreView();
		}

		Log.i(TAG, "[StopVideoPreview] " + "srcID:" + llSrcID + " channel:" + nChannel);
	}

	/**
	 * 启动视频数据采集
	 */
	public void StartVideoPreView(long llSrcID, int nChannel, int nStreamType) {
		Long key = (llSrcID << 32) | nChannel;
		IAWindowVideo window = FindWindow(key);
		if (window != null) {
			window.StartPreview(nStreamType);
			// 如果窗口恢复了，要恢复窗口的位置
			window.UpdateWindowPosition();
		}

		Log.i(TAG, "[StartVideoPreView] " + "srcID:" + llSrcID + " channel:" + nChannel);
	}

	/*
	 * 删除窗口
	 */
	public void DeleteWindow(long llSrcID, int nChannel) {
		/* 删除后更新布局 */
		this.DeleteWindow(llSrcID, nChannel, true);
	}

	/*
	 * bUpdataLayout表示删除后是否更新VideoWindowLayout
	 */
	public void DeleteWindow(long llSrcID, int nChannel, boolean bUpdateLayout) {
		Long key = (llSrcID << 32) | nChannel;

		IAWindowVideo window = m_arrWindowMap.get(key);

		// The window is stopped, moved from the map to the idle list, has its position cleared and
		// applied, then hidden, and its layout attribute is dropped; an unknown key does nothing.
		if (window != null) {
			// 关闭视频采集
			window.StopPreView();
			// 在数组中删除，放入到缓存数组中
			m_arrWindowMap.remove(key);
			// 移除到数组中，进行复用
			m_arrIdleWindow.add(window);
			// 清除窗口的位置信息
			window.mWAttr.ClearWindowPos();
			// 更新窗口位置
			window.UpdateWindowPosition();
			// 要将窗口隐藏
			window.SetWindowVisible(false);
			// 删除窗口属性
			this.DeleteWindowAttr(llSrcID, nChannel);

			// Deleting the last window leaves the attribute list empty, so
			// NotifyChangeVideoWindowLayout then does nothing.
			if (bUpdateLayout)
			{
				this.NotifyChangeVideoWindowLayout();
			}
			Log.i(TAG, "[DeleteWindow] " + "srcID:" + llSrcID + " channel:" + nChannel);
		}
	}

	/**
	 * Drops only the layout attribute; the window stays mapped and running, and AddWindowLayout
	 * can put the attribute back.
	 */
	public void RemoveWindowLayout(long llSrcID, int nChannel) {
		this.DeleteWindowAttr(llSrcID, nChannel);
	}

	// 外面在删除窗口后，有时候想补全窗口布局时复用
	public void AddWindowLayout(long llSrcID, int nChannel) {
		// Re-adds the mapped window's own attribute object only when it is not already in the
		// list, so repeated calls do not duplicate it.
		WindowAttribute winAttr = this.FindWindowAttr(llSrcID, nChannel);

		if (winAttr != null) {
			Log.i(TAG, "[AddMyWindowAttr] Window Attribute already InArray " + "SrcID:" + llSrcID + " Channel:"
					+ nChannel);
		} else {
			Long key = (llSrcID << 32) | nChannel;
			IAWindowVideo window = m_arrWindowMap.get(key);

			// 将窗口重新加入布局信息
			if (window != null) {
				// 加入窗口属性表
				m_arrWindowAttribute.add(window.mWAttr);
				Log.i(TAG, "[AddMyWindowAttr] Add Window Attribute Success " + "SrcID:" + llSrcID + " Channel:"
						+ nChannel);
			} else {
				Log.i(TAG, "[AddMyWindowAttr] No Find Window " + "SrcID:" + llSrcID + " Channel:" + nChannel);
			}
		}
	}

	// 通知更改窗口，外面调用时多数为添加或删除分屏时进行调用
	public void NotifyChangeVideoWindowLayout() {
		// With no attributes, the callback is not invoked and no window is repositioned.
		if (m_arrWindowAttribute.size() != 0) {
			mWindowLayoutInterface.OnVideoWindowLayout(m_arrWindowAttribute);
			this.UpadateWindowPosition();
			Log.i(TAG, "[NotifyChangeVideoWindowLayout]");
		}
	}

	// 设置窗口显示到设备上时，设置副屏的位置,Only Full Screen Display
	// bShow表示显隐联动设置
	public void SetSecondDisplayDevicePos(boolean bCapture, long sourceID, int nChannel, boolean bShow) {
		// Acts only on Hisi devices with a second display enabled. The display index is 1, or 2 on
		// V3000 hardware. Showing sets a 1280×720 rect at the origin with layer 1, hiding sends
		// all zeros, and bCapture picks the capture or decoder native call.
		if (IactiveAppConfig.m_DeviceType == IactiveAppMacro.Device_Hisi) {
			// get real device display index
			int nDisplayDevice = 1;
			if (IactiveAppConfig.m_HardWareType_Version == IactiveAppMacro.HardWareType_V3000) {
				nDisplayDevice = 2;
			}

			if (bShow) {
				if (IactiveAppConfig.m_bDoubleDisplayDevice) {
					if (bCapture) {
						IactiveBaseNativeInterface.NativeSetHisiCaptureDisplayPos(sourceID, nChannel, 0, 0, 1280, 720, 1,
								nDisplayDevice);
					} else {
						IactiveBaseNativeInterface.NativeSetHisiDecoderDisplayPos(sourceID, nChannel, 0, 0, 1280, 720, 1,
								nDisplayDevice);
					}
					Log.i(TAG, "[SetSecondDisplayDevicePos] bShow:1 sourceID:" + sourceID 
							+ " nChannel:" + nChannel + " bCapture:" + bCapture);
				}
			} else {
				if (IactiveAppConfig.m_bDoubleDisplayDevice) {
					if (bCapture) {
						IactiveBaseNativeInterface.NativeSetHisiCaptureDisplayPos(sourceID, nChannel, 0, 0, 0, 0, 0,
								nDisplayDevice);
					} else {
						IactiveBaseNativeInterface.NativeSetHisiDecoderDisplayPos(sourceID, nChannel, 0, 0, 0, 0, 0,
								nDisplayDevice);
					}
					Log.i(TAG, "[SetSecondDisplayDevicePos] bShow:0 sourceID:" + sourceID 
							+ " nChannel:" + nChannel + " bCapture:" + bCapture);
				}
			}
		}
	}

	public void ResetVideoCaptureRefTime(long llSrcID, int nChannel) {
		Long key = (llSrcID << 32) | nChannel;
		IAWindowVideo window = m_arrWindowMap.get(key);

		if (window != null) {
			window.ResetCaptureTime();
		}
	}

	// 更新窗口的VideoData相关信息
	public void UpdateWindowVideoDataInfo(long llSrcID, int nChannel, int nWidth, int nHeight, int nBitRate,
			int nFps, int nLostRate) {
	}

	// 内部快速增加
	public void QuickSetHisiDecoderDisplayPos(WindowAttribute winAttr) {
		if (winAttr != null) {
			// Passes the attribute's position, size, layer and display device straight to the
			// native decoder; a null attribute is ignored.
			IactiveBaseNativeInterface.NativeSetHisiDecoderDisplayPos(winAttr.UserID(), winAttr.Channel(), winAttr.x,
					winAttr.y, winAttr.width, winAttr.height, winAttr.nLayer, winAttr.nDisplayDevice);
			Log.i(TAG, "[QuickSetHisiDecoderDisplayPos]" + " dwSrcID:" + winAttr.UserID() + " channel:"
					+ winAttr.Channel() + " x:" + winAttr.x + " y:" + winAttr.y + " width:" + winAttr.width + " height:"
					+ winAttr.height);
		}
	}

	// 重新打开视频采集设备
	public void ReOpenVideoDevice(long llSrcID, int nChannel, int nStreamType) {
		Long key = (llSrcID << 32) | nChannel;
		IAWindowVideo window = FindWindow(key);
		if (window != null) {
			// Preview is stopped and restarted with the new stream type, then the display position
			// is reapplied.
			window.StopPreView();
			window.StartPreview(nStreamType);

			// 重新设置显示位置
			window.ReSetDisplayPos();
		}
	}

	/**
	 * Only stores the flag, which defaults to true; IsEnableAlignWindowPos reads it back.
	 */
	public void EnableAlignWindowPos(boolean bEnable) {
		mEnableAlignWindowPos = bEnable;
	}

	public boolean IsEnableAlignWindowPos() {
		return mEnableAlignWindowPos;
	}
}
