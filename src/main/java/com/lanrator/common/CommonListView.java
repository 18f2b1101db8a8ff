/*
 * Wraps a ListView with a CommonListViewAdapter built from the same CommonListViewInterface. Items
 * are added and removed through the adapter, which refreshes the list. A click is passed back to
 * the interface with that position's data object.
 */
package com.lanrator.common;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class CommonListView{
	public String TAG = "CommonListView";
	protected Context mContext = null;
	private ListView mListView = null;
	protected CommonListViewAdapter mListViewAdapter = null;
	protected CommonListViewInterface mListViewInterface = null;
	
	public CommonListView(ListView listView,boolean bSubItemFocus,CommonListViewInterface mInterface)
	{
		mListView = listView;
		mListViewInterface = mInterface;
		mListViewAdapter = new CommonListViewAdapter(mInterface);
		mListView.setAdapter(mListViewAdapter);
		// Clicks reach the interface only when one was supplied; a null interface also makes the
		// adapter return no views.
		mListView.setOnItemClickListener(new OnListViewItemClickListener());
		mListView.setVerticalScrollBarEnabled(false);
		// Lets child views inside a row take focus instead of the whole row.
		mListView.setItemsCanFocus(bSubItemFocus);		
	}

	public void AddUserItem(Object obj)
	{
		mListViewAdapter.addUserObject(obj);
	}
	
	public void ClearAllItem()
	{
		mListViewAdapter.clearAllItem();
	}
	
	public void RemoveItem(Object object)
	{
		mListViewAdapter.deleteUserObject(object);
	}
		
	public void SetVisible(boolean bIsVible )
	{
		if(!bIsVible)
		{
			mListView.setVisibility(View.GONE);
		}
		else
		{
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	public void SetDefaultSelection(int Position)
	{
		mListView.setSelection(Position);
		// Focus is requested so the selected row is shown as focused.
		mListView.requestFocus();
	}
	
	public boolean IsListViewVisible()
	{
		return mListView.isShown();
	}
	
	public View GetSelectedItem()
	{
		return mListView.getSelectedView();
	}
	
	public boolean IsListViewFocus()
	{
		return mListView.isFocused();
	}
	
	private class OnListViewItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mListViewInterface!=null)
				mListViewInterface.OnListViewItemClick(view, mListViewAdapter.getItem(position));
		}	
	}
	
	public ListView GetList()
	{
		return mListView;
	}
}
