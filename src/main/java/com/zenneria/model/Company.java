/*
 * Holds the restaurant record that the sync downloads once per language and saves with
 * addMyCompany. Each field has a plain getter and setter with no checks, so null strings and zero
 * ints pass through unchanged.
 */
package com.zenneria.model;

/**
 * Restaurant contact and settings; tax and service_charge are ints, and isopenlang turns the
 * language option on.
 */
public class Company {

	private String name;
	private String email;
	private String address;
	private String city;
	private String postcode;
	private String country;
	private String telephone;
	private String mobile;
	private String currency;
	/**
	 * Stored as a whole number, so a fractional rate cannot be held here.
	 */
	private int tax;
	private String printer_lan;
	/**
	 * Also a whole number, like tax.
	 */
	private int service_charge;
	private String aboutus_img;
	/**
	 * Defaults to false, so the language option stays off unless the setter runs.
	 */
	private boolean isopenlang;
	private String active_code;

	public Company() {
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public String getPostcode() {
		return postcode;
	}
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}

	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getTax() {
		return tax;
	}
	public void setTax(int tax) {
		this.tax = tax;
	}

	public String getPrinter_lan() {
		return printer_lan;
	}
	public void setPrinter_lan(String printer_lan) {
		this.printer_lan = printer_lan;
	}

	public int getService_charge() {
		return service_charge;
	}
	public void setService_charge(int service_charge) {
		this.service_charge = service_charge;
	}

	public String getAboutus_img() {
		return aboutus_img;
	}
	public void setAboutus_img(String aboutus_img) {
		this.aboutus_img = aboutus_img;
	}

	/**
	 * The getter is named isIsopenlang because the field name already starts with "is"; callers
	 * must use that name.
	 */
	public boolean isIsopenlang() {
		return isopenlang;
	}
	public void setIsopenlang(boolean isopenlang) {
		this.isopenlang = isopenlang;
	}

	public String getActive_code() {
		return active_code;
	}
	public void setActive_code(String active_code) {
		this.active_code = active_code;
	}
}
