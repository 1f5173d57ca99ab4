/*
 * Holds this device's chosen room, table, setting type, takeaway mode and printer id as a mutable
 * bean, each setter storing its value unchanged. Room and table are kept by both id and name, and
 * no method here checks that a name matches its id.
 */
package com.zenneria.model;

/**
 * This device's table and room choice; takeaway_mode 1 means takeaway instead of a table.
 */
public class TableRoomSet {

	/**
	 * The ids read 0 and the names null until their setters run.
	 */
	private int room_id;
	private String room_name;
	private int table_id;
	private String table_name;
	private int set_type;
	private int takeaway_mode;
	private int printer_id;

	public TableRoomSet() {
	}

	public int getRoom_id() {
		return room_id;
	}
	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}

	public String getRoom_name() {
		return room_name;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public int getTable_id() {
		return table_id;
	}
	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}

	public String getTable_name() {
		return table_name;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	public int getSet_type() {
		return set_type;
	}
	public void setSet_type(int set_type) {
		this.set_type = set_type;
	}

	public int getTakeaway_mode() {
		return takeaway_mode;
	}
	public void setTakeaway_mode(int takeaway_mode) {
		this.takeaway_mode = takeaway_mode;
	}

	public int getPrinter_id() {
		return printer_id;
	}
	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}
}
