/*
 * Drives the recording-control screen for a remote device, sending each touch or switch change to
 * the device through NativeInterface and redrawing the screen from the status JSON the device
 * reports back. User actions never set the local flags mBrecord, mPause or m_bLive directly,
 * except that the live switch sets m_bLive. Instead, onGetStatus rewrites those flags from each
 * report, and the next touch reads them to choose between start and stop or between pause and
 * resume. Elapsed record and live times are counted locally by one-second messages on
 * AppGlobal.mAppMainHandler; updateRecordTime and onUpdateLiveTime each re-post their own message
 * while their condition holds. The storage warning flag mStorgePrompt is shared by the status
 * handler, the record button and the two connection prompts, so that a storage warning stays in
 * the title bar.
 */
package com.lanrator.androiddevicectrl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordCtrlFragment extends Fragment
{  
	private View			mView;
	private TextView	    mTitle;
	private TextView		mInteractInfo;
	private TextView		mInteractStatus;
	private TextView		mStorageText;
	private ProgressBar		mStorageBar;
	
	/**
	 * True while a storage warning owns the title bar. onGetStatus sets it when no storage is
	 * usable or free space is under 100, and clears it once free space is 100 or more or the disk
	 * reports a size. While it is set, the connection prompts leave the title alone, and the
	 * record button refuses to start if the disk is unavailable.
	 */
	private boolean	        mStorgePrompt = false;
	
	/**
	 * Mirrors isInteracting from the last status report. It is public and is only written in
	 * onGetStatus.
	 */
	public  boolean         mIsInteracting = false;
    /**
     * 1 when the last interact status had InteractVoice true and 0 when it was false. It keeps its
     * old value while no interaction is reported.
     */
    private int             m_nSpeek;
	private TextView		mTextLiveTime;
	private SlideButton		mSlideBtnLive;
    private SlideButton     mSlideBtnBroadcast;
	private SlideButton		mSlideBtnLock;
	private TextView		mTextLock;
	private TextView        mBroadcastInfo;
	private TextView        mBroadcastShow;
	
	private ImageView       mStoreImg;
	private TextView	    mTextRecordTime;
	private ImageView	    mCtrlRecord;
	private ImageView		mPauseRecord;

	private Button	mBtn7;
	private Button	mBtn8;
	private Button	mBtn9;
	private Button	mBtn6;
	
	private Button	mBtnPop;
	private Button	mBtnExit;
	private Dialog	mFileNameDlg;
	private PopupWnd	mDlg;

	/**
	 * Seconds counters shown as HH:MM:SS. mRecordTime is reset from the device's RecordTime on
	 * each report while recording; mLiveTime only counts up locally and is zeroed when live stops.
	 */
	private int				mRecordTime = 0;
	private int				mLiveTime   = 0;
	/**
	 * Copied from isPausing at the end of each onGetStatus. The pause button and both clock ticks
	 * read it.
	 */
	private boolean			mPause      = false;
	
	/**
	 * Both mirror the device's isRecording and isLiving. The live switch also sets m_bLive at
	 * once, without waiting for the next report.
	 */
	private					boolean	mBrecord = false;
	private					boolean	m_bLive  = false;
	// The pool of the last warning tone; the next warning or onDestroy releases it.
	private SoundPool		mTonePool;

	
	@Override
	public 	View 	onCreateView		(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The phone and tablet layouts must both contain every view id looked up below, because
		// each findViewById result is cast and used without a null check.
		if ( ! AppGlobal.mainContext.mIsTablet)
		{
			mView = inflater.inflate(R.layout.androiddevicectrl_fragment_record, null); 
		}
		else
		{
			mView = inflater.inflate(R.layout.androiddevicectrl_fragment_record_tablet, null); 
		}
		
		//top bar
		mTitle = (TextView)mView.findViewById(R.id.androiddevicectrl_topbar);
		mTitle.setText(getResources().getString(R.string.androiddevicectrl_title_simplerecord));

		//////////////////////////////interact//////////////////////////////
		mInteractInfo = (TextView)mView.findViewById(R.id.androiddevicectrl_interactroom);
		mInteractStatus=(TextView)mView.findViewById(R.id.androiddevicectrl_interactstatus);
		
		//////////////////////////////storage//////////////////////////////
		mStorageText=(TextView)mView.findViewById(R.id.androiddevicectrl_storageinfo);
		mStorageBar=(ProgressBar)mView.findViewById(R.id.androiddevicectrl_progress_storage);
		
		//////////////////////////////livetime//////////////////////////////
		mTextLiveTime=(TextView)mView.findViewById(R.id.androiddevicectrl_text_livetime);
		mSlideBtnLive=(SlideButton)mView.findViewById(R.id.androiddevicectrl_btn_live);
        mSlideBtnBroadcast=(SlideButton)mView.findViewById(R.id.androiddevicectrl_btn_autobroadcast);
		mTextLock=(TextView)mView.findViewById(R.id.androiddevicectrl_text_imglock);
		mSlideBtnLock=(SlideButton)mView.findViewById(R.id.androiddevicectrl_btn_imglock);

        mBroadcastInfo= (TextView)mView.findViewById(R.id.androiddevicectrl_text_autobroadcastinfo);
        mBroadcastShow=(TextView)mView.findViewById(R.id.androiddevicectrl_text_autobroadcastshow);

		// The PPT lock switch and its label stay hidden until auto-broadcast is switched on,
		// either by the user or by a status report.
		mTextLock.setVisibility(View.GONE);
		mSlideBtnLock.setVisibility(View.GONE);
		
		//////////////////////////////record//////////////////////////////
		mStoreImg=(ImageView)mView.findViewById(R.id.androiddevicectrl_img_storage);
		mTextRecordTime=(TextView)mView.findViewById(R.id.androiddevicectrl_text_recordtime);
		mPauseRecord=(ImageView)mView.findViewById(R.id.androiddevicectrl_btn_pause);
		mCtrlRecord=(ImageView)mView.findViewById(R.id.androiddevicectrl_btn_record);
		
		//////////////////////////////////////////////////
		mCtrlRecord.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Work happens on ACTION_DOWN, so one press sends at most one command; ACTION_UP
				// only clears the gray highlight.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

					// mBrecord comes from the latest status report, so a press made before the
					// device confirms a start sends another start request through the dialog
					// rather than a stop.
					if (mBrecord)
					{
						NativeInterface.NativeDeviceCtrlCtrlRecord(AppGlobal.szDeviceIP,false,"",0,0);
					}
					else
					{
						// Starting is blocked only when the disk is unavailable and a storage
						// warning is active; with the disk unavailable but no warning raised, the
						// name dialog still opens.
						if(!AppGlobal.bTerminalDiskAvailable)
						{
							if( mStorgePrompt )
							{
								Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_nostoragecard), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0,0);		
								toast.show();

								// Returns before the dialog is created; the background stays gray
								// until the matching ACTION_UP resets it.
								return true;
							}
						}
											
						//弹出对话
						mFileNameDlg = new SetRecordFileNameDlg(AppGlobal.terminalFragmentActivity, R.style.androiddevicectrl_dialog);
						// The dialog is kept in mFileNameDlg so that onNotifyOperactionErrorCode
						// can close it when the device answers with the OK code.
						mFileNameDlg.show();
					}
				}
				// Checked separately from ACTION_DOWN, so every other action such as MOVE is
				// consumed but does nothing.
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});
		
		//pause 
		mPauseRecord.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

					// Sends 1 to pause and 0 to resume, based on the last reported pause state;
					// mPause itself changes only when the next status arrives.
					if(!mPause)
					{
						NativeInterface.NativePauseRecord(AppGlobal.szDeviceIP,1);
					}
					else if (mPause)
					{
						// On resume the live switch is redrawn from m_bLive, because onGetStatus
						// draws it unchecked while a recording is paused. The live tick is
						// re-armed because onUpdateLiveTime stops re-posting during a pause.
						NativeInterface.NativePauseRecord(AppGlobal.szDeviceIP,0);
						
						//是否正直播
						mSlideBtnLive.SetCheckBitmap(m_bLive);
						//更新直播时间: one chain of ticks, however often resume is pressed
						if (m_bLive)
						{
							AppGlobal.mAppMainHandler.removeMessages(AppMessage.AppMsgUpdateLiveTime);
							AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgUpdateLiveTime,1000);
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				return true;
			}
		});

		//livetime
		mSlideBtnLive.SetOnChangedListener(new SlideButton.OnChangedListener()
		{
			@Override
			public void OnChanged( boolean checkState)
			{
				// Switching live on sets m_bLive before the tick is posted, so the tick's m_bLive
				// check passes on its first run.
				if ( checkState )    //开    on
				{
					NativeInterface.NativeDeviceCtrlCtrlLive(AppGlobal.szDeviceIP,true);
					m_bLive = true;
					// The pending tick is removed before one is posted for immediate delivery, so
					// repeated toggles cannot start two chains. The first tick moves the clock
					// from 0 to 00:00:01 at once.
					AppGlobal.mAppMainHandler.removeMessages(AppMessage.AppMsgUpdateLiveTime);
					AppGlobal.mAppMainHandler.sendEmptyMessage(AppMessage.AppMsgUpdateLiveTime);
				}
				else                //关  off
				{
					// The pending tick is not removed here; once it runs it sees m_bLive false and
					// does not re-post, so the chain ends.
					NativeInterface.NativeDeviceCtrlCtrlLive(AppGlobal.szDeviceIP,false);
					m_bLive = false;
					mTextLiveTime.setText("");
					mLiveTime=0;
				}
			}
		});

        //autobroadcast
        mSlideBtnBroadcast.SetOnChangedListener(new SlideButton.OnChangedListener()
        {
            @Override
            public void OnChanged( boolean checkState)
            {
                if ( checkState )    //开    on
                {
                    // Showing or hiding the lock controls here matches what onGetStatus does from
                    // isBroadcasting, so the screen looks the same whether the change came from
                    // the user or from the device.
                    NativeInterface.NativeDeviceCtrlCtrlAutoBroadcast(AppGlobal.szDeviceIP,true);
					mTextLock.setVisibility(View.VISIBLE);
					mSlideBtnLock.setVisibility(View.VISIBLE);
                }
                else                //关  off
                {
					NativeInterface.NativeDeviceCtrlCtrlAutoBroadcast(AppGlobal.szDeviceIP,false);
					mTextLock.setVisibility(View.GONE);
					mSlideBtnLock.setVisibility(View.GONE);
                }
            }
        });

		//lock ppt
		mSlideBtnLock.SetOnChangedListener(new SlideButton.OnChangedListener()
		{
			@Override
			public void OnChanged( boolean checkState)
			{
				if ( checkState )    //开    on
				{
					// Only sends the new lock state; the switch image is later re-synced from
					// BroadcastStatus.bLock.
					NativeInterface.NativeLockPPT(AppGlobal.szDeviceIP, true);
				}
				else                //关  off
				{
					NativeInterface.NativeLockPPT(AppGlobal.szDeviceIP,false);
				}
			}
		});
		
		 ////////////////////////////////////////////////////////////////////////////////////
		mBtn7=(Button)mView.findViewById(R.id.androiddevicectrl_btn_terminalrecord_7);
		mBtn8=(Button)mView.findViewById(R.id.androiddevicectrl_btn_terminalrecord_8);
		mBtn9=(Button)mView.findViewById(R.id.androiddevicectrl_btn_terminalrecord_9);
		mBtn6=(Button)mView.findViewById(R.id.androiddevicectrl_btn_terminalrecord_6);
		
		//channel
		mBtn7.setOnTouchListener(new View.OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Pressing highlights the touched button straight away; the channel command is
				// sent only on release.
				if(event.getAction()==MotionEvent.ACTION_DOWN)  
				{
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
				}
				//松开
				if(event.getAction()==MotionEvent.ACTION_UP)   
				{
					// On release the other three buttons are reset to their normal background
					// while this one stays highlighted. The label text waits for a channel
					// notification or status report that goes through showChannelChange.
					NativeInterface.NativeSendBroadcastChannel(AppGlobal.szDeviceIP,AppGlobal.PhoneDeviceCtrl_TeacherChannel);
              		
					mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
					mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
					mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
				}	
				return true;
			}
		});

		mBtn8.setOnTouchListener(new View.OnTouchListener()
			{	
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)  //按下
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
					}
					//松开
					if(event.getAction()==MotionEvent.ACTION_UP)   
					{
						NativeInterface.NativeSendBroadcastChannel(AppGlobal.szDeviceIP,AppGlobal.PhoneDeviceCtrl_StudentChannel);
						mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
					}	
					return true;
				}
			});

			mBtn9.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)  //按下
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
					}
					//松开
					if(event.getAction()==MotionEvent.ACTION_UP)   
					{
						NativeInterface.NativeSendBroadcastChannel(AppGlobal.szDeviceIP,AppGlobal.PhoneDeviceCtrl_TeacherDeskChannel);
						mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
					}	
					return true;
				}
			});

			mBtn6.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)  
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
					}
					//松开
					if(event.getAction()==MotionEvent.ACTION_UP)   
					{
						NativeInterface.NativeSendBroadcastChannel(AppGlobal.szDeviceIP,AppGlobal.PhoneDeviceCtrl_InteractChannel);
						mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
					}	
					return true;
				}
			});

			//popupwnd
			mBtnPop=(Button)mView.findViewById(R.id.androiddevicectrl_btn_popwnd);
			mBtnPop.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)  
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
					}
					if(event.getAction()==MotionEvent.ACTION_UP)   
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						
						// A new PopupWnd is built on every release. Its window is published in
						// AppGlobal.curWnd before it is shown, and mDlg keeps the latest one so
						// the AppExit code can cancel it.
						mDlg = new PopupWnd(AppGlobal.terminalFragmentActivity, R.style.androiddevicectrl_dialog);
						AppGlobal.curWnd=mDlg.getWindow();
		 
						if ( mDlg.isShowing())
						{
							mDlg.cancel();
						}
						else
						{
							mDlg.show();
						}
					}	
					return true;
				}
			});

			//退出
			mBtnExit=(Button)mView.findViewById(R.id.androiddevicectrl_btn_exitrecordapp);
			mBtnExit.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)  
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
					}
					if(event.getAction()==MotionEvent.ACTION_UP)   
					{
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
						
						// Exiting asks for confirmation first; cancel only closes the alert, and
						// nothing is sent to the device.
						String szok     = getResources().getString(R.string.androiddevicectrl_info_ok);
						String szcancel = getResources().getString(R.string.androiddevicectrl_info_cancel);
						String szinfo   = getResources().getString(R.string.androiddevicectrl_info_exitrecord);
						new AlertDialog.Builder(AppGlobal.terminalFragmentActivity).setMessage(szinfo)
						.setPositiveButton(szok,new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								//登出设备
								NativeInterface.NativeDeviceCtrlLogInDevice(AppGlobal.szDeviceIP,false);
								// After logging out, the record app is started with mode 1 on the
								// device, and then the main handler is asked to switch to the
								// common control fragment. This fragment leaves its own lifecycle
								// to that switch.
								NativeInterface.NativeStartApp(AppGlobal.szDeviceIP, 1, AppGlobal.BoxApp_Record);
								
								// The switch is posted as a message rather than done inline, so it
								// runs after this click handler returns.
								AppGlobal.mAppMainHandler.sendEmptyMessage(AppMessage.AppMsgChangeToCommCtrlFragment);
							}
						}).setNegativeButton(szcancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.cancel();
							}
						}).show();
					}	
					return true;
				}
			});
		
		return mView;  
	}
	
	@Override
	public 	void 	onStart()
	{
		super.onStart();
		
		// Every onStart logs in again, including when the fragment becomes visible after being
		// stopped. The matching logout happens only in the exit dialog.
		Log.i("devicectrl","[AndroidDeviceCtrl] RecordCtrlFragment onStart!");

        //连接到设备
		NativeInterface.NativeDeviceCtrlLogInDevice(AppGlobal.szDeviceIP,true); 
	}
	
	@Override
	public	void	onDestroy()
	{
		super.onDestroy();
		// Only the pool of the most recent warning tone is released; each new warning releases the
		// one before it.
		if (mTonePool != null) mTonePool.release();
	}
	
	//更新页面信息
	public	void	onGetStatus(String szJson)
	{
	    // The status is applied section by section in a fixed order. A missing key or wrong type
	    // throws JSONException, which is caught at the end, so the sections before the failure
	    // stay applied and all later ones are skipped.
	    Log.i("AndroidDeviceCtrl","[AndroidDeviceCtrl] onGetStatus!");
	    
	    try
		{
	    	//Json
	    	JSONObject 	root	= new JSONObject(szJson);
	    	// Status holds a JSON document encoded as a string, so it is read with getString and
	    	// parsed a second time.
	    	JSONObject 	deviceStatus	= new JSONObject(root.getString("Status"));
			// The ".0" pattern gives one fraction digit for the GB figures, for example 2500 MB
			// divided by 1000.0 formats as "2.5".
			DecimalFormat fnum = new DecimalFormat(".0");
	    	
	    	//是否在录制
            boolean bRecording=deviceStatus.getBoolean("isRecording");
			// When not recording, the record tick is cancelled and the clock is hidden and zeroed,
			// so a later recording starts from the device's RecordTime.
			if (!bRecording)
			{
				mBrecord=false;
				AppGlobal.mAppMainHandler.removeMessages(AppMessage.AppMsgUpdateRecordTime);
				mPauseRecord.setVisibility(View.GONE);

				mCtrlRecord.setImageDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_img_start));  //无录像，显示开始按钮
				mRecordTime=0;
				mTextRecordTime.setVisibility(View.GONE);
			}
			if (bRecording)
			{
			    JSONObject recordStatus= deviceStatus.getJSONObject("RecordStatus");
				int nMode=recordStatus.getInt("RecordMode");

			    String szMode;
			    if (1==nMode) szMode= getResources().getString(R.string.androiddevicectrl_info_moviemode);
			    else if(2==nMode) szMode=getResources().getString(R.string.androiddevicectrl_info_resourcemode);

			    // Each report resets the local clock to the device's count, which corrects any
			    // drift in the one-second ticks.
			    mRecordTime = recordStatus.getInt("RecordTime");
			    mBrecord=true;
			    
			    mCtrlRecord.setImageDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_img_stop));  //有就显示停止键
			    mPauseRecord.setVisibility(View.VISIBLE);
			    mPauseRecord.setImageDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_img_pause));
				 
			    // The immediate tick increments before it displays, so a RecordTime of 59 is first
			    // shown as 00:01:00.
			    AppGlobal.mAppMainHandler.removeMessages(AppMessage.AppMsgUpdateRecordTime);
			    AppGlobal.mAppMainHandler.sendEmptyMessage(AppMessage.AppMsgUpdateRecordTime);
				 
			    //取出录制到的存储路径
			    AppGlobal.RecordStore = recordStatus.getInt("RecordStore");
			}
			
			//是否直播
            boolean bLive=deviceStatus.getBoolean("isLiving");
			// When live stops on the device the live clock text is cleared and zeroed, but any
			// pending live tick is left to end itself by seeing m_bLive false.
			if (!bLive)
			{
				mSlideBtnLive.SetCheckBitmap(false);
				mTextLiveTime.setText("");
				mLiveTime=0;
				m_bLive = false;
			}
			if (bLive)
			{
				JSONObject liveStatus= deviceStatus.getJSONObject("LiveStatus");
				String szUrl = liveStatus.getString("LiveUrl");
				
				mSlideBtnLive.SetCheckBitmap(true);
				m_bLive = true;
			}
			
			//是否正在互动
            boolean bInteract=deviceStatus.getBoolean("isInteracting");
			// The interact channel button (mBtn6) can be pressed only while the device reports an
			// interaction.
			if (bInteract)
			{
				mBtn6.setEnabled(true);	
			}
			else
			{
				mBtn6.setEnabled(false);
			}
			
			if (!bInteract)
			{
			    mInteractStatus.setText(getResources().getString(R.string.androiddevicectrl_info_nointeract));
			    mInteractInfo.setText("");
			    mIsInteracting = false;
			}
			if (bInteract)
			{
			    mInteractStatus.setText(getResources().getString(R.string.androiddevicectrl_info_interact));
			    JSONObject interactStatus= deviceStatus.getJSONObject("InteractStatus");
			    
			    //对方是否打开麦克风
                boolean bVoice =interactStatus.getBoolean("InteractVoice");
			    // Stored only for getSpeekStatus; nothing on this screen displays it.
			    m_nSpeek = bVoice?1:0;
			    mInteractInfo.setText(interactStatus.getString("InteractRoomName"));
			    mIsInteracting = true;
			}
			
			//存储状态
			//---usb
			JSONObject storageStatus= deviceStatus.getJSONObject("StorageStatus");
			// Sizes are in MB. The USB figures are always drawn first and are replaced by the disk
			// figures further down when RecordStore selects the disk.
			int nMax=storageStatus.getInt("maxSize");
			int nFree=storageStatus.getInt("freeSize");
			// The bar shows used space: with maxSize 8000 and freeSize 2000, progress is 6000 of
			// 8000, or 75 percent.
			mStorageBar.setMax(nMax);
			// Values from 0 to 999 MB are shown in MB, and all others as GB with one decimal. For
			// example 512 gives "512 MB" and 15000 gives "15.0 GB".
			String strfree=fnum.format((double)nFree/1000.0)+" GB "+getResources().getString(R.string.androiddevicectrl_info_free);
			if(nFree>=0 && nFree<1000) strfree=String.valueOf(nFree)+" MB" +getResources().getString(R.string.androiddevicectrl_info_free);
			String
			strMax=getResources().getString(R.string.androiddevicectrl_info_sizelabel)+fnum.format((double)nMax/1000.0)+" GB";
			if(nMax>=0 && nMax<1000) strMax=getResources().getString(R.string.androiddevicectrl_info_sizelabel)+String.valueOf(nMax)+" MB";

			//更新TV内容
			mStorageText.setText(strfree+", "+strMax);
			mStorageText.setTextColor(getResources().getColor(R.color.gray));
			
			//更新存储情况
			mStorageBar.setProgress(nMax-nFree);
			mStorageBar.invalidate();
			// USB is treated as unavailable exactly when its free size is 0, even if maxSize is
			// positive.
			if(nFree==0)
			{
				AppGlobal.bTerminalUsbAvailable=false;
			}
			else
			{
				AppGlobal.bTerminalUsbAvailable=true;
			}
			
			JSONObject diskStatus= deviceStatus.getJSONObject("DiskStatus");
			int nDiskMax=diskStatus.getInt("maxSize");
			int nDiskFree=diskStatus.getInt("freeSize");
			
			// The disk counts as missing only when both sizes are 0. A reported disk also clears
			// the storage warning, and this can be set again below.
			if(nDiskMax==0&&nDiskFree==0)
			{
				AppGlobal.bTerminalDiskAvailable=false;
			}
			else
			{
				AppGlobal.bTerminalDiskAvailable=true;
				mStorgePrompt = false;
			}
			
			// USB unavailable means nFree was 0, so the low-space branch below cannot also fire
			// and the nFree>=100 branch cannot clear this warning in the same call.
			if(!AppGlobal.bTerminalUsbAvailable&&!AppGlobal.bTerminalDiskAvailable)
			{
				//提示音
    			if (mTonePool != null) mTonePool.release();
    			// Each warning gets its own one-stream pool on the music stream, and the previous
    			// pool is released first. Loading is asynchronous, so playback starts in the
    			// load-complete listener at full volume, without looping, at normal rate.
    			final SoundPool sp=mTonePool=new SoundPool(1,AudioManager.STREAM_MUSIC,0);
				sp.load(AppGlobal.terminalFragmentActivity, R.raw.androiddevicectrl_ts, 1);
				sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
				{
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
					{
	                    soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
					}
				});
    			
				mStorageText.setTextColor(getResources().getColor(R.color.red));
				mTitle.setText(getResources().getString(R.string.androiddevicectrl_info_nostorage));
				mStorgePrompt = true;
			}
			
			// Free space from 1 to 99 MB counts as low. A free size of 0 is handled by the
			// availability check above, not here.
			if(nFree>0&&nFree<100)
			{
				//存储空间不足，提示音
    			if (mTonePool != null) mTonePool.release();
    			final SoundPool sp=mTonePool=new SoundPool(1,AudioManager.STREAM_MUSIC,0);
				sp.load(AppGlobal.terminalFragmentActivity, R.raw.androiddevicectrl_ts, 1);
				sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
				{
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
					{
						soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
					}
				});
				mStorageText.setTextColor(getResources().getColor(R.color.red));
				mTitle.setText(getResources().getString(R.string.androiddevicectrl_info_storagesmall));
				mStorgePrompt = true;
			}
			// 100 MB or more clears the warning flag. The red text is reset to gray by the next
			// report, but the title keeps its warning text until a connection prompt or other code
			// rewrites it.
			if(nFree>=100)
			{
				mStorgePrompt = false;
			}
			
			// RecordStore is read from the global, so if this report was not recording, the value
			// from an earlier report still chooses the disk view.
			if(AppGlobal.RecordStore==AppGlobal.PhoneDeviceCtrl_RecordDeviceDisk)
			{
				mStoreImg.setImageDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_img_disk));
				
				mStorageBar.setMax(nDiskMax);
				String szfree=fnum.format((double)nDiskFree/1000.0)+" GB "+getResources().getString(R.string.androiddevicectrl_info_free);
				if(nDiskFree>=0&&nDiskFree<1000) szfree=String.valueOf(nDiskFree)+"MB"+getResources().getString(R.string.androiddevicectrl_info_free);
				
				String szMax=getResources().getString(R.string.androiddevicectrl_info_sizelabel)+
						                    fnum.format((double)nDiskMax/1000.0)+" GB";
				if(nDiskMax>=0&&nDiskMax<1000) 
				{
					szMax=getResources().getString(R.string.androiddevicectrl_info_sizelabel)+String.valueOf(nDiskMax)+" MB";
				}
				
				//更新TV内容
				mStorageText.setText(szfree+", "+szMax);
				mStorageText.setTextColor(getResources().getColor(R.color.gray));
				
				mStorageBar.setProgress(nDiskMax-nDiskFree);
				mStorageBar.invalidate();
				
				// Same 1-to-99 MB rule as for USB, with its own title text.
				if(nDiskFree>0&&nDiskFree<100)
				{
					//存储空间
					if (mTonePool != null) mTonePool.release();
					final SoundPool sp=mTonePool=new SoundPool(1,AudioManager.STREAM_MUSIC,0);
					sp.load(AppGlobal.terminalFragmentActivity, R.raw.androiddevicectrl_ts, 1);
					sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
					{						
						@Override
						public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
						{
							soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
						}
					});
					mStorageText.setTextColor(getResources().getColor(R.color.red));
					mTitle.setText(getResources().getString(R.string.androiddevicectrl_info_diskstoragesmall));
					mStorgePrompt = true;
				}
				if(nDiskFree>=100)
				{
					mStorgePrompt = false;
				}
			}

            // The broadcast switch and lock controls follow isBroadcasting on every report, which
            // overrides any local switch change the device has not confirmed.
            boolean bBroadcasting=deviceStatus.getBoolean("isBroadcasting");
            if (!bBroadcasting)
			{
				mSlideBtnBroadcast.SetCheckBitmap(false);
				mTextLock.setVisibility(View.GONE);
				mSlideBtnLock.setVisibility(View.GONE);
			}
            if (bBroadcasting)
			{
				mSlideBtnBroadcast.SetCheckBitmap(true);
				mTextLock.setVisibility(View.VISIBLE);
				mSlideBtnLock.setVisibility(View.VISIBLE);
			}
			mBroadcastInfo.setText(getResources().getString(R.string.androiddevicectrl_info_terminalrecord_imgshow));
			mBroadcastShow.setTextColor(getResources().getColor(R.color.deepskyblue));
			
			//广播状态
			JSONObject broadcastStatus= deviceStatus.getJSONObject("BroadcastStatus");

			//关于lock
			if( broadcastStatus.getBoolean("bLock") )
            {
                   mSlideBtnLock.SetCheckBitmap(true);
            }
            else
            {
                mSlideBtnLock.SetCheckBitmap(false);
            }

            // The enabled state is set before showChannelChange runs, because that method only
            // highlights a button and sets the label for an enabled channel.
            boolean bTeacherRoom=broadcastStatus.getBoolean("bTeacherChannel");
			mBtn7.setEnabled(bTeacherRoom);
            boolean bStudentRoom=broadcastStatus.getBoolean("bStudentChannel");
			mBtn8.setEnabled(bStudentRoom);
            boolean bPPTRoom=broadcastStatus.getBoolean("bPPTChannel");
			mBtn9.setEnabled(bPPTRoom);

			//接收到的图像通道
			int nTemp = broadcastStatus.getInt("ShowImage");

			// ShowImage uses the same 1-to-4 codes as channel notifications; any other value
			// leaves the highlights and the label unchanged.
			showChannelChange(nTemp);

            // With no channel enabled the label always shows the no-image text, even if
            // showChannelChange just set a channel name.
            if( !mBtn7.isEnabled() && !mBtn8.isEnabled() && !mBtn9.isEnabled() && !mBtn6.isEnabled() )
            {
                mBroadcastShow.setText(getResources().getString(R.string.androiddevicectrl_info_terminalrecord_noimg));
            }
			//是否暂停
			mPause =deviceStatus.getBoolean("isPausing");
			Log.i("AndroidDeviceCtrl","[AndroidDeviceCtrl] isPausing="+mPause);
			// A paused recording shows the start image on the pause button as its resume action,
			// and draws the live switch unchecked without changing m_bLive.
			if(bRecording)
			{
			  if (mPause)
			   {
					 mPauseRecord.setVisibility(View.VISIBLE);
					 mPauseRecord.setImageDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_img_start));
					 mSlideBtnLive.SetCheckBitmap(false);
			   }
			}
		} 
	    catch (JSONException e)
		{
			// Parse errors are only printed; the screen keeps whatever the earlier sections drew.
			e.printStackTrace();
		}
   }
	

    //更新图像通道
	public	void    onNotifyChannelChange(String  strNum)
    {
	   	//广播频道号
	    Log.i("simplerecordactivity", "devicectrl [onNotifyChannelChange] strnum= "+strNum);
	    	
	    //num =1 教师机 2学生机 3ppt 4多媒体
	    int num  = Integer.parseInt(strNum);

		// A non-numeric string makes Integer.parseInt above throw NumberFormatException, which
		// this method does not catch.
		showChannelChange(num);
	}

	private void showChannelChange(int num)
	{
		// Codes 1 to 4 select mBtn7, mBtn8, mBtn9 and mBtn6 in that order. The other three buttons
		// are always reset, but the chosen one is highlighted and named only when it is enabled.
		// For example, code 2 with mBtn8 disabled leaves all four unhighlighted and the label
		// unchanged.
		if (num==1)
		{
			if( mBtn7.isEnabled() )
			{
				mBroadcastShow.setText(getResources().getString(R.string.androiddevicectrl_info_terminalrecord7));
				mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
			}
			mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
		}
		if (num==2)
		{
			if( mBtn8.isEnabled() )
			{
				mBroadcastShow.setText(getResources().getString(R.string.androiddevicectrl_info_terminalrecord8));
				mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
			}
			mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
		}
		if (num==3)
		{
			if( mBtn9.isEnabled() )
			{
				mBroadcastShow.setText(getResources().getString(R.string.androiddevicectrl_info_terminalrecord9));
				mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
			}
			mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
		}
		if (num==4)
		{
			if( mBtn6.isEnabled() )
			{
				mBroadcastShow.setText(getResources().getString(R.string.androiddevicectrl_info_terminalrecord6));
				mBtn6.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointpress));
			}
			mBtn7.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn8.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
			mBtn9.setBackgroundDrawable(getResources().getDrawable(R.drawable.androiddevicectrl_pointbg));
		}
	}
	
    //显示操作错误码
  	public 		void		onNotifyOperactionErrorCode(String  strNum)
   {
   	    Log.i("simplerecordactivity", "devicectrl [onNotifyOperactionErrorCode] strnum= "+strNum);
   	    // As in onNotifyChannelChange, a non-numeric code throws NumberFormatException out of this
   	    // method.
   	    int num  = Integer.parseInt(strNum);
   	    
    	// OK closes the file-name dialog if one has been opened; calling cancel on a dialog that
    	// is already closed does nothing.
    	if (num==AppGlobal.PhoneDeviceCtrlErrorCode_OK)
        {
           if(mFileNameDlg!=null)  
       	   {
       		   mFileNameDlg.cancel();
       	   }
        }
        //未插入存储卡
        else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_NoStorageCard)
        {
           Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_nostoragecard), Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.CENTER, 0,0);		
           toast.show();
        }
        //内部存储空间小
        else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_StorageCardSizeTooSmall)
        {
           Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_storagecardsizetoosmall), Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.CENTER, 0,0);		
           toast.show();
        }
        else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_CourseNameExist) 
        {
           Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_coursenameexist), Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.CENTER, 0,0);		
           toast.show();
        }
        //连接直播服务器失败
        else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_ConnectLiveServerFailed) 
        {
           // Live-server errors are hidden only when a recording is both running and paused, the
           // same state in which the live clock stops.
           if (!mBrecord||!mPause)
           {
               Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_connectliveserverfailed), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.CENTER, 0,0);		
               toast.show();
           }
        }
        //与直播服务器断开连接
        else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_DisconnectWithLiveServer) 
        {
           if (!mBrecord||!mPause)
           {
               Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_disconnectwithliveserver), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.CENTER, 0,0);		
               toast.show();
           }
        }
        //推流失败
        else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_PublishStreamFailed) 
        {
           if(!mBrecord||!mPause)
           {
               Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_publishstreamfailed), Toast.LENGTH_SHORT);
               toast.setGravity(Gravity.CENTER, 0,0);		
               toast.show();
           }
        }
        else if (num == AppGlobal.PhoneDeviceCtrlErrorCode_AppExit)
        {
			Log.i("AndriodDeviceCtrl","[AndriodDeviceCtrl] AppRecorder exit!");
			//如果显示pop窗口，退出
			if( mDlg != null && mDlg.isShowing() )
			{
				mDlg.cancel();
			}
			// When the device's record app exits, any open popup is closed first, then the main
			// handler switches fragments, just as the exit dialog does.
			AppGlobal.mAppMainHandler.sendEmptyMessage(AppMessage.AppMsgChangeToCommCtrlFragment);
		}
		else if (num==AppGlobal.PhoneDeviceCtrlErrorCode_RecordModeNoSupport)
		{
			 Toast toast = Toast.makeText(AppGlobal.terminalFragmentActivity, getResources().getString(R.string.androiddevicectrl_info_nosupportmode), Toast.LENGTH_SHORT);
			 toast.setGravity(Gravity.CENTER, 0,0);
			 toast.show();
		}
   }

	public	void	promptConecting()
	{
		// Connection prompts yield to storage warnings: with mStorgePrompt set, the title keeps
		// the warning text.
		if(!mStorgePrompt)
		{
    		mTitle.setText(getResources().getString(R.string.androiddevicectrl_title_simplerecord));
		}
	}
	
	public	void	promptConectInterrupt()
	{
		// Shows the interrupt message unless a storage warning is on screen.
		if (!mStorgePrompt)
		{
			String  szinfo = getResources().getString(R.string.androiddevicectrl_info_connectinterrupt);
			mTitle.setText(szinfo);
		}
	}
	
	public	void	updateRecordTime()
	{
		// A tick that arrives while paused neither counts nor re-posts, so the chain stops. It
		// restarts only when a later status report posts AppMsgUpdateRecordTime again.
		if( !mPause )
		{
			mTextRecordTime.setVisibility(View.VISIBLE);
			mRecordTime++;
			mTextRecordTime.setText(secondToHHMMSS(mRecordTime));

			// Each tick re-posts itself one second later, so the record clock keeps running only
			// as long as no pause is reported. onGetStatus removes AppMsgUpdateRecordTime before
			// posting it again, so at most one chain of ticks is active.
			AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgUpdateRecordTime,1000);
		}
	}

	public void   onUpdateLiveTime()
	{
		Log.i("devicectrl","devicectrl onUpdateLiveTime() m_bLive="+m_bLive+" ,mPause="+mPause);
	   	// The live clock only counts while live, and it stops while a recording is paused. When
	   	// the pause button resumes, it posts AppMsgUpdateLiveTime again to restart the clock, so
	   	// this tick must not re-arm while paused or the clock would run twice.
	   	if( m_bLive && ( !mBrecord || !mPause) )
		{
			// Starting from 0, the ticks show 00:00:01, 00:00:02 and so on, one per second while
			// the condition above holds.
			mLiveTime++;
			mTextLiveTime.setText(secondToHHMMSS(mLiveTime));

		   	AppGlobal.mAppMainHandler.sendEmptyMessageDelayed(AppMessage.AppMsgUpdateLiveTime,1000);
		}
	}
	
	public	int		getSpeekStatus()
	{
	      // Returns 1 or 0 as last set from InteractVoice, or 0 if no interaction has been
	      // reported yet.
	      return   m_nSpeek;
	}
	
	// 将秒转换成时分秒
	private String  secondToHHMMSS(int sec)
	{
		// Splits whole seconds by integer division, for example 3725 gives hh 1, mm (3725-3600)/60
		// = 2 and ss 3725-3600-120 = 5.
		Integer		hh = sec/3600;

		Integer		mm = (sec-hh*3600)/60;

		Integer		ss = sec-hh*3600-mm*60;
		 
		String 		szh = hh.toString();
		if(hh==0) szh="00";
		// Values under 10 get a leading zero, so 3725 becomes "01:02:05". Hours of 10 or more are
		// printed in full, so 36000 gives "10:00:00" and there is no upper limit.
		if(hh<10) szh="0"+hh.toString();
		 
		String 		szm=mm.toString();
		if(mm==0) szm="00";
		if(mm<10) szm="0"+mm.toString();
		 
		String 		szs=ss.toString();
		if(ss==0) szs = "00";
		if(ss<10) szs = "0"+ss.toString();

		return	szh+":"+szm+":"+szs;
	}
	
}
