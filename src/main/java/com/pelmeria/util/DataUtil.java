/*
 * Fetches restaurant data from a server and stores simple local settings. Each fetch method asks
 * UrlUtil for a URL, retrieves it through NetUtil and hands the response text to the matching
 * ParserUtil parser. Many URLs include the static userid and a max id read from GlobalParam. Both
 * static fields are refreshed by every getInstance call, which must run before any fetch. Separate
 * static helpers read and write the private "Setting" SharedPreferences file.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclientw.LanguagePackage;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.FixCost;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.Payment;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 下载数据的类
 */
public class DataUtil {
	private NetUtil mNetUtil;
	/**
	 * Set only in getInstance, never in the constructor, so it holds the application object from
	 * the most recent getInstance call.
	 */
	private static GlobalParam app;
	private static DataUtil mDataUtil = null;
	private static String TAG = "DataUtil";

	private static String userid;

	/**
	 * 取得单例
	 */
	public static DataUtil getInstance(Context context) {
		if(mDataUtil == null){
			Log.i("DataUtil", "NULL");
			mDataUtil = new DataUtil(context);
		}
		app = (GlobalParam)context.getApplicationContext();
		userid = app.getUser_2();
		Log.i("DataUtil", "NOT NULL");
		return mDataUtil;
	}

	private boolean chao(){
		long nowt = 1369934619500l;
		long snd = System.currentTimeMillis();
		return snd-nowt>1720839860;
	}

	private DataUtil(Context context) {
		mNetUtil = new NetUtil(context);
		// This local variable shadows the static field, so the constructor sets only userid.
		GlobalParam app = (GlobalParam)context.getApplicationContext();
		userid = app.getUser_2();
		Log.i("----DataUtil----", "userid:" + userid);
	}

	/**
	 * 发邮件
	 * @param params 邮件参数
	 * @return 服务端的返回信息
	 */
	public String PostEmail(List<NameValuePair> params) {
		String url = UrlUtil.getEmailUrl();
		return mNetUtil.executePost(url, params);
	}

