package com.zalsaria.net;

/**
 * One request: the command code and the JSON text of the object sent with it.
 */
public class PacketData {

	private int cmd;
	/**
	 * Holds text, not bytes; its encoded length can differ from length().
	 */
	private String data;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
