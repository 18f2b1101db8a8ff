package com.lanrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class IAUdpSocketTest implements IAUdpSocket.InterfaceUdpSocket {
	int port;
	final List<String> received = new CopyOnWriteArrayList<String>();

	public int getBindUdpPort() { return port; }
	public String getBindUdpAddress() { return "127.0.0.1"; }
	public void callbackUdpData(byte[] udpData, int dataLen) { received.add(new String(udpData, 0, dataLen)); }
	public int getUdpRcvBufferSize() { return 10240; }
	public int getUdpRcvTimeout() { return 200; }

	@Test
	public void receivesEachDatagramThenStops() throws Exception {
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) { port = probe.getLocalPort(); }
		IAUdpSocket socket = new IAUdpSocket(this);
		assertTrue(socket.StartSocket(IAUdpSocket.ServerUdpSocket));
		assertTrue(socket.StartSocket(IAUdpSocket.ServerUdpSocket));
		try (DatagramSocket sender = new DatagramSocket()) {
			assertFalse(new IAUdpSocket(this).StartSocket(IAUdpSocket.ServerUdpSocket));
			for (String s : new String[] { "hello box", "hi", "second hello" })
				sender.send(new DatagramPacket(s.getBytes(), s.length(), InetAddress.getByName("127.0.0.1"), port));
			for (int i = 0; i < 200 && received.size() < 3; i++) Thread.sleep(10);
			socket.StopSocket();
			assertFalse(socket.IsSocketWorking());
			sender.send(new DatagramPacket("late".getBytes(), 4, InetAddress.getByName("127.0.0.1"), port));
		}
		Thread.sleep(300);
		assertEquals("[hello box, hi, second hello]", received.toString());
		new DatagramSocket(port, InetAddress.getByName("127.0.0.1")).close();
	}
}
