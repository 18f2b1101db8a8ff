package com.lanrator.androiddevicectrl;

import android.os.Handler;
import android.os.Message;

/**
 * <p>
 * Cooperate with jni function to pass application message between user space
 * and kernel space.
 * 
 */

public class AppMessage
{
	/***********************************
	 * Message from jni.               *
	 ***********************************/
	public static final short JniMsgCmdAck           = 10017;   //命令执行结果
	/**
	 * Jni IDs must stay in 10000-10040, the range handleMessage sends to the jni branch.
	 */
	public static final short JniMsgAskStatus        = 10008;   
	public static final short JniMsgGetStatus        = 10009;   //设备状态通知
	public static final short JniMsgStartRecord      = 10010;   
	public static final short JniMsgStopRecord       = 10011;   
	public static final short JniMsgStartLive        = 10012;   
	public static final short JniMsgStopLive         = 10013; 
	public static final short JniMsgStartAutoBroadcast  = 10014;   
	public static final short JniMsgStopAutoBroadcast   = 10015;   
	public static final short JniMsgSendText         = 10016;   
	public static final short JniMsgRunningAppAck    = 10020;   //正在运行的APP ID
	public static final short JniMsgAskRunningAPP    = 10019;   
	public static final short JniMsgConnecting       = 10021;   //设备连接
	public static final short JniMsgConnectInterrupt = 10022;   //设备断开连接
	public static final short JniMsgSearchResult     = 10023;
	public static final short JniMsgBroadcastChannelChange = 10030;   //广播通道改变
	public static final short JniMsgOperationErrorCode     = 10031;     // 操作返回错误码
	public static final short  jniMsgSpeekStatusAck        = 10040;    //主播状态查询结果	

	/************************************
	 * Message from user entering input.*
	 ************************************/
	public static final short AppMsgGetSearchResult = 10102;
	public static final short AppMsgUpdateRecordTime = 10101;
	public static final short AppMsgAddDevice = 10103;
	public static final short AppMsgWaitOver = 10104;
	public static final short AppMsgChangeToCommCtrlFragment = 10105;
	public static final short AppMsgChangeToRecordCtrlFragment = 10106;
	public static final short AppMsgUpdateLiveTime = 10107;

	/**
	 * <p>
	 * Generate a Message with one int argument.
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param nMessage
	 *            Message ID.
	 * @param arg1
	 *            data one.
	 * @return Message instance.
	 * @see #GetMessage(Handler , Runnable )
	 * @see #GetMessage(Handler , int )
	 * @see #GetMessage(Handler , int , int , int )
	 * @see #GetMessage(Handler , int , String[])
	 * @see #GetMessage(Handler , int , Object , int , int )
	 */	
	public static Message GetMessage(Handler appHandler, int nMessage, int arg1)
	{
		// Every overload returns null for a null handler, so callers must check before sending.
		if (appHandler == null)
			return null;
		
		// Taking the message from the handler sets its target, so sendToTarget works on the
		// result.
		Message msg = appHandler.obtainMessage();
		
		msg.what = nMessage;
		msg.arg1 = arg1;
		
		return msg;
	}
	
	/**
	 * <p>
	 * Generate a Message with two int arguments.
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param nMessage
	 *            Message ID.
	 * @param arg1
	 *            data one.
	 * @param arg2
	 *            data two.
	 * @return Message instance.
	 * @see #GetMessage(Handler , Runnable )
	 * @see #GetMessage(Handler , int )
	 * @see #GetMessage(Handler , int , int )
	 * @see #GetMessage(Handler , int , String[])
	 * @see #GetMessage(Handler , int , Object , int , int )
	 */	
	public static Message GetMessage(Handler appHandler, int nMessage, int arg1, int arg2)
	{
		if (appHandler == null)
			return null;
		
		Message msg = appHandler.obtainMessage();
		
		msg.what = nMessage;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		
		return msg;
	}
	
