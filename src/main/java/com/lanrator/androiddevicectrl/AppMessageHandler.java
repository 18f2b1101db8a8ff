/*
 * Dispatches every application and native message to whichever screens are registered in
 * AppGlobal. handleMessage splits on the message ID into two switches, and each case calls the
 * matching method on every non-null screen reference. One message can therefore update several
 * screens, and an unregistered screen is simply skipped.
 */
package com.lanrator.androiddevicectrl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class AppMessageHandler extends Handler
{

	public final String TAG = "AppMessageHandler";

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so every dispatched
	 * screen call runs on that thread.
	 */
	public AppMessageHandler() {
		super();
	}
	
	public void onHandleJniMessage(Message Msg)
	{
		Log.i("devicectrl", "[AndroidDeviceCtrl] onHandleJniMessage msg.what="+Msg.what);
        
		// The cast runs before the switch, so every message in the native range must carry a
		// String or null in obj.
		String strValue = (String)Msg.obj;
		// There is no default here, so in-range IDs without a case, such as JniMsgCmdAck (10017)
		// or JniMsgSearchResult (10023), are dropped silently.
		switch (Msg.what)
        {
			case AppMessage.JniMsgGetStatus:
			{
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.onGetStatus(strValue);
				}
				if(AppGlobal.techRecordCtrl != null)
				{
					AppGlobal.techRecordCtrl.onGetStatus(strValue);
				}
				break;
			}
			case AppMessage.JniMsgSendText:
			{					
				if(strValue != null)
				{
					// Text goes only to the currently focused view, and only if it is an enabled
					// text editor.
					View view = AppGlobal.curWnd.getCurrentFocus();
					if (view != null && view.onCheckIsTextEditor()) {
						if(view.isEnabled()) {
							EditText et = (EditText)view;
							((EditText) view).setText(strValue);
							// Places the cursor after the inserted text; for "abc" it is set to
							// position 3.
							et.setSelection(strValue.length());
						}
					}
				}
				break;
			}
 
			case AppMessage.JniMsgRunningAppAck:
			{
				// strValue must be a decimal integer. The ID is stored before the terminal screen
				// is notified, so the global already holds the new value during that call.
				AppGlobal.BoxRuningAppID = Integer.parseInt(strValue);
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.onGetTerminalRunningApp(strValue);
				}
				break;
			}
			
			// Connection state changes are broadcast to all four screens that can be registered.
			case AppMessage.JniMsgConnecting:
			{
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.promptConecting();
				}
				if(AppGlobal.cameraActivity != null)
				{
					AppGlobal.cameraActivity.promptConecting();
				}
				if(AppGlobal.techRecordCtrl != null)
				{
					AppGlobal.techRecordCtrl.promptConecting();
				}
				if(AppGlobal.handBroadcast != null)
				{
					AppGlobal.handBroadcast.promptConecting();
				}
				break;
			}

			case AppMessage.JniMsgConnectInterrupt:
			{
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.promptConectInterrupt();
				}
				if(AppGlobal.cameraActivity != null)
				{
					AppGlobal.cameraActivity.promptConectInterrupt();
				}
				if(AppGlobal.techRecordCtrl != null)
				{
					AppGlobal.techRecordCtrl.promptConectInterrupt();
				}
				if(AppGlobal.handBroadcast != null)
				{
					AppGlobal.handBroadcast.promptConectInterrupt();
				}
				break;
			}	
			case AppMessage.JniMsgBroadcastChannelChange:
			{
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.onNotifyChannelChange(strValue);
				}
				break;
			}
			
			case AppMessage.JniMsgOperationErrorCode:
			{
				Log.i("devicectrl", "[AndroidDeviceCtrl] onHandleJniMessage receive JniMsgOperationErrorCode!");
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.onNotifyOperactionErrorCode(strValue);
				}	
				break;
			}
			
			// 10040 is the upper bound of the native range, so this ID still reaches this switch.
			case AppMessage.jniMsgSpeekStatusAck:
			{
				Log.i("devicectrl", "[AndroidDeviceCtrl] onHandleJniMessage receive jniMsgSpeekStatusAck!");
				if(AppGlobal.terminalFragmentActivity != null)
				{
					AppGlobal.terminalFragmentActivity.onGetSpeekStatusAck(strValue);
				}	
				break;
			}			
			
        }
	}

	public void onHandleAppMessage(Message Msg) {
		switch (Msg.what) {

		case AppMessage.AppMsgUpdateRecordTime:{
			if(AppGlobal.terminalFragmentActivity != null)
			{
				AppGlobal.terminalFragmentActivity.onUpdateRecordTime();
			}
			if(AppGlobal.techRecordCtrl != null)
			{
				AppGlobal.techRecordCtrl.UpdateRecodringTime();
			}
		}
		break;
		case AppMessage.AppMsgUpdateLiveTime:{
			if(AppGlobal.terminalFragmentActivity != null)
			{
				AppGlobal.terminalFragmentActivity.onUpdateLiveTime();
			}
		}
		break;
		
		case AppMessage.AppMsgAddDevice:{
			// Msg.obj is the JSONObject built by the add-device screen.
			AppGlobal.mainContext.onAddDevice(Msg);
			break;
		}
		
		case AppMessage.AppMsgGetSearchResult:
			AppGlobal.mainContext.GetSearchDevices();
			break;
		
		case AppMessage.AppMsgWaitOver:{
			if(AppGlobal.terminalFragmentActivity != null)
			{
				AppGlobal.terminalFragmentActivity.onHideWaitBar();
			}
		}
		break;
		
		case AppMessage.AppMsgChangeToCommCtrlFragment:{
			if(AppGlobal.terminalFragmentActivity != null)
			{
				AppGlobal.terminalFragmentActivity.change2CommonCtrlFragment();
			}
		}
		break;
		
		case AppMessage.AppMsgChangeToRecordCtrlFragment:{
			if(AppGlobal.terminalFragmentActivity != null)
			{
				AppGlobal.terminalFragmentActivity.change2RecordCtrlFragment();
			}
		}
		break;
		// Unlike the native switch, unknown app IDs are logged as errors.
		default:
			Log.e(TAG, "[onHandleAppMessage] Error CallBack Status:" + Msg.what);
		break;
		}
	}

	@Override
	public void handleMessage(Message Msg)
	{
		// 10000-10040 come from jni, the rest from the app itself
		if(Msg.what >= 10000 && Msg.what <= 10040){
			onHandleJniMessage(Msg);
		}
		else{
			onHandleAppMessage(Msg);
		}
	}

	
}
