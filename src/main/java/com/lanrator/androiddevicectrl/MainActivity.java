/*
 * Main screen that starts the native device-control library, lists known devices in a grid and
 * opens a control screen for the device that is tapped. The list m_list is loaded from a
 * serialized file in onCreate, refilled from native search results, extended by added-device
 * messages, trimmed by long-press deletion and written back in finish. A search started from the
 * top bar shows a progress bar, which also blocks taps until GetSearchDevices or notFoundDevice
 * hides it. An item tap stores the chosen IP and type in AppGlobal, where PopupWnd reads them.
 */
package com.lanrator.androiddevicectrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanrator.androiddevicectrl.Topbar.TopbarClickListener;

public class MainActivity extends Activity{

	private GridView mGridView;
	private GridViewAdapter mAdapter;
	private ArrayList<GridViewItem> m_list;
	private Topbar mBar;
	private ProgressBar mWaitProgress;
	/**
	 * Grid cell that was last tapped. Its label is set back to black when another cell is picked,
	 * so only one cell shows the highlight colour.
	 */
	private View mSelectedView;
	public boolean mIsTablet = false; 
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Orientation is locked by screen size: tablets use landscape and a two-column grid, other
		// devices use portrait.
		mIsTablet = isTablet();
		if(mIsTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.androiddevicectrl_activity_main);
		
		// The handler and context are published through AppGlobal before NativeDeviceCtrlStart
		// runs, so callbacks routed through NativeInterface.OnJniStringCallBack after the start
		// already find a handler.
		AppGlobal.mAppMainHandler = new AppMessageHandler();
		AppGlobal.mainContext = MainActivity.this;
		m_list = new ArrayList<GridViewItem>();

		// The library must be loaded before any native call, and init must run before start.
		// finish releases the library.
		NativeInterface.LoadLibrary();
		String szModel = android.os.Build.MODEL;
		NativeInterface.NativeDeviceCtrlInit(AppGlobal.AppType_Phone,szModel);
		NativeInterface.NativeDeviceCtrlStart();

