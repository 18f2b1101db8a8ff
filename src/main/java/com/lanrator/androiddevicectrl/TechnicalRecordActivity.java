/*
 * Shows and drives the device's recording, live, auto-broadcast and auto-trace states. onCreate
 * registers the activity in AppGlobal.techRecordCtrl, starts the native connection check and wires
 * each switch to a NativeInterface command; the record and live switches then request status
 * instead of setting their own look. Status arrives as JSON in onGetStatus, which redraws each
 * section and starts or stops the once-a-second AppMsgUpdateRecordTime chain that
 * UpdateRecodringTime keeps running. A low-storage warning in the top bar sets mStorgePrompt,
 * which stops the connection prompts from overwriting it until free space is back at 100 or more.
 */
package com.lanrator.androiddevicectrl;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for recording, live and broadcast control; it registers itself in
 * AppGlobal.techRecordCtrl so status callbacks can reach it, and clears it in onDestroy.
 */
public class TechnicalRecordActivity extends Activity {
	
	private Topbar mBar;
	private TextView mHandBroadcast;
	private ImageView mImgHandBroadcast;
	private TextView mRecordMode,mRecordTime,mLiveUrl,mIntractInfo,mInteractTv,mStorageText;
	private ProgressBar mStorageBar;
	private TextView mTrace;
	
	/**
	 * Seconds recorded. It is seeded from the device's RecordTime and advanced by one on each
	 * timer tick.
	 */
	private int mTime;
	private SlideButton mSlideBtnRecord,mSlideBtnLive;
	private SlideButton mSlideBtnBroadcast,mSlideBtnTrace;
	
