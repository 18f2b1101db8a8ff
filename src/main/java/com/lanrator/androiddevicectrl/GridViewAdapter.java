/*
 * Backs a GridView from a shared list: count and item come straight from the list, and the id is
 * the position. getView inflates a cell layout only when the grid offers no recycled view, then
 * refills that cell's image and text for the position.
 */
package com.lanrator.androiddevicectrl;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One grid cell per item: its imgID image and its text. The list given is kept, so changes to it
 * show after notifyDataSetChanged.
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GridViewItem> mList;

	public GridViewAdapter(Context context, ArrayList<GridViewItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an earlier entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps whatever the previous entry drew, which is why image and text are
		// both set on every call below.
		if (convertView == null) {
			// Passing the parent with false gives the cell the parent's layout params without
			// attaching it; the grid adds the view itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.androiddevicectrl_grid_item, parent, false);
		}
		GridViewItem item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.androiddevicectrl_grid_itemImage)).setImageResource(item.imgID);
		((TextView) convertView.findViewById(R.id.androiddevicectrl_grid_itemName)).setText(item.text);
		return convertView;
	}
}
