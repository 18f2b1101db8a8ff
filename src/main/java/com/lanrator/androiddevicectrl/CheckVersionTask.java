package com.lanrator.androiddevicectrl;

import android.content.pm.PackageInfo;
import android.util.Log;

/**
 * Started by MainActivity on its own thread: reads the installed version and logs it. The commit
 * names no update service, so none is asked.
 */
public class CheckVersionTask implements Runnable {

	@Override
	public void run() {
		// AppGlobal.mainContext must be set before this runs. A null context or an unknown package
		// ends in the catch, which only prints.
		try {
			PackageInfo packInfo = AppGlobal.mainContext.getPackageManager().getPackageInfo(
					AppGlobal.mainContext.getPackageName(), 0);
			Log.i("CheckVersionTask", "[CheckVersionTask] installed version " + packInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
