/*
 * Receives status notices from native code, either as a string or as a byte buffer, each tagged
 * with a type code.
 */
package com.lanrator.base;

public interface IactiveBaseNativeJniStatusInterface {
	
	// JNI状态改变通知传递一个字符串状态值
	public abstract void OnBaseNativeJniStringStatus(String strStatusValue,int nType);
	
	// JNI状态改变通知传递一个字节缓冲区状态值
	public abstract void OnBaseNativeJniByteStatus(byte[] lpStartValue, int nLen,int nType);
}
