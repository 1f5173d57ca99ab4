/*
 * Mutable record of four int fields and an optional list of OrderDetail objects, reached through
 * accessors that only assign or return, so every int reads 0 until its setter runs.
 */
package com.zenneria.model;

import java.util.List;

public class ComboCategoryItem  {

	private int combo_id;
	private int category_id;
	private int select_num;
	private int item_id;

	public void setCombo_id(int combo_id) {
		this.combo_id = combo_id;
	}
	public int getCombo_id() {
		return combo_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setSelect_num(int select_num) {
		this.select_num = select_num;
	}
	public int getSelect_num() {
		return select_num;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setComboOrderDetails(List<OrderDetail> comboOrderDetails) {
		this.comboOrderDetails = comboOrderDetails;
	}
	public List<OrderDetail> getComboOrderDetails() {
		return comboOrderDetails;
	}

	/**
	 * Declared after its accessors and starts null; the setter stores the caller's list reference,
	 * so later changes made through that list show up here too.
	 */
	private List<OrderDetail> comboOrderDetails;
}
