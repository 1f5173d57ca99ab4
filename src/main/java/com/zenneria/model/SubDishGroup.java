/*
 * Holds one addition group's settings as a mutable bean, with two helpers for linked categories.
 * getLinked_category_arr turns a comma-separated id string into an int array, and
 * checkInLinked_category scans such an array for one id; the first takes its string as an
 * argument, so callers pass getLinked_category() themselves.
 */
package com.zenneria.model;

import java.util.Arrays;

/**
 * Addition group; linked_category is a comma-separated list of category ids, and an empty
 * list means the group applies to every category.
 */
public class SubDishGroup {

	private int subdish_group;
	private String subdish_groupname;
	private int selected_num;
	private int solo_print;
	private int group;
	private int ordering;
	private String linked_category;
	private String group_name_multiple;

	public SubDishGroup() {
	}

	public int getSubdish_group() {
		return subdish_group;
	}
	public void setSubdish_group(int subdish_group) {
		this.subdish_group = subdish_group;
	}

	public String getSubdish_groupname() {
		return subdish_groupname;
	}
	public void setSubdish_groupname(String subdish_groupname) {
		this.subdish_groupname = subdish_groupname;
	}

	public int getSelected_num() {
		return selected_num;
	}
	public void setSelected_num(int selected_num) {
		this.selected_num = selected_num;
	}

	public int getSolo_print() {
		return solo_print;
	}
	public void setSolo_print(int solo_print) {
		this.solo_print = solo_print;
	}

	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}

	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public String getLinked_category() {
		return linked_category;
	}
	public void setLinked_category(String linked_category) {
		this.linked_category = linked_category;
	}

	public String getGroup_name_multiple() {
		return group_name_multiple;
	}
	public void setGroup_name_multiple(String group_name_multiple) {
		this.group_name_multiple = group_name_multiple;
	}

	/**
	 * Splits a comma-separated id list; blanks and non-numbers are skipped, and "" gives an
	 * empty array.
	 */
	public int[] getLinked_category_arr(String linked_category) {
		if (linked_category == null || linked_category.isEmpty()) {
			return new int[0];
		}
		// split drops trailing empty strings, so "3,7," gives ["3","7"]; an inner empty part, as
		// in "3,,7", stays and is skipped by the parse below.
		String[] parts = linked_category.split(",");
		int[] ids = new int[parts.length];
		int n = 0;
		for (String part : parts) {
			try {
				// trim lets " 12 " parse as 12; "x", a blank and values past int range throw and
				// are skipped. For "3, x,7" ids becomes [3,7,0] and n ends at 2.
				ids[n] = Integer.parseInt(part.trim());
				n++;
			} catch (NumberFormatException e) {
				// skipped
			}
		}
		// Cuts off the unused tail, giving [3,7] in that example.
		return Arrays.copyOf(ids, n);
	}

	/**
	 * Returns true on the first match; an empty array gives false, and a null array throws
	 * NullPointerException.
	 */
	public boolean checkInLinked_category(int[] arr, int category_id) {
		for (int id : arr) {
			if (id == category_id) {
				return true;
			}
		}
		return false;
	}
}
