/*
 * Carries one takeaway entry as a mutable bean: a table id, a number, the customer's address, name
 * and phone, and a result code, each stored as passed with no checks.
 */
package com.zenneria.model;

/**
 * Takeaway order row with the customer's name, phone and address.
 */
public class Takeaway {

	private int m_tableid;
	private int number;
	private String address;
	private String name;
	private String phone;
	/**
	 * Reads 0 until setResult runs, so an unset result can't be told apart from a stored 0.
	 */
	private int result;

	public Takeaway() {
	}

	public int getM_tableid() {
		return m_tableid;
	}
	public void setM_tableid(int m_tableid) {
		this.m_tableid = m_tableid;
	}

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
