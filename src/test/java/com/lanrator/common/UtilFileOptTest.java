package com.lanrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilFileOptTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileSizeOfAFileAndOfATree() throws Exception {
		File root = tmp.newFolder("lesson");
		new File(root, "sub/deeper").mkdirs();
		Files.write(new File(root, "a.pcm").toPath(), new byte[1000]);
		Files.write(new File(root, "sub/b.pcm").toPath(), new byte[200]);
		Files.write(new File(root, "sub/deeper/c.pcm").toPath(), new byte[30]);
		assertEquals(1230, UtilFileOpt.GetFileSize(root));
		assertEquals(200, UtilFileOpt.GetFileSize(new File(root, "sub/b.pcm")));
	}

	@Test
	public void timeStringAndSamples() {
		long before = CommonInterface.GetCurrentTime();
		String time = CommonInterface.getTimeString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d\\(\\d\\d-\\d\\d-\\d\\d\\)"));
		assertTrue(CommonInterface.GetCurrentTime() >= before);
		assertEquals(0x1234, CommonInterface.toShort(new byte[] { 0x34, 0x12 }));
		assertEquals(-32768, CommonInterface.toShort(new byte[] { 0, (byte) 0x80 }));
	}
}
