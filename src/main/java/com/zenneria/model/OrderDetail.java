/*
 * Serializable, mutable entry of one dish within an order, keyed by order_id and dish_id, holding
 * several independent price amounts, counts, sending state, additions text and combo fields, each
 * behind a plain getter and setter. No method computes or checks anything, so a total such as dish
 * price plus addition price must be worked out by callers. ComboCategoryItem holds lists of these
 * objects.
 */
package com.zenneria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderDetail implements Serializable {
	/**
	 * Fixed serialization version id, also returned by the static getSerialversionuid; changing it
	 * makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// Fields
	private String order_id;
	private int dish_id;
	private BigDecimal dish_price;
	/**
	 * number and num are separate int fields with separate accessors; setting one leaves the other
	 * at its own value.
	 */
	private int number;
	private int status;
	private int sent;
	private String sentTime;
	private int num;
	private int tmpid;
	/**
	 * md5_sign and parent_md5 are plain strings; no method here computes, hashes or compares them,
	 * so they hold whatever callers pass in.
	 */
	private String md5_sign;
	/**
	 * price, dish_price, extra_price and dish_addition_price are four separate BigDecimal fields
	 * that start null; no method here sums them or keeps them in step.
	 */
	private BigDecimal price;
	private String reason;
	private int seq;

	public String getDish_addtionids() {
		return dish_addtionids;
	}

	/**
	 * The accessor names keep the field spellings dish_addtionids and dish_additons, so JavaBeans
	 * property names derived from them follow those exact spellings.
	 */
	public void setDish_addtionids(String dish_addtionids) {
		this.dish_addtionids = dish_addtionids;
	}

	private String dish_addtionids;
	private BigDecimal extra_price;

	public String getDish_additons() {
		return dish_additons;
	}

	public void setDish_additons(String dish_additons) {
		this.dish_additons = dish_additons;
	}

	private String dish_additons;
	private String dish_name;
	private int dish_printid;
	private BigDecimal dish_addition_price;

	public BigDecimal getExtra_price() {
		return extra_price;
	}

	public void setExtra_price(BigDecimal extra_price) {
		this.extra_price = extra_price;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public BigDecimal getDish_addition_price() {
		return dish_addition_price;
	}

	public void setDish_addition_price(BigDecimal dish_addition_price) {
		this.dish_addition_price = dish_addition_price;
	}

	public int getDish_printid() {
		return dish_printid;
	}

	public void setDish_printid(int dish_printid) {
		this.dish_printid = dish_printid;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	// Constructors

	/** default constructor */
	public OrderDetail(){}

	private String parent_md5;

	// Property accessors
	public String getDish_memo() {
		return dish_memo;
	}

	public void setDish_memo(String dish_memo) {
		this.dish_memo = dish_memo;
	}

	private String dish_memo;
	private int dish_discount;
	private int category_id;
	/**
	 * is_combo and category_id are plain ints that default to 0; nothing here derives either one
	 * from the other or from parent_md5.
	 */
	private int is_combo;
	public int getDish_discount() {
		return dish_discount;
	}

	public void setDish_discount(int dish_discount) {
		this.dish_discount = dish_discount;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getOrder_id() {
		return this.order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public int getDish_id() {
		return this.dish_id;
	}

	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}

	public BigDecimal getDish_price() {
		return this.dish_price;
	}

	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	/**
	 * Stores into sentTime under the SendTime name; start_time is a different field with its own
	 * setter.
	 */
	public void setSendTime(String start){
		this.sentTime = start;
	}
	public String getSendTime(){
		return this.sentTime;
	}

	public int getNum()
	{
		return this.num;
	}
	public void setNum(int num)
	{
		this.num = num;
	}

	public int getTmpid() {
		return tmpid;
	}

	public void setTmpid(int tmpid) {
		this.tmpid = tmpid;
	}
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
	public String getMd5_sign() {
		return md5_sign;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setIs_combo(int is_combo) {
		this.is_combo = is_combo;
	}
	public int getIs_combo() {
		return is_combo;
	}
	public void setParent_md5(String parent_md5) {
		this.parent_md5 = parent_md5;
	}
	public String getParent_md5() {
		return parent_md5;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getCategory_id() {
		return category_id;
	}

	private String start_time;
}