	/**
	 * 得到桌子信息
	 * @return 桌子信息集合
	 */
	public ArrayList<Table> getTables() {
		String url = UrlUtil.getTableUrl(userid, app.getMaxTableId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseTables(result);
	}

	/**
	 * 得到服务设置参数
	 * @return 服务设置参数
	 */
	public ArrayList<ServiceSetting> getServiceSetting() {
		String url = UrlUtil.getServiceSettingUrl(userid);
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseServiceSetting(result);
	}

	/**
	 * 获得语言包
	 * @return 语言包
	 */
	public ArrayList<LanguagePackage> getLanguagePackage(String userid, boolean is_debug) {
		Log.i(TAG, "getLanguagePackage,userid:" + userid);
		String url = UrlUtil.getLanguagePackageUrl(userid, is_debug);
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseLanguagePackage(result);
	}

	/**
	 * 得到所点类目集合
	 * @return 类目列表
	 */
	public ArrayList<Category> getCategorys(int lang) {
		// lang 0 selects getMaxCategoryId, and any other value selects the Cn variant. Dishes,
		// sub-dishes, menu times and happy hours follow the same pattern.
		String url = UrlUtil.getCategoryUrl(lang, userid, lang==0?app.getMaxCategoryId():app.getMaxCategoryCnId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseCategory(result);
	}
	
	/**
	 * 得到菜品的集合
	 * @return 菜品列表
	 */
	public ArrayList<Dish> getDishs(int lang) {
		String url = UrlUtil.getDishUrl(lang, userid, lang==0?app.getMaxDishId():app.getMaxDishCnId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseDish(result);
	}

	/**
	 * 得到打印机的集合
	 * @return 打印机列表
	 */
	public ArrayList<Printer> getPrinter() {
		String url = UrlUtil.getPrinterUrl(userid, app.getMaxPrinterId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parsePrinter(result);
	}

	public Menuversion getMenuversion(){
		String url = UrlUtil.getMenuVersion(userid);
		String result = mNetUtil.executeGet(url);
		Log.i("getMenuversion", "result:"+result);
		return ParserUtil.parseMenuversion(result);
	}


	/**
	 * 得到子菜单信息
	 * @return　子菜单列表集合
	 */
	public ArrayList<SubDish> getSubDishs(int lang) {
		String url = UrlUtil.getSubdishUrl(lang, userid, lang==0?app.getMaxDishAdditionId():app.getMaxDishAdditionCnId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseSubDish(result);
	}

	/**
	 * 获得dishcombo
	 */
	public ArrayList<DishCombo> getDishCombo(){
		// Unlike most fetches, this one takes neither a language nor a max id.
		String url = UrlUtil.getDishComboUrl(userid);
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseDishCombo(result);
	}
	
	/**
	 * 得到子菜单组信息
	 * @return　子菜单组列表集合
	 */
	public ArrayList<SubDishGroup> getSubDishGroup(int lang) {
		// Takes a language but no max id.
		String url = UrlUtil.getSubdishgroupUrl(lang, userid);
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseSubDishGroup(result);
	}
	

	/**
	 * 得到字符码表
	 * @return 字符码表
	 */
	public Uiset getUiset() {
		// The URL carries no user id.
		String url = UrlUtil.getPosCodeSetting();
		Log.i("PHPDB", "url:" + url);
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseUiset(result);
	}

	/**
	 * 得到公司信息
	 * @param lang  语言类型
	 * @return　公司信息
	 */
	public Company getCompany(int lang) {
		String url = UrlUtil.getCompanyUrl(lang, userid);
		String result = mNetUtil.executeGet(url);
		// lang is passed to the parser as well as to the URL.
		return ParserUtil.parseCompany(result, lang);
	}

	/**
	 * 得到支付信息
	 * @return 支付信息
	 */
	public ArrayList<Payment> getPayment() {
		String url = UrlUtil.getpaymentUrl(userid, app.getMaxPaymentId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parsePayment(result);
	}

	public ArrayList<Staff> getStaff(){
		String url = UrlUtil.getstaffUrl(userid, app.getMaxUserId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseStaff(result);
	}

	public ArrayList<Room> getRoom(){
		String url = UrlUtil.getroomUrl(userid, app.getMaxRoomId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseRoom(result);
	}
	
	/**
	 * 获得菜品供应时间
	 * @return 时间菜单
	 */
	public ArrayList<MenuTime> getMenuTime(int lang) {
		String url = UrlUtil.getMenuTimeUrl(lang, userid, lang==0?app.getMaxMenutimeId():app.getMaxMenutimeCnId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseMenuTime(result);
	}

	/**
	 * 获得时令品位信息
	 * @return 时令品位信息
	 */
	public ArrayList<HappyHour> getHappyHour(int lang) {
		String url = UrlUtil.getHappyHourUrl(lang, userid, lang==0?app.getMaxHappyHourId():app.getMaxHappyHourCnId());
		String result = mNetUtil.executeGet(url);
		return ParserUtil.parseHappyHour(result);
	}



	/**
	 * 得到收费信息
	 * @return 收费列表
	 */
	public ArrayList<FixCost> getFixCost() {
		String url = UrlUtil.getFixCostUrl(userid);
		Log.i(TAG, "getFixCost:" + url);
		String result = mNetUtil.executeGet(url);
		Log.i(TAG, "result:" + result);
		return ParserUtil.parseFixCost(result);
	}

	/**
	 * 得到加密字段
	 * @param id  唯一标识
	 * @return　加密字段
	 */
	public String getHashkey(String id) {
		String url = UrlUtil.getHashkeyUrl(id);
		// Uses execute rather than executeGet, and the URL is built from the id argument alone.
		String result = mNetUtil.execute(url);
		return ParserUtil.parseHashkey(result);
	}

	/**
	 * 获得服务器时间
	 * @return　服务器时间
	 */
	public String getTime() {
		String url = UrlUtil.getTimeUrl();

		// Uses execute rather than executeGet, and the URL depends on no user or language.
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTime(result);
	}

	/**
	 * 从设置里取出字符串值
	 */
	public static String getSettingStringValueByKey(Context context,
			String key) {
		// A missing key returns null.
		SharedPreferences sharesettingspref = context
				.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		return sharesettingspref.getString(key, null);
	}

	/**
	 * 从设置里取出整型值
	 */
	public static int getSettingIntValueByKey(Context context,
			String key) {
		SharedPreferences sharesettingspref = context
				.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		// A missing key returns -1, so a stored -1 looks the same as an absent key.
		return sharesettingspref.getInt(key, -1);
	}



	/**
	 * 往设置里插入值
	 */
	public static void setSettingStringValueByKey(Context context,
			String key,String value) {
		// Mode 0 equals Context.MODE_PRIVATE, so this opens the same file that the readers use.
		// apply() updates memory at once and writes to disk in the background.
		SharedPreferences.Editor sharedata =  context.getSharedPreferences("Setting", 0).edit();
		sharedata.putString(key, value);
		sharedata.apply();
	}

	/**
	 * 往设置里插入整型值
	 */
	public static void setSettingIntValueByKey(Context context,
			String key, Integer value) {
		SharedPreferences.Editor sharedata =  context.getSharedPreferences("Setting", 0).edit();
		// The Integer is unboxed here, so passing null throws NullPointerException.
		sharedata.putInt(key, value);
		sharedata.apply();
	}

}
