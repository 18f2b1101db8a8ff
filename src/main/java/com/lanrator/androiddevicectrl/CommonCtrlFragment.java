/*
 * Shows a remote-control screen for the device at AppGlobal.szDeviceIP and turns touches into
 * native control calls. onCreateView picks a phone or tablet layout, starts a connection check and
 * a background thread that resends a login packet, then binds each button. Most buttons send a key
 * on ACTION_DOWN and darken, then clear their background on ACTION_UP. A hidden text field with a
 * send button can be toggled to push text to the device. The public prompt, setEditText,
 * setSpeekStatus and onGetSpeekStatusAck methods update the title, field and speak icon, and they
 * need the views onCreateView creates.
 */
package com.lanrator.androiddevicectrl;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrator.base.AppKey;

/**
 * @ClassName CommonCtrlFragment
 * @Description 常用控制页面
 */
public class CommonCtrlFragment extends Fragment {
	private TextView mTitle;
	private Button btnOK;
	private ImageView btnLeft;
	private ImageView btnRight;
	private ImageView btnUp;
	private ImageView btnDown;
	private TextView btnV1;
	private TextView btnV2;
	private TextView btnV3;
	private TextView btnV4;
	private TextView btnBack;
	private TextView btnMenu;
	private TextView btnYuntai;
	private TextView btnLayout;
	private TextView btnInput;
	private TextView btnSpeek;
	private LineEditText et;
	private Button btnsend;
	/**
	 * Read by the speak button to pick the next request, but changed only by setSpeekStatus and
	 * onGetSpeekStatusAck, not by the button itself.
	 */
	private int m_nSpeekStat = 0;
	private InputMethodManager mInputMethod;

	private View mView;
	/**
	 * Written on the UI thread in onDestroyView and read by the login thread on every outer loop
	 * pass; volatile makes the null written there visible to that thread.
	 */
	private volatile Thread mLoginThread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Both layouts are expected to define every id looked up below, since the found views are
		// used without null checks.
		if (!AppGlobal.mainContext.mIsTablet) {
			mView = inflater.inflate(R.layout.androiddevicectrl_fragment_commonctrl, null);
		} else {
			mView = inflater.inflate(R.layout.androiddevicectrl_fragment_commonctrl_tablet, null);
		}
		
		/* 检测TCP的连通性 */
		NativeInterface.NativeStartCheckConnection(AppGlobal.szDeviceIP,
				AppGlobal.DEVICE_SERVER_PORT);
		
