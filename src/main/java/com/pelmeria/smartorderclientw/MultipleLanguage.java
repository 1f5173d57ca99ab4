/*
 * Plain data holder for one language option, with a numeric id, a language code, a display title
 * and a sort position, each with a getter and setter and no logic.
 */
package com.pelmeria.smartorderclientw;

public class MultipleLanguage {
	private int id;
	private String lang_code;
	private String lang_title;
	private int ordering;
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setLang_code(String lang_code) {
		this.lang_code = lang_code;
	}
	
	public String getLang_code() {
		return lang_code;
	}
	
	public void setLang_title(String lang_title) {
		this.lang_title = lang_title;
	}
	
	public String getLang_title() {
		return lang_title;
	}
	
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	
	public int getOrdering() {
		return ordering;
	}
}
