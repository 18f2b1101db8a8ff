/*
 * Supplies bitmaps, drawables, integer values, resource IDs and views for windows, some chosen by
 * window type or by a window's attributes.
 */
package com.lanrator.avprocess;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface InterfaceUIResource {
	
	int OnFConvert();
	
	int OnVSimple();
	
	int OnCameraChange();
	
	int OnDecWindowBackColor();
	
	Bitmap OnBackgroundVideoOnBitmap();
	Drawable OnBackgroundVideoOnDrawable();

	Bitmap OnEwbBackBitmap();
	Drawable OnEwbBackDrawable();
	
	// 窗口视图资源ID
	int OnNormalWindowResourceID(int windowType);
	
	// 窗口视图资源XML
	View OnNormalWindowResourceXML(int windowType);
	
	//视频视图资源
	int OnVideoBorderResource(WindowAttribute window);
}
