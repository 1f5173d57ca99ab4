/*
 * Turns the JSON text of server responses into the app's model objects: settings, language packs,
 * tables, rooms, categories, dishes, combos, modifiers, printers, company details, payments,
 * staff, menu times, happy hours and fixed costs. Each static method takes one raw response
 * string, parses it with org.json and either returns one object or builds a list with one model
 * per array element. Every method returns null for a null or empty string and for any
 * JSONException, so callers must null-check. A well-formed response with an empty array gives an
 * empty list instead. The methods share no state except the log tag, so they can be called in any
 * order.
 */
package com.pelmeria.util;

import android.util.Log;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {
	/**
	 * Log tag used by most of the parsers below; some calls use their own literal tags instead.
	 */
	private static String TAG = "ParserUtil";

	/**
	 * Reads only the first object of the "setting" array into a Uiset; keys read with getInt are
	 * required and abort the whole parse, while optInt keys fall back to 0 when absent.
	 */
	public static Uiset parseUiset(String jsonStr) {
		Log.i(TAG, "parseUiset:" + jsonStr);
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jo;
			try {
				JSONArray jarr = new JSONObject(jsonStr).getJSONArray("setting");
				Uiset us = new Uiset();
				// An empty "setting" array makes getJSONObject(0) throw, so the method returns
				// null rather than an all-default Uiset.
				jo = jarr.getJSONObject(0);
				// The required keys are print_type, service_charge, decimal, print_font_size,
				// select_mode, auto_active, open_active and print_active; a response missing any
				// one of them yields null.
				us.setPrinttype(jo.getInt("print_type"));
				us.setServicecharge(jo.getInt("service_charge"));
				us.setDecimalpos(jo.getInt("decimal"));
				us.setPrintfontsize(jo.getInt("print_font_size"));
				// The has check only covers absence: a present but non-numeric print_invoice still
				// throws from getInt and nulls the whole result.
				if (jo.has("print_invoice"))
					us.setPrintinvoice(jo.getInt("print_invoice"));
				else
					us.setPrintinvoice(0);

				// Unlike print_invoice, a present but non-numeric modifier_group goes through
				// optInt and becomes 0 instead of failing the parse.
				if (jo.has("modifier_group")) {
					us.setModifierGroup(jo.optInt("modifier_group"));
					Log.i("PHPDB", "modifier_group IS " + us.getModifierGroup() + "; API is " + jo.optInt("modifier_group"));
				} else {
					us.setModifierGroup(0);
				}

				us.setSmartmenu(jo.optInt("smart_menu"));
				us.setPos_download_pic(jo.optInt("pos_download_pic"));
				us.setModifier(jo.optInt("modifier"));
				us.setOrdermode(jo.getInt("select_mode"));
				us.setMenutime(jo.optInt("menutime"));
				us.setMenu_showprice(jo.optInt("menu_showprice"));
				us.setMenu_ordernotice(jo.optInt("menu_ordernotice"));
				us.setMenu_textmode(jo.optInt("menu_textmode"));
				us.setAutocode(jo.getInt("auto_active"));
				us.setRndcode(jo.getInt("open_active"));
				us.setPrintcode(jo.getInt("print_active"));
				us.setFix_cost(jo.optInt("fix_cost"));
				us.setOrder_code_mode(jo.optInt("order_code_mode"));
				us.setPrint_no_dish(jo.optInt("print_no_dish"));
				// optString returns an empty string when the key is missing, so the language list
				// is never null here.
				us.setMultiple_language(jo.optString("multiple_language"));
				Log.i(TAG, "multiple_language:" + jo.optString("multiple_language"));

				us.setSet_combo(jo.optInt("set_combo"));
				Log.i(TAG, "set_combo:" + jo.optInt("set_combo"));

				return us;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds one ServiceSetting per element of the "setting" array; the elements follow the same
	 * top-level key as parseUiset but are read as a list rather than only index 0.
	 */
	public static ArrayList<ServiceSetting> parseServiceSetting(String jsonStr) {
		Log.i(TAG, "parseServiceSetting");
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<ServiceSetting> serviceSettingsList = new ArrayList<ServiceSetting>();
				JSONArray jarr = jsonObject.getJSONArray("setting");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE", jo.toString());
					ServiceSetting serviceSetting = new ServiceSetting();
					// id and ordering are required; a single element without either discards the
					// whole list and returns null.
					serviceSetting.setId(jo.getInt("id"));
					serviceSetting.setService_name(jo.optString("service_name"));
					serviceSetting.setService_name_multiple(jo.optString("service_name_multiple"));
					serviceSetting.setDisplay_status(jo.optString("display_status"));
					serviceSetting.setDisplay_status_multiple(jo.optString("display_status_multiple"));
					serviceSetting.setOrdering(jo.getInt("ordering"));
					serviceSettingsList.add(serviceSetting);

				}

				return serviceSettingsList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds LanguagePackage entries from the "data" object, whose keys are only logged; each
	 * value supplies a code and a content.
	 */
	public static ArrayList<LanguagePackage> parseLanguagePackage(String jsonStr) {
		Log.i(TAG, "parseLanguagePackage");
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<LanguagePackage> languagePackageList = new ArrayList<LanguagePackage>();
				// Fetched with getString and parsed again, which accepts "data" either as a nested
				// object or as a JSON-encoded string, since getString on an object yields its JSON
				// text.
				String data_str = jsonObject.getString("data");
				JSONObject langObject = new JSONObject(data_str);

				//遍历jo;
				Iterator<?> it = langObject.keys();
				while (it.hasNext()) {
					String index_name = it.next().toString();//key
					Log.i(TAG, "index_name:" + index_name);
					String lang_str = langObject.getString(index_name);//value
					// Entries whose value is an empty string are skipped instead of failing, so
					// the list can be shorter than the number of keys.
					if (lang_str != null && !lang_str.isEmpty()) {
						JSONObject itemObj = new JSONObject(lang_str);
						LanguagePackage languagePackage = new LanguagePackage();

						// Both code and content are required in each non-empty entry; one bad
						// entry returns null for the whole result.
						languagePackage.setLang_code(itemObj.getString("code"));
						languagePackage.setLang_content(itemObj.getString("content"));

						languagePackageList.add(languagePackage);
					}

				}


				return languagePackageList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds Table objects from the "table" array; id and ordering are required, while name and
	 * room default to empty strings.
	 */
	public static ArrayList<Table> parseTables(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<Table> tableList = new ArrayList<Table>();
				JSONArray jarr = jsonObject.getJSONArray("table");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE", jo.toString());
					Table thetable = new Table();
					thetable.setM_tableid(jo.getInt("id"));
					thetable.setM_tablename(jo.optString("table_name"));
					thetable.setM_tableroom(jo.optString("room"));
					thetable.setOrdering(jo.getInt("ordering"));

					tableList.add(thetable);

				}

				return tableList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds Category objects from the "category" array; id, category_order, linked_menu_time and
	 * ordering must be numeric and category_name_multiple must be present, or the result is null.
	 */
	public static ArrayList<Category> parseCategory(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<Category> cateList = new ArrayList<Category>();
				JSONArray jarr = jsonObject.getJSONArray("category");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE", jo.toString());
					Category thecate = new Category();
					thecate.setCategory_id(jo.getInt("id"));
					thecate.setCategory_name(jo.optString("category_name"));
					thecate.setCategory_info(jo.optString("category_info"));
					thecate.setCategory_order(jo.getInt("category_order"));

					thecate.setLinked_menu_time(jo.getInt("linked_menu_time"));
					thecate.setCategory_permission(jo.optString("category_permission"));
					thecate.setOrdering(jo.getInt("ordering"));
					thecate.setCategory_name_multiple(jo.getString("category_name_multiple"));
					Log.i(TAG, "category_name_multiple:" + thecate.getCategory_name_multiple());

					cateList.add(thecate);

				}

				return cateList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds Dish objects from the "dish" array; each dish's category id comes from
	 * linked_category, and its printer id comes from dish_printer_id.
	 */
	public static ArrayList<Dish> parseDish(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<Dish> dishList = new ArrayList<Dish>();
				JSONArray jarr = jsonObject.getJSONArray("dish");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE DISH", jo.toString());
					Dish thedish = new Dish();
					// The required keys in each dish are linked_category, id, dish_order,
					// dish_price, photo, dish_printer_id, ordering, print_name and flex_price; any
					// one missing nulls the whole dish list.
					thedish.setCategory_id(jo.getInt("linked_category"));
					thedish.setDish_id(jo.getInt("id"));
					thedish.setDish_name(jo.optString("dish_name"));

					thedish.setDish_info(jo.optString("dish_info"));
					thedish.setDish_order(jo.getInt("dish_order"));
					// BigDecimal(double) keeps the double's exact binary value, so a price of 0.1
					// gives a long expansion such as 0.1000000000000000055…; compare these with
					// compareTo or round before display.
					thedish.setDish_price(new BigDecimal(jo.getDouble("dish_price")));
					thedish.setPhoto(jo.getString("photo"));
					thedish.setPrinter_id(jo.getInt("dish_printer_id"));
					thedish.setThumbnail(jo.optString("thumbnail"));
					thedish.setOrdering(jo.getInt("ordering"));
					thedish.setPrint_name(jo.getString("print_name"));
					thedish.setItemCode(jo.optString("item_code"));

					// multi_print and modifier are kept as raw strings; no splitting happens here.
					thedish.setMultiPrint(jo.optString("multi_print"));

					thedish.setModifier(jo.optString("modifier"));

					thedish.setDish_name_multiple(jo.optString("dish_name_multiple"));
					thedish.setPrint_name_multiple(jo.optString("print_name_multiple"));
					Log.i(TAG, "dish_name_multiple:" + jo.optString("dish_name_multiple"));
					Log.i(TAG, "print_name_multiple:" + jo.optString("print_name_multiple"));

					// flex_price is read with getInt, so a dish lacking it fails the parse even
					// though the neighbouring multilingual fields are optional.
					thedish.setFlex_price(jo.getInt("flex_price"));
					Log.i(TAG, "flex_price:" + thedish.getFlex_price());

					dishList.add(thedish);

				}

				return dishList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds DishCombo objects from the "data" array; id, price and category_id_num are required,
	 * while the group, day and time fields default to empty strings.
	 */
	public static ArrayList<DishCombo> parseDishCombo(String jsonStr) {
		Log.i(TAG, "parseDishCombo:" + jsonStr);

		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {


				jsonObject = new JSONObject(jsonStr);
				ArrayList<DishCombo> DishComboList = new ArrayList<DishCombo>();
				JSONArray jarr = jsonObject.getJSONArray("data");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE DishCombo", jo.toString());
					DishCombo theDishCombo = new DishCombo();
					theDishCombo.setId(jo.getInt("id"));
					theDishCombo.setName(jo.optString("name"));

					// Same double-to-BigDecimal conversion as dish prices, so the exact binary
					// value carries into any sums.
					theDishCombo.setPrice(new BigDecimal(jo.getDouble("price")));
					theDishCombo.setCategory_id_num(jo.getInt("category_id_num"));
					// category_id_group is stored as the raw string from the response; it is not
					// split here.
					theDishCombo.setCategory_id_group(jo.optString("category_id_group"));

					theDishCombo.setStart_day(jo.optString("start_day"));
					theDishCombo.setEnd_day(jo.optString("end_day"));

					theDishCombo.setStart_time(jo.optString("start_time"));
					theDishCombo.setEnd_time(jo.optString("end_time"));

					DishComboList.add(theDishCombo);
				}

				return DishComboList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}


	/**
	 * Builds SubDish modifiers from the "dish_addit" array; each is tied to its dish by
	 * dish_linked and to a SubDishGroup by subdish_group, which matches the group id read in
	 * parseSubDishGroup.
	 */
	public static ArrayList<SubDish> parseSubDish(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<SubDish> subdishList = new ArrayList<SubDish>();
				JSONArray jarr = jsonObject.getJSONArray("dish_addit");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE SubDish", jo.toString());
					SubDish thesubdish = new SubDish();
					thesubdish.setDish_additional_info(jo
							.optString("dish_additional_info"));
					// dish_linked uses optInt, so a missing value becomes dish id 0 instead of
					// failing.
					thesubdish.setDish_id(jo.optInt("dish_linked"));
					thesubdish.setSubdish_id(jo.getInt("id"));
					thesubdish.setSubdish_group(jo.getInt("subdish_group"));
					thesubdish
							.setPrice(new BigDecimal(jo.getDouble("price")));

					// solo_printer is required; only a value equal to Y, ignoring case, enables a
					// dedicated printer.
					String soloPrint = jo.getString("solo_printer");
					// -1 means no dedicated printer. Example: solo_printer "y" with linked_printer
					// 3 gives 3; "y" with a JSON null gives -1; "N" gives -1 without reading
					// linked_printer at all.
					int printid = -1;
					if (soloPrint.equalsIgnoreCase("Y")) {
						// get throws when linked_printer is absent, so with solo_printer Y the key
						// must exist, even if only as null.
						if (jo.get("linked_printer") == JSONObject.NULL) {
							printid = -1;
						} else
							printid = jo.getInt("linked_printer");
					}
					thesubdish.setPrintid(printid);

					thesubdish.setPrint_name(jo.getString("print_name"));
					thesubdish.setItemCode(jo.optString("item_code"));
					// Absent order_type is stored as 0; a present but non-numeric one also ends as
					// 0 through optInt.
					if (jo.has("order_type")) {
						thesubdish.setOrder_type(jo.optInt("order_type"));
					} else {
						thesubdish.setOrder_type(0);//no setting
					}
					Log.i(TAG, "order_type:" + thesubdish.getOrder_type());
					thesubdish.setDish_additional_info_multiple(jo.optString("dish_additional_info_multiple"));
					Log.i(TAG, "dish_additional_info_multiple:" + thesubdish.getDish_additional_info_multiple());
					thesubdish.setPrint_name_multiple(jo.optString("print_name_multiple"));
					Log.i(TAG, "print_name_multiple:" + thesubdish.getPrint_name_multiple());

					// ordering is optional here (0 when absent), unlike most other parsers, which
					// require it.
					thesubdish.setOrdering(jo.optInt("ordering"));
					Log.i(TAG, "ordering:" + thesubdish.getOrdering());
					subdishList.add(thesubdish);
				}

				return subdishList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds SubDishGroup objects from the "group" array; the element's id becomes subdish_group,
	 * the key SubDish entries point at.
	 */
	public static ArrayList<SubDishGroup> parseSubDishGroup(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<SubDishGroup> subdishList = new ArrayList<SubDishGroup>();
				JSONArray jarr = jsonObject.getJSONArray("group");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE SubDish", jo.toString());
					SubDishGroup thesubdish = new SubDishGroup();
					thesubdish.setSubdish_group(jo.getInt("id"));
					thesubdish.setSubdish_groupname(jo.getString("group_name"));
					// selectable is stored as the selected count; it, solo_print, group and
					// ordering must all be numeric.
					thesubdish.setSelected_num(jo.getInt("selectable"));
					thesubdish.setSolo_print(jo.getInt("solo_print"));
					thesubdish.setGroup(jo.getInt("group"));
					thesubdish.setOrdering(jo.getInt("ordering"));
					// linked_category is read as a string, not an int, so it is kept as sent.
					thesubdish.setLinked_category(jo.getString("linked_category"));
					thesubdish.setGroup_name_multiple(jo.getString("group_name_multiple"));
					Log.i(TAG, "group_name_multiple:" + thesubdish.getGroup_name_multiple());
					subdishList.add(thesubdish);
				}

				return subdishList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Reads the first object of the "setting" array into a Menuversion; every field is optional
	 * and defaults to 0 or an empty string.
	 */
	public static Menuversion parseMenuversion(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject, jo;
			try {
				Log.i(TAG, "JsonStr:" + jsonStr);
				jsonObject = new JSONObject(jsonStr);

				// getJSONArray throws when "setting" is absent, so a missing key ends in the catch
				// and returns null.
				JSONArray jarr = jsonObject.getJSONArray("setting");
				Menuversion mv = new Menuversion();

				if (jsonObject.has("setting")) {
					// An empty "setting" array throws here and also yields null.
					jo = jarr.getJSONObject(0);

					mv.setId(jo.optInt("id"));
					mv.setVersion_num(jo.optInt("version"));
					mv.setAuto_update(jo.optInt("auto_update"));
					mv.setLast_update(jo.optString("last_update"));
					mv.setAuto_upgrade_app(jo.optInt("auto_upgrade_app"));
					Log.i(TAG, "MenuVersion:id=>" + mv.getId() + ";version=>" + mv.getVersion_num() + ";auto_update=>"
							+ mv.getAuto_update() + ";last_update=>" + mv.getLast_update()
							+ ";auto_upgrade_app=>" + mv.getAuto_upgrade_app());

					return mv;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds Printer objects from the "printer" array; only id is required, and the address
	 * handling depends on the model value.
	 */
	public static ArrayList<Printer> parsePrinter(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<Printer> printerList = new ArrayList<Printer>();
				JSONArray jarr = jsonObject.getJSONArray("printer");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE DISH PRINTER", jo.toString());
					Printer theprinter = new Printer();
					theprinter.setPrinter_id(jo.getInt("id"));
					theprinter.setPrinter_name(jo.optString("printer_name"));
					theprinter.setPrinter_type(jo.optString("printer_type"));

					// model defaults to 0 when absent, which leaves the ip untouched.
					int mode = jo.optInt("model");
					theprinter.setMode(mode);

					String ip = jo.optString("ip");
					// For model 1 the first four characters of ip are dropped, e.g. a 12-character
					// value keeps its last 8; an ip shorter than four characters throws
					// StringIndexOutOfBoundsException, which is not a JSONException and so is not
					// caught here.
					if (mode == 1)
						ip = ip.substring(4);
					theprinter.setPrinter_ip(ip);

					String backup = jo.optString("backup");
					// Only Y, in any case, turns on the backup flag; a missing value is an empty
					// string and gives false.
					if (backup.equalsIgnoreCase("Y"))
						theprinter.setHasbackup(true);
					else
						theprinter.setHasbackup(false);

					theprinter.setBackup_ip(jo.optString("backup_ip"));


					printerList.add(theprinter);

				}

				return printerList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Fills one Company from the "contact" array; each element overwrites the same object, so the
	 * last element wins and an empty array returns a Company with no fields set.
	 */
	public static Company parseCompany(String jsonStr, int lang)// lang 1为中文
	{
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jo;
			try {

				JSONObject jsonObject = new JSONObject(jsonStr);

				JSONArray jarr = jsonObject.getJSONArray("contact");
				Company company = new Company();
				for (int idx = 0; idx < jarr.length(); idx++) {
					jo = jarr.getJSONObject(idx);

					company.setAddress(jo.optString("address"));
					company.setCity(jo.optString("city"));
					company.setCountry(jo.optString("country"));
					company.setCurrency(jo.optString("currency"));
					company.setEmail(jo.optString("email"));
					company.setMobile(jo.optString("mobile"));
					company.setName(jo.optString("company_name"));
					company.setPostcode(jo.optString("postcode"));
					company.setTelephone(jo.optString("telephone"));
					// tax and service_charge are required integers; a decimal value such as 7.5 is
					// truncated by getInt to 7.
					company.setTax(jo.getInt("tax"));
					company.setService_charge(jo.getInt("service_charge"));
					company.setAboutus_img(jo.optString("about_us"));
					// Any lang other than 1 skips printer_lan from the response and stores a fixed
					// placeholder text instead.
					if (lang == 1) {
						company.setPrinter_lan(jo.optString("printer_lan"));
					} else {
						company.setPrinter_lan("no value for en");
					}

					// Language switching is on only for Y, ignoring case; any other or missing
					// value turns it off.
					String langopen = jo.optString("language");
					if (langopen.equalsIgnoreCase("Y"))
						company.setIsopenlang(true);
					else
						company.setIsopenlang(false);

					company.setActive_code(jo.optString("active_code"));
				}

				return company;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Returns msg only when code is 0; any other code gives an empty string, and a missing or
	 * non-numeric code gives null.
	 */
	public static String parseHashkey(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				int code = jsonObject.getInt("code");
				String msg = "";
				if (code == 0) {
					msg = jsonObject.optString("msg");
				}

				return msg;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns nowHour as text, or an empty string when the key is absent; only unparseable JSON
	 * gives null.
	 */
	public static String parseTime(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);

				String time = jsonObject.optString("nowHour");
				return time;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds Payment objects from the "payment" array; id and user_id are required integers,
	 * payment_type defaults to an empty string.
	 */
	public static ArrayList<Payment> parsePayment(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {
				Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "jsonStr:" + jsonStr);

				jsonObject = new JSONObject(jsonStr);
				JSONArray jarr = jsonObject.getJSONArray("payment");
				ArrayList<Payment> lsPayment = new ArrayList<Payment>();
				Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "jarr.length():" + jarr.length());
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Payment payment = new Payment();
					payment.setPayment_id(jo.getInt("id"));
					payment.setPayment_userid(jo.getInt("user_id"));
					payment.setPayment_type(jo.optString("payment_type"));
					lsPayment.add(payment);
				}
				Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "lsPayment.size:" + lsPayment.size());
				return lsPayment;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds Staff objects from the "user" array; id and user_id are required, user and pin
	 * default to empty strings.
	 */
	public static ArrayList<Staff> parseStaff(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<Staff> staffList = new ArrayList<Staff>();
				JSONArray jarr = jsonObject.getJSONArray("user");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					// the entry holds the staff PIN, so only the id is logged
					Log.i("PARSE Staff PRINTER", "id:" + jo.optInt("id"));
					Staff thestaff = new Staff();
					thestaff.setId(jo.getInt("id"));
					thestaff.setUserid(jo.getInt("user_id"));
					thestaff.setUsername(jo.optString("user"));
					thestaff.setPwd(jo.optString("pin"));

					staffList.add(thestaff);

				}

				return staffList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds Room objects from the "room" array; the room name comes from the element's "room"
	 * key, and only id is required.
	 */
	public static ArrayList<Room> parseRoom(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<Room> roomList = new ArrayList<Room>();
				JSONArray jarr = jsonObject.getJSONArray("room");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE Room PRINTER", jo.toString());
					Room theroom = new Room();
					theroom.setRoom_id(jo.getInt("id"));
					theroom.setRoom_name(jo.optString("room"));
					roomList.add(theroom);

				}

				return roomList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds MenuTime objects from the "menu_time" array; only id is required, and the day and
	 * time bounds stay as the strings sent.
	 */
	public static ArrayList<MenuTime> parseMenuTime(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<MenuTime> menuTimeList = new ArrayList<MenuTime>();
				JSONArray jarr = jsonObject.getJSONArray("menu_time");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE DISH", jo.toString());
					MenuTime themenutime = new MenuTime();
					themenutime.setId(jo.getInt("id"));
					themenutime.setName(jo.optString("name"));
					themenutime.setFromTime(jo.optString("from_time"));
					themenutime.setToTime(jo.optString("to_time"));
					themenutime.setFromDay(jo.optString("from_day"));
					themenutime.setToDay(jo.optString("to_day"));
					menuTimeList.add(themenutime);
				}

				return menuTimeList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds HappyHour objects from the "happy_hour" array; id, user_id, dish_id and price are
	 * required.
	 */
	public static ArrayList<HappyHour> parseHappyHour(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<HappyHour> HappyHourList = new ArrayList<HappyHour>();
				JSONArray jarr = jsonObject.getJSONArray("happy_hour");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE HappyHour", jo.toString());
					HappyHour thehappyhour = new HappyHour();
					thehappyhour.setId(jo.getInt("id"));
					thehappyhour.setUserid(jo.getInt("user_id"));
					thehappyhour.setDishid(jo.getInt("dish_id"));

					// The response's start and end times and dates map to the from and to fields,
					// kept as strings.
					thehappyhour.setFromTime(jo.optString("start_time"));
					thehappyhour.setToTime(jo.optString("end_time"));
					thehappyhour.setFromDay(jo.optString("start_date"));
					thehappyhour.setToDay(jo.optString("end_date"));
					// Same double-to-BigDecimal conversion as the other prices.
					thehappyhour.setPrice(new BigDecimal(jo.getDouble("price")));

					HappyHourList.add(thehappyhour);
				}

				return HappyHourList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Builds FixCost objects from the "data" array, the same key parseDishCombo reads, so the
	 * caller must pass the matching response; id, dish_id, type and is_force are all required.
	 */
	public static ArrayList<FixCost> parseFixCost(String jsonStr) {
		if (jsonStr != null && !jsonStr.isEmpty()) {
			JSONObject jsonObject;
			try {

				jsonObject = new JSONObject(jsonStr);
				ArrayList<FixCost> FixCostList = new ArrayList<FixCost>();
				JSONArray jarr = jsonObject.getJSONArray("data");
				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);
					Log.i("PARSE FixCost", jo.toString());
					FixCost theFixCost = new FixCost();
					theFixCost.setId(jo.getInt("id"));
					theFixCost.setDish_id(jo.getInt("dish_id"));
					// The response key "type" is stored as the cost type.
					theFixCost.setCost_type(jo.getInt("type"));
					theFixCost.setIs_force(jo.getInt("is_force"));
					FixCostList.add(theFixCost);
				}
				// The logged size equals the array length, since this method never skips an
				// element.
				Log.i(TAG, "FixCostList size:" + FixCostList.size());
				return FixCostList;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

	}

}
