/*
 * Holds one named menu time window as a mutable bean; the bounds are plain strings, and nothing
 * here parses them, compares them or checks that the from values come before the to values.
 */
package com.zenneria.model;

/**
 * Menu time window; times are "HH:mm" text and days are day names or "everyday".
 */
public class MenuTime {

	/**
	 * Reads 0 until setId runs.
	 */
	private int id;
	private String name;
	private String fromTime;
	private String toTime;
	private String fromDay;
	private String toDay;

	public MenuTime() {
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getFromTime() {
		return fromTime;
	}
	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}
	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getFromDay() {
		return fromDay;
	}
	public void setFromDay(String fromDay) {
		this.fromDay = fromDay;
	}

	public String getToDay() {
		return toDay;
	}
	public void setToDay(String toDay) {
		this.toDay = toDay;
	}
}
