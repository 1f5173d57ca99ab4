/*
 * Serializable, mutable record of a menu dish holding ids, names, prices, printer fields and
 * flags, each reached through a plain getter and setter with no checks. DishSortComparator reads
 * dish_order to put dishes in order, highest first. When the no-argument constructor is used, int
 * flags such as soldout and is_fixcost start at 0 and object fields start at null.
 */
package com.zenneria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class Dish implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes instances written under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String getPrint_name() {
		return print_name;
	}

	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}

	// Fields
	private int dish_id;
	private String dish_name;
	private int category_id;
	private String dish_info;
	/**
	 * dish_price and normal_dish_price are separate BigDecimal fields that start null; nothing
	 * here keeps them in step, so arithmetic on either needs a value set first.
	 */
	private BigDecimal dish_price;
	private int printer_id;
	private int is_fixcost;
	private String itemCode;
	private int soldout;
	private String photo;
	private String thumbnail;
	private String print_name;
	private String dish_name_multiple;
	private String print_name_multiple;

	private int ordering;
	private String multiPrint;
	public boolean isIshappy() {
		return ishappy;
	}

	public void setIshappy(boolean ishappy) {
		this.ishappy = ishappy;
	}

	/**
	 * A boolean with an is-style getter, unlike the int flags soldout and is_fixcost, which use
	 * get-style getters.
	 */
	private boolean ishappy;
	private  String modifier;
	private BigDecimal normal_dish_price;
	/**
	 * Sort key read by DishSortComparator, which places larger values first; equal values compare
	 * as equal.
	 */
	private int dish_order;
	public BigDecimal getNormal_dish_price() {
		return normal_dish_price;
	}

	public void setNormal_dish_price(BigDecimal normal_dish_price) {
		this.normal_dish_price = normal_dish_price;
	}
	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public String getMultiPrint() {
		return multiPrint;
	}

	public void setMultiPrint(String multiPrint) {
		this.multiPrint = multiPrint;
	}
	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public int getDish_order() {
		return dish_order;
	}

	public void setDish_order(int dish_order) {
		this.dish_order = dish_order;
	}

	// Constructors

	/** default constructor */
	public Dish(){}
	public int getDish_id() {
		return this.dish_id;
	}

	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}

	public String getDish_name() {
		return this.dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public int getCategory_id() {
		return this.category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getDish_info() {
		return this.dish_info;
	}

	public void setDish_info(String dish_info) {
		this.dish_info = dish_info;
	}

	public BigDecimal getDish_price() {
		return this.dish_price;
	}

	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}

	public int getPrinter_id() {
		return this.printer_id;
	}

	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}

	public String getPhoto() {
		return this.photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getItemCode() {
		return this.itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public void setIs_fixcost(int is_fixcost) {
		this.is_fixcost = is_fixcost;
	}
	public int getIs_fixcost() {
		return is_fixcost;
	}
	public void setSoldout(int soldout) {
		this.soldout = soldout;
	}
	public int getSoldout() {
		return soldout;
	}
	public void setDish_name_multiple(String dish_name_multiple) {
		this.dish_name_multiple = dish_name_multiple;
	}
	public String getDish_name_multiple() {
		return dish_name_multiple;
	}
	public void setPrint_name_multiple(String print_name_multiple) {
		this.print_name_multiple = print_name_multiple;
	}
	public String getPrint_name_multiple() {
		return print_name_multiple;
	}
	public void setFlex_price(int flex_price) {
		this.flex_price = flex_price;
	}
	public int getFlex_price() {
		return flex_price;
	}

	/**
	 * Declared after its accessors, like print_name and ishappy; it starts at 0 like the other int
	 * fields.
	 */
	private int flex_price;
}
