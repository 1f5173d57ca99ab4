/*
 * Holds one menu category row with plain getters and setters and no logic of its own. The sync
 * passes a list of these per language index to DBManager.addCategory.
 */
package com.zenneria.model;

/**
 * Menu category row; category_order is set from the JSON but has no column and nothing
 * reads it, and category_permission is kept as text ("all" shows the category).
 */
public class Category {

	private int category_id;
	private String category_name;
	private String category_info;
	private int category_order;
	private int linked_menu_time;
	/**
	 * The permission is a string, not a flag, so any value passes through unchanged to whatever
	 * compares it.
	 */
	private String category_permission;
	/**
	 * Unlike category_order, ordering has a getter, so it is the order value other code can read.
	 */
	private int ordering;
	private String category_name_multiple;

	/**
	 * A new row has null strings and zero ints until the setters run.
	 */
	public Category() {
	}

	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getCategory_info() {
		return category_info;
	}
	public void setCategory_info(String category_info) {
		this.category_info = category_info;
	}

	public void setCategory_order(int category_order) {
		this.category_order = category_order;
	}

	public int getLinked_menu_time() {
		return linked_menu_time;
	}
	public void setLinked_menu_time(int linked_menu_time) {
		this.linked_menu_time = linked_menu_time;
	}

	public String getCategory_permission() {
		return category_permission;
	}
	public void setCategory_permission(String category_permission) {
		this.category_permission = category_permission;
	}

	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public String getCategory_name_multiple() {
		return category_name_multiple;
	}
	public void setCategory_name_multiple(String category_name_multiple) {
		this.category_name_multiple = category_name_multiple;
	}
}
