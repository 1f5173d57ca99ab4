/*
 * Holds a key/value pair whose toString returns the value, so an adapter that displays toString
 * shows the value and not the key. Static helpers read and write int and string entries in the
 * private "Setting" SharedPreferences file, each opening it by name on every call.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值对（JSONParse 的下拉列表项），以及按键读写 "Setting" 设置的方法（与 DataUtil 同一个文件）
 */
public class KeyValueData {
	private String key;
	private String value;

	public KeyValueData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** 下拉列表显示的文字 */
	@Override
	public String toString() {
		return value;
	}

	/**
	 * 从设置里取出整型值
	 */
	public static int getSettingIntValueByKey(Context context, String key,
			int defValue) {
		SharedPreferences sharesettingspref = context
				.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return sharesettingspref.getInt(key, defValue);
	}

	/**
	 * 往设置里插入整型值
	 */
	public static void setSettingIntValueByKey(Context context, String key,
			int value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
		sharedata.putInt(key, value);
		// apply writes to disk in the background; later reads in this process see the new value at
		// once.
		sharedata.apply();
	}

	/**
	 * 从设置里取出字符串值
	 */
	public static String getSettingStringValueByKey(Context context,
			String key, String defValue) {
		SharedPreferences sharesettingspref = context
				.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		return sharesettingspref.getString(key, defValue);
	}

	/**
	 * 往设置里插入字符串值
	 */
	public static void setSettingStringValueByKey(Context context,
			String key, String value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
		sharedata.putString(key, value);
		sharedata.apply();
	}
}
