package com.lanrator.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDeviceOpenStateTest {

	@Test
	public void openStateRegistry() {
		LibHost.init(1);
		for (Iterator<AppDeviceOpenState.DeviceState> it = AppDeviceOpenState.GetIterator(); it.hasNext(); it.remove()) it.next();
		AppDeviceOpenState.AddDeviceState(1, 1, IactiveAppMacro.MAIN_CAMERA);
		AppDeviceOpenState.AddDeviceState(2, 0, IactiveAppMacro.DSHARE_CAMERA);
		assertTrue(AppDeviceOpenState.HasChannelOpened(1));
		assertFalse(AppDeviceOpenState.HasChannelOpened(2));
		assertFalse(AppDeviceOpenState.HasChannelOpened(3));
		assertTrue(AppDeviceOpenState.HasOtherChannelOpened(2));
		assertFalse(AppDeviceOpenState.HasOtherChannelOpened(1));
		assertEquals(1, AppDeviceOpenState.GetOtherChannelOpened(2));
		assertEquals(-1, AppDeviceOpenState.GetOtherChannelOpened(1));
		assertTrue(AppDeviceOpenState.UpdateDeviceState(2, 1));
		assertFalse(AppDeviceOpenState.UpdateDeviceState(3, 1));
		assertEquals(2, AppDeviceOpenState.GetDeviceOpenSuccessCount());
		assertEquals(2, AppDeviceOpenState.GetDeviceStateByDeviceType(IactiveAppMacro.VideoDevice_DSHARE).nChannel);
		AppDeviceOpenState.AddDeviceState(1, 0, IactiveAppMacro.DSHARE_CAMERA);
		AppDeviceOpenState.DeviceState one = AppDeviceOpenState.GetDeviceState(1);
		assertEquals("0 10 0", one.state + " " + one.nViType + " " + one.nDeviceIndex);
		assertEquals(1, AppDeviceOpenState.GetDeviceOpenSuccessCount());
		assertTrue(AppDeviceOpenState.DelDeviceState(1));
		assertFalse(AppDeviceOpenState.DelDeviceState(1));
		assertEquals(-1, AppDeviceOpenState.GetOtherChannelOpened(2));
	}
}
