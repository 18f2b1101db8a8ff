package com.lanrator.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordFileStreamTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writeReadAndDelete() throws Exception {
		String path = new File(tmp.getRoot(), "a.pcm").getPath();
		InterfaceFileStream stream = new RecordFileStream();
		assertEquals(0, stream.ReadFile(new byte[4], 4));
		assertFalse(stream.OpenFileRead(path));
		assertTrue(stream.OpenFileWrite(path));
		stream.WriteFile(new byte[] { 1, 2, 3, 4, 5 }, 3);
		stream.WriteFile(new byte[] { 6, 7 }, 2);
		stream.CloseFile();
		assertFalse(stream.IsFileOutputOpen());
		assertTrue(stream.OpenFileRead(path));
		byte[] buffer = new byte[4];
		assertEquals(4, stream.ReadFile(buffer, 4));
		assertArrayEquals(new byte[] { 1, 2, 3, 6 }, buffer);
		assertEquals(1, stream.ReadFile(buffer, 4));
		assertEquals(-1, stream.ReadFile(buffer, 4));
		stream.CloseFile();
		assertFalse(stream.IsFileInputOpen());
		stream.DeleteFile(path);
		assertFalse(new File(path).exists());
	}
}
