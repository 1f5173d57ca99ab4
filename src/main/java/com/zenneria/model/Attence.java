package com.zenneria.model;

/**
 * Attendance row of one staff uid; the dates are long values, and date_out is only set.
 */
public class Attence {

	/**
	 * Unset fields read as 0, so a new Attence has uid 0 and both dates 0 until the setters run.
	 */
	private int uid;
	private long date_in;
	private long date_out;

	public Attence() {
	}

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getDate_in() {
		return date_in;
	}
	public void setDate_in(long date_in) {
		this.date_in = date_in;
	}

	public void setDate_out(long date_out) {
		this.date_out = date_out;
	}
}
