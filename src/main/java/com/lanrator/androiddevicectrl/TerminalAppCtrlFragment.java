/*
 * Drives one button that controls which app runs on the device, with AppGlobal.BoxRuningAppID as
 * the shared state. A tap with no known ID only queries the running app. With the main UI running,
 * a tap starts the record app; with any other ID, it asks that app to exit, showing a progress bar
 * and arming an AppMsgWaitOver timeout. onGetTerminalRunningApp stores the reply, relabels the
 * button and hides the bar, while onWaitOver hides the bar when the timeout message arrives first.
 */
package com.lanrator.androiddevicectrl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 目标设备应用控制
 *
 */
public class TerminalAppCtrlFragment extends Fragment{

	private Button mBtn;
	private View mView;
	private ProgressBar mWaitProgress;
	
	private TextView mTitle;
	private boolean bRcvAppID = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.androiddevicectrl_fragment_terminalapp, null);
		
		mBtn = (Button) mView.findViewById(R.id.androiddevicectrl_btn_ctrl_terminalapp);
		
		// The initial label matches the main-UI case; the first reply sets the real one.
		String str= getResources().getString(R.string.androiddevicectrl_info_start) +
		getResources().getString(R.string.androiddevicectrl_appname_terminalrecord);
		mBtn.setText(str);
		
		mWaitProgress = (ProgressBar) mView.findViewById(R.id.androiddevicectrl_waitprogressbar);
		mWaitProgress.setVisibility(View.GONE);
		
		mTitle = (TextView) mView.findViewById(R.id.androiddevicectrl_topbar);
		mTitle.setText(getResources().getString(R.string.androiddevicectrl_info_terminalappctrl));
		
		// Taps are ignored while the progress bar is visible, that is, while a start or exit
		// request is waiting.
		mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取当前运行的应用
				
				if (!mWaitProgress.isShown()) {
					
					// With no known app ID, it only asks the device and starts the 3500 ms timeout
					// (message AppMsgWaitOver); the reply sets the ID for the next tap.
					if (AppGlobal.BoxRuningAppID ==-1) {
						NativeInterface.NativeDeviceCtrlAskRunningApp(AppGlobal.szDeviceIP);
						//启动超时检查
						AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgWaitOver, 3500);
					}
						
					// On the main UI this starts the record app (command 0); any other known ID is
					// sent an exit request (command 1).
					else if (AppGlobal.BoxRuningAppID == AppGlobal.BoxApp_MainUI) {
						//运行主界面，启动录制应用
						mWaitProgress.setVisibility(View.VISIBLE);
						NativeInterface.NativeStartApp(AppGlobal.szDeviceIP, 0, AppGlobal.BoxApp_Record);
						
						//启动超时检查
						AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgWaitOver, 3500);
						
						// The follow-up query runs on its own thread after 5 s, so the sleep does
						// not block the UI; its reply relabels the button.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NativeInterface.NativeDeviceCtrlAskRunningApp(AppGlobal.szDeviceIP);
							}
						}).start();;
						
					} else {
						//运行了其他应用，退出该应用
						mWaitProgress.setVisibility(View.VISIBLE);
						// Command 1 with the running ID. This branch allows 5000 ms before the
						// timeout, against 3500 ms for a start.
						NativeInterface.NativeStartApp(AppGlobal.szDeviceIP, 1, AppGlobal.BoxRuningAppID	);
						
						//启动超时检查
						AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgWaitOver, 5000);
						// Cleared here and set by onGetTerminalRunningApp, so it shows whether a
						// reply has arrived since this exit request.
						bRcvAppID = false;
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(4*1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NativeInterface.NativeDeviceCtrlAskRunningApp(AppGlobal.szDeviceIP);
							}
						}).start();;
						if (!bRcvAppID) {
							NativeInterface.NativeDeviceCtrlAskRunningApp(AppGlobal.szDeviceIP);
						}
					}
				}
			}
		});
		
		return mView;
	}
	
	//获取到当前运行的应用ID
	public void onGetTerminalRunningApp(String strID) {
		bRcvAppID = true;
		// parseInt throws NumberFormatException on a non-numeric string, before the label or the
		// progress bar is touched.
		AppGlobal.BoxRuningAppID = Integer.parseInt(strID);
		String strStart = getResources().getString(R.string.androiddevicectrl_info_start);
		String strExit = getResources().getString(R.string.androiddevicectrl_info_exit);
		
		if (AppGlobal.BoxRuningAppID ==AppGlobal.BoxApp_MainUI) {
			String str = strStart + getResources().getString(R.string.androiddevicectrl_appname_terminalrecord);
			mBtn.setText(str);
		}
		if (AppGlobal.BoxRuningAppID == AppGlobal.BoxApp_Meeting) {
			String str = strExit + getResources().getString(R.string.androiddevicectrl_appname_terminalmeeting);
			mBtn.setText(str);
		}
		if (AppGlobal.BoxRuningAppID == AppGlobal.BoxApp_Player) {
			String str =strExit + getResources().getString(R.string.androiddevicectrl_appname_terminalplayer);
			mBtn.setText(str);
		}
		// Finding the record app running also posts AppMsgChangeToRecordCtrlFragment to the main
		// handler.
		if (AppGlobal.BoxRuningAppID == AppGlobal.BoxApp_Record) {
			String str =strExit + getResources().getString(R.string.androiddevicectrl_appname_terminalrecord);
			mBtn.setText(str);
			
			AppGlobal.mAppMainHandler.sendEmptyMessage(AppMessage.AppMsgChangeToRecordCtrlFragment);
		}
		if (AppGlobal.BoxRuningAppID == AppGlobal.BoxApp_Interact) {
			String str =strExit + getResources().getString(R.string.androiddevicectrl_appname_terminalinteract);
			mBtn.setText(str);
		}
		// The bar is hidden for any ID. An ID that matches none of the cases keeps the previous
		// label.
		mWaitProgress.setVisibility(View.GONE);
	}
	
	public void promptConecting() {
		mTitle.setText(getResources().getString(R.string.androiddevicectrl_info_terminalappctrl));
	}
	public void promptConectInterrupt() {
		mTitle.setText(getResources().getString(R.string.androiddevicectrl_info_connectinterrupt));
	}
	
	public void onWaitOver() {
		// mWaitProgress is only set in onCreateView, so a timeout that arrives before the view
		// exists is ignored.
		if (mWaitProgress != null) {
			mWaitProgress.setVisibility(View.GONE);
		}
	}
}
