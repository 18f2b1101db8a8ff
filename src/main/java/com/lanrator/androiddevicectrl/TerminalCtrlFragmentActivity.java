/*
 * Hosts the terminal control screen. On creation it logs in to the device at AppGlobal.szDeviceIP,
 * shows a common control page, and later switches among that page, an app control page and a
 * record page in one container by hiding and showing fragment instances that are created once and
 * added lazily. Each switch method restarts a short background poll so the device sends fresh
 * status. Native results arrive through the on… and prompt methods, which pass them only to a
 * fragment that is currently visible, and nMark decides what a horizontal fling does.
 */
package com.lanrator.androiddevicectrl;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalCtrlFragmentActivity extends FragmentActivity {
	
	private Button mBtn1;
	private Button mBtn2;
	
	private GestureDetector mGsDetec;
	private CommonCtrlFragment mCommCtrlFragment;
	private TerminalAppCtrlFragment mAppCtrlFragment;
	private RecordCtrlFragment mRecordFragment;
	/**
	 * 1 while the common page is shown and 2 while the app or record page is shown; the navigation
	 * dots follow the same value and only the fling handler reads it.
	 */
	private int nMark = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(AppGlobal.mainContext.mIsTablet == true)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(R.layout.androiddevicectrl_activity_terminalctrl);
		// The global reference is published before the fragment fields are assigned, which is why
		// every dispatch method checks each fragment for null as well as for visibility.
		AppGlobal.terminalFragmentActivity = this;
			
		mGsDetec  = new GestureDetector(this, new myGestureListener());
		
		mBtn1 = (Button)findViewById(R.id.androiddevicectrl_navigation_btn1);
		mBtn2 = (Button)findViewById(R.id.androiddevicectrl_navigation_btn2);
		
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    // Logs in with true here; finish logs out with false for the same address.
	    NativeInterface.NativeDeviceCtrlLogInDevice(AppGlobal.szDeviceIP, true);
	    
		mCommCtrlFragment = new CommonCtrlFragment();
		mAppCtrlFragment = new TerminalAppCtrlFragment();
		mRecordFragment = new RecordCtrlFragment();
		 
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
	    
		// Only the common page is added now; the app and record fragments are added on their first
		// switch.
		ft.add(R.id.androiddevicectrl_fragment_content, mCommCtrlFragment).commit();
		
		// Asks the device for its speak status twice, sleeping 500 ms before each ask, so requests
		// go out about 0.5 s and 1 s after creation; an interrupt only prints the trace and the
		// loop carries on.
		new Thread(new Runnable(){   
			public void run(){
				for(int i=0 ;i < 2;i++) {
					try {
						Thread.sleep(500);
						NativeInterface.NativeAskSpeekStatus(AppGlobal.szDeviceIP);	
					    Log.i("AndroidDeviceCtrl", "[AndroidDeviceCtrl] thread ask speekStatus");
					} catch (InterruptedException e) {
						e.printStackTrace();	 
					}				 
				}
			}   
		}).start();  
		
		mBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_select));
		mBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_notselect));	
		nMark = 1;
		AppGlobal.curWnd = getWindow();
	}
	
	/**
	 * Runs super.finish first, then clears the disk, USB and record-store globals and logs out, so
	 * every exit through finish, the back key included, ends the device session.
	 */
	public void finish() {
		super.finish();
		AppGlobal.bTerminalDiskAvailable = false;	
		AppGlobal.bTerminalUsbAvailable = false;
		
		AppGlobal.RecordStore = 0;
		NativeInterface.NativeDeviceCtrlLogInDevice(AppGlobal.szDeviceIP, false);
	}
	
	public void change2CommonCtrlFragment() {
		
		AppGlobal.curWnd = getWindow();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// Only a fragment that is both added and visible is hidden; if neither one is, the commit
		// changes nothing and the common page stays as it was.
		if(mAppCtrlFragment.isAdded() && mAppCtrlFragment.isVisible()) {		
			ft.hide(mAppCtrlFragment).show(mCommCtrlFragment);
		}
		else if(mRecordFragment.isAdded() && mRecordFragment.isVisible()) {
			ft.hide(mRecordFragment).show(mCommCtrlFragment);
		}
		ft.commit();
		
		// Copies the record page's speak state into the common page so the two agree after
		// switching back.
		mCommCtrlFragment.setSpeekStatus(mRecordFragment.getSpeekStatus());
		
		new Thread(new Runnable(){   
			public void run(){
				for(int i=0 ;i < 2;i++) {
					try {
						Thread.sleep(500);
						NativeInterface.NativeAskSpeekStatus(AppGlobal.szDeviceIP);	
						Log.i("AndroidDeviceCtrl", "[AndroidDeviceCtrl] thread ask speekStatus");
					} catch (InterruptedException e) {
						e.printStackTrace();	 
					}				 
				}
			}   
		}).start();  
		
		mBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_select));
		mBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_notselect));
		nMark = 1;
	}
	
	public void change2AppCtrlFragment() {
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// On the first switch the app fragment is added and the common fragment hidden; later
		// switches hide whichever of the other two is visible.
		if(!mAppCtrlFragment.isAdded()) {
			ft.hide(mCommCtrlFragment).add(R.id.androiddevicectrl_fragment_content, mAppCtrlFragment);
		}
		else if(mCommCtrlFragment.isAdded() && mCommCtrlFragment.isVisible())
			ft.hide(mCommCtrlFragment).show(mAppCtrlFragment);
		else if(mRecordFragment.isAdded() && mRecordFragment.isVisible())
			ft.hide(mRecordFragment).show(mAppCtrlFragment);
		ft.commit();
		
		mAppCtrlFragment.onWaitOver();
		// Asks for the running app three times, asking first and then sleeping 500 ms, so requests
		// go out at about 0, 0.5 and 1 s.
		new Thread(new Runnable(){   
			public void run(){
				for(int i=0 ;i < 3;i++) {
					NativeInterface.NativeDeviceCtrlAskRunningApp(AppGlobal.szDeviceIP);
					Log.i("AndroidDeviceCtrl", "[AndroidDeviceCtrl] thread ask appID");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();	 
					}				 
				}
			}   
		}).start();  
		
		mBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_notselect));
		mBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_select));
		nMark = 2;
	}
	
	public void change2RecordCtrlFragment() {
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// On the first switch the record fragment is added with the app fragment hidden; later
		// switches hide whichever of the other two is visible.
		if(!mRecordFragment.isAdded()) {
			ft.hide(mAppCtrlFragment).add(R.id.androiddevicectrl_fragment_content, mRecordFragment);
		}
		else if(mCommCtrlFragment.isAdded() && mCommCtrlFragment.isVisible())
			ft.hide(mCommCtrlFragment).show(mRecordFragment);
		else if(mAppCtrlFragment.isAdded() && mAppCtrlFragment.isVisible())
			ft.hide(mAppCtrlFragment).show(mRecordFragment);
		ft.commit();
		
		// Waits 3 s before the first status ask and then asks twice 500 ms apart, so requests go
		// out at about 3 s and 3.5 s after the switch.
		new Thread(new Runnable(){   
			public void run(){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				for(int i=0 ;i < 2;i++) {
					NativeInterface.NativeDeviceCtrlAskStatus(AppGlobal.szDeviceIP);
				    Log.i("AndroidDeviceCtrl", "[AndroidDeviceCtrl] running ask recordStatus");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();	 
					}				 
				}
			}   
		}).start();  
		
		mBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_notselect));
		mBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_fragment_point_select));
		nMark = 2;
	}
	
	/**
	 * Each fragment is checked on its own, so every fragment that is visible gets the prompt.
	 */
	public void promptConecting() {
		if(mCommCtrlFragment != null && mCommCtrlFragment.isVisible())
			mCommCtrlFragment.promptConecting();
		if(mAppCtrlFragment != null && mAppCtrlFragment.isVisible())
			mAppCtrlFragment.promptConecting();
		if(mRecordFragment != null && mRecordFragment.isVisible())
			mRecordFragment.promptConecting();
	}
	
	public void promptConectInterrupt() {
		if(mCommCtrlFragment != null && mCommCtrlFragment.isVisible())
			mCommCtrlFragment.promptConectInterrupt();
		if(mAppCtrlFragment != null && mAppCtrlFragment.isVisible())
			mAppCtrlFragment.promptConectInterrupt();
		if(mRecordFragment != null && mRecordFragment.isVisible())
			mRecordFragment.promptConectInterrupt();
	}
	 
	/**
	 * The record page takes precedence and gets the raw string; otherwise the common page gets
	 * only the voice flag parsed out of it, and a hidden page gets nothing.
	 */
	public void onGetStatus(String strValue) {
		if(mRecordFragment != null && mRecordFragment.isVisible())
			mRecordFragment.onGetStatus(strValue);
		else if(mCommCtrlFragment != null && mCommCtrlFragment.isVisible()){
			try {
				JSONObject status = new JSONObject(strValue);
				// Status is read as a string and parsed a second time, so its value must itself be
				// JSON object text.
				JSONObject json = new JSONObject(status.getString("Status"));
				boolean isInteract = json.getBoolean("isInteracting");
				if(isInteract) {
					JSONObject interactStatus = json.getJSONObject("InteractStatus");
					boolean bs = interactStatus.getBoolean("InteractVoice");
					// InteractVoice true gives 1 and false gives 0; when isInteracting is false
					// the speak status is left as it was.
					int i = 0;
					if(bs)
						i = 1;
					mCommCtrlFragment.setSpeekStatus(i);
				}
			} catch (JSONException e) {
				// A malformed string or a missing key only prints the trace and no status changes.
				e.printStackTrace();
			}
		}
	}
	
	public void onGetTerminalRunningApp(String strValue) {
		if(mAppCtrlFragment != null && mAppCtrlFragment.isVisible())
			mAppCtrlFragment.onGetTerminalRunningApp(strValue);
	}
	
	public void onGetSpeekStatusAck(String strValue) {
		if(mCommCtrlFragment != null && mCommCtrlFragment.isVisible())
			mCommCtrlFragment.onGetSpeekStatusAck(strValue);
	}
	
	public void onNotifyChannelChange(String strValue) {
		if(mRecordFragment != null && mRecordFragment.isVisible()) {
			mRecordFragment.onNotifyChannelChange(strValue);
		}
	}
	
	public void onNotifyOperactionErrorCode(String strValue) {
		if(mRecordFragment != null && mRecordFragment.isVisible())
			mRecordFragment.onNotifyOperactionErrorCode(strValue);
	}
	
	public void onUpdateRecordTime() {
		if(mRecordFragment != null && mRecordFragment.isVisible())
			mRecordFragment.updateRecordTime();
	}
	
	public void onUpdateLiveTime() {
		if(mRecordFragment != null && mRecordFragment.isVisible())
			mRecordFragment.onUpdateLiveTime();
	}
	
	public void onHideWaitBar() {
		if(mAppCtrlFragment != null && mAppCtrlFragment.isVisible())
			mAppCtrlFragment.onWaitOver();
	}
	
	/**
	 * Reads the record fragment's field directly, whether or not that page is shown or has been
	 * added.
	 */
	public boolean isInteracting() {
		return mRecordFragment.mIsInteracting;
	}

	public void onInteractSpeekChange(int n) {
		if(mCommCtrlFragment != null && mCommCtrlFragment.isVisible())
			mCommCtrlFragment.setSpeekStatus(n);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes and clears the global reference, and is consumed so the default
		// handling does not finish a second time.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			AppGlobal.terminalFragmentActivity = null;
			return true;
		}
		return  super.onKeyDown(keyCode, event);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the gesture detector, and its result
		// decides whether the event counts as handled.
		return mGsDetec.onTouchEvent(event);
	}
	
	private class myGestureListener extends SimpleOnGestureListener {
		
		private int FLING_MIN_DISTANCE = 60;//移动最小距离    

        public boolean onFling(MotionEvent e1, MotionEvent e2,  float velocityX, float velocityY) {

            // A fling from x=300 to x=200 travels 100 px left, which is more than 60, so on page 1
            // it opens the app page; on page 2 the same fling is still consumed but does nothing.
            // Vertical travel and velocity are not checked.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
                if(nMark == 1)
					change2AppCtrlFragment();
                return true;
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
                // nMark is 2 on both the app and record pages, so a right fling returns to the
                // common page from either one.
                if(nMark == 2)
					change2CommonCtrlFragment();
                return true;
            }
            return false;
        }
	}
}
