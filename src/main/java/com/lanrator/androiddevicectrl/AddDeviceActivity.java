/*
 * Collects a new device's type, name and IP from a form, checks them, and hands the device to the
 * main screen through the shared message handler. The IPs already in use arrive as the "deviceIPs"
 * extra of the launching intent and are used only for the duplicate check. On a valid submit the
 * fields become a JSON object, posted as AppMsgAddDevice to AppGlobal.mAppMainHandler, which
 * passes it to AppGlobal.mainContext.onAddDevice; the screen then closes.
 */
package com.lanrator.androiddevicectrl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends Activity {
	
	private Topbar mBar = null;
	
	private EditText editName = null;
	private EditText editIp = null;
	
	private RadioButton mRadioBtnTerminal = null;
	private RadioButton mRadioBtnRecorder = null;
	
	private Button btnok = null;
	private int mType = -1;
	ArrayList<String> mIPList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.androiddevicectrl_activity_add);
		
		//接收
		mIPList = new ArrayList<String>();
		mIPList = (this.getIntent()).getExtras().getStringArrayList("deviceIPs");
		
		//设备类型
    	mRadioBtnTerminal = (RadioButton)findViewById(R.id.androiddevicectrl_rb_terminal);
    	mRadioBtnRecorder = (RadioButton)findViewById(R.id.androiddevicectrl_rb_record);
    	
		//设备名称
		editName = (EditText)findViewById(R.id.androiddevicectrl_add_name);
		
		//设备IP
		editIp = (EditText)findViewById(R.id.androiddevicectrl_add_ip);
		
		//返回
        mBar = (Topbar) this.findViewById(R.id.androiddevicectrl_topbar);
        // The left button closes the screen without adding anything; the right button does
        // nothing.
        mBar.SetOnTopbarClickListener(new Topbar.TopbarClickListener()
        {
            @Override
            public void OnLeftClick()
            {
            	AddDeviceActivity.this.finish();
            }
                   
            @Override
            public void OnRightClick()  
            {
            	
            }
        });
        
        //确定
        btnok = (Button)findViewById(R.id.androiddevicectrl_add_ok);
        btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//1.根据勾选的设备类型
				if(mRadioBtnTerminal.isChecked() == true){
					mType = AppGlobal.DEVICE_TERMINAL;
				}
				// This check runs second, so the recorder type would win if both buttons were
				// checked.
				if(mRadioBtnRecorder.isChecked() == true){
					mType = AppGlobal.DEVICE_RECORDER;
				}
				// -1 is the field's initial value; any checked radio button replaces it with a
				// device code.
				if(mType == -1)
				{
					String info = getResources().getString(R.string.androiddevicectrl_info_notcomplete);
					Toast toast=Toast.makeText(AppGlobal.mainContext, info, Toast.LENGTH_LONG); 
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show(); 
					return;
				}
				//2.填写设备名称
				String strname = editName.getText().toString();
				// isEmpty only rejects a zero-length string, so a name of spaces passes.
				if(strname.isEmpty() == true)
				{
					String info = getResources().getString(R.string.androiddevicectrl_info_noname);
					Toast toast=Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT); 
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show(); 
					return;
				}
				//3.填写设备IP
				String strip = editIp.getText().toString();
				if(strip.isEmpty() == true)
				{
					String info = getResources().getString(R.string.androiddevicectrl_info_noip);
					Toast toast=Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT); 
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show(); 
					return;
				}
				//4.检查当前IP是否已经存在
				if(mIPList.contains(strip)){
					String info = getResources().getString(R.string.androiddevicectrl_info_ipexist);
					Toast toast=Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT); 
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show(); 
					return;
				}
				
				//发送消息给主界面添加device到list中
				JSONObject json = new JSONObject();
				// Keys "type", "name" and "ip" are what the receiver reads; a JSONException is
				// only logged, and the message is still sent.
				try {
					json.put("type", mType);
					json.put("name", strname);
					json.put("ip", strip);
				} catch (JSONException e) {
					e.printStackTrace();
				} 				
				
				Message msg = Message.obtain();
				// 10103 is above 10040, so the handler routes this message to its app-side branch.
				msg.what = AppMessage.AppMsgAddDevice;
				msg.obj = json;
				// Sending only queues the message; the device is added when the handler's looper
				// processes it, after this click returns.
				AppGlobal.mAppMainHandler.sendMessage(msg);
				
				AddDeviceActivity.this.finish();
			}        	
        });
	}

}
