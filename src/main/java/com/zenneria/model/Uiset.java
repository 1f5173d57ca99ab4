/*
 * Holds one set of app UI, printing, ordering and menu settings as a mutable bean, almost all of
 * them int values and three of them text. Some fields pair a setter with a getter and can be read
 * back; the rest have only a setter here, so their values stay inside the object. No setter checks
 * its input: any int, including negatives, and any string, including null, is stored unchanged.
 */
package com.zenneria.model;

/**
 * The single uiset settings row; the flags are plain ints, and smartmenu and pos_download_pic
 * have no column and are only set.
 */
public class Uiset {

	/**
	 * The only text field among the uiset_ values; null until setUiset_pin runs.
	 */
	private String uiset_pin;
	/**
	 * These int settings read 0 until set, and 0 is also a value a setter can store, so an
	 * untouched field and a stored 0 look the same.
	 */
	private int uiset_time;
	private int uiset_clock;
	private int uiset_tablesizepercent;
	private int modelclock;
	/**
	 * Read back through getMainprintid; stored as an int with no check that a matching printer
	 * exists.
	 */
	private int mainprintid;
	private int automaticallyUploadClock;
	private int ord;
	private int printtype;
	private int servicecharge;
	/**
	 * Returned by getDecimalpos exactly as set; no bounds are applied here.
	 */
	private int decimalpos;
	private int printfontsize;
	private int modifier;
	private int printinvoice;
	private int modifierGroup;
	private int ordermode;
	private int datainit;
	private int menu_showprice;
	private int menu_ordernotice;
	private int menu_textmode;
	private int menutime;
	private int fix_cost;
	private int autocode;
	private int rndcode;
	private int printcode;
	private int order_code_mode;
	private int print_no_dish;
	/**
	 * Both language fields are free text stored as passed; nothing here splits or validates them.
	 */
	private String multiple_language;
	private String device_language;
	/**
	 * Like the other flags, set_combo is a plain int, and this class gives no meaning to its
	 * values.
	 */
	private int set_combo;
	private int smartmenu;
	private int pos_download_pic;

	public Uiset() {
	}

	/**
	 * Each setter assigns only its own field and touches no other state, so calls may come in any
	 * order.
	 */
	public void setUiset_pin(String uiset_pin) {
		this.uiset_pin = uiset_pin;
	}

	public void setUiset_time(int uiset_time) {
		this.uiset_time = uiset_time;
	}

	public void setUiset_clock(int uiset_clock) {
		this.uiset_clock = uiset_clock;
	}

	public void setUiset_tablesizepercent(int uiset_tablesizepercent) {
		this.uiset_tablesizepercent = uiset_tablesizepercent;
	}

	public void setModelclock(int modelclock) {
		this.modelclock = modelclock;
	}

	/**
	 * Getters return the stored value directly, with no defaulting.
	 */
	public int getMainprintid() {
		return mainprintid;
	}
	public void setMainprintid(int mainprintid) {
		this.mainprintid = mainprintid;
	}

	public void setAutomaticallyUploadClock(int automaticallyUploadClock) {
		this.automaticallyUploadClock = automaticallyUploadClock;
	}

	public void setOrd(int ord) {
		this.ord = ord;
	}

	public int getPrinttype() {
		return printtype;
	}
	public void setPrinttype(int printtype) {
		this.printtype = printtype;
	}

	public int getServicecharge() {
		return servicecharge;
	}
	public void setServicecharge(int servicecharge) {
		this.servicecharge = servicecharge;
	}

	public int getDecimalpos() {
		return decimalpos;
	}
	public void setDecimalpos(int decimalpos) {
		this.decimalpos = decimalpos;
	}

	public int getPrintfontsize() {
		return printfontsize;
	}
	public void setPrintfontsize(int printfontsize) {
		this.printfontsize = printfontsize;
	}

	public int getModifier() {
		return modifier;
	}
	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public int getPrintinvoice() {
		return printinvoice;
	}
	public void setPrintinvoice(int printinvoice) {
		this.printinvoice = printinvoice;
	}

	public int getModifierGroup() {
		return modifierGroup;
	}
	public void setModifierGroup(int modifierGroup) {
		this.modifierGroup = modifierGroup;
	}

	public int getOrdermode() {
		return ordermode;
	}
	public void setOrdermode(int ordermode) {
		this.ordermode = ordermode;
	}

	public void setDatainit(int datainit) {
		this.datainit = datainit;
	}

	public int getMenu_showprice() {
		return menu_showprice;
	}
	public void setMenu_showprice(int menu_showprice) {
		this.menu_showprice = menu_showprice;
	}

	public int getMenu_ordernotice() {
		return menu_ordernotice;
	}
	public void setMenu_ordernotice(int menu_ordernotice) {
		this.menu_ordernotice = menu_ordernotice;
	}

	public int getMenu_textmode() {
		return menu_textmode;
	}
	public void setMenu_textmode(int menu_textmode) {
		this.menu_textmode = menu_textmode;
	}

	public int getMenutime() {
		return menutime;
	}
	public void setMenutime(int menutime) {
		this.menutime = menutime;
	}

	public int getFix_cost() {
		return fix_cost;
	}
	public void setFix_cost(int fix_cost) {
		this.fix_cost = fix_cost;
	}

	public int getAutocode() {
		return autocode;
	}
	public void setAutocode(int autocode) {
		this.autocode = autocode;
	}

	public int getRndcode() {
		return rndcode;
	}
	public void setRndcode(int rndcode) {
		this.rndcode = rndcode;
	}

	public int getPrintcode() {
		return printcode;
	}
	public void setPrintcode(int printcode) {
		this.printcode = printcode;
	}

	public int getOrder_code_mode() {
		return order_code_mode;
	}
	public void setOrder_code_mode(int order_code_mode) {
		this.order_code_mode = order_code_mode;
	}

	public int getPrint_no_dish() {
		return print_no_dish;
	}
	public void setPrint_no_dish(int print_no_dish) {
		this.print_no_dish = print_no_dish;
	}

	public String getMultiple_language() {
		return multiple_language;
	}
	public void setMultiple_language(String multiple_language) {
		this.multiple_language = multiple_language;
	}

	public String getDevice_language() {
		return device_language;
	}
	public void setDevice_language(String device_language) {
		this.device_language = device_language;
	}

	public int getSet_combo() {
		return set_combo;
	}
	public void setSet_combo(int set_combo) {
		this.set_combo = set_combo;
	}

	public void setSmartmenu(int smartmenu) {
		this.smartmenu = smartmenu;
	}

	public void setPos_download_pic(int pos_download_pic) {
		this.pos_download_pic = pos_download_pic;
	}
}
