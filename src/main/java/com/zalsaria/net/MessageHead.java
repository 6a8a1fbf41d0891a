package com.zalsaria.net;

/**
 * 包头: msg is always 0x1000, size the length of what follows (bytes when the app sends, chars
 * when the server sends).
 */
public class MessageHead {

	private int msg;
	/**
	 * Server sizes count chars, which differ from bytes for non-ASCII text.
	 */
	private int size;

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
