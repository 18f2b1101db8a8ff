package com.lanrator.avprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.os.Environment;

import com.lanrator.base.AppAVCodec;
import com.lanrator.base.IAAndroidAppLib;
import com.lanrator.base.IactiveAppConfig;
import com.lanrator.base.LibHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AppAudioManagerTest {
	// Each read gives 20 ms of 48 kHz mono PCM whose samples are all 0x2000, so the volume is 50.
	static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
		public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
			for (int i = off; i + 1 < off + size; i += 2) { b[i] = 0; b[i + 1] = 0x20; }
			try { Thread.sleep(20); } catch (InterruptedException e) { }
			return size;
		}
	};
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, audio, format) -> {
		synchronized (played) { played.write(audio, 0, audio.length); }
	};
	final List<String> ui = new ArrayList<String>();
	AppAudioManager am;

	@Before
	public void setUp() {
		ShadowAudioRecord.setSource(MIC);
		ShadowAudioTrack.addAudioDataListener(track);
	}

	@After
	public void tearDown() {
		if (am != null) { am.StopCapture(); am.StopPlay(); am.StopPlayAudioFile(); }
		ShadowAudioTrack.removeAudioDataListener(track);
		ShadowAudioRecord.clearSource();
	}

	AppAudioManager create(int nDeviceType) {
		LibHost.init(nDeviceType);
		am = IAAndroidAppLib.CreateAudioManager();
		am.Register(new AppAudioStateMessage.OnAudioVoiceListener() {
			public void onDrawMicro(int v, boolean mute) { ui.add("micro " + v + " " + mute); }
			public void onDrawLouder(int v, boolean mute) { ui.add("louder " + v + " " + mute); }
		});
		return am;
	}

	static void waitFor(String prefix, int n) throws Exception {
		for (int i = 0; i < 300 && LibHost.count(prefix) < n; i++) { Thread.sleep(10); LibHost.idle(); }
	}

	int playedSize() { synchronized (played) { return played.size(); } }

	@Test
	public void captureReachesEngineAndVolumeListener() throws Exception {
		create(1);
		am.StartCapture(AppAVCodec.WAVE_FORMAT_48M16);
		waitFor("NativeInputRawAudio", 15);
		am.StopCapture();
		LibHost.idle();
		List<String> j = LibHost.journal();
		assertTrue(j.toString(), j.containsAll(Arrays.asList("NativeSetEnableUsbAudio(true, true)", "NativeSetVoiceAgcRatio(0.5)",
				"NativeStartAudioCapture()", "NativeInputRawAudio([1920 bytes], 1920, 0, 16384)", "NativeSetAudioAEC(true, 80)", "NativeStopAudioCapture()")));
		assertTrue(ui.toString(), ui.contains("micro 50 false"));
		assertEquals("micro 50 true", ui.get(ui.size() - 1));
	}

	@Test
	public void udpPcmIsPlayedAndReported() throws Exception {
		create(2).StartPlay(48000);
		byte[] pcm = new byte[1920];
		for (int i = 1; i < pcm.length; i += 2) pcm[i] = 0x20;
		try (DatagramSocket s = new DatagramSocket()) {
			for (int i = 0; i < 10; i++) {
				s.send(new DatagramPacket(pcm, pcm.length, InetAddress.getByName("127.0.0.1"), 15000));
				Thread.sleep(20);
			}
		}
		for (int i = 0; i < 300 && playedSize() < 10 * 1920; i++) Thread.sleep(10);
		LibHost.idle();
		assertEquals(10 * 1920, playedSize());
		assertEquals(Arrays.asList("louder 50 false"), ui);
	}

	@Test
	public void recordToFileThenPlayItBack() throws Exception {
		create(2).StartRecordAudioFile(AppAVCodec.WAVE_FORMAT_48M16);
		waitFor("NativeInputRawAudio", 12);
		am.StopRecordAudioFile();
		File pcm = new File(Environment.getExternalStorageDirectory(), "iactive_audio.pcm");
		byte[] recorded = Files.readAllBytes(pcm.toPath());
		assertTrue("" + recorded.length, recorded.length >= 10 * 1920 && recorded.length % 1920 == 0);
		ui.clear();
		am.StartPlayAudioFile(48000);
		am.mPlayDevice.mWorkThread.join(5000);
		am.StopPlayAudioFile();
		LibHost.idle();
		assertTrue(Arrays.equals(recorded, played.toByteArray()));
		assertTrue(ui.toString(), ui.contains("louder 50 false"));
	}

	@Test
	public void unsupportedFormatAndMissingFileStartNothing() throws Exception {
		create(2).StartCapture(AppAVCodec.WAVE_FORMAT_16M16 + 1);
		assertFalse(am.mRecordDevice.mDeviceRecording);
		new File(Environment.getExternalStorageDirectory(), "iactive_audio.pcm").delete();
		am.StartPlayAudioFile(48000);
		assertFalse(am.mPlayDevice.mOpenReadFile);
		assertNull(am.mPlayDevice.mWorkThread);
		LibHost.idle();
		assertTrue(ui.isEmpty());
		assertEquals(0, playedSize());
	}

	@Test
	public void devicesAndAec() throws Exception {
		create(1).StartCapture(AppAVCodec.WAVE_FORMAT_16M16);
		am.SetCapture(3);
		assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, IactiveAppConfig.m_defaultRecordDevice);
		assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, am.mRecordDevice.mAudioRecorder.getAudioSource());
		am.SetAEC(false);
		assertTrue(LibHost.journal().contains("NativeSetAudioAEC(false, 80)"));
		am.StopCapture();
		create(2).SetPlayDevice(3);
		assertEquals(3, am.mPlayDevice.mPlayDeviceIndex);
	}
}
