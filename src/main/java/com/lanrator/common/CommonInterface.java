/*
 * Static helpers for the current time in milliseconds, a two-byte little-endian short, and a local
 * timestamp string.
 */
package com.lanrator.common;

import java.util.Calendar;

public class CommonInterface {

	public static long GetCurrentTime()
	{
		return  System.currentTimeMillis();
	}

	/**
	 * Needs at least two bytes: b[1] is the high byte and b[0] the low one, so {0x34, 0x12} gives
	 * 0x1234.
	 */
	public  static short toShort(byte[] b)
	{
			short s = 0;
			s = (short) (s | b[1] & 0xff);
			s = (short) (s << 8);
			s = (short) (s | b[0] & 0xff);
			return s;
	}
	
	public static String getTimeString()
	{
		String sTime = null;
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1.
		sTime = String.format("%4d-%02d-%02d(%02d-%02d-%02d)", c.get(Calendar.YEAR),c.get(Calendar.MONTH) + 1,c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),c.get(Calendar.SECOND));
		return sTime;
	}
	
}
