/*
 * Collects a record mode, a storage target and a file name, and on OK sends a start-record request
 * to the device at AppGlobal.szDeviceIP through NativeInterface. The constructor builds the views
 * and touch handlers once. onStart re-reads the USB and disk availability flags in AppGlobal each
 * time the dialog is shown, so the storage choices follow the terminal's current state.
 */
package com.lanrator.androiddevicectrl;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

public class SetRecordFileNameDlg extends Dialog{
	private RadioButton mRadioButtonMove,mRadioButtonRes;	
	private RadioButton mRadioBtnUsb,mRadioBtnDisk;
	private EditText mEditName;
	private Button mBtnOK,mBtnCancel;

	
	public SetRecordFileNameDlg(Context context, int theme) {
		super(context, theme);		
		View view = getLayoutInflater().inflate(R.layout.androiddevicectrl_dlg_recordfilename, null);
        this.setContentView(view);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        
        mRadioButtonMove = (RadioButton) findViewById(R.id.androiddevicectrl_movemode);
        mRadioButtonRes = (RadioButton) findViewById(R.id.androiddevicectrl_resourcemode);
        mRadioBtnUsb = (RadioButton) findViewById(R.id.androiddevicectrl_record_usb);
        mRadioBtnDisk = (RadioButton) findViewById(R.id.androiddevicectrl_record_disk);
        
        mEditName = (EditText) findViewById(R.id.androiddevicectrl_recordfilename);
        
        mBtnOK = (Button) findViewById(R.id.androiddevicectrl_recordfilenameok);
        mBtnCancel = (Button) findViewById(R.id.androiddevicectrl_recordfilenamecancel);
        // Acts on ACTION_DOWN rather than on a click. Returning true consumes the touch; every
        // other action returns false.
        mBtnOK.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// -1 means no mode was chosen. Move mode maps to 1 and resource mode to 2,
					// which are the values sent to the device.
					int nMode = -1;
					if (mRadioButtonMove.isChecked()) {
						nMode = 1;
					}
					if (mRadioButtonRes.isChecked()) {
						// Resource mode is refused while the terminal activity reports
						// interaction: a toast is shown and the handler returns without recording.
						if (AppGlobal.terminalFragmentActivity.isInteracting()) {
							Toast toast = Toast.makeText(AppGlobal.mainContext, R.string.androiddevicectrl_info_onlymovemode, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return true;
						}
						nMode = 2;
					}
					
					
					
					//存储到本地或者usb硬盘
					int nStore = -1;
					if (mRadioBtnUsb.isChecked()) {
						nStore = AppGlobal.PhoneDeviceCtrl_RecordDeviceUsb;
						// AppGlobal.RecordStore is written as soon as a storage button is seen
						// checked, before the name and mode are validated below.
						AppGlobal.RecordStore = AppGlobal.PhoneDeviceCtrl_RecordDeviceUsb;
					}
					if (mRadioBtnDisk.isChecked()) {
						nStore = AppGlobal.PhoneDeviceCtrl_RecordDeviceDisk;
						AppGlobal.RecordStore = AppGlobal.PhoneDeviceCtrl_RecordDeviceDisk;
					}
					
					String strName = mEditName.getText().toString();
					// Any missing piece (no mode, an empty name or no storage) shows the
					// incomplete-input toast instead of sending.
					if (nMode == -1 || strName.isEmpty() || nStore == -1) {
						Toast toast = Toast.makeText(AppGlobal.mainContext, R.string.androiddevicectrl_info_notcomplete, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return true;
					} else {
						// true asks the device to start recording under strName with the chosen
						// mode and store.
						NativeInterface.NativeDeviceCtrlCtrlRecord(AppGlobal.szDeviceIP, true, strName, nMode, nStore);
					}
					return true;
				}
				return false;
			}
		});
        
        mBtnCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					cancel();
					return true;
				}
				return false;
			}
		});
        
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// A disabled option cannot be picked by the user, and its text is grayed so that state is
		// visible.
		mRadioBtnUsb.setEnabled(AppGlobal.bTerminalUsbAvailable);
		if (AppGlobal.bTerminalUsbAvailable) {
			mRadioBtnUsb.setTextColor(AppGlobal.mainContext.getResources().getColor( android.R.color.black ));	
		} else {
			mRadioBtnUsb.setTextColor(AppGlobal.mainContext.getResources().getColor( android.R.color.darker_gray ));	
		}
		
		
		mRadioBtnDisk.setEnabled(AppGlobal.bTerminalDiskAvailable);
		if (AppGlobal.bTerminalDiskAvailable) {
			mRadioBtnDisk.setTextColor(AppGlobal.mainContext.getResources().getColor( android.R.color.black ));	
		} else {
			mRadioBtnDisk.setTextColor(AppGlobal.mainContext.getResources().getColor( android.R.color.darker_gray ));	
		}
	}
	
}
