/*
 * Base render that keeps its IAWindow; UpdatePosition does nothing unless overridden.
 */
package com.lanrator.avprocess;

public class WindowRender
{
	
	IAWindow mWindow = null; 
	public WindowRender(IAWindow win)
	{
		mWindow = win;
	}
	public void UpdatePosition()
	{
		
	}
}
