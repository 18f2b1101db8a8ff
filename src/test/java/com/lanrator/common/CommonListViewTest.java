package com.lanrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonListViewTest {

	@Test
	public void addRemoveAndClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(activity);
		List<Object> clicked = new ArrayList<Object>();
		CommonListView list = new CommonListView(lv, true, new CommonListViewInterface() {
			public View OnCreateItemView(View parent) { return new TextView(activity); }
			public void OnInitItemView(View v, Object data, View.OnClickListener c, View.OnFocusChangeListener f) { ((TextView) v).setText(data.toString()); }
			public void OnListViewItemClick(View view, Object data) { clicked.add(data); }
		});
		String one = "room 1", two = new String("room 2"), twin = new String("room 2");
		list.AddUserItem(one);
		list.AddUserItem(two);
		list.AddUserItem(twin);
		list.RemoveItem(twin);
		assertEquals(2, lv.getAdapter().getCount());
		assertSame(two, lv.getAdapter().getItem(1));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("room 2", ((TextView) row).getText().toString());
		assertSame(row, lv.getAdapter().getView(0, row, lv));
		assertEquals("room 1", ((TextView) row).getText().toString());
		assertTrue(lv.performItemClick(row, 1, 1));
		assertSame(two, clicked.get(0));
		list.ClearAllItem();
		assertEquals(0, lv.getAdapter().getCount());
	}
}
