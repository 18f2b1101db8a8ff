/*
 * Process-wide static state shared by the screens and the message handler: app and device type
 * codes, box app IDs, control ports, error and channel codes, and references to the screens that
 * are currently live. The handler reaches each screen through these fields, so a screen receives
 * messages only while its field is set.
 */
package com.lanrator.androiddevicectrl;

import android.view.Window;

public class AppGlobal
{
	public static final int AppType_Hisi   = 0x01;
	public static final int AppType_Phone  = 0x02;
	public static final int AppType_Tv     = 0x03;
	
	public static int devicetype;
	/**
	 * Device codes sent as the JSON "type" by the add-device screen, which uses DEVICE_TERMINAL or
	 * DEVICE_RECORDER.
	 */
	public static int DEVICE_PHONE  = 100;
	public static int DEVICE_SERVER = 101;
	public static int DEVICE_RECORDER = 102;
	public static int DEVICE_TERMINAL = 103;

	public static int BoxApp_MainUI     = 200;
	public static int BoxApp_Record     = 201;
	public static int BoxApp_Player     = 202; 	
	public static int BoxApp_Interact   = 203;
	public static int BoxApp_Flyscreen  = 204;
	public static int BoxApp_Meeting    = 205;
	
	//确定控制端口码
	public static int DEVICE_SERVER_PORT = 48030;
	public static int DEVICE_PHONE_PORT = 48020;
	public static int DEVICE_TERMINAL_PORT = 48001;
	
	/**
	 * Stays -1 until a JniMsgRunningAppAck stores the parsed app ID here.
	 */
	public static int BoxRuningAppID = -1;
	
	public static String TAG = "AppGlobal";
	
	public static String szDeviceIP = null;
	
	//底层返回值
	public static int PhoneDeviceCtrlErrorCode_OK                            = 0;
	/**
	 * Error codes 0 to 8 share one numbering; 0 means success.
	 */
	public static int PhoneDeviceCtrlErrorCode_NoStorageCard                 = 1;
	public static int PhoneDeviceCtrlErrorCode_StorageCardSizeTooSmall       = 2;
	public static int PhoneDeviceCtrlErrorCode_CourseNameExist               = 3;	
	public static int PhoneDeviceCtrlErrorCode_ConnectLiveServerFailed       = 4;	
	public static int PhoneDeviceCtrlErrorCode_DisconnectWithLiveServer      = 5;	
	public static int PhoneDeviceCtrlErrorCode_PublishStreamFailed           = 6;	
	public static int PhoneDeviceCtrlErrorCode_AppExit                       = 7;	
	public static int PhoneDeviceCtrlErrorCode_RecordModeNoSupport           = 8;	
	
	/**
	 * Storage targets and channel numbers; the values are not contiguous, with 3 to 5 unused.
	 */
	public static final int PhoneDeviceCtrl_RecordDeviceUsb      = 1;
	public static final int PhoneDeviceCtrl_RecordDeviceDisk     = 2;
	public static final int PhoneDeviceCtrl_InteractChannel      = 6;
	public static final int PhoneDeviceCtrl_TeacherChannel       = 7;
	public static final int PhoneDeviceCtrl_StudentChannel       = 8;
	public static final int PhoneDeviceCtrl_TeacherDeskChannel   = 9;
	
	public static boolean bTerminalUsbAvailable  = false;
	public static boolean bTerminalDiskAvailable = false;
	public static int RecordStore = -1;		
	
	
	/**
	 * Target for AppMessage IDs; it must be set before any screen posts to it.
	 */
	public static AppMessageHandler mAppMainHandler = null;
	/**
	 * The handler calls this screen without a null check for AppMsgAddDevice and
	 * AppMsgGetSearchResult.
	 */
	public static MainActivity mainContext = null;
	public static TechnicalRecordActivity techRecordCtrl = null;
	public static CameraCtrlActivity cameraActivity = null;
	public static HandBroadcastActivity handBroadcast = null;
	/**
	 * Its focused view receives text from JniMsgSendText; the handler reads it without a null
	 * check.
	 */
	public static Window curWnd = null;
	/**
	 * The handler tests this and the other screen references for null before each call.
	 */
	public static TerminalCtrlFragmentActivity terminalFragmentActivity = null;

}
