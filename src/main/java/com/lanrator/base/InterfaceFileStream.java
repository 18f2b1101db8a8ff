/*
 * Contract for byte-block reading and writing of files, with open-state checks, closing and
 * deletion.
 */
package com.lanrator.base;

public interface InterfaceFileStream {
	
	/**
	 * Fields in an interface are implicitly static and final, so this stays null and is shared by
	 * every implementation.
	 */
	public String mFileName = null;
	
	// 打开文件进行读操作
	public abstract boolean OpenFileRead(String lpFileName);
	
	// 打开文件进行写操作
	public abstract boolean OpenFileWrite(String lpFileName);
	
	// 读文件操作
	public abstract int  ReadFile(byte[] lpData, int nLen);
	
	// 写文件操作
	public abstract void WriteFile(byte[] lpData, int nLen);
	
	// 关闭文件
	public abstract void CloseFile();
	
	public abstract boolean IsFileInputOpen();
	
	public abstract boolean IsFileOutputOpen();
	
	// 删除文件
	public abstract void DeleteFile(String lpFileName);
}