		// readDevicesInfo replaces m_list with the saved list, which is why the adapter is built
		// only after this step. If the file is missing or unreadable, the exception is only
		// printed and the empty list created above stays.
		try {
			readDevicesInfo();
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		

		mGridView = (GridView) findViewById(R.id.androiddevicectrl_gridView);
		mAdapter = new GridViewAdapter(this, m_list);
		mGridView.setAdapter(mAdapter);
		if(mIsTablet){
			
			mGridView.setNumColumns(2);
		}
		
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap is ignored when there is no Wi-Fi address or while a search is running,
				// which is shown by the progress bar.
				if (!checkWifi())
					return;

				if (mWaitProgress.isShown()) {
					return;
				}
				GridViewItem item = m_list.get(position);
				String str = item.text;
				AppGlobal.devicetype = item.type;
				AppGlobal.szDeviceIP = str.substring(str.indexOf(":") + 1);
				Log.i("AndroidDeviceCtrl",
						"[AndroidDeviceCtrl] select terminal device ip="
								+ AppGlobal.szDeviceIP);

				if (null != mSelectedView) {
					TextView tv = (TextView) mSelectedView
							.findViewById(R.id.androiddevicectrl_grid_itemName);
					tv.setTextColor(getResources().getColor(
							android.R.color.black));
				}
				mSelectedView = view;
				TextView tv = (TextView) mSelectedView
						.findViewById(R.id.androiddevicectrl_grid_itemName);
				tv.setTextColor(getResources().getColor(R.color.deepskyblue));

				// The recorder type opens TechnicalRecordActivity; every other type opens the
				// terminal control screen.
				if(AppGlobal.devicetype == AppGlobal.DEVICE_RECORDER ){
					
					Intent intent = new Intent(AppGlobal.mainContext,TechnicalRecordActivity.class);
					startActivity(intent);
				}else{
					
					Intent intent = new Intent(AppGlobal.mainContext,
													TerminalCtrlFragmentActivity.class);
					startActivity(intent);
				}

			}
		});

		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			// Position of the item that was last long-pressed. The dialog's OK handler reads it,
			// so it must be stored before the dialog is shown.
			int n = -1;

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				n = position;

				String szok = getResources().getString(R.string.androiddevicectrl_info_ok);
				String szcancel = getResources().getString(R.string.androiddevicectrl_info_cancel);
				String szinfo = getResources().getString(R.string.androiddevicectrl_info_del);

				new AlertDialog.Builder(AppGlobal.mainContext)
						.setMessage(szinfo)
						.setPositiveButton(szok, new OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								m_list.remove(n);
								mAdapter.notifyDataSetChanged();
							}

						})
						.setNegativeButton(szcancel, new OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
				// Returning true consumes the long press, so the item click handler does not also
				// open the device.
				return true;
			}
		});

		mWaitProgress = (ProgressBar) findViewById(R.id.androiddevicectrl_waitprogressbar);
		mWaitProgress.setVisibility(View.GONE);
		
		mBar = (Topbar) findViewById(R.id.androiddevicectrl_topbar);
		mBar.SetOnTopbarClickListener(new TopbarClickListener() {

			@Override
			public void OnRightClick() {

				if (!checkWifi())
					return;
				
				if (mWaitProgress.isShown()) {
					return;
				}
				
				NativeInterface.NativeDeviceCtrlSearchDevice(AppGlobal.AppType_Phone);
				// The visible progress bar acts as the busy flag that makes both this handler and
				// item taps return early.
				mWaitProgress.setVisibility(View.VISIBLE);
				// AppMsgGetSearchResult is posted 5000 ms after the search starts; the search results
				// are expected to be collected when it arrives.
				AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(
						AppMessage.AppMsgGetSearchResult,
						5000L);

			}

			@Override
			public void OnLeftClick() {
				// The add screen receives every listed IP under "deviceIPs", split from the labels
				// the same way as in an item tap.
				Intent intent = new Intent(AppGlobal.mainContext,
						AddDeviceActivity.class);

				ArrayList<String> ip_list = new ArrayList<String>();
				
				for (GridViewItem item : MainActivity.this.m_list) {
					
                    String str = item.text;
                    String ip = str.substring(str.indexOf(":") + 1);
                    ip_list.add(ip);
				}
				
				Bundle bl = new Bundle();
				bl.putStringArrayList("deviceIPs",ip_list);
				intent.putExtras(bl);
				startActivity(intent);

			}

		});

		// The version check runs on its own thread, so onCreate does not wait for it.
		CheckVersionTask task = new CheckVersionTask();
		new Thread(task).start();

		// 增加版本标签内容
		TextView versionTv = (TextView) findViewById(R.id.androiddevicectrl_version);
		String versionLabel = getResources().getString(R.string.androiddevicectrl_versionlabel);
		// getVersionName throws if the package is not found. The label is then left without the
		// version.
		try {
			versionTv.setText(versionLabel + getVersionName());
			versionTv.setTextColor(getResources().getColor(R.color.gray));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		// Two back presses within 2000 ms exit the app. The first press shows a toast and stamps
		// mExitTime; a second press inside the window finishes and ends the process. For example,
		// presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only show the
		// toast again.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			if(System.currentTimeMillis() -mExitTime > 2000){
				
				Toast.makeText(this, R.string.androiddevicectrl_info_exitapp, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				
				finish();
				System.exit(0);
			}
			
			handled = true;
		}else{
			
			 // Any key other than back gets the default handling.
			 handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	@Override
	public void finish() {
		
		// Saves the device list and releases the native library once the activity is finished.
		// This also runs on the back-key exit path, before System.exit.
		super.finish();
		try {
			writeDevicesInfo();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		NativeInterface.NativeDeviceCtrlRelease();
	}

	public void notFoundDevice() {

		// Hiding the progress bar ends the busy state, so taps and new searches work again.
		mWaitProgress.setVisibility(View.GONE);
		
		String szinfo = getResources().getString(R.string.androiddevicectrl_info_notfounddevice);
		Toast toast = Toast
				.makeText(this, szinfo, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0); // 屏幕中央对齐
		toast.show();
	}

	public void GetSearchDevices() {

		mWaitProgress.setVisibility(View.GONE);

		String str = NativeInterface.NativeGetDevices();

		// The old list is cleared before parsing, so a search replaces the list rather than
		// merging into it. If parsing fails midway, the items added so far stay and are still
		// shown by the final notify.
		m_list.clear();

		try {
			JSONArray json_device_array = new JSONArray(str);
			// An empty array shows the now empty grid and the not-found toast.
			if (0 == json_device_array.length()) {

				mAdapter.notifyDataSetChanged();
				notFoundDevice();
				return;
			}
			for (int i = 0; i < json_device_array.length(); ++i) {

				JSONObject json_device_object = (JSONObject) json_device_array
						.get(i);
				int type = json_device_object.getInt("Type");
				String name = json_device_object.getString("Name");
				String ip = json_device_object.getString("IP");
				
				GridViewItem item = new GridViewItem();
				item.imgID = R.drawable.androiddevicectrl_img_device;
				item.type = type;
				item.text = name + ":" + ip;
				
				m_list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mAdapter.notifyDataSetChanged();
	}

	public void onAddDevice(Message msg) {

		// Expects msg.obj to be a JSONObject with lowercase "type", "name" and "ip" keys. A
		// missing key skips the add, but the grid is still refreshed.
		JSONObject json = (JSONObject) msg.obj;

		GridViewItem item = new GridViewItem();
		item.imgID = R.drawable.androiddevicectrl_img_device;

		try {
			item.type = json.getInt("type");
			item.text = json.getString("name") + ":" + json.getString("ip");
			
			m_list.add(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mAdapter.notifyDataSetChanged();
	}
	

	// 获取本机无线网IP
	public String getLocalwifiIP() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String sWifiIP = null;
		// Returns null when Wi-Fi is off, has no address yet or the manager is missing; checkWifi
		// treats null as having no Wi-Fi.
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiinfo.getIpAddress();
			if (ipAddress != 0)
				sWifiIP = intToIp(ipAddress);
		}
		return sWifiIP;
	}

	/**
	 * getIpAddress holds the first octet in the lowest byte, so the bytes are read from low to
	 * high; 0x0501A8C0 gives 192.168.1.5. Masking with 0xFF strips the sign bits that >> copies in
	 * for negative values.
	 */
	public String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
	
	public boolean checkWifi() {

		// A null address from getLocalwifiIP counts as no Wi-Fi. The method then shows a long,
		// centred toast and returns false so that callers stop.
		if (null == getLocalwifiIP()) {
			String szinfo = getResources().getString(R.string.androiddevicectrl_info_nowifiip);
			Toast toast = Toast.makeText(AppGlobal.mainContext, 
					szinfo, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0); // 屏幕中央对齐
			toast.show();

			return false;
		}

		return true;
	}
	
	private void readDevicesInfo() throws StreamCorruptedException,
			FileNotFoundException, IOException, ClassNotFoundException {

		ObjectInputStream ois;
		String path = getFilesDir().getAbsolutePath();
		FileInputStream in = new FileInputStream(path + "\\Devices.object");
		try {
			ois = new ObjectInputStream(in);
			// The file must hold the ArrayList written by writeDevicesInfo. The object read
			// replaces m_list outright.
			m_list = (ArrayList<GridViewItem>) ois.readObject();
		} finally {
			in.close();
		}
	}

	private void writeDevicesInfo() throws StreamCorruptedException,
			FileNotFoundException, IOException, ClassNotFoundException {

		// A null list writes nothing, which leaves any earlier file as it is.
		if (null != m_list) {
			String path = getFilesDir().getAbsolutePath();
			FileOutputStream out = new FileOutputStream(path + "\\Devices.object");
			try {
				ObjectOutputStream ous = new ObjectOutputStream(out);
				ous.writeObject(m_list);
				// Closing the ObjectOutputStream flushes its buffer into the file. The finally
				// block closes the file stream even if writing fails.
				ous.close();
			} finally {
				out.close();
			}
		}
	}
	
	private String getVersionName() throws Exception {

		PackageManager packageManager = AppGlobal.mainContext.getPackageManager();

		PackageInfo packInfo = packageManager.getPackageInfo(
				AppGlobal.mainContext.getPackageName(), 0);
		
		return packInfo.versionName;
	}
	
	private boolean isTablet(){
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		double diagonsPixs = Math.sqrt(x+y);
		
		// The diagonal in inches is the pixel diagonal divided by density×160 dpi. For example,
		// 1280×800 at density 1.0 gives about 1509/160 ≈ 9.4 (tablet), and 1080×1920 at density
		// 3.0 gives about 2203/480 ≈ 4.6 (phone).
		double screenInches = diagonsPixs/(dm.density*160);
		
		Log.i("MainActivity", "[MainActivity] Screen inches : " + screenInches);
		
		// Any diagonal over 6 inches counts as a tablet.
		if(screenInches > 6){
			return true;
		}
		
		return false;
	}
}