	/**
	 * True while the low-storage text is in the top bar; the connection prompts leave the bar
	 * alone while it is set.
	 */
	private boolean mStorgePrompt =false;
	// The pool of the last low-space tone; the next warning or onDestroy releases it.
	private SoundPool mTonePool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.androiddevicectrl_activity_technicalrecord);
		// Set before the connection check starts, so callbacks routed through
		// AppGlobal.techRecordCtrl can reach this activity.
		AppGlobal.techRecordCtrl= this;
		/* 检测TCP的连通性 */
		NativeInterface.NativeStartCheckConnection(AppGlobal.szDeviceIP, AppGlobal.DEVICE_SERVER_PORT);
	
		// Keeps the display on while this window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mBar = (Topbar) findViewById(R.id.androiddevicectrl_topbar);
		mBar.SetOnTopbarClickListener(new Topbar.TopbarClickListener() {
			
			@Override
			public void OnRightClick() {
				
			}
			
			@Override
			public void OnLeftClick() {
				
			}
		});
		//手动喊话
		mHandBroadcast = (TextView) findViewById(R.id.androiddevicectrl_text_handbroadcast);
		mImgHandBroadcast = (ImageView) findViewById(R.id.androiddevicectrl_img_handbroadcast);
		//录制模式
		mRecordMode = (TextView) findViewById(R.id.androiddevicectrl_text_recordmode);
		//录制时长
		mRecordTime = (TextView) findViewById(R.id.androiddeviectrl_text_recordtime);
		//直播内容
		mLiveUrl = (TextView) findViewById(R.id.androiddevicectrl_text_liveurl);
		//互动
		mIntractInfo = (TextView) findViewById(R.id.androiddevicectrl_text_interactinfo);
		mInteractTv =(TextView) findViewById(R.id.androiddevicectrl_interactstatus);
		//存储空间
		mStorageText=(TextView) findViewById(R.id.androiddevicectrl_storageinfo);
		mStorageBar=(ProgressBar) findViewById(R.id.androiddevicectrl_progress_storage);
		//自动跟踪
		mTrace = (TextView) findViewById(R.id.androiddevicectrl_text_trace);
		
		mSlideBtnRecord = (SlideButton) findViewById(R.id.androiddevicectrl_btn_record);
		mSlideBtnLive = (SlideButton) findViewById(R.id.androiddevicectrl_btn_live);
		mSlideBtnBroadcast = (SlideButton) findViewById(R.id.androiddevicectrl_btn_autobroadcast);
		mSlideBtnTrace = (SlideButton) findViewById(R.id.androiddevicectrl_btn_autotrace);
		
		//屏蔽自动跟踪
		mTrace.setVisibility(View.GONE);
		// The trace switch and its label start hidden; only turning auto-broadcast on shows them.
		mSlideBtnTrace.setVisibility(View.GONE);
		
		// Sends no record command itself. It only asks for status, and the switch's checked look
		// is then set from isRecording in onGetStatus.
		mSlideBtnRecord.SetOnChangedListener(new SlideButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				//请求更新状态
				NativeInterface.NativeDeviceCtrlAskStatus(AppGlobal.szDeviceIP);
			}
		});
		mSlideBtnLive.SetOnChangedListener(new SlideButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				// Sends the live on or off command, then asks for status so the switch and the
				// live URL reflect the device's answer.
				if (checkState) {
					NativeInterface.NativeDeviceCtrlCtrlLive(AppGlobal.szDeviceIP, true);
				} else {
					NativeInterface.NativeDeviceCtrlCtrlLive(AppGlobal.szDeviceIP, false);
				}
				NativeInterface.NativeDeviceCtrlAskStatus(AppGlobal.szDeviceIP);
			}
		});
		mSlideBtnBroadcast.SetOnChangedListener(new SlideButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				// Turning auto-broadcast on hides the manual broadcast entry and shows the trace
				// switch; turning it off reverses this. No status request follows.
				if (checkState) {
					mHandBroadcast.setVisibility(View.GONE);
					mImgHandBroadcast.setVisibility(View.GONE);
					mTrace.setVisibility(View.VISIBLE);
					mSlideBtnTrace.setVisibility(View.VISIBLE);
					NativeInterface.NativeDeviceCtrlCtrlAutoBroadcast(AppGlobal.szDeviceIP, true);
				} else {
					mHandBroadcast.setVisibility(View.VISIBLE);
					mImgHandBroadcast.setVisibility(View.VISIBLE);
					mTrace.setVisibility(View.GONE);
					mSlideBtnTrace.setVisibility(View.GONE);
					NativeInterface.NativeDeviceCtrlCtrlAutoBroadcast(AppGlobal.szDeviceIP, false);
				}
			}
		});
		
		
		mSlideBtnTrace.SetOnChangedListener(new SlideButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				if (checkState) {
					//开启自动跟踪
					NativeInterface.NativeDeviceCtrlCtrlAutoTrace(AppGlobal.szDeviceIP, true);
				} else {
					//关闭自动跟踪
					NativeInterface.NativeDeviceCtrlCtrlAutoTrace(AppGlobal.szDeviceIP, false);
				}
			}
		});
		
		mHandBroadcast = (TextView) findViewById(R.id.androiddevicectrl_text_handbroadcast);
		mHandBroadcast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AppGlobal.techRecordCtrl, HandBroadcastActivity.class);
				TechnicalRecordActivity.this.startActivity(i);
			}
		});
		
		mImgHandBroadcast.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every action is what lets this listener receive the ACTION_UP
				// after ACTION_DOWN. The gray background is the pressed look, and it is cleared on
				// release when the hand-broadcast screen opens.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor( getResources().getColor( android.R.color.darker_gray ));	
				}
				if (MotionEvent.ACTION_UP == event.getAction()) {
					v.setBackgroundColor( getResources().getColor( android.R.color.transparent ));	
					Intent i = new Intent(AppGlobal.techRecordCtrl, HandBroadcastActivity.class);
					TechnicalRecordActivity.this.startActivity(i);
				}
				return true;
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Asks for status each time the screen becomes visible, so the switches and texts are
		// refreshed from the device.
		NativeInterface.NativeDeviceCtrlAskStatus(AppGlobal.szDeviceIP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that code reading AppGlobal.techRecordCtrl finds null instead of this
		// destroyed activity; the tone pool is released with it.
		AppGlobal.techRecordCtrl = null;
		if (mTonePool != null) mTonePool.release();
	}

	public void onGetStatus(String szJson) {
		try {
			// Status holds a JSON string, so it is parsed a second time. A missing key or a wrong
			// type throws JSONException, which skips every section after the failing one.
			JSONObject root = new JSONObject(szJson);
			JSONObject obj = new JSONObject(root.getString("Status"));
			
			//录制状态
			{
				String strMode = "";
				boolean isRecording = obj.getBoolean("isRecording");
				// Stopping removes the pending tick and resets the counter, so a later start
				// counts from the device's time and not from the old value.
				if (!isRecording) {
					//录制结束
					AppGlobal.mAppMainHandler.removeMessages(AppMessage.AppMsgUpdateRecordTime);
					mTime = 0;
					
					mRecordMode.setText("");
					mRecordTime.setText("");
					mSlideBtnRecord.SetCheckBitmap(false);
				}
				if (isRecording) {
					//录制开始
					JSONObject recordstatus = obj.getJSONObject("RecordStatus");
					// Only modes 1 and 2 get a label; any other value leaves strMode empty.
					int nMode = recordstatus.getInt("RecordMode");
					if (1 == nMode) {
						strMode = getResources().getString(R.string.androiddevicectrl_info_moviemode);
					}
					if (2 == nMode) {
						strMode = getResources().getString(R.string.androiddevicectrl_info_resourcemode);
					}
					mTime = recordstatus.getInt("RecordTime");
					
					//启动录制时间
					AppGlobal.mAppMainHandler.removeMessages(AppMessage.AppMsgUpdateRecordTime);
					// The pending tick was removed just before this, which keeps a single chain.
					// Without that, each status received while recording would add another delayed
					// message, and the time would advance once per chain each second.
					AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgUpdateRecordTime, 1000);
					
					mRecordMode.setText(strMode);
					mRecordMode.setTextColor(getResources().getColor(R.color.gray));
					
					mSlideBtnRecord.SetCheckBitmap(true);
				}
			}

			
			//直播状态
			{
				boolean isLiving = obj.getBoolean("isLiving");
				if (!isLiving) {
					//直播结束
					mLiveUrl.setText("");
					mSlideBtnLive.SetCheckBitmap(false);
				}
				if (isLiving) {
					//直播开始
					JSONObject liveStatus = obj.getJSONObject("LiveStatus");
					String strLiveUrl = liveStatus.getString("LiveUrl");
					mLiveUrl.setText(strLiveUrl);
					mLiveUrl.setTextColor(getResources().getColor(R.color.gray));
					
					mSlideBtnLive.SetCheckBitmap(true);
				}
			}
			
			//互动状态
			{
				boolean isInteract = obj.getBoolean("isInteracting");
				if (!isInteract) {
					//结束互动
					mInteractTv.setText(getResources().getString(R.string.androiddevicectrl_info_nointeract));
					mInteractTv.setTextColor(getResources().getColor(R.color.gray));
					mIntractInfo.setText("");
				}
				if (isInteract) {
					//开始互动
					mInteractTv.setText(getResources().getString(R.string.androiddevicectrl_info_interact));
					JSONObject interactStatus = obj.getJSONObject("InteractStatus");
					
					String strInteract = getResources().getString(R.string.androiddevicectrl_info_roomid) + 
							interactStatus.getString("InteractRoomID") + " " +
							getResources().getString(R.string.androiddevicectrl_info_roomname)+
							interactStatus.getString("InteractRoomName");
					mIntractInfo.setText(strInteract);
					mIntractInfo.setTextColor(getResources().getColor(R.color.gray));
				}
			}
			
			//磁盘信息
			{
				// maxSize and freeSize are shown divided by 1000 with integer division and
				// labelled GB. For example, max 500000 and free 120000 show 120 and 500 GB, and
				// the bar shows used space, 380000 of 500000.
				JSONObject storageObj = obj.getJSONObject("StorageStatus");
				int max = storageObj.getInt("maxSize");
				int free = storageObj.getInt("freeSize");
				
				mStorageBar.setMax(max);
				String strfree = ""+ free/1000 + " GB "+getResources().getString(R.string.androiddevicectrl_info_free);
				String strMax = getResources().getString(R.string.androiddevicectrl_info_sizelabel)+max/1000+ " GB";
				mStorageText.setText(strfree+", "+strMax);
				mStorageText.setTextColor(getResources().getColor(R.color.gray));
				
				mStorageBar.setProgress(max-free);
				mStorageBar.invalidate();
				
				//剩余空间低于100时提示
				if (free >0 && free < 100) {
					//SoundPool播放提示音
					if (mTonePool != null) mTonePool.release();
					// Reached only when 0 < free < 100: free 50 warns, while free 0 and free 100
					// do not. Each warning replays the tone and puts the storage message in the
					// top bar. The previous pool was released just above, so only the latest one
					// is kept.
					SoundPool sp = mTonePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
					sp.load(this, R.raw.androiddevicectrl_ts, 1);
					// play needs a loaded sample, so it runs from the load-complete callback
					// rather than right after load.
					sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							soundPool.play(sampleId, 1f, 1f, 0, 0, 1f);
						}
					});
					mStorageText.setTextColor(getResources().getColor(R.color.red));
					mBar.setText(getResources().getString(R.string.androiddevicectrl_info_storagesmall));
					mStorgePrompt =true;
				}
				
				// The flag drops only at 100 or more; free 0 leaves it as it was.
				if (free >= 100) {
					mStorgePrompt =false;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void promptConecting() {
		// The connection text is skipped while the low-storage warning is showing, so the warning
		// is not overwritten.
		if (!mStorgePrompt) {
			String sz =getResources().getString(R.string.androiddevicectrl_control_recorder) + " "+AppGlobal.szDeviceIP;
			mBar.setText(sz);
		}
	}

	public void promptConectInterrupt() {
		if (!mStorgePrompt) {
			String szinfo = getResources().getString(R.string.androiddevicectrl_info_connectinterrupt);
			mBar.setText(szinfo);
		}
	}
	/**
	 * Called from the AppMsgUpdateRecordTime message; it rearms itself, so the count continues
	 * until a status with isRecording false removes the message.
	 */
	public void UpdateRecodringTime() {
		// Example: mTime 59 becomes 60 and shows 00:01:00.
		mTime++;
		String str = secondToHHMMSS(mTime);
		mRecordTime.setText(str);
		mRecordTime.setTextColor(getResources().getColor(R.color.gray));
		
		AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgUpdateRecordTime, 1000);
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds and pads each part below 10 with a zero. For
	 * example, 3725 gives hh 1, mm (3725-3600)/60 = 2 and ss 125-120 = 5, so the result is
	 * 01:02:05. Hours of 100 or more print all their digits.
	 */
	private String secondToHHMMSS(int sec) {
		Integer hh = sec / 3600;
		Integer mm = (sec - hh*3600) / 60;
		Integer ss = sec - hh*3600 - mm*60;
		
		String szh = hh.toString();
		if (hh == 0) { szh = "00"; }
		if (hh < 10) szh = "0" + hh.toString();
		String szm = mm.toString();
		if (mm == 0) { szm = "00"; }
		if (mm < 10) szm = "0" + mm.toString();
		String szs = ss.toString(); 
		if (ss == 0) { szs = "00"; }
		if (ss < 10) szs = "0" + ss.toString();
		return ""+szh+":"+szm+":"+szs;
		
	}

}
