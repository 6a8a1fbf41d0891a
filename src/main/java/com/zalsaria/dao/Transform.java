/*
 * Decodes little-endian values from racket frame bytes at an offset: one unsigned byte, a signed
 * 16-bit short and a 32-bit int.
 */
package com.zalsaria.dao;

/**
 * 拍子数据帧的字节转换，低字节在前（与 Communicationmodule 的 tolh/vtolh 同序）
 */
public class Transform {

	//无符号字节 0..255
	public static int byteToInt(byte b)
	{
		return b & 0xff;
	}

	//有符号16位
	public static short getShort(byte[] buf, int off)
	{
		// Only the low byte is masked, so the high byte sign-extends: bytes FF 7F give 32767, and
		// bytes FF FF give -1.
		return (short) ((buf[off] & 0xff) | (buf[off + 1] << 8));
	}

	//32位
	public static int mybytesToInt(byte[] buf, int off)
	{
		return (buf[off] & 0xff) | ((buf[off + 1] & 0xff) << 8)
				| ((buf[off + 2] & 0xff) << 16) | (buf[off + 3] << 24);
	}
}
