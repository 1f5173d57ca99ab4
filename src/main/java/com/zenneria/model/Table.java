/*
 * Holds one restaurant table as a mutable bean: id, name, room name and room id, status, current
 * order id, activation code, group, an x/y position and an ordering. Values are stored as passed
 * with no range or null checks, and the room is kept both by name and by id with nothing here
 * keeping the two consistent.
 */
package com.zenneria.model;

/**
 * A table of the restaurant; m_tableroom holds the room name, and m_roomid stays 0 unless
 * something sets it.
 */
public class Table {

	private int m_tableid;
	private String m_tablename;
	private String m_tableroom;
	private int m_roomid;
	private int m_tablestatus;
	private int m_tableorderid;
	private String m_activationcode;
	private int m_tablegroup;
	/**
	 * Position values are doubles stored as given; nothing here bounds them.
	 */
	private double m_x;
	private double m_y;
	/**
	 * Plain int with no check; sorting tables by it is left to callers.
	 */
	private int ordering;

	public Table() {
	}

	public int getM_tableid() {
		return m_tableid;
	}
	public void setM_tableid(int m_tableid) {
		this.m_tableid = m_tableid;
	}

	public String getM_tablename() {
		return m_tablename;
	}
	public void setM_tablename(String m_tablename) {
		this.m_tablename = m_tablename;
	}

	public String getM_tableroom() {
		return m_tableroom;
	}
	public void setM_tableroom(String m_tableroom) {
		this.m_tableroom = m_tableroom;
	}

	public int getM_roomid() {
		return m_roomid;
	}
	public void setM_roomid(int m_roomid) {
		this.m_roomid = m_roomid;
	}

	public void setM_tablestatus(int m_tablestatus) {
		this.m_tablestatus = m_tablestatus;
	}

	public void setM_tableorderid(int m_tableorderid) {
		this.m_tableorderid = m_tableorderid;
	}

	public void setM_activationcode(String m_activationcode) {
		this.m_activationcode = m_activationcode;
	}

	public void setM_tablegroup(int m_tablegroup) {
		this.m_tablegroup = m_tablegroup;
	}

	public void setM_x(double m_x) {
		this.m_x = m_x;
	}

	public void setM_y(double m_y) {
		this.m_y = m_y;
	}

	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
