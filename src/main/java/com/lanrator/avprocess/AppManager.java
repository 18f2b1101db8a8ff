/*
 * Empty common base class that the audio and window managers extend.
 */
package com.lanrator.avprocess;

// 各个功能管理器的基类
public class AppManager {
	public AppManager() {

	}

}
