/*
 * Sends the raw photo bytes of an ID card to a remote UDP service and turns the reply into a
 * Bitmap, on its own thread. regulardata wraps the bytes in a frame with a 6-byte header and a
 * 2-byte trailer, and run sends that frame and unwraps the reply by the same layout. The caller
 * must set img, listener, userInfo and uuid before start().
 */
package com.evretec.smartposapi.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.keshengxuanyi.mobilereader.UserInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class HeadPortraitThread extends Thread{
	
	// 采用UDP方式，发送照片数据并接收解码后的头像
	private String headip = "dc.jsske.com";
	private int headport = 9098;
	/**
	 * Photo bytes to send, read by run(); if it is unset, regulardata throws and ERROR_EXCEPTION
	 * is reported.
	 */
	byte[] img;
	public UserInfo userInfo;
	public String uuid;
	public IdCardListener listener;

	/**
	 * Output is len + 8 bytes: the payload starts at offset 6, and its length sits in bytes 4 and
	 * 5 as a 16-bit big-endian value. Example: 1024 bytes pads to "0000010000000000", giving d[4]
	 * = 4 and d[5] = 0.
	 */
	private byte[] regulardata(byte[] c) {
		int len = c.length;
		byte[] d = new byte[len + 8];
		int orilen = len;

		String binarystr = Integer.toBinaryString(orilen);
		int binarystrlen = binarystr.length();
		for (int i = 0; i < 16 - binarystrlen; i++) {
			binarystr = "0" + binarystr;
		}
		int val = Integer.valueOf(binarystr.substring(0, 8), 2);
		d[4] = (byte) val;
		int val2 = Integer.valueOf(binarystr.substring(8, 16), 2);
		d[5] = (byte) val2;

		d[0] = (byte) 0xFF;
		d[1] = 0x03;
		d[2] = 0x05;
		d[3] = 0x00;
		d[len + 6] = 0x00;
		d[len + 7] = (byte) 0xAA;
		System.arraycopy(c, 0, d, 6, c.length);

		return d;
	}

	@Override
	public synchronized void run() {
		super.run();

		DatagramSocket socket = null;
		DatagramPacket packet = null;
		byte[] data = null;
		Bitmap bitmap = null;
		try {
			data = regulardata(img);
			DatagramPacket packet0 = new DatagramPacket(data, data.length,
					InetAddress.getByName(headip), headport);// 发送数据包
			packet0.setData(data, 0, data.length);
			socket = new DatagramSocket();
			socket.send(packet0);
			byte[] buf = new byte[5000];
			for (int i = 0; i < buf.length && i < 100; i++) {
				buf[i] = (byte) 0x00;
			}
			byte[] headPortin = null;
			try {
				packet = new DatagramPacket(buf, buf.length);
				// Waits at most 500 ms for the reply; a timeout leads to exactly one resend in the
				// catch below.
				socket.setSoTimeout(500);// 添加发送和接收超时时间设置
				socket.receive(packet);// 接收返回的头像数据
				int packetcont = packet.getLength();
				// Drops the 6-byte header and the 2-byte trailer; a reply shorter than 8 bytes
				// gives a negative size, which the outer catch reports as ERROR_EXCEPTION.
				headPortin = new byte[packetcont - 8];
				System.arraycopy(buf, 6, headPortin, 0, headPortin.length);
				bitmap = BitmapFactory
						.decodeByteArray(headPortin, 0, headPortin.length);
				listener.idCardReadResult(IdCardState.SUCCESS, userInfo, uuid, bitmap);
			} catch (SocketTimeoutException e) {

				e.printStackTrace();
				// 超时后重发一次
				try {
					socket.send(packet0);
					socket.setSoTimeout(500);// 添加发送和接收超时时间设置
					socket.receive(packet);// 接收返回的头像数据
					int packetcont = packet.getLength();
					headPortin = new byte[packetcont - 8];
					System.arraycopy(buf, 6, headPortin, 0, headPortin.length);
					bitmap = BitmapFactory.decodeByteArray(headPortin, 0,
							headPortin.length);
					listener.idCardReadResult(IdCardState.SUCCESS, userInfo, uuid, bitmap);
				} catch (SocketTimeoutException e1) {
					e1.printStackTrace();
					// A second timeout ends the attempt, and the listener gets no user info, uuid
					// or photo.
					listener.idCardReadResult(IdCardState.ERROR_EXCEPTION, null, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.idCardReadResult(IdCardState.ERROR_EXCEPTION, null, null, null);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
