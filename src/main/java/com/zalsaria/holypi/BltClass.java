/*
 * Holds one RFCOMM serial-port link to the racket, reads from it on a background thread and writes
 * command frames to it. Create must run first: it gets the default adapter and the address last
 * saved under BindingName in the "BT" preferences. StartConnect drops any earlier link, connects,
 * keeps the output stream and starts read_loop, which hands each chunk of input to a new
 * CommunicationClass. When the stream ends on a socket that has not been replaced, the socket is
 * cleared and MY_MSG_BLUE_BROKEN is sent to the handler. The send methods pack little-endian ints
 * into write_frame, which returns false when no link is open.
 */
package com.zalsaria.holypi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 与拍子的蓝牙串口（SPP）连接：连接、读线程、组帧发送
 */
public class BltClass {

	//串口服务UUID
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Context context;
	private final Handler mHandler;
	private BluetoothAdapter _bluetooth = null;
	public BluetoothSocket _socket = null;
	public String BindingName = "ff:ff:ff:ff:ff:ff";
	private volatile OutputStream os = null;
	private Thread readThread = null;

	public BltClass(Context con, Handler handler)
	{
		context = con;
		mHandler = handler;
	}

	public void Create()
	{
		_bluetooth = BluetoothAdapter.getDefaultAdapter();
		SharedPreferences sp = context.getSharedPreferences("BT", Context.MODE_PRIVATE);
		BindingName = sp.getString("BindingName", "ff:ff:ff:ff:ff:ff");
	}

	/**
	 * 连接到address的拍子，成功后启动读线程
	 */
	public synchronized boolean StartConnect(String address)
	{
		// Close runs first, so the earlier socket and its read thread are dropped before a new one
		// is made.
		Close();
		BluetoothSocket socket = null;
		try {
			BluetoothDevice device = _bluetooth.getRemoteDevice(address);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			os = socket.getOutputStream();
			final InputStream is = socket.getInputStream();
			_socket = socket;
			BindingName = address;
			// The thread keeps its own socket reference, so read_loop can later tell whether
			// _socket still points at it.
			final BluetoothSocket mySocket = socket;
			readThread = new Thread() {
				public void run() {
					read_loop(mySocket, is);
				}
			};
			readThread.start();
			return true;
		} catch (IOException e) {
			Log.w("BltClass", "connect failed: " + e.getMessage());
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
			}
			_socket = null;
			return false;
		}
	}

	//读线程：收到的字节交给协议解析
	private void read_loop(BluetoothSocket socket, InputStream is)
	{
		CommunicationClass comm = new CommunicationClass(context, mHandler);
		byte[] buffer = new byte[1024];
		try {
			int n;
			while ((n = is.read(buffer)) >= 0) {
				comm.receiveBuffer(buffer, n);
			}
		} catch (IOException e) {
			Log.w("BltClass", "read: " + e.getMessage());
		}
		// 连接断开（不是自己关的才通知）
		synchronized (this) {
			// A null or different _socket means Close or a newer StartConnect has already replaced
			// this link, so no broken-link message is sent.
			if (_socket != socket) {
				return;
			}
			clear();
		}
		mHandler.sendEmptyMessage(MainActivity.MY_MSG_BLUE_BROKEN);
	}

	//关闭并丢弃socket
	public synchronized void clear()
	{
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
			}
			_socket = null;
			os = null;
		}
	}

	//关闭连接并结束读线程
	public synchronized void Close()
	{
		clear();
		if (readThread != null) {
			readThread.interrupt();
			readThread = null;
		}
	}

	public Boolean send_cmd(byte cmd, int value)
	{
		byte[] data = new byte[4];
		put_int(data, 0, value);
		return write_frame(cmd, data);
	}

	//空挥开关和灵敏度
	public boolean send_config(byte konghui, int progress)
	{
		byte[] data = new byte[5];
		data[0] = konghui;
		put_int(data, 1, progress);
		return write_frame(CommunicationClass.HexA4, data);
	}

	public boolean send_racket_config(byte cmd, Racket_Config config)
	{
		int[] values = config.toArray();
		byte[] data = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			put_int(data, i * 4, values[i]);
		}
		return write_frame(cmd, data);
	}

	/**
	 * Writes the low byte first: 0x01020304 becomes 04 03 02 01.
	 */
	private static void put_int(byte[] buf, int off, int v)
	{
		buf[off] = (byte) v;
		buf[off + 1] = (byte) (v >> 8);
		buf[off + 2] = (byte) (v >> 16);
		buf[off + 3] = (byte) (v >> 24);
	}

	/**
	 * 帧：A5 5A，长度，命令，数据，校验和（长度起到数据末的字节和的低8位），帧尾
	 */
	private boolean write_frame(byte cmd, byte[] data)
	{
		// The volatile field is read once, so a clear on another thread cannot turn it null
		// between the check and the write.
		OutputStream out = os;
		if (out == null) {
			return false;
		}
		// len is the index of the checksum byte. For send_cmd, 4 data bytes give len 8 and a
		// 10-byte frame: A5 5A 08 cmd d0 d1 d2 d3 sum AA.
		int len = data.length + 4;
		byte[] buf = new byte[len + 2];
		buf[0] = CommunicationClass.HexA5;
		buf[1] = CommunicationClass.Hex5A;
		buf[2] = (byte) len;
		buf[3] = cmd;
		System.arraycopy(data, 0, buf, 4, data.length);
		int sum = 0;
		for (int i = 2; i < len; i++) {
			// The sum covers the length byte, the command and the data. Adding signed bytes still
			// gives the right low 8 bits, which are all that is kept.
			sum += buf[i];
		}
		buf[len] = (byte) sum;
		buf[len + 1] = CommunicationClass.HexAA;
		try {
			// Locking the stream keeps frames written from two threads from interleaving.
			synchronized (out) {
				out.write(buf);
				out.flush();
			}
			return true;
		} catch (IOException e) {
			Log.w("BltClass", "write: " + e.getMessage());
			return false;
		}
	}
}
