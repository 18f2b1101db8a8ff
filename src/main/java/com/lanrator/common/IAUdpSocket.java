/*
 * Receives UDP datagrams on a background WorkerThread and hands each to a callback. StartSocket
 * binds a DatagramSocket to the address and port the InterfaceUdpSocket supplies, applies its
 * buffer size and receive timeout, and starts the thread. StopSocket clears mStart and closes the
 * socket, which ends the receive loop.
 */
package com.lanrator.common;

import com.lanrator.base.InterfaceThreadWork;
import com.lanrator.base.WorkerThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class IAUdpSocket {

	private DatagramSocket mUdpSocket=null;
	private WorkerThread mUdpRcvThread = null;
	/**
	 * Written by the caller's thread and read by the receive loop, hence volatile.
	 */
	private volatile boolean mStart=false;
	public InterfaceUdpSocket mInterfaceUdpSocket = null;
	private int mRcvBufferLen =10240;
	/**
	 * One buffer and packet serve every receive, so callback data is overwritten by the next
	 * datagram and must be copied to be kept.
	 */
	private byte[] mRcvBuffer = new byte[mRcvBufferLen];
	private DatagramPacket mDataPacket = new DatagramPacket(mRcvBuffer, mRcvBufferLen);
	public static int ClientUdpSocket = 0;
	public static int ServerUdpSocket = 0;
	
	public interface InterfaceUdpSocket{
		int getBindUdpPort();
		String getBindUdpAddress();
		void callbackUdpData(byte[] udpData,int dataLen);
		int getUdpRcvBufferSize();
		int getUdpRcvTimeout();
	}
	
	
	public IAUdpSocket(InterfaceUdpSocket interfaceUdpSocket){
		mInterfaceUdpSocket = interfaceUdpSocket;
	}
	public boolean IsSocketWorking(){
		return mStart;
	}
	/**
	 * Returns true at once when already started, without rebinding. Any SocketException while
	 * binding or configuring returns false and leaves mStart false.
	 */
	public boolean StartSocket(int socketType){
		if (mInterfaceUdpSocket != null){
			if (mStart == true){
				return true;
			}
			String strAddress = mInterfaceUdpSocket.getBindUdpAddress();
			int port = mInterfaceUdpSocket.getBindUdpPort();
			InetSocketAddress netAddress = new InetSocketAddress(strAddress,port);
			try {
				mUdpSocket = new DatagramSocket(netAddress);
			} catch (SocketException e) {
				e.printStackTrace();
				return false;
			}
			try {
				mUdpSocket.setReceiveBufferSize(mInterfaceUdpSocket.getUdpRcvBufferSize());
			} catch (SocketException e) {
				e.printStackTrace();
				return false;
			}
			try {
				// With a nonzero timeout, receive throws periodically, which lets the loop check
				// mStart again.
				mUdpSocket.setSoTimeout(mInterfaceUdpSocket.getUdpRcvTimeout());
			} catch (SocketException e) {
				e.printStackTrace();
				return false;
			}
			mStart = true;
			mUdpRcvThread = new WorkerThread(new WorkThreadInterface());
			mUdpRcvThread.start();
			return mStart;
		}	
		return false;
	}
	
	private class WorkThreadInterface implements InterfaceThreadWork{
		// The worker keeps the socket it was started with, since StopSocket nulls the field,
		// even before the worker has begun.
		private final DatagramSocket mSocket = mUdpSocket;

		@Override
		public void NotifyQuit() {
		}
		
		@Override
		public void Work() {
			while(mStart == true && !mSocket.isClosed()){
				try {
					mSocket.receive(mDataPacket);
				} catch (IOException e) {
					e.printStackTrace();
					// Errors and timeouts do not end the loop; only mStart turning false or the
					// socket being closed does.
					continue;
				}	
				// The callback runs on the receive thread and gets this datagram's length, not the
				// buffer's.
				mInterfaceUdpSocket.callbackUdpData(mDataPacket.getData(),mDataPacket.getLength());
			}
			
		}
	}
	
	/**
	 * Does nothing when the socket was not started.
	 */
	public void StopSocket(){
		if (mStart == true){
			if (mUdpSocket != null){
				mStart = false;
				mUdpSocket.close();
				mUdpRcvThread = null;
				mUdpSocket = null;
			}
		}
	}
	
	public void SendData(byte[] data,int dataLen,String ipAddress,int port){
	}
}
