/*
 * Key codes the app reacts to, mostly taken from Android KeyEvent constants plus a few raw
 * numbers. AppCameraPan compares against them to pick camera commands.
 */
package com.lanrator.base;

import android.view.KeyEvent;

//按键定义

public class AppKey 
{
	/**
	 * The KeyEvent ints fit into short fields because they are compile-time constants within short
	 * range.
	 */
	public static final short	AppKey_Num0 = KeyEvent.KEYCODE_0;  //7
	public static final short	AppKey_Num1 = KeyEvent.KEYCODE_1;  //8
	public static final short	AppKey_Num2 = KeyEvent.KEYCODE_2;	 //9
	public static final short	AppKey_Num3 = KeyEvent.KEYCODE_3;		
	public static final short	AppKey_Num4 = KeyEvent.KEYCODE_4;  //11
	public static final short	AppKey_Num5 = KeyEvent.KEYCODE_5;  //12
	public static final short	AppKey_Num6 = KeyEvent.KEYCODE_6;	 //13
	public static final short	AppKey_Num7 = KeyEvent.KEYCODE_7;		
	public static final short	AppKey_Num8 = KeyEvent.KEYCODE_8;  //15
	public static final short	AppKey_Num9 = KeyEvent.KEYCODE_9;  //16
	public static final short	AppKey_Point = 56;
	
	/**
	 * Up, Down, Left and Right must stay consecutive, because ControlCamera checks for them with a
	 * single range test.
	 */
	public static final short	AppKey_Up = KeyEvent.KEYCODE_DPAD_UP;   //19 方向键上
	public static final short	AppKey_Down = KeyEvent.KEYCODE_DPAD_DOWN;   //20 方向键下
	public static final short	AppKey_Left = KeyEvent.KEYCODE_DPAD_LEFT;   //21 方向键左
	public static final short	AppKey_Right = KeyEvent.KEYCODE_DPAD_RIGHT;   //22 方向键右
	/**
	 * Has the same value, 67, as AppKey_Delete, so ControlCamera treats that key code as zoom in.
	 */
	public static final short	AppKey_ZoomIn = 67;    //放大
	/**
	 * Has the same value, 56, as AppKey_Point, so ControlCamera treats that key code as zoom out.
	 */
	public static final short	AppKey_ZoomOut = 56;     //缩小
	public static final short	AppKey_Speech = 130;   //对讲
	public static final short	AppKey_Menu = KeyEvent.KEYCODE_MENU;//82	菜单
	public static final short	AppKey_Layout = 131;  //视频布局
	public static final short	AppKey_Delete = KeyEvent.KEYCODE_DEL;//67	退格删除
	public static final short	AppKey_Camera = KeyEvent.KEYCODE_CAMERA;//27	拍摄
}
