/*
 * Callbacks that create row views, fill them with item data, and handle row clicks.
 */
package com.lanrator.common;

import android.view.View;

public interface CommonListViewInterface {

	View  OnCreateItemView(View parent);	
	void  OnInitItemView(View convertView,Object data,View.OnClickListener viewClickListener,View.OnFocusChangeListener viewFocusChangeListener);	
	void  OnListViewItemClick(View view,Object data);
}
