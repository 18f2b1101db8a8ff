/*
 * Thread that calls its work object's Work and then NotifyQuit, both on the new thread; with null
 * work it does nothing.
 */
package com.lanrator.base;

public class WorkerThread extends Thread{

	public InterfaceThreadWork mAppWork = null;
	
	public WorkerThread(InterfaceThreadWork lpWork){
		this.mAppWork = lpWork;
	}
	
	
	@Override
	public void run() {
		
		if(mAppWork != null){
			mAppWork.Work();
			mAppWork.NotifyQuit();
		}
	}

}
