/*
 * Serializable, mutable payment summary for one order, keyed by order_id and table_id, holding
 * BigDecimal amounts, int counts and flags, and time strings behind plain accessors. None of the
 * setters compute or validate, so total_due, change and the other amounts hold only what callers
 * assign, and none is derived from another.
 */
package com.zenneria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPay implements Serializable {
	/**
	 * Fixed serialization version id; changing it stops instances written under the old value from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;

	public BigDecimal getLast_value() {
		return last_value;
	}

	public void setLast_value(BigDecimal last_value) {
		this.last_value = last_value;
	}

	private BigDecimal last_value;

	public BigDecimal getDiscount_value() {
		return discount_value;
	}

	public void setDiscount_value(BigDecimal discount_value) {
		this.discount_value = discount_value;
	}

	private BigDecimal discount_value;
	private String order_id;
	/**
	 * Every BigDecimal field starts null, including tips and last_value, so callers must set a
	 * value before any arithmetic such as total_price plus tax plus service_charge.
	 */
	private BigDecimal total_price;
	private BigDecimal tax;
	private BigDecimal service_charge;
	private BigDecimal total_due;
	private BigDecimal change;
	private int table_id;
	private String start_time;
	private int people_num;
	private int status;
	/**
	 * discount is an int, separate from the BigDecimal discount_value; neither one is applied to
	 * total_price or total_due here.
	 */
	private int discount;
	private String payway;
	private BigDecimal tips;
	/**
	 * Times are plain Strings; no parsing or format check happens, and order_datetime and
	 * start_time are set independently.
	 */
	private String order_datetime;

	public BigDecimal getTax() {
		return tax;
	}

	public String getOrder_datetime() {
		return order_datetime;
	}

	public void setOrder_datetime(String order_datetime) {
		this.order_datetime = order_datetime;
	}


	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public BigDecimal getService_charge() {
		return service_charge;
	}

	public void setService_charge(BigDecimal service_charge) {
		this.service_charge = service_charge;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	/** default constructor */
	public OrderPay() {
	}

	// Property accessors

	public BigDecimal getTotal_due() {
		return total_due;
	}

	public void setTotal_due(BigDecimal total_due) {
		this.total_due = total_due;
	}

	public BigDecimal getChange() {
		return change;
	}

	public void setChange(BigDecimal change) {
		this.change = change;
	}

	public int getTable_id() {
		return this.table_id;
	}

	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getOrder_id() {
		return this.order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public BigDecimal getTotal_price() {
		return this.total_price;
	}

	public void setTotal_price(BigDecimal total_price) {
		this.total_price = total_price;
	}

	public int getPeople_num() {
		return this.people_num;
	}

	public void setPeople_num(int people_num) {
		this.people_num = people_num;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public String getPayway() {
		return payway;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BigDecimal getTips() {
		return tips;
	}

	public void setTips(BigDecimal tips) {
		this.tips = tips;
	}
}