	/**
	 * <p>
	 * Generate a Message with data included in a String Array.
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param nMessage
	 *            Message ID.
	 * @param arrValue
	 *            String array.
	 * @return Message instance.
	 * @see #GetMessage(Handler , Runnable )
	 * @see #GetMessage(Handler , int )
	 * @see #GetMessage(Handler , int , int )
	 * @see #GetMessage(Handler , int , int , int )
	 * @see #GetMessage(Handler , int , Object , int , int )
	 */
	public static Message GetMessage(Handler appHandler, int nMessage,
			String[] arrValue)
	{
		if (appHandler == null)
			return null;
		
		Message msg = appHandler.obtainMessage();
		
		String[] strObj = null;
		// The array is copied so later changes by the caller don't reach the queued message; a
		// null array throws here.
		strObj = new String[arrValue.length];
		System.arraycopy(arrValue, 0, strObj, 0, arrValue.length);
		msg.what = nMessage;
		msg.obj = strObj;
		
		return msg;
	}

	/**
	 * <p>
	 * Generate a Message with data included in a String .
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param nMessage
	 *            Message ID.
	 * @param strValue
	 *            String value.
	 * @return Message instance.
	 * @see #GetMessage(Handler , Runnable )
	 * @see #GetMessage(Handler , int )
	 * @see #GetMessage(Handler , int , int )
	 * @see #GetMessage(Handler , int , int , int )
	 * @see #GetMessage(Handler , int , Object , int , int )
	 */
	public static Message GetMessage(Handler appHandler, int nMessage,
			String strValue)
	{
		if (appHandler == null)
			return null;
		
		Message msg = appHandler.obtainMessage();
		
		String strObj = null;
		// A null string stays null in obj; otherwise a new String is stored.
		if(strValue != null) strObj = new String(strValue);
		msg.what = nMessage;
		msg.obj = strObj;
		
		return msg;
	}
	

	/**
	 * <p>
	 * Generate a Message , just contain the handle message ID, without any
	 * other data..
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param nMessage
	 *            Message ID.
	 * @return Message instance.
	 * @see #GetMessage(Handler , Runnable )
	 * @see #GetMessage(Handler , int , int )
	 * @see #GetMessage(Handler , int , int , int )
	 * @see #GetMessage(Handler , int , String[])
	 * @see #GetMessage(Handler , int , Object , int , int )
	 */
	public static Message GetMessage(Handler appHandler, int nMessage)
	{
		Message Msg = null;
		
		if (appHandler == null)
			return null;
		
		Msg = appHandler.obtainMessage();
		Msg.what = nMessage;

		return Msg;
	}

	/**
	 * <p>
	 * Generate a Message with special data and message ID included.
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param nMessage
	 *            Message ID.
	 * @param obj
	 *            Special data.
	 * @param nArgOne
	 *            data one.
	 * @param nArgTwo
	 *            data two.
	 * @return Message instance.
	 * @see #GetMessage(Handler , Runnable )
	 * @see #GetMessage(Handler , int )
	 * @see #GetMessage(Handler , int , int )
	 * @see #GetMessage(Handler , int , int , int )
	 * @see #GetMessage(Handler , int , String[])
	 */
	public static Message GetMessage(Handler appHandler, int nMessage, Object obj,
			int nArgOne, int nArgTwo)
	{
		Message Msg = null;
		
		if (appHandler == null)
			return null;
		
		Msg = appHandler.obtainMessage();
		
		Msg.what = nMessage;
		Msg.arg1 = nArgOne;
		Msg.arg2 = nArgTwo;
		Msg.obj  = obj;
		
		return Msg;
	}

	/**
	 * <p>
	 * Generate a Message with program callback function.
	 * 
	 * @param appHandler
	 *            Destination message handler.
	 * @param callback
	 *            Program callback function.
	 * @return Message instance.
	 * @see #GetMessage(Handler , int )
	 * @see #GetMessage(Handler , int , int )
	 * @see #GetMessage(Handler , int , int , int )
	 * @see #GetMessage(Handler , int , String[])
	 * @see #GetMessage(Handler , int , Object , int , int )
	 */
	public static Message GetMessage(Handler appHandler, Runnable callback)
	{
		Message Msg = null;
		
		if (appHandler == null)
			return null;
		
		// The runnable runs in place of handleMessage when this message is dispatched.
		Msg = Message.obtain(appHandler, callback);
		
		return Msg;
	}
}
