package com.lanrator.androiddevicectrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs stubs/BoxStandIn.java as a separate process playing one box on a loopback address and
 * keeps what it prints, so a test can see what reached the box.
 */
public class BoxStandIn {

	private final Process mProcess;
	private final List<String> mLines = new ArrayList<String>();

	public BoxStandIn(String ip, int type, String name, File usb, File disk) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		mProcess = new ProcessBuilder(java, "stubs/BoxStandIn.java", ip, String.valueOf(type), name,
				usb == null ? "-" : usb.getPath(), disk == null ? "-" : disk.getPath())
				.redirectErrorStream(true).start();
		new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						synchronized (mLines) {
							mLines.add(line);
							mLines.notifyAll();
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
		waitFor("ready");
	}

	/** Waits up to 10 s for a printed line containing text; fails the test if none comes. */
	public String waitFor(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (mLines) {
			while (true) {
				for (String line : mLines) {
					if (line.contains(text)) {
						return line;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("box never printed '" + text + "', printed: " + mLines);
				}
				mLines.wait(left);
			}
		}
	}

	public void stop() throws InterruptedException {
		mProcess.destroy();
		mProcess.waitFor();
	}
}