		/* 定时发送登录消息包,出错后继续发送 */
		mLoginThread = new Thread(new Runnable() {
			public void run() {

				// The outer loop restarts the inner one after any exception, so login packets keep
				// going every 2000 ms until onDestroyView stops this thread.
				while (mLoginThread == Thread.currentThread()) {
					// Only an exception leaves the inner loop, so the outer loop's thread check
					// runs just after a failure or an interrupt.
					try {
						while (true) {
							NativeInterface.NativeDeviceCtrlLogInDevice(
									AppGlobal.szDeviceIP, true);
							Log.i("devicectrl",
									"[AndroidDeviceCtrl] CommonCtrlFragment send login msg!");
							// An interrupt from onDestroyView makes this sleep throw
							// InterruptedException; it is caught below, and the outer check then
							// sees mLoginThread is null and ends the thread.
							Thread.sleep(2000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});
		// The first login is sent right away, before the buttons are bound.
		mLoginThread.start();

		mInputMethod = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		btnOK = (Button) mView
				.findViewById(R.id.androiddevicectrl_btn_ok);
		btnLeft = (ImageView) mView
				.findViewById(R.id.androiddevicectrl_btn_left);
		btnRight = (ImageView) mView
				.findViewById(R.id.androiddevicectrl_btn_right);
		btnUp = (ImageView) mView
				.findViewById(R.id.androiddevicectrl_btn_up);
		btnDown = (ImageView) mView
				.findViewById(R.id.androiddevicectrl_btn_down);
		btnV1 = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_volume1);
		btnV2 = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_volume2);
		btnV3 = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_volume3);
		btnV4 = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_volume4);
		btnBack = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_back);
		btnMenu = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_menu);
		btnYuntai = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_yuntai);
		btnLayout = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_layout);
		btnInput = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_input);
		btnSpeek = (TextView) mView
				.findViewById(R.id.androiddevicectrl_btn_speek);
		et = (LineEditText) mView
				.findViewById(R.id.androiddevicectrl_edittext_input);
		btnsend = (Button) mView
				.findViewById(R.id.androiddevicectrl_btn_send);
		
		// The input panel starts hidden; the later handlers use btnsend's visibility as the open
		// or closed state of the panel.
		et.setVisibility(View.GONE);
		btnsend.setVisibility(View.GONE);

		/* 设置标题 */
		mTitle = (TextView) mView.findViewById(R.id.androiddevicectrl_topbar);
		// Label followed by the device IP; promptConecting rebuilds the same text to restore it
		// after an interrupt message.
		String sz = getResources().getString(
				R.string.androiddevicectrl_control_szcommon)
				+ " " + AppGlobal.szDeviceIP;
		mTitle.setText(sz);

		/** OK确定按钮 */
		btnOK.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The direction and OK keys close and empty the input panel first; the volume,
					// back, menu and layout keys leave it open.
					hideInputEdit();
					// With no device IP the key is skipped, but the pressed colour still shows.
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_CENTER);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				// Returning true consumes ACTION_DOWN, which is what makes Android deliver the
				// later ACTION_UP of the same touch to this listener.
				return true;
			}
		});

		/** 语音按钮 */
		btnSpeek.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputEdit();
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));

					// Only one of these two calls runs per tap, since neither changes
					// m_nSpeekStat: state 1 sends 0, state 0 sends 1, and any other value sends
					// nothing.
					if ((m_nSpeekStat == 1) && (AppGlobal.szDeviceIP != null)) {
						NativeInterface.NativeCtrlSpeek(AppGlobal.szDeviceIP,
								0);
					}
					if ((m_nSpeekStat == 0) && (AppGlobal.szDeviceIP != null)) {
						NativeInterface.NativeCtrlSpeek(AppGlobal.szDeviceIP,
								1);
					}
				}
				return true;
			}
		});

		btnLeft.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputEdit();
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_LEFT);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnRight.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputEdit();
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_RIGHT);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnUp.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputEdit();
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_UP);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnDown.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputEdit();
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_DOWN);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		// Volume up and down go out as Android key codes through the same call as the arrow keys.
		btnV1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_VOLUME_UP);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});
		
		btnV2.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_VOLUME_DOWN);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});
		
		btnV3.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Unlike the first two volume buttons, this one uses a separate native volume
					// call with 5 and 1; the next button passes 5 and 0.
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlRecordVolume(
								AppGlobal.szDeviceIP, 5, 1);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});
		
		btnV4.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlRecordVolume(
								AppGlobal.szDeviceIP, 5, 0);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnBack.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_BACK);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnMenu.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, KeyEvent.KEYCODE_MENU);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (AppGlobal.szDeviceIP != null)
						NativeInterface.NativeDeviceCtrlSendKeyDown(
								AppGlobal.szDeviceIP, AppGlobal.devicetype, AppKey.AppKey_Layout);
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				return true;
			}
		});

		btnInput.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));

					// Opening the panel also requests focus on the field, which runs the focus
					// listener below to ask the device for its text and show the keyboard.
					if (btnsend.getVisibility() == View.VISIBLE) {
						et.setVisibility(View.GONE);
						btnsend.setVisibility(View.GONE);
					} else {
						et.setVisibility(View.VISIBLE);
						btnsend.setVisibility(View.VISIBLE);
						et.requestFocus();
					}
				}
				return true;
			}
		});

		btnYuntai.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));

					// The intent is built from AppGlobal.terminalFragmentActivity as its context
					// rather than from this fragment's activity.
					Intent intent = new Intent(AppGlobal.terminalFragmentActivity, 
							CameraCtrlActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});

		/** 输入框 */
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			// Gaining focus asks the device for its current edit text and forces the keyboard up;
			// losing focus empties the field and hides the keyboard.
			public void onFocusChange(View view, boolean hasFocus) {

				if (hasFocus) {
					NativeInterface.NativeAskEditText(AppGlobal.szDeviceIP);
					mInputMethod.showSoftInput(view,
							InputMethodManager.SHOW_FORCED);
				}
				if (!hasFocus) {
					et.setText("");
					mInputMethod.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			}

		});

		btnsend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The text is read before clearFocus below, because losing focus empties the field
				// through the focus listener.
				String s = et.getText().toString();
				if (AppGlobal.szDeviceIP != null)
					NativeInterface.NativeSendText(AppGlobal.szDeviceIP, s);
				// Hiding and clearing focus also makes the focus listener hide the keyboard, so a
				// send always closes the whole panel.
				et.setVisibility(View.GONE);
				et.clearFocus();
				btnsend.setVisibility(View.GONE);

			}
		});

		return mView;

	}

	/**
	 * @Title: promptConecting
	 * @Description: 显示正在连接
	 */
	public void promptConecting() {
		// Restores the same title that onCreateView sets, replacing the interrupt message.
		String sz = getResources().getString(
				R.string.androiddevicectrl_control_szcommon)
				+ " " + AppGlobal.szDeviceIP;
		mTitle.setText(sz);
	}

	/**
	 * @Title: promptConectInterrupt
	 * @Description: 显示连接中断信息
	 */
	public void promptConectInterrupt() {
		// Replaces the whole title, so the device IP stays hidden until promptConecting runs
		// again.
		String szinfo = getResources().getString(
				R.string.androiddevicectrl_info_connectinterrupt);
		mTitle.setText(szinfo);
	}

	/**
	 * @Title: setEditText
	 * @Description: 显示终端编辑框中信息
	 */
	public void setEditText(String sz) {
		// Null or empty text is ignored, so the field keeps what it has; otherwise the cursor
		// moves to the end, e.g. "abc" puts it at 3.
		if (sz != null && !sz.isEmpty()) {
			et.setText(sz);
			et.setSelection(sz.length());
		}
	}

	/**
	 * @Title: hideInputEdit
	 * @Description: 隐藏输入框
	 */
	private void hideInputEdit() {
		// Clearing the text means a reopened panel starts empty until the device sends new text.
		et.setVisibility(View.GONE);
		btnsend.setVisibility(View.GONE);
		et.setText("");
	}

	/**
	 * @Title: setSpeekStatus
	 * @Description: 设置语音状态,总共2种(0:空闲,1:讲话中)
	 */
	public void setSpeekStatus(int value) {
		m_nSpeekStat = value;
		refreshSpeekImg();
	}

	/**
	 * @Title: refreshSpeekImg
	 * @Description: 刷新语音图标
	 */
	private void refreshSpeekImg() {

		// setCompoundDrawables draws with each drawable's own bounds, so the bounds are set to the
		// minimum size before use; values other than 0 and 1 leave the icon as it is.
		Drawable img_speeking = getResources().getDrawable(
				R.drawable.androiddevicectrl_img_btnspeek);
		Drawable img_speekover = getResources().getDrawable(
				R.drawable.androiddevicectrl_img_btnspeekover);

		if (m_nSpeekStat == 1) {
			img_speeking.setBounds(0, 0, img_speeking.getMinimumWidth(),
					img_speeking.getMinimumHeight());
			btnSpeek.setCompoundDrawables(null, img_speeking, null, null);
		}
		if (m_nSpeekStat == 0) {
			img_speekover.setBounds(0, 0, img_speekover.getMinimumWidth(),
					img_speekover.getMinimumHeight());
			btnSpeek.setCompoundDrawables(null, img_speekover, null, null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mLoginThread is cleared before the interrupt, so when the woken thread rechecks its loop
		// condition it finds it is no longer the current login thread and stops.
		Thread login = mLoginThread;
		mLoginThread = null;
		login.interrupt();
	}

	/**
	 * @Title: onGetSpeekStatusAck
	 * @Description: 获取语音状态应答
	 */
	public void onGetSpeekStatusAck(String strValue) {
		// A non-numeric value throws NumberFormatException here, before the log and refresh; any
		// integer is stored, though only 0 and 1 change the icon.
		m_nSpeekStat = Integer.parseInt(strValue);

		Log.i("devicectrl", "[AndroidDeviceCtrl] onGetSpeekStatusAck strValue="
				+ strValue);

		refreshSpeekImg();
	}

}
