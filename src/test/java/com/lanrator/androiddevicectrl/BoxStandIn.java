package com.lanrator.androiddevicectrl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

/**
 * Runs stubs/BoxStandIn.java as a separate process playing one box on a loopback address and
 * keeps what it prints, so a test can see what reached the box; with the waits that tests against
 * a box share.
 */
public class BoxStandIn {

	private final String mIp;
	private final Process mProcess;
	private final List<String> mLines = new ArrayList<String>();

	public BoxStandIn(String ip, int type, String name, File usb, File disk) throws Exception {
		mIp = ip;
		// The source launcher runs stubs/BoxStandIn.java directly. The path is relative, so tests
		// must run from the project root.
		String java = System.getProperty("java.home") + "/bin/java";
		// A null usb or disk is passed as "-".
		mProcess = new ProcessBuilder(java, "stubs/BoxStandIn.java", ip, String.valueOf(type), name,
				usb == null ? "-" : usb.getPath(), disk == null ? "-" : disk.getPath())
				.redirectErrorStream(true).start();
		// Drains the box's output, with stderr merged in, into mLines. Without draining, a full
		// pipe could stall the box.
		new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						synchronized (mLines) {
							mLines.add(line);
							// Wakes any waitFor blocked on mLines.
							mLines.notifyAll();
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
		// The constructor returns only after the box printed "ready", and fails after 10 s
		// otherwise.
		waitFor("ready");
	}

	/** Waits up to 10 s for a printed line containing text; fails the test if none comes. */
	public String waitFor(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (mLines) {
			while (true) {
				// Scans from the first line on each wake, so a line printed before the call also
				// matches.
				for (String line : mLines) {
					if (line.contains(text)) {
						return line;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("box never printed '" + text + "', printed: " + mLines);
				}
				// wait releases the lock for the reader thread. It may wake early, so left is
				// recomputed on each pass.
				mLines.wait(left);
			}
		}
	}

	/** Another controller's command to the box (another phone, or the box's own panel). */
	public void send(String cmd) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			byte[] b = cmd.getBytes("UTF-8");
			// Each command is one UTF-8 datagram to port 48001 on the box's address.
			s.send(new DatagramPacket(b, b.length, InetAddress.getByName(mIp), 48001));
		}
	}

	/** How many printed lines so far contain text. */
	public int count(String text) {
		int n = 0;
		synchronized (mLines) {
			for (String line : mLines) {
				if (line.contains(text)) {
					n++;
				}
			}
		}
		return n;
	}

	/** The phone's Wi-Fi switched on, connected with an address on this machine; or switched off. */
	static void wifi(boolean on) {
		WifiManager w = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Switching off changes only the enabled flag. The connection info still holds the
		// loopback address.
		w.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(w).setConnectionInfo(info);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app's main thread until c holds, for up to 10 s of real time. */
	static void until(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (c.call())
				return;
			// Checked after the condition, so a condition met at the deadline still passes. The 20
			// ms sleep lets background threads progress.
			assertTrue("condition never met", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public void stop() throws InterruptedException {
		// waitFor makes sure the process has exited, freeing its address and port before a new box
		// starts on the same IP.
		mProcess.destroy();
		mProcess.waitFor();
	}
}
