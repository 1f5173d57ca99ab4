/*
 * Builds the request URLs the app uses as plain strings. Remote PHP endpoints are formed from ROOT
 * and HTML pages from LOCALROOT, both public and non-final, so reassigning either changes every
 * URL built afterward; the feedback URL and the debug language-package URL are fixed strings that
 * do not follow ROOT. Language-specific pages put the lang number in the file name, so
 * getCompanyUrl(2, u) gives LOCALROOT followed by Company_2.html. Several getters log the URL
 * under TAG before returning it.
 */
package com.pelmeria.util;

import android.util.Log;

public class UrlUtil {
	private static final String TAG = "UrlUtil";
	/**
	 * Base for the remote PHP endpoints; it must end with a slash because paths are appended
	 * directly.
	 */
	public static String ROOT="http://dev.api.menuhost.example/";
	/**
	 * Base for the HTML pages, with the same trailing-slash rule.
	 */
	public static String LOCALROOT="http://192.168.1.115:8080/";
	public static String getEmailUrl(){
		return ROOT+"email_invoice.php";
	}
	public static String getFeedbackUrl(){
		String url = "http://api.menuhost.example/feedback.php";
		Log.i(TAG, "getFeedbackUrl:"+url);
		return url;
	}
	public static String getHashkeyUrl(String u){
		// The user value is appended to the query string as given.
		String url = ROOT+"get_hash_ver_1.php?user="+u;
		return url;
	}
	public static String getTimeUrl(){
		return ROOT+"get_time.php";
	}
	public static String getPosCodeSetting(){
		return LOCALROOT+"possetting.html";
	}
	public static String getCompanyUrl(int lang,String u){
		String url = LOCALROOT + "Company_" + lang + ".html";
		return url;
	}
	public static String getTableUrl(String u,int id){
		String url = LOCALROOT+"Tables.html";
		return url;
	}
	public static String getServiceSettingUrl(String u){
		String url = LOCALROOT+"serviceset.html";
		Log.i(TAG, "getServiceSettingUrl:"+url);
		return url;
	}
	
	public static String getLanguagePackageUrl(String u,boolean is_debug){
		String url = ROOT+"get_language_package.php?app=menu&user="+u;
		// Debug mode replaces the whole URL with a fixed one rather than only the base, so ROOT
		// has no effect on it.
		if(is_debug){
			url = "http://dev.work.menuhost.example/api/get_language_package.php?app=menu&user="+u;
		}
		Log.i(TAG, "getLanguagePackageUrl:"+url);
		return url;
	}
	public static String getCategoryUrl(int lang,String u,int id){
		String url = LOCALROOT + "Categorys_" + lang + ".html";
		return url;
	}
	public static String getDishUrl(int lang,String u, int id){
		String url = LOCALROOT+"Dishs_" + lang + ".html";
		return url;
	}
	public static String getPrinterUrl(String u,int id){
		String url = LOCALROOT+"Printer.html";
		Log.i(TAG, "getPrinterUrl:"+LOCALROOT+"Printer.html");
		return url;
		
	}
	public static String getMenuVersion(String u){
		String url = LOCALROOT+"Menuversion.html";
		Log.i(TAG, "MenuVersion Url:"+url);
		return url;
	}
	
	public static String getSubdishUrl(int lang,String u, int id){
		String url = LOCALROOT+"SubDishs_"+lang+".html";
		return url;
	}
	public static String getDishComboUrl(String u){
		String url = LOCALROOT+"dishcombo.html";
		Log.i(TAG, "getDishComboUrl:"+url);
		return url;
	}	
	public static String getSubdishgroupUrl(int lang,String u){
		String url = LOCALROOT+"SubDishGroup_"+lang+".html";
		return url;
	}	
	public static String getpaymentUrl(String u,int id){
		 String url = LOCALROOT+"Payment.html";
		return url;
	}
	public static String getstaffUrl(String u,int id){
		String url = LOCALROOT+"Staff.html";
		return url;
	}	
	public static String getroomUrl(String u,int id){
		String url = LOCALROOT+"Room.html";
		return url;
	}	
	
	public static String getMenuTimeUrl(int lang,String u,int id){
		String url = LOCALROOT + "MenuTime_" + lang + ".html";
		return url;
	}
	public static String getHappyHourUrl(int lang,String u,int id){
		String url = LOCALROOT + "HappyHour_" + lang + ".html";		
		return url;
	}
	public static String getFixCostUrl(String u){
		String url = LOCALROOT + "FixCost.html";
		return url;
	}
	
}
