/*
 * Carries one happy-hour price entry as a mutable bean: a record id, a user id, a dish id, from/to
 * times and days as text, and the price. Setters store values unchanged, and nothing checks that
 * fromTime comes before toTime or that the day values are valid.
 */
package com.zenneria.model;

import java.math.BigDecimal;

/**
 * Happy-hour price for one dish in a time window; times and days are text, price is null
 * until set.
 */
public class HappyHour {

	private int id;
	/**
	 * The int ids read 0 until set, so an unset entry and one holding id 0 look the same.
	 */
	private int userid;
	private int dishid;
	private String fromTime;
	private String toTime;
	private String fromDay;
	private String toDay;
	private BigDecimal price;

	public HappyHour() {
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

	public int getDishid() {
		return dishid;
	}
	public void setDishid(int dishid) {
		this.dishid = dishid;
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

	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
