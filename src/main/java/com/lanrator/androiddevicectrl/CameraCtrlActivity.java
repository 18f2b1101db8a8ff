/*
 * Shows a control screen for the device at AppGlobal.szDeviceIP, with hold-to-move buttons for up,
 * down, left, right and two zoom directions, six numbered point buttons and a set button, each
 * forwarding to a NativeInterface call with that address. onCreate picks the orientation and
 * layout from AppGlobal.mainContext.mIsTablet, looks up every view and attaches a touch listener
 * to each button. The point buttons and the set button share iPreNum: a point button stores its
 * number there, and the set button later sends that number with a different mode argument.
 * promptConecting and promptConectInterrupt swap the top bar text between the title with address
 * and a connection-interrupted message.
 */
package com.lanrator.androiddevicectrl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.androiddevicectrl.Topbar.TopbarClickListener;

/**
 * Every button here is driven by an OnTouchListener rather than a click listener, so the code can
 * act separately on press and on release.
 */
public class CameraCtrlActivity extends Activity{
	private Topbar mBar;
	private ImageView btnup;
	private ImageView btndown;
	private ImageView btnleft;
	private ImageView btnright;
	private ImageView btnjiaojulow;
	private ImageView btnjiaojuadd;
	private Button btnp1;
	private Button btnp2;
	private Button btnp3;
	private Button btnp4;
	private Button btnp5;
	private Button btnp6;
	private Button btnset;
	private TextView mTextSelect;
	
