/*
 * Implements the file stream contract with one FileInputStream and one FileOutputStream held at a
 * time, so one object can read one file while writing another. Open failures are logged and return
 * false. Read and write errors are printed; a failed read returns 0 and a failed write returns
 * nothing. CloseFile closes whichever streams are open and clears them, and the IsFile*Open
 * methods report whether each field is set.
 */
package com.lanrator.base;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordFileStream implements InterfaceFileStream{
	
	public static String 	TAG = "RecordFileStream";

	FileInputStream 		mFileInput 			= null;
	FileOutputStream 		mFileOutput			= null;

	// 打开文件进行读操作
	public boolean OpenFileRead(String lpFileName) {
		boolean bRes = false;
		try {
			mFileInput = new FileInputStream(lpFileName);
			// Get File Size
			File file = new File(lpFileName);
			bRes = true;
			Log.i(TAG, "RecordFileStream::OpenFileRead fileSize:"+file.length());
		} catch (FileNotFoundException e) {
			Log.e(TAG, "RecordFileStream::OpenFileRead No Found File!!");
			e.printStackTrace();
			bRes = false;
		}
		return bRes;
	}
	
	// 打开文件进行写操作
	public boolean OpenFileWrite(String lpFileName) {
		boolean bRes = false;
		try {
			// A stream that was already open is closed before it is replaced.
			if(mFileOutput != null){
				try { mFileOutput.close(); } catch (IOException e) { }
				mFileOutput = null;
			}
			// FileOutputStream truncates an existing file, so the size logged below is normally 0.
			mFileOutput = new FileOutputStream(lpFileName);
			// Get File Size
			File file = new File(lpFileName);
			bRes = true;
			Log.i(TAG, "RecordFileStream::OpenFileWrite fileSize:"+file.length());
		} catch (FileNotFoundException e) {
			Log.e(TAG, "RecordFileStream::OpenFileWrite No Found File!!");
			e.printStackTrace();
			bRes = false;
		}
		
		return bRes;
	}
	
	// 读文件操作
	public  int  ReadFile(byte[] lpData, int nLen) {
		int r = 0;
		if(mFileInput != null){
			try {
				// Returns the number of bytes read, or -1 at end of stream. It returns 0 when no
				// file is open, when the read throws, or when nLen is 0.
				r = mFileInput.read(lpData, 0, nLen);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return r;
	}
	// 写文件操作
	public  void WriteFile(byte[] buffer, int nLen) {
		
		if(mFileOutput != null){
			try {
				// Write errors are printed and go no further; the caller is given no sign of them.
				mFileOutput.write(buffer,0,nLen);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 关闭文件
	public void CloseFile() {
		try{
			if(mFileInput != null){
				mFileInput.close();
				mFileInput = null;
				Log.i(TAG, "CloseFile");
			}
			if(mFileOutput != null){
				// Flushed before closing so buffered bytes reach the file. If closing the input
				// throws, the catch is reached before the output is closed.
				mFileOutput.flush();
				mFileOutput.close();
				mFileOutput = null;
			}
		}catch(Exception ex){
			
		}
	}

	// 删除文件
	@Override
	public void DeleteFile(String lpFileName) {
		try{
			File file = new File(lpFileName);
			// Only regular files are deleted, and a directory or missing path is left alone; the
			// result of delete is not checked.
			if(file.exists() && file.isFile()){
				file.delete();
			}
		}catch(Exception ex){
			Log.e(TAG, "delete File failed!!");
		}
	}
	
	public boolean IsFileInputOpen(){
		return (mFileInput != null);
	}

	@Override
	public boolean IsFileOutputOpen() {
		return (mFileOutput != null);
	}
}
