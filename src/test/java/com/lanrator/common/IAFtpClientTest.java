package com.lanrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.lanrator.base.LibHost;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAFtpClientTest implements IAFtpClient.FtpConnectStatusListener, IAFtpClient.FtpProgressListener {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final List<String> events = new ArrayList<String>();
	final Handler handler = new Handler(Looper.getMainLooper());
	File home;
	FtpServer server;
	int port;

	public void ConnectListener(IAFtpClient ftp, int connectType, int connectStatus) {
		events.add("connect " + connectType + " " + connectStatus);
		if (connectType == IAFtpClient.FtpClientWork_RemoveResource && connectStatus == IAFtpClient.FtpClient_ConnectSuccess)
			ftp.DeleteUloadFile();
	}
	public void UploadListener(int state, long totalSize, long currentSize, IAFtpClient ftp) { events.add("upload " + state + " " + currentSize + "/" + totalSize); }
	public void DownloadListener(int state, long totalSize, long currentSize, IAFtpClient ftp) { }

	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("home");
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager um = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("box");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		um.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(um);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	@After
	public void stopServer() { server.stop(); }

	@Test
	public void connectUploadFolderWithProgressDeleteItDisconnect() throws Exception {
		File lesson = tmp.newFolder("lesson");
		new File(lesson, "sub").mkdir();
		Files.write(new File(lesson, "a.mp4").toPath(), new byte[1536 * 1024]);
		Files.write(new File(lesson, "sub/b.txt").toPath(), "notes".getBytes());
		IAFtpClient ftp = new IAFtpClient(this, handler);
		ftp.ConnectFtpServer(IAFtpClient.FtpClientWork_UploadResource, "127.0.0.1", port, "box", "secret");
		assertTrue(ftp.mLoginedFtpSuccess);
		ftp.SetProgressListener(this);
		ftp.InitUploadFileInfo("/upload", null, lesson.getPath(), "lesson");
		assertTrue(ftp.UploadFtpFile());
		while (ftp.mWorkThread.isAlive()) { LibHost.idle(); Thread.sleep(5); }
		LibHost.idle();
		long total = 1536 * 1024 + 5;
		assertEquals("upload 2 " + total + "/" + total, events.get(events.size() - 1));
		assertEquals(1536 * 1024, new File(home, "upload/lesson/a.mp4").length());
		assertEquals("notes", new String(Files.readAllBytes(new File(home, "upload/lesson/sub/b.txt").toPath())));
		events.clear();
		ftp.AskDeleteUloadFile();
		LibHost.idle();
		assertEquals("[connect 3 2]", events.toString());
		assertFalse(new File(home, "upload/lesson").exists());
		assertTrue(new File(home, "upload").isDirectory());
		assertFalse(ftp.mLoginedFtpSuccess);
	}

	@Test
	public void retryUploadSendsAgainAndDeleteRemovesTheSavePath() throws Exception {
		File lesson = tmp.newFolder("lesson");
		Files.write(new File(lesson, "a.txt").toPath(), "slides".getBytes());
		IAFtpClient ftp = new IAFtpClient(this, handler);
		ftp.ConnectFtpServer(IAFtpClient.FtpClientWork_UploadResource, "127.0.0.1", port, "box", "secret");
		ftp.SetProgressListener(this);
		ftp.InitUploadFileInfo("/upload", "2024", lesson.getPath(), "lesson");
		File sent = new File(home, "upload/2024/a.txt");
		for (int i = 0; i < 2; i++) {
			if (i == 0) assertTrue(ftp.UploadFtpFile()); else { sent.delete(); ftp.RetryUpload(); }
			while (ftp.mWorkThread.isAlive()) { LibHost.idle(); Thread.sleep(5); }
			LibHost.idle();
			assertEquals("upload 2 6/6", events.get(events.size() - 1));
			assertTrue(sent.isFile());
		}
		ftp.AskDeleteUloadFile();
		LibHost.idle();
		assertFalse(new File(home, "upload/2024").exists());
	}

	@Test
	public void failedUploadIsReported() throws Exception {
		IAFtpClient ftp = new IAFtpClient(this, handler);
		ftp.ConnectFtpServer(IAFtpClient.FtpClientWork_UploadResource, "127.0.0.1", port, "box", "secret");
		ftp.SetProgressListener(this);
		ftp.InitUploadFileInfo("/upload", "2024", new File(tmp.getRoot(), "gone").getPath(), "gone");
		assertTrue(ftp.UploadFtpFile());
		ftp.mWorkThread.join(5000);
		LibHost.idle();
		assertTrue(events.toString(), events.contains("upload 1 0/0"));
		assertTrue(new File(home, "upload/2024").isDirectory());
		ftp.DisConnectFtpServer();
	}

	@Test
	public void refusedLoginAndNoServer() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
		IAFtpClient ftp = new IAFtpClient(this, handler);
		ftp.ConnectFtpServer(IAFtpClient.FtpClientWork_ConnectionTest, "127.0.0.1", port, "box", "wrong");
		LibHost.idle();
		ftp.ConnectFtpServer(IAFtpClient.FtpClientWork_ConnectionTest, "127.0.0.1", closed, "box", "secret");
		LibHost.idle();
		assertEquals("[connect 1 1, connect 1 0]", events.toString());
		ftp.InitUploadFileInfo("/upload", null, home.getPath(), "home");
		assertFalse(ftp.UploadFtpFile());
	}
}