	/**
	 * Last point number chosen, from 1 to 6. It stays -1 until a point button is first released,
	 * and the set button checks for -1 to skip its native call.
	 */
	private int	iPreNum = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Tablets get a landscape lock and the tablet layout, other devices portrait and the phone
		// layout. Both layouts must supply every id looked up below, because each result is cast
		// and used directly.
		if(AppGlobal.mainContext.mIsTablet)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.setContentView(R.layout.androiddevicectrl_activity_yuntai_tablet);
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.setContentView(R.layout.androiddevicectrl_activity_yuntai);
		}
		// Registers this instance globally so connection callbacks can reach promptConecting and
		// promptConectInterrupt; onDestroy clears it again.
		AppGlobal.cameraActivity	= this;
			
		mBar = (Topbar)this.findViewById(R.id.androiddevicectrl_yuntai_topbar);
		String sz = this.getResources().getString(R.string.androiddevicectrl_control_yuntai);
		// Title is the localized label, one space, then the device address; promptConecting
		// rebuilds exactly this text.
		mBar.setText(sz + " " +AppGlobal.szDeviceIP);
		mBar.SetOnTopbarClickListener(new TopbarClickListener()
        {
			@Override
			public void OnLeftClick()
			{
				// Finishing the activity leads to onDestroy, which drops the global reference.
				CameraCtrlActivity.this.finish();
			}

			@Override
			public void OnRightClick() 
			{
						
			}
        });
		mTextSelect	= (TextView)this.findViewById(R.id.androiddevicectrl_selectpoint);
		mTextSelect.setTextColor(this.getResources().getColor(R.color.deepskyblue));
		
		btnup	= (ImageView)this.findViewById(R.id.androiddevicectrl_imgbtn_yuntaiup);
		btndown	= (ImageView)this.findViewById(R.id.androiddevicectrl_imgbtn_yuntaidown);
		btnleft	= (ImageView)this.findViewById(R.id.androiddevicectrl_imgbtn_yuntaileft);
		btnright= (ImageView)this.findViewById(R.id.androiddevicectrl_imgbtn_yuntairight);
		btnjiaojulow= (ImageView)this.findViewById(R.id.androiddevicectrl_img_jiaojulow);
		btnjiaojuadd= (ImageView)this.findViewById(R.id.androiddevicectrl_img_jiaojuadd);
		btnp1 = (Button)this.findViewById(R.id.androiddevicectrl_point1);
		btnp2 = (Button)this.findViewById(R.id.androiddevicectrl_point2);
		btnp3 = (Button)this.findViewById(R.id.androiddevicectrl_point3);
		btnp4 = (Button)this.findViewById(R.id.androiddevicectrl_point4);
		btnp5 = (Button)this.findViewById(R.id.androiddevicectrl_point5);
		btnp6 = (Button)this.findViewById(R.id.androiddevicectrl_point6);
		btnset= (Button)this.findViewById(R.id.androiddevicectrl_btn_set);
		btnup.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Each direction and zoom button sends true on DOWN to start motion and false on
				// UP or CANCEL to stop it, so the camera keeps moving for as long as the finger is
				// held, and a gesture taken over by the parent stops it too.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					NativeInterface.NativeCameraTiltUp(AppGlobal.szDeviceIP, true);	
					// The gray background signals an active press and is reset to transparent on
					// UP or CANCEL.
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				}
				// UP and CANCEL share the stop path. MOVE events reach neither branch, so dragging
				// a finger across the button neither restarts nor stops the motion.
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) 
				{
					NativeInterface.NativeCameraTiltUp(AppGlobal.szDeviceIP, false);
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				// Returning true for every action, DOWN included, is what keeps the rest of the
				// gesture coming to this listener; returning false on DOWN would mean the UP that
				// sends false never arrives here.
				return true;
			}
		});
		
		// Same hold-to-move pattern as the up button, using NativeCameraTiltDown.
		btndown.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					NativeInterface.NativeCameraTiltDown(AppGlobal.szDeviceIP, true);
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				}
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
				{
					NativeInterface.NativeCameraTiltDown(AppGlobal.szDeviceIP, false);
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});
		
		// Same pattern, using NativeCameraPanLeft.
		btnleft.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					NativeInterface.NativeCameraPanLeft(AppGlobal.szDeviceIP, true);
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				}
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
				{
					NativeInterface.NativeCameraPanLeft(AppGlobal.szDeviceIP, false);	
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});
		
		// Same pattern, using NativeCameraPanRight.
		btnright.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					NativeInterface.NativeCameraPanRight(AppGlobal.szDeviceIP, true);
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				}
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
				{
					NativeInterface.NativeCameraPanRight(AppGlobal.szDeviceIP, false);	
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});
		
		// Same pattern, using NativeCameraZoomOut.
		btnjiaojulow.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					NativeInterface.NativeCameraZoomOut(AppGlobal.szDeviceIP, true);
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				}
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) 
				{
					NativeInterface.NativeCameraZoomOut(AppGlobal.szDeviceIP, false);
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});
		
		// Same pattern, using NativeCameraZoomIn.
		btnjiaojuadd.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					NativeInterface.NativeCameraZoomIn(AppGlobal.szDeviceIP, true);	
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
				}
				if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
				{
					NativeInterface.NativeCameraZoomIn(AppGlobal.szDeviceIP, false);	
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});
		
		// Point buttons act on release. DOWN only shows the pressed drawable. UP shows the number
		// in mTextSelect, stores it in iPreNum, sends it with mode argument 0, then restores the
		// normal drawable.
		btnp1.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnp1.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					mTextSelect.setText("1");
					iPreNum = 1;
					// Example: releasing this button sends (szDeviceIP, 0, 1) and leaves iPreNum
					// at 1 for the set button.
					NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 0, iPreNum);
					btnp1.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}
				return true;
			}

		});
		
		// Same as point 1, with number 2.
		btnp2.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnp2.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					mTextSelect.setText("2");
					iPreNum = 2;
					NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 0, iPreNum);
					btnp2.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}
				return true;
			}

		});
		
		// Same as point 1, with number 3.
		btnp3.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnp3.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					mTextSelect.setText("3");
					iPreNum = 3;
					NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 0, iPreNum);
					btnp3.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}
				return true;
			}

		});
		
		// Same as point 1, with number 4.
		btnp4.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnp4.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					mTextSelect.setText("4");
					iPreNum = 4;
					NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 0, iPreNum);
					btnp4.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}
				return true;
			}

		});
		
		// Same as point 1, with number 5.
		btnp5.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnp5.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					mTextSelect.setText("5");
					iPreNum = 5;
					NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 0, iPreNum);
					btnp5.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}
				return true;
			}

		});
		
		// Same as point 1, with number 6.
		btnp6.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					btnp6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				
				if(MotionEvent.ACTION_UP == event.getAction())
				{
					mTextSelect.setText("6");
					iPreNum = 6;
					NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 0, iPreNum);
					btnp6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}
				return true;
			}

		});
		
		btnset.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only DOWN and UP set this to true. Any other action, such as MOVE, returns false
				// and falls through to the button's own touch handling.
				boolean flag = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					// With no point chosen yet, nothing is sent and the drawable is not changed.
					// The DOWN is still consumed, so the UP that resets the drawable still reaches
					// this listener.
					if(iPreNum != -1)
					{
						// Unlike the point buttons, this fires on press. Example: after point 3
						// was released, pressing set sends (szDeviceIP, 1, 3).
						NativeInterface.NativeCameraPanPreset(AppGlobal.szDeviceIP, 1, iPreNum);
						btnset.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
					}
					flag = true;
				}else if(MotionEvent.ACTION_UP == event.getAction())
				{
					// Reset unconditionally, including when DOWN skipped the pressed drawable
					// because iPreNum was -1.
					btnset.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
					flag = true;
				}
				return flag;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppGlobal.cameraActivity = null;
	}
	
	public void promptConecting() 
	{
		// Rebuilds the same label-plus-address title that onCreate sets, replacing any interrupt
		// message shown earlier.
		String sz = this.getResources().getString(R.string.androiddevicectrl_control_yuntai);
		mBar.setText(sz + " " +AppGlobal.szDeviceIP);
	}

	public void promptConectInterrupt() {		
		// Replaces the whole title, address included, with the interrupt message until
		// promptConecting runs again.
		String szinfo = this.getResources().getString(R.string.androiddevicectrl_info_connectinterrupt);
		mBar.setText(szinfo);
	}
}
