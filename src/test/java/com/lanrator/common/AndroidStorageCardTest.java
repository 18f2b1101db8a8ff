package com.lanrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;

import com.lanrator.base.LibHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class AndroidStorageCardTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static String state(AndroidStorageCard.StorageCard c) {
		return c.bAvailable + " " + c.bUsbStorage + " " + c.nAvailableSize + "/" + c.nTotalSize;
	}

	@Test
	public void cardsEnumeratedAndMountBroadcastsReachListeners() throws Exception {
		LibHost host = LibHost.init(1);
		File usb = tmp.newFolder("usb0"), sd = tmp.newFolder("sdcard1");
		StorageManager sm = host.activity.getSystemService(StorageManager.class);
		shadowOf(sm).resetStorageVolumeList();
		for (File f : new File[] { usb, sd })
			shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(f.getName(), f, f.getName(), android.os.Process.myUserHandle(),
					Environment.MEDIA_MOUNTED).build());
		ShadowStatFs.registerStats(usb, 51200, 25600, 25600);
		ShadowStatFs.registerStats(sd, 102400, 12800, 12800);
		AndroidStorageCard cards = new AndroidStorageCard(host.activity, new Handler(Looper.getMainLooper()), true);
		assertEquals(2, cards.GetStorageCards().size());
		AndroidStorageCard.StorageCard u = cards.FindStorageCard(usb.getPath()), s = cards.FindStorageCard(sd.getPath());
		assertEquals("true true 100/200", state(u));
		assertEquals("true false 50/400", state(s));
		assertSame(s, cards.GetMaxSizeStorageCard(false));
		assertTrue(LibHost.journal().contains("NativeIsUsbDevice(" + usb.getPath() + ") = 1"));

		List<String> seen = new ArrayList<String>();
		AndroidStorageCard.OnStorageCardStateListener listener = c -> seen.add(new File(c.mFilePath).getName() + " " + state(c));
		cards.Register(listener);
		host.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(usb)));
		LibHost.idle();
		assertSame(s, cards.GetMaxSizeStorageCard());
		cards.UnRegister(listener);
		cards.Register(listener);
		ShadowStatFs.registerStats(usb, 51200, 1280, 1280);
		host.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
		LibHost.idle();
		assertEquals("[usb0 true true 100/200, usb0 false true 100/200, sdcard1 true false 50/400, usb0 true true 5/200]", seen.toString());
		assertEquals(5, cards.RefreshStorageCardSize(usb.getPath()));
		assertEquals(0, cards.RefreshStorageCardSize("/mnt/usb9"));
		cards.UnRegister(listener);
		cards.UnRegister(listener);
	}
}
