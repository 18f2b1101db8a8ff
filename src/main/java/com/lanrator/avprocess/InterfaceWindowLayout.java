/*
 * Layout callbacks receiving window attributes: a list for video windows, one at a time for normal
 * windows.
 */
package com.lanrator.avprocess;

import java.util.ArrayList;

public interface InterfaceWindowLayout
{
	// 视频窗口布局回调
	void OnVideoWindowLayout(ArrayList<WindowAttribute> wlist);
	
	// 普通窗口布局回调
	void OnNormalWindowLayout(WindowAttribute window, int windowType);
}
