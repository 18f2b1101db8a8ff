/*
 * Work to run on a thread, followed by a notice to quit.
 */
package com.lanrator.base;

public interface InterfaceThreadWork {
	
	public abstract void Work();
	
	public abstract void NotifyQuit();
}
