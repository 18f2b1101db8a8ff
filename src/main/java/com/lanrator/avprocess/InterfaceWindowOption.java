/*
 * Callbacks for window creation, per-window data, surface setup and touch events; IAWindow calls
 * OnPersonalData and OnWindowSurface.
 */
package com.lanrator.avprocess;

import android.view.MotionEvent;
import android.view.View;

public interface InterfaceWindowOption 
{
	// 创建窗口回调
	void OnNormalWindowCreated(View windowView, int windowType);
	
	// 自定义数据
	Object OnPersonalData();
	
	// 渲染部件设置
	void OnWindowSurface(View windowView);
	
	// Touch事件
	boolean OnTouchEvent(Object appInfo,View windowView, MotionEvent e);
}
