/*
 * Wraps a commons-net FTPClient to log in, upload a local file or directory tree, report progress,
 * and delete what was uploaded. ConnectFtpServer logs in on the calling thread and keeps the
 * credentials. InitUploadFileInfo fills the shared FtpUploadState, and UploadFtpFile prepares the
 * remote directories before starting a work thread that walks the local tree through UploadFile.
 * Byte counts arrive through the CopyStreamListener callback. Status changes are posted to the UI
 * Handler as the single FtpUIRunnable, which reads the shared fields and picks the connect or
 * progress listener by mFtpWorkType.
 */
package com.lanrator.common;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class IAFtpClient implements CopyStreamListener{

	private static String TAG="IAFtpClient";
	/**
	 * Upload states kept in FtpUploadState.mUploadState and passed to UploadListener.
	 */
	public static short FtpClient_Uploading = 0;
	public static short FtpClient_UploadFailed = 1;
	public static short FtpClient_UploadOver = 2;
	public static short FtpClient_UploadWaiting = 3;
	public static short FtpClient_UploadCancel = 4;
	
	/**
	 * Connect results passed to ConnectListener. These values overlap with the upload states, so
	 * which set applies follows from the work type.
	 */
	public static short FtpClient_ConnectFailed = 0;
	public static short FtpClient_LoginFailed = 1;
	public static short FtpClient_ConnectSuccess = 2;
	
	/**
	 * Work types stored in mFtpWorkType. FtpUIRunnable reports to the connect listener, when one
	 * is set, for any type but 2.
	 */
	public static short FtpClientWork_ConnectionTest =1;
	public static short FtpClientWork_UploadResource =2;
	public static short FtpClientWork_RemoveResource =3;
	private String mFtpServer = null;
	private int mFtpPort = 21;
	private String mFtpUser = null;
	private String mFtpPass = null;
	private FTPClient mFtpClient = null;
	/**
	 * Read by FtpUIRunnable on the Handler thread to choose between the two listeners.
	 */
	public  short  mFtpWorkType = FtpClientWork_ConnectionTest;
	public boolean mLoginedFtpSuccess = false;
	public short mConnectStatus = FtpClient_ConnectFailed;
	private boolean mFtpForUpload = true;
	private FtpUIRunnable mFtpUINotifyRunnable = null;
	private Handler mUIMessageHandler = null;
	public Thread mWorkThread = null;
	/**
	 * Cleared by StopWorkThread and DisConnectFtpServer. UploadFile checks it before each entry,
	 * so clearing it stops a directory upload between files.
	 */
	private boolean mWorking = false;
	private FtpProgressListener mFtpProgressListener = null;
	private FtpConnectStatusListener mFtpConnectStatusListener = null;
	public IAFtpClient(FtpConnectStatusListener connectListener,
			Handler uiMsgHandler)
	{
		mFtpConnectStatusListener = connectListener;
		mFtpClient = new FTPClient();
		mFtpUINotifyRunnable = new FtpUIRunnable(this);
		mUIMessageHandler = uiMsgHandler;
	}
	
	public interface FtpProgressListener{
		void UploadListener(int state,long totalSize,long currentSize,IAFtpClient ftpClient);
		void DownloadListener(int state,long totalSize,long currentSize,IAFtpClient ftpClient);
	}
	/**
	 * Besides storing the listener, this registers the object as the copy stream listener. Without
	 * this call bytesTransferred never runs and mUploadedFileSize stays 0. The 1048576-byte buffer
	 * equals the 1024*1024 step FtpUIRunnable uses between progress reports.
	 */
	public void SetProgressListener(FtpProgressListener progressListener) throws IOException{
		mFtpProgressListener = progressListener;
		mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
		mFtpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
		mFtpClient.setDataTimeout(1000);
		mFtpClient.setConnectTimeout(3000);
	
		mFtpClient.setControlKeepAliveReplyTimeout(1000);
		mFtpClient.setControlKeepAliveTimeout(1000);
		mFtpClient.setDefaultTimeout(1000);
		
		mFtpClient.setSoLinger(false, 0);
		mFtpClient.setSoTimeout(1000);
		mFtpClient.setBufferSize(1048576);
		mFtpClient.setCopyStreamListener(this);
	}
	
	public void SetCharSet(String charSet){
		if (mFtpClient != null){			
		    mFtpClient.setControlEncoding(charSet);
		}
	}
	
	public interface FtpConnectStatusListener{
		void ConnectListener(IAFtpClient ftpClient,int connectType,int connectStatus);
	}

	/**
	 * Credentials are kept in fields so AskDeleteUloadFile can log in again later. Results reach
	 * the listener only through the posted FtpUIRunnable, which reads mConnectStatus when the
	 * Handler runs it.
	 */
	public void ConnectFtpServer(short ftpClientUsage,String serverAddr,int serverPort,String userName,String password){
		mFtpServer = serverAddr;
		mFtpPort = serverPort;
		mFtpUser = userName;
		mFtpPass = password;
		mFtpWorkType = ftpClientUsage;
		Runnable connectRunner = new Runnable()
		{
			@Override
			public void run()
			{
				// A session still logged in is closed first, which also stops a running upload.
				if (mLoginedFtpSuccess == true){
					DisConnectFtpServer();
				}
				try
				{
					mFtpClient.connect(mFtpServer, mFtpPort);
					boolean bLoginFtpSuccess = mFtpClient.login(mFtpUser, mFtpPass);
					// A refused login still leaves the control connection open, so it is closed
					// before reporting.
					if (bLoginFtpSuccess == false){
						mFtpClient.disconnect();
						Log.i(TAG,("[ConnectFtpServer] serverAddr:"+mFtpServer+"serverPort:"+mFtpPort+"failed!!"));
						mConnectStatus = IAFtpClient.FtpClient_LoginFailed;
						if (mUIMessageHandler != null){
							mUIMessageHandler.post(mFtpUINotifyRunnable);
						}
						return;
					}	
				}
				catch (SocketException e){
					try { mFtpClient.disconnect(); } catch (IOException e1) { }
					mConnectStatus = FtpClient_ConnectFailed;
					if (mUIMessageHandler != null){
						mUIMessageHandler.post(mFtpUINotifyRunnable);
					}
					e.printStackTrace();
					return;
				}
				catch (IOException e){
					try { mFtpClient.disconnect(); } catch (IOException e1) { }
					mConnectStatus = FtpClient_ConnectFailed;
					if (mUIMessageHandler != null){
						mUIMessageHandler.post(mFtpUINotifyRunnable);
					}
					e.printStackTrace();
					return;
				}
				mConnectStatus = FtpClient_ConnectSuccess;
				// Later uploads need both flags: UploadFtpFile refuses without mLoginedFtpSuccess,
				// and UploadFile returns at once while mWorking is false.
				mWorking = true;
				mLoginedFtpSuccess = true;
				if (mUIMessageHandler != null){
					mUIMessageHandler.post(mFtpUINotifyRunnable);
				}
			}
		};
		Thread connectThread= new Thread(connectRunner);
		// runs synchronously on the calling thread
		connectThread.run();
	}
	
	/**
	 * The worker is stopped before logout, so no transfer is left running on the control
	 * connection; the control socket is closed after logout.
	 */
	public void DisConnectFtpServer() {
		StopWorkThread();
		if ((mFtpClient != null) && (mLoginedFtpSuccess == true)){
			try {
				mWorking = false;
				mFtpClient.logout();
				mFtpClient.disconnect();
				mLoginedFtpSuccess = false;
			} catch (IOException e) {
				Log.i(TAG,("[DisConnectFtpServer] IOException!!"));
			}
		}
		Log.i(TAG,("[DisConnectFtpServer] logout Server!!"));
	}
	
	/**
	 * Acts only when a work thread exists and is marked working. Clearing mWorking lets UploadFile
	 * return at its next check, and the 500 ms pause gives it time to do so. abort() then ends a
	 * transfer still in progress, and an interrupt covers a thread that is still alive.
	 */
	private void StopWorkThread(){
		if (mWorking){
			if (mWorkThread != null){
				mWorking = false;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				if (mFtpClient != null){
					try {
						mFtpClient.abort();
					} catch (IOException e) {
					}
				}
				if (mWorkThread.isAlive()){
					mWorkThread.interrupt();
				}
				mWorkThread = null;
			}
		}
	}

	/**
	 * Recursive: each subdirectory is uploaded with bUploadTopLevelDir true, so it is created and
	 * entered under its own name, and the caller steps back with changeToParentDirectory
	 * afterwards. Files are stored under their own name in the current remote directory. The
	 * result of makeDirectory is not checked, so an existing remote directory is simply entered. A
	 * failed store is only logged, while an exception ends the whole upload.
	 */
	private void UploadFile(File local,boolean bUploadTopLevelDir) throws Exception{
		if (mWorking == false) return;
			if (local.isDirectory()){
				if (bUploadTopLevelDir == true)
				{
					mFtpClient.makeDirectory(local.getName());
					mFtpClient.changeWorkingDirectory(local.getName());
				}
				
				String[] subFile = local.list();
				for (int dirNo = 0; dirNo < subFile.length; dirNo++){
					if (mWorking == false) return;
					File item = new File(local.getPath()+File.separatorChar + subFile[dirNo]);
					if (item.isDirectory()){
						UploadFile(item,true);
						mFtpClient.changeToParentDirectory();
					}
					else
					{			
						FileInputStream fileInput=new FileInputStream(local.getPath()+File.separatorChar + subFile[dirNo]);
						try{
							boolean bStoreRet = mFtpClient.storeFile(subFile[dirNo], fileInput);
							if (bStoreRet == false){
								Log.i(TAG, ("[UploadFile] file:" + local.getPath() + File.separatorChar + subFile[dirNo]+"failed!!"));
							}
							else{
								Log.i(TAG, ("[UploadFile] file:" + local.getPath() + File.separatorChar + subFile[dirNo]+"success!!"));
							}
						}finally{
							// The stream is closed even when storeFile throws.
							fileInput.close();
						}
					}
				}
				
			}
			else{
				FileInputStream fileInput = new FileInputStream(local.getPath());
				try{
					boolean bStoreRet = mFtpClient.storeFile(local.getName(), fileInput);
					if (bStoreRet == false){
						Log.i(TAG, ("[UploadFile] file:" + local.getPath()+"failed!!"));
					}
					else{
						Log.i(TAG, ("[UploadFile] file:" + local.getPath()+"success!!"));
					}
				}finally{
					fileInput.close();
				}
			}
	}

	/**
	 * All sizes are in bytes. mWaitUploadFileSize is the total from GetFileSize, mUploadedFileSize
	 * grows in bytesTransferred, and mLastNotifyUploadedSize is the count last reported.
	 * mLocalUpLevelPathName holds the name of the uploaded local item for DeleteUloadFile.
	 */
	public class FtpUploadState{
		public Object mUploadUserObj = null;
		public String mLocalPath = null;
		public String mServerPath = null;
		public String mLocalUpLevelPathName = null;
		public long mWaitUploadFileSize = 0;
		public long mUploadedFileSize = 0;
		public long mLastNotifyUploadedSize = 0;
		public int  mUploadState = FtpClient_UploadWaiting;
		public String mServerSavePath = null;
	};
	
	public FtpUploadState mFtpUploadState = null;
	/**
	 * One instance is reused across uploads. Its counters are reset here and again when the work
	 * thread starts.
	 */
	public void InitUploadFileInfo(String serverPath,String serverSavePath,String localPath,Object bitmapObj){
		if (mFtpUploadState == null){
			mFtpUploadState = new FtpUploadState();
		}
		mFtpUploadState.mUploadUserObj = bitmapObj;
		mFtpUploadState.mLocalPath = localPath;
		mFtpUploadState.mServerPath = serverPath;
		mFtpUploadState.mUploadedFileSize = 0;
		mFtpUploadState.mLastNotifyUploadedSize = 0;
		mFtpUploadState.mWaitUploadFileSize = 0;
		mFtpUploadState.mLocalUpLevelPathName = null;
		mFtpUploadState.mUploadState = FtpClient_UploadWaiting;
		mFtpUploadState.mServerSavePath = serverSavePath;
	}
	
	public class FtpUIRunnable implements Runnable{
		public IAFtpClient mFtpClient = null;
		public FtpUIRunnable(IAFtpClient ftpClient){
			mFtpClient = ftpClient;
		}
		@Override
		public void run(){
			if ((mFtpConnectStatusListener != null) && 
				(mFtpWorkType != FtpClientWork_UploadResource))
			{
				mFtpConnectStatusListener.ConnectListener(mFtpClient,mFtpWorkType,mConnectStatus);
			}
			else{
				// Example with a 3 MiB total: at 0.5 MiB the gap is under 1 MiB and the state is
				// Uploading, so nothing is sent. At 1.2 MiB the gap reaches 1 MiB, so the count is
				// reported and remembered. At 3 MiB the count equals the total, so the else branch
				// reports it and sets the last count to 3 MiB. The Over post then meets the
				// equality test and is reported as final. An empty tree has a total of 0, equal to
				// the last count, so only the final state is sent.
				if ((mFtpProgressListener != null) && (mFtpForUpload == true)){
					// progress is reported about once per MB; the final state is always reported
					if ((((mFtpUploadState.mUploadedFileSize - mFtpUploadState.mLastNotifyUploadedSize) < (1024*1024))
					&& (mFtpUploadState.mUploadedFileSize != mFtpUploadState.mWaitUploadFileSize))
					|| (mFtpUploadState.mLastNotifyUploadedSize == mFtpUploadState.mWaitUploadFileSize)){
						if ((mFtpUploadState.mUploadState == IAFtpClient.FtpClient_UploadOver) || (mFtpUploadState.mUploadState == IAFtpClient.FtpClient_UploadFailed)){
							Log.i(TAG,"[FtpUIRunnable:run] final state:" + mFtpUploadState.mUploadState);
							mFtpProgressListener.UploadListener(mFtpUploadState.mUploadState,
								mFtpUploadState.mWaitUploadFileSize,mFtpUploadState.mUploadedFileSize,mFtpClient);
						}
					}
					else{
						mFtpProgressListener.UploadListener(mFtpUploadState.mUploadState,
								mFtpUploadState.mWaitUploadFileSize,mFtpUploadState.mUploadedFileSize,mFtpClient);
						mFtpUploadState.mLastNotifyUploadedSize = mFtpUploadState.mUploadedFileSize;
					}
				}
			}
		}
		
	};
	
	/**
	 * Returns false when InitUploadFileInfo has not set the local path, server path and user
	 * object, when not logged in, or when a remote directory command throws. True means the work
	 * thread was started. The remote directories are created and entered on the calling thread.
	 * Example: server path "a" with local tree "photos" uploads to a/photos/... Adding save path
	 * "s" makes the contents land directly in a/s/..., because UploadFile is then told not to
	 * create a directory for the top level.
	 */
	public boolean UploadFtpFile()
	{
		if ((mFtpUploadState.mLocalPath == null) || (mFtpUploadState.mServerPath == null) || (mFtpUploadState.mUploadUserObj == null)){
			Log.i(TAG,"[UploadFtpFile] No Init Ftp Work!!");
			return false;
		}
		if ((mFtpClient == null) || (mLoginedFtpSuccess == false)){
			Log.i(TAG,"[UploadFtpFile] Login Ftp Server Failed!!");
			return false;
		}
		try {
			mFtpClient.makeDirectory(mFtpUploadState.mServerPath);
			mFtpClient.changeWorkingDirectory(mFtpUploadState.mServerPath);
			if (mFtpUploadState.mServerSavePath != null){
				mFtpClient.makeDirectory(mFtpUploadState.mServerSavePath);
				mFtpClient.changeWorkingDirectory(mFtpUploadState.mServerSavePath);
			}
		}
		catch (Exception e){
			Log.i(TAG,"[UploadFtpFile] create serverPath:" + mFtpUploadState.mServerPath + " failed!!");
			return false;
		}
		Log.i(TAG,"[UploadFtpFile] localPath:" + mFtpUploadState.mLocalPath + " serverPath:" +mFtpUploadState.mServerPath);
		Runnable uploadFileRunner = new Runnable(){
			@Override
			public void run(){
				File localFile = new File(mFtpUploadState.mLocalPath);
				mFtpUploadState.mWaitUploadFileSize = UtilFileOpt.GetFileSize(localFile);
				mFtpUploadState.mUploadedFileSize = 0;
				mFtpUploadState.mLastNotifyUploadedSize = 0;
				mFtpUploadState.mLocalUpLevelPathName = localFile.getName();
				try {
					mFtpUploadState.mUploadState = FtpClient_Uploading;
					// Active mode: the server opens the data connection back to this client.
					mFtpClient.enterLocalActiveMode();
					UploadFile(localFile,(mFtpUploadState.mServerSavePath == null));
					mFtpUploadState.mUploadState = FtpClient_UploadOver;
					if (mUIMessageHandler != null){
						mUIMessageHandler.post(mFtpUINotifyRunnable);
					}
				} catch (Exception e) {
					mFtpUploadState.mUploadState = FtpClient_UploadFailed;
					Log.i(TAG,("[UploadFtpFile] exception!!"));
					if (mUIMessageHandler != null){
						mUIMessageHandler.post(mFtpUINotifyRunnable);
					}
				}
			}	
		};
		// Set on the calling thread as well, so callers see Uploading right after a true return;
		// set before the start, so it can't overwrite the work thread's final state.
		mFtpUploadState.mUploadState = FtpClient_Uploading;
		// StopWorkThread (RetryUpload) clears mWorking; the new upload must run again.
		mWorking = true;
		mWorkThread = new Thread(uploadFileRunner);
		mWorkThread.start();
		return true;
	}

	/**
	 * Restarts from the beginning with the same FtpUploadState, and the work thread resets the
	 * counters.
	 */
	public void RetryUpload(){
		StopWorkThread();
		UploadFtpFile();
	}

	/**
	 * A path the server lets the client enter is treated as a directory: its children are removed
	 * depth first by name relative to it, then the directory is left and removed. Any other path
	 * is deleted as a file. An IOException ends the walk and leaves any remaining entries.
	 */
	private void DeleteRemoteFile(String resourcePath){
		try {
			boolean bRes = mFtpClient.changeWorkingDirectory(resourcePath);
			if (bRes){
				FTPFile[] ftpFiles = mFtpClient.listFiles();
				for (int dirNo = 0; dirNo < ftpFiles.length; dirNo++){
					if (ftpFiles[dirNo].isDirectory()){
						DeleteRemoteFile(ftpFiles[dirNo].getName());
					}
				else
					{			
						bRes = mFtpClient.deleteFile(ftpFiles[dirNo].getName());
						Log.i(TAG,("[DeleteRemoteFile] path:"+resourcePath + File.separatorChar + ftpFiles[dirNo].getName()+"bRes:"+bRes));
					}
				}
				mFtpClient.changeToParentDirectory();
				bRes = mFtpClient.removeDirectory(resourcePath);
				Log.i(TAG,("[DeleteRemoteFile] path:" + resourcePath+" bRes:" +bRes));
			}
			else{
				bRes = mFtpClient.deleteFile(resourcePath);
				Log.i(TAG,("[DeleteRemoteFile] path:" + resourcePath+" bRes:" +bRes));
			}

		} catch (IOException e) {
			Log.i(TAG,("[DeleteRemoteFile] exception!!"));
		}
	}	
	
	/**
	 * Logs in again with work type 3, so the connect listener is told the result of this new
	 * session. Nothing happens unless an earlier ConnectFtpServer stored the server, user and
	 * password.
	 */
	public void AskDeleteUloadFile(){
		if ((mFtpServer != null) && (mFtpUser != null) && (mFtpPass != null))
			ConnectFtpServer(FtpClientWork_RemoveResource, mFtpServer, mFtpPort, mFtpUser, mFtpPass);
	}
	/**
	 * Deletes the top-level item of the last upload relative to mServerPath (the save directory
	 * that holds its contents when one was given), then disconnects.
	 */
	public void DeleteUloadFile(){
		if ((mFtpServer != null) && (mFtpUser != null) && (mFtpPass != null))
		{
			boolean bChangeRes1 = false;
			try {
				if (mFtpUploadState.mServerPath != null)
				{
					bChangeRes1 = mFtpClient.changeWorkingDirectory(mFtpUploadState.mServerPath);
				}
				if (mFtpUploadState.mLocalUpLevelPathName != null){
					// With save path "s" under server path "a", a/s and its contents are deleted.
					// Without a save path, the directory or file named after the local item is
					// deleted, such as a/photos.
					DeleteRemoteFile(mFtpUploadState.mServerSavePath != null ? mFtpUploadState.mServerSavePath : mFtpUploadState.mLocalUpLevelPathName);
				}
				Log.i(TAG,("[DeleteUloadFile] bChangeRes1: "+ bChangeRes1+mFtpUploadState.mLocalUpLevelPathName));
			} catch (IOException e) {
			}
			// The connection is closed whether or not the deletion succeeded.
			DisConnectFtpServer();
		}
	}

	@Override
	public void bytesTransferred(CopyStreamEvent event) {
	}

	/**
	 * Called by commons-net during storeFile on the work thread. Each chunk posts the runnable,
	 * and FtpUIRunnable decides which posts reach the listener.
	 */
	@Override
	public void bytesTransferred(long totalTransferedSize, int chunkSize,
			long streamSize) {
		mFtpUploadState.mUploadedFileSize += chunkSize;
		if (mUIMessageHandler != null){
			mUIMessageHandler.post(mFtpUINotifyRunnable);
		}
	}
}
