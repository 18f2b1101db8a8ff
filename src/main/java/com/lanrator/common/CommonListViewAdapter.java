/*
 * Holds arbitrary data objects for a list and leaves creating and filling each row view to a
 * CommonListViewInterface. Every change to the data calls notifyDataSetChanged so the list
 * redraws.
 */
package com.lanrator.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CommonListViewAdapter extends BaseAdapter {

	private ArrayList<Object> mAdapterUserData = null;
	private CommonListViewInterface mListViewInterface = null;
	private View.OnClickListener mSubItemViewClickListener = null; 
	private View.OnFocusChangeListener mSubItemViewFocusListener = null;

	public CommonListViewAdapter(CommonListViewInterface listViewInterface)
	{
		mAdapterUserData = new ArrayList<Object>();
		mListViewInterface = listViewInterface;
	}
	
	@Override
	public int getCount() {
		return mAdapterUserData.size();
	}

	@Override
	public Object getItem(int position) {
		return mAdapterUserData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // With no interface no row view can be built.
	    if(mListViewInterface == null) return null;
	    
	    
		// A recycled view is reused and only a missing one is created.
		if (convertView == null) 
			convertView = mListViewInterface.OnCreateItemView(parent);
		// Binding runs for new and recycled views alike, so it must reset any state left from a
		// previous item.
		mListViewInterface.OnInitItemView(convertView,getItem(position),mSubItemViewClickListener,mSubItemViewFocusListener);
		return convertView;
	}

	public void setSubItemClickListener(View.OnClickListener viewClickListener)
	{
		mSubItemViewClickListener = viewClickListener;
	}
	
	public void setSubItemFocusChangeListener(View.OnFocusChangeListener viewFocusChangeListener)
	{
		mSubItemViewFocusListener = viewFocusChangeListener;
	}
	
	public void addUserObject(Object userObj)
	{
		mAdapterUserData.add(userObj);
		notifyDataSetChanged();
	}
	
	public void deleteUserObject(Object userObj)
	{
		for(int i=0;i<mAdapterUserData.size();i++)
		{
			Object pFindObj = mAdapterUserData.get(i);
			// Matches by reference and removes only the first occurrence; an object not in the
			// list leaves it unchanged.
			if(pFindObj == userObj)
			{
				mAdapterUserData.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void clearAllItem() {
		mAdapterUserData.clear();
		notifyDataSetChanged();
	}
}
