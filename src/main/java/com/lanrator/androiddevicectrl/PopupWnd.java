/*
 * Dialog remote control that sends key presses and text to the device selected in MainActivity,
 * reading its IP and type from AppGlobal. The OK, arrow and back controls each hide the text input
 * and then send a key code through NativeDeviceCtrlSendKeyDown when released. The input control
 * toggles an edit box and a send button, and sending passes the box's text through NativeSendText.
 * Focusing the box asks the device for its text and forces the soft keyboard up; losing focus
 * clears the box and hides the keyboard.
 */
package com.lanrator.androiddevicectrl;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PopupWnd extends Dialog {

	private Context mContext;
	private ImageView btnUp;
	private ImageView btnDown;
	private ImageView btnLeft;
	private ImageView btnRight;
	private Button btnOK;
	private TextView btnBack;
	private TextView btnInput;
	private Button btnsend;
	private LineEditText et;
	private InputMethodManager mInputMethod;

	/**
	 * The theme goes to Dialog; the context is kept for colour lookups and the input method
	 * service.
	 */
	public PopupWnd(final Context context, int theme) {
		super(context, theme);
		mContext = context;

		View view = getLayoutInflater().inflate(
				R.layout.androiddevicectrl_dlg_popwnd, null);

		setContentView(view);
		getWindow().setGravity(Gravity.CENTER);

		mInputMethod = (InputMethodManager) mContext.getSystemService(Context.
								INPUT_METHOD_SERVICE);
		
		// 获取所有按钮并设置触摸事件.
		btnOK = (Button) findViewById(R.id.androiddevicectrl_btn_ok);
		btnLeft = (ImageView) findViewById(R.id.androiddevicectrl_btn_left);
		btnRight = (ImageView) findViewById(R.id.androiddevicectrl_btn_right);
		btnUp = (ImageView) findViewById(R.id.androiddevicectrl_btn_up);
		btnDown = (ImageView) findViewById(R.id.androiddevicectrl_btn_down);
		btnBack = (TextView) findViewById(R.id.androiddevicectrl_btn_back);
		btnInput = (TextView) findViewById(R.id.androiddevicectrl_btn_input);
		et = (LineEditText) findViewById(R.id.androiddevicectrl_edittext_input);
		btnsend = (Button) findViewById(R.id.androiddevicectrl_btn_send);

		// The input box and send button start hidden. btnInput checks the send button's visibility
		// to decide whether to show or hide both.
		et.setVisibility(View.GONE);
		btnsend.setVisibility(View.GONE);

		// Each button follows the same pattern: darken on ACTION_DOWN, send on ACTION_UP, then
		// turn transparent again. Returning true for every event is what lets ACTION_UP arrive
		// after ACTION_DOWN. No key is sent while no device has been chosen (szDeviceIP is null).
		btnOK.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					hideInputEdit();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP, 
								AppGlobal.devicetype,
										KeyEvent.KEYCODE_DPAD_CENTER);
					}
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		// Same press pattern as OK, sending the left arrow key.
		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					hideInputEdit();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP,
								AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_LEFT);
					}
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					hideInputEdit();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP, AppGlobal.devicetype,
										KeyEvent.KEYCODE_DPAD_RIGHT);
					}
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		// Same press pattern, sending the up arrow key.
		btnUp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					hideInputEdit();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP, AppGlobal.devicetype,
										KeyEvent.KEYCODE_DPAD_UP);
					}
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		btnDown.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					hideInputEdit();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP, 
								AppGlobal.devicetype, KeyEvent.KEYCODE_DPAD_DOWN);
					}
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		// The back key is forwarded to the device and does not close this dialog.
		btnBack.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					hideInputEdit();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP,
								AppGlobal.devicetype, KeyEvent.KEYCODE_BACK);
					}
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		btnInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {

					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.darker_gray));
				}
				if (MotionEvent.ACTION_UP == e.getAction()) {
					// Showing the box also requests focus, which fires the focus listener below to
					// ask for the device's text and open the keyboard.
					if (btnsend.getVisibility() == View.VISIBLE) {
						et.setVisibility(View.GONE);
						btnsend.setVisibility(View.GONE);
					} else {
						et.setVisibility(View.VISIBLE);
						btnsend.setVisibility(View.VISIBLE);
						et.requestFocus();
					}
					
					view.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.transparent));
				}

				return true;
			}
		});

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

				// This only sends the request to the device; nothing in this class fills the box
				// with a reply.
				if (hasFocus) {
					NativeInterface.NativeAskEditText(AppGlobal.szDeviceIP);
					mInputMethod.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
				// Losing focus empties the box, so the next focus starts blank.
				if (!hasFocus) {
					et.setText("");
					mInputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		btnsend.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Only ACTION_UP sends. The text goes out as typed, even when empty, and the box
				// and button are hidden afterwards.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					String text = et.getText().toString();
					if (null != AppGlobal.szDeviceIP) {
						NativeInterface.NativeSendText(AppGlobal.szDeviceIP, text);
					}
					et.setVisibility(View.GONE);
					btnsend.setVisibility(View.GONE);
				}

				return true;
			}
		});
	}

	/**
	 * Called before every key press, so an open input box is closed and its text dropped before
	 * the key is sent.
	 */
	private void hideInputEdit() {

		et.setVisibility(View.GONE);
		btnsend.setVisibility(View.GONE);
		et.setText("");
	}
}
