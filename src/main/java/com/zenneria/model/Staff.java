package com.zenneria.model;

/**
 * Staff member; pwd is the PIN, and id is above 0 for a real staff row.
 */
public class Staff {

	/**
	 * Defaults to 0 when unset, which the class comment counts as no real staff row.
	 */
	private int id;
	private int userid;
	private String username;
	/**
	 * The PIN is text, so leading zeros survive.
	 */
	private String pwd;

	public Staff() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
