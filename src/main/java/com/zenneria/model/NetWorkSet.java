package com.zenneria.model;

/**
 * POS address setting; port is kept as text, and type is the default menu refresh type
 * (0 common, 1 forced).
 */
public class NetWorkSet {

	private String ip;
	/**
	 * Text, so a caller has to parse it before connecting; a non-number is not caught here.
	 */
	private String port;
	private int instruct;
	private int type;

	public NetWorkSet() {
	}

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}

	public int getInstruct() {
		return instruct;
	}
	public void setInstruct(int instruct) {
		this.instruct = instruct;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
