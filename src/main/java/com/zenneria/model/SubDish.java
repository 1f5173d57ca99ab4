/*
 * Mutable sub-dish record identified by subdish_id that carries a dish_id int like Dish and
 * OrderDetail, along with a price, print names, ordering, printer id, group and order type. Every
 * accessor only stores or returns its field, and nothing checks that dish_id matches an existing
 * Dish.
 */
package com.zenneria.model;

import java.math.BigDecimal;

public class SubDish  {

	private int subdish_id;
	private String dish_additional_info;
	private String print_name;
	/**
	 * price starts null and is never defaulted to zero, so code that adds it to a dish price must
	 * set or check it first.
	 */
	private BigDecimal price;
	private int dish_id;
	private int ordering;
	/**
	 * printid is a plain int that defaults to 0; there is no check here that it names an existing
	 * Printer.
	 */
	private int printid;

	public int getPrintid() {
		return printid;
	}
	public void setPrintid(int printid) {
		this.printid = printid;
	}

	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	private String itemCode;
	private String dish_additional_info_multiple;
	private String  print_name_multiple;
	private int order_type;
	public String getPrint_name() {
		return print_name;
	}

	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}
	public int getSubdish_id() {
		return subdish_id;
	}
	public void setSubdish_id(int subdish_id) {
		this.subdish_id = subdish_id;
	}
	public String getDish_additional_info() {
		return dish_additional_info;
	}
	public void setDish_additional_info(String dish_additional_info) {
		this.dish_additional_info = dish_additional_info;
	}
	public int getDish_id() {
		return dish_id;
	}
	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}
	public int getSubdish_group() {
		return subdish_group;
	}
	public void setSubdish_group(int subdish_group) {
		this.subdish_group = subdish_group;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	public int getOrdering() {
		return ordering;
	}
	public void setDish_additional_info_multiple(String dish_additional_info_multiple) {
		this.dish_additional_info_multiple = dish_additional_info_multiple;
	}
	public String getDish_additional_info_multiple() {
		return dish_additional_info_multiple;
	}
	public void setPrint_name_multiple(String print_name_multiple) {
		this.print_name_multiple = print_name_multiple;
	}
	public String getPrint_name_multiple() {
		return print_name_multiple;
	}
	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}
	public int getOrder_type() {
		return order_type;
	}
	/**
	 * Declared after its accessors; subdish_group and order_type read 0 when they are never set.
	 */
	private int subdish_group;
}
