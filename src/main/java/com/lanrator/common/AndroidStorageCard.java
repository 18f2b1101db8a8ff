/*
 * Keeps a list of storage volumes with their free and total space in megabytes, and reports
 * changes to registered listeners. The constructor finds volume paths through StorageManager's
 * hidden getVolumePaths, measures each one, and registers this object as a receiver for media
 * mount and unmount broadcasts. Each broadcast posts a StorageCardEventRunnable to the given
 * Handler, so card updates and listener calls run on that handler's thread. A new listener at once
 * receives the available card with the most free space. The receiver is unregistered when the last
 * listener leaves. One StatFs instance is reused for every size query.
 */
package com.lanrator.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrator.base.IactiveBaseNativeInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndroidStorageCard extends BroadcastReceiver {
	
	private String TAG = "AndroidStorageCard";
	
	/**
	 * One entry per volume path; sizes are in megabytes and are zero only after GetStorageCardSize
	 * found the path missing.
	 */
	public class StorageCard 
	{	
		public boolean bAvailable;
		public boolean bUsbStorage;
		public long nAvailableSize;
		public long nTotalSize;
		public String mFilePath;
	}
	
	/**
	 * Cards are added but never removed, so an unmounted volume stays listed with bAvailable
	 * false.
	 */
	private ArrayList<StorageCard> mArrayStorageCardList = null;
	private ArrayList<OnStorageCardStateListener> mArrayStateObserver = null;
	private StatFs mStatFile = null;
	
	/**
	 * Matched by exact string; when mListenSDCard is false, a card at this path is forced
	 * unavailable, but only when it is first added.
	 */
	private String mSDCardPath = "/mnt/sdcard";
	
	public interface  OnStorageCardStateListener
	{
		public void OnStateChange(StorageCard storageCard);
	}
	
	private boolean mListenSDCard = true;
	private boolean mRegisterStorageListener = false;
	private Context mAppContext = null;
	private Handler mAppHandler = null;
	
	/**
	 * A new instance is posted for each broadcast, so a second event arriving before the handler
	 * runs keeps the path and state of the first.
	 */
	private class StorageCardEventRunnable implements Runnable
	{
		private boolean bAvailable = false;
		private String filePath = null;
		@Override
		public void run() {
			if(filePath!=null)
			{
				// GetStorageCardSize skips unavailable cards, so a card that becomes unavailable
				// keeps its last measured sizes.
				StorageCard sCard = FindStorageCard(filePath);
				if(sCard!=null)
				{
					sCard.bAvailable = bAvailable;
					GetStorageCardSize(sCard);
				}
				else
				{
					// A path not found at startup becomes a new card here.
					sCard = AddNewStorageCardInfo(filePath,bAvailable);
				}
				NotifyObserver(sCard);
			}
		}
	}
	
	StorageCardEventRunnable mStorageEventRunnable = null;
	
	/**
	 * Enumeration runs synchronously and the receiver is registered before any listener exists;
	 * handler must not be null, since every broadcast is posted to it.
	 */
	public AndroidStorageCard(Context context,Handler handler,boolean bListenSdCard)
	{
		mArrayStorageCardList = new ArrayList<StorageCard>();
		mArrayStateObserver = new ArrayList<OnStorageCardStateListener>();
		mStorageEventRunnable = new StorageCardEventRunnable();
		mListenSDCard = bListenSdCard;
		
		mAppContext = context;
		mAppHandler = handler;
		EnumStorageCard(context);
		RegisterStorageStateEvent();
	}
	
	/**
	 * Get all Volume path. <br>
	 */
	private String[] EnumStorageCardPath(Context context)
	{
		List<String> mVolumePathsList = new ArrayList<String>();		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Log.e(TAG, "[EnumStorageCard] version error!");

		} else {
			StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			@SuppressWarnings("rawtypes")
			Class[] paraTypes = {};
			Method method = null;
			try {
				method = StorageManager.class.getDeclaredMethod("getVolumePaths", paraTypes);
				method.setAccessible(true);
				Object result = method.invoke(mStorageManager);
				if(result != null && result instanceof String[])
				{
					String[] pathes = (String[]) result;
					for (String path : pathes) {
						if(TextUtils.isEmpty(path))
							continue;
						File p = new File(path);
						if(p.exists()){
							StatFs f=new StatFs(path);
							// The cast makes the product a long: 1,000,000 blocks of 4096 bytes is
							// 4,096,000,000 bytes, which would overflow an int.
							long tot=(long)f.getBlockCount()*f.getBlockSize();
							if(tot!=0){
								mVolumePathsList.add(path);
							}
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				File file = Environment.getExternalStorageDirectory();
				if (file != null) {
					String path = file.getAbsolutePath();
					mVolumePathsList.add(path);
				}
			}
		}
		String[] volumePaths = new String[mVolumePathsList.size()];
		return mVolumePathsList.toArray(volumePaths);
	}
	
	/**
	 * Does nothing for an unavailable card; a vanished path turns the card unavailable and zeroes
	 * both sizes.
	 */
	private void GetStorageCardSize(StorageCard card){
		
		if(card.bAvailable)
		{
			File f = new File(card.mFilePath);
			if(!f.exists())
			{
				card.bAvailable 	= false;
				card.nTotalSize 	= 0;
				card.nAvailableSize = 0;
				Log.e(TAG,"[GetStorageCardSize] invalid path: " + card.mFilePath);
			}
			else
			{
				if(mStatFile == null) mStatFile = new StatFs(card.mFilePath);
				else				  mStatFile.restat(card.mFilePath);
				long nAvailableCount 	= mStatFile.getAvailableBlocks();
				long nTotalCount 	= mStatFile.getBlockCount();
				long nBlockSize  	= mStatFile.getBlockSize();
				// Example: 262144 free blocks of 4096 bytes is 1,073,741,824 bytes, giving 1024;
				// integer division drops any part below one megabyte.
				card.nAvailableSize 	= (nBlockSize * nAvailableCount)/(1024*1024);
				card.nTotalSize 	= (nBlockSize * nTotalCount) /(1024*1024);
				// Only a native result of 1 counts as USB.
				card.bUsbStorage 	= IactiveBaseNativeInterface.NativeIsUsbDevice(card.mFilePath)==1?true:false;
				
				Log.i(TAG,"[GetStorageCardSize:filePath]" + card.mFilePath
						+ "availableSize:" + card.nAvailableSize
						+ "totalSize:" + card.nTotalSize);
			}
		}
	}
	
	private StorageCard AddNewStorageCardInfo(String sPath,boolean _bAvaliable)
	{
		StorageCard newCard = new StorageCard();
		newCard.mFilePath = sPath;
		newCard.bAvailable = _bAvaliable;
		if(newCard.mFilePath.compareTo(mSDCardPath)==0 && !mListenSDCard)
		{
			newCard.bAvailable = false;
		}
		// Sizes are measured before the card is stored, so an entry whose path is missing is
		// stored already unavailable.
		GetStorageCardSize(newCard);
		mArrayStorageCardList.add(newCard);
		return newCard;
	}

	private void EnumStorageCard(Context context)
	{
	    String[] arrStoragePath = EnumStorageCardPath(context);
	    for (int i = 0; i < arrStoragePath.length; i++) {
	    	// Every path starts as available; GetStorageCardSize may then clear that flag.
	    	AddNewStorageCardInfo(arrStoragePath[i], true);
		}
	}
	
	/**
	 * Compares by reference and returns -1 when the listener is absent.
	 */
	private int FindListener(OnStorageCardStateListener onOutterListener)
	{
		int nIndex = -1;
		for(int i = 0;i < mArrayStateObserver.size();i++)
		{
			OnStorageCardStateListener onListener = mArrayStateObserver.get(i);
			if(onListener == onOutterListener)
			{
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}
	
	/**
	 * Returns the first card whose path equals the argument exactly, or null.
	 */
	public StorageCard FindStorageCard(String mFilePath)
	{
		StorageCard findStorageCard = null;
		for(int i = 0;i < mArrayStorageCardList.size();i++)
		{
			StorageCard storageCard = mArrayStorageCardList.get(i);
			if(storageCard.mFilePath.compareTo(mFilePath)==0)
			{
				findStorageCard = storageCard;
				break;
			}
		}
		return findStorageCard;
	}
	
	private void RegisterStorageStateEvent()
	{
		// The flag stops the receiver from being registered twice when Register is called after
		// the constructor.
		if(!mRegisterStorageListener)
		{
			IntentFilter myIntentFilter = new IntentFilter(); 

	        myIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT); 
	        myIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED); 
	        myIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED); 
	        myIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);  
	        myIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
	        
	        // Media broadcasts carry a file: URI, and a filter without a data scheme matches only
	        // intents with no data, so these actions would never arrive.
	        myIntentFilter.addDataScheme("file");
	        
	        mRegisterStorageListener = true;
	        mAppContext.registerReceiver(this, myIntentFilter);
		}
	}
	
	private void UnRegisterStorageStateEvent() {
		mAppContext.unregisterReceiver(this);
		mRegisterStorageListener = false;
	}
	
	private void NotifyObserver(StorageCard storageCard)
	{
		// Listeners are called in registration order, on the thread that runs the posted runnable.
		for(int i = 0;i < mArrayStateObserver.size();i++)
		{
			OnStorageCardStateListener onListener = mArrayStateObserver.get(i);
			onListener.OnStateChange(storageCard);
		}
	}
	
	/**
	 * A duplicate listener is ignored. Otherwise the receiver is registered again if UnRegister
	 * had dropped it. The listener's first callback may pass null when no card is available.
	 */
	public void Register(OnStorageCardStateListener onOutterListener)
	{
		if(FindListener(onOutterListener)==-1)
		{
			StorageCard sCard = GetMaxSizeStorageCard(); 
			RegisterStorageStateEvent();
			mArrayStateObserver.add(onOutterListener);
			onOutterListener.OnStateChange(sCard);
		}
	}
	
	public void UnRegister(OnStorageCardStateListener onOutterListener)
	{
		int nIndex = FindListener(onOutterListener);
		if(nIndex != -1)
		{
			mArrayStateObserver.remove(nIndex);
		}
		// Once the last listener is gone the receiver is unregistered, even if the passed listener
		// was never registered; a later call finds it already unregistered and does nothing.
		if(mArrayStateObserver.size() == 0 && mRegisterStorageListener)
		{
			UnRegisterStorageStateEvent();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mStorageEventRunnable = new StorageCardEventRunnable();
		// Only MEDIA_MOUNTED, of the filtered actions, marks a card available; eject, removed,
		// unmounted and bad removal all mark it unavailable.
		if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) ||
			intent.getAction().equals("android.intent.action.MEDIA_CHECKING"))
		{
			mStorageEventRunnable.filePath = intent.getData().getPath();
			mStorageEventRunnable.bAvailable = true;
		}
		else
		{
			mStorageEventRunnable.filePath = intent.getData().getPath();
			mStorageEventRunnable.bAvailable = false;
		}
		Log.i(TAG, "StorageCard ==> Path: " + mStorageEventRunnable.filePath);
		mAppHandler.post(mStorageEventRunnable);
	}
	
	/**
	 * Returns free megabytes after re-measuring, or 0 for an unknown or unavailable path.
	 */
	public long RefreshStorageCardSize(String filePath)
	{
		long availableSize = 0;
		
		StorageCard  storageCard = FindStorageCard(filePath);
		if(storageCard != null && storageCard.bAvailable)
		{	
			GetStorageCardSize(storageCard);
			availableSize = storageCard.nAvailableSize;
		}
		return availableSize;
	}

	public StorageCard GetMaxSizeStorageCard()
	{
		StorageCard findStorageCard = null;
		for(int i = 0;i < mArrayStorageCardList.size();i++)
		{
			StorageCard storageCard = mArrayStorageCardList.get(i);
			if(storageCard.bAvailable)
			{
				if(findStorageCard == null)
				{
					findStorageCard = storageCard;
				}
				else
				{
					// The strict comparison keeps the earlier card on a tie: two cards with 500 MB
					// free return the first in the list.
					if(findStorageCard.nAvailableSize < storageCard.nAvailableSize)
					{
						findStorageCard = storageCard;
					}
				}
			}
		}
		return findStorageCard;
	}
	
	public StorageCard GetMaxSizeStorageCard(boolean bUsbDevice)
	{
		StorageCard findStorageCard = null;
		for(int i = 0;i < mArrayStorageCardList.size();i++)
		{
			StorageCard storageCard = mArrayStorageCardList.get(i);
			// Same search as above, limited to cards whose USB flag matches the argument.
			if(storageCard.bAvailable && storageCard.bUsbStorage==bUsbDevice)
			{
				if(findStorageCard == null)
				{
					findStorageCard = storageCard;
				}
				else
				{
					if(findStorageCard.nAvailableSize < storageCard.nAvailableSize)
					{
						findStorageCard = storageCard;
					}
				}
			}
		}
		return findStorageCard;
	}
	
	/**
	 * Returns null for a null or unknown path; a known card is returned even if unavailable, and
	 * re-measured only when available.
	 */
	public StorageCard UpdateStorageCard(String fliePath)
	{
		StorageCard storageCard = null;
		if(fliePath!=null)
		{
			storageCard = FindStorageCard(fliePath);
			if(storageCard!=null && storageCard.bAvailable)
				GetStorageCardSize(storageCard);
		}
		return storageCard;
	}

	/**
	 * Returns the internal list itself, so callers see later updates.
	 */
	public ArrayList<StorageCard> GetStorageCards()
	{
		return mArrayStorageCardList;
	}
}
