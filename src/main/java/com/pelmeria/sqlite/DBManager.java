/*
 * Keeps the app's local SQLite copy of restaurant data: tables, menu, printers, staff, settings
 * and a temporary order table named tmporder. One shared manager, usually obtained through
 * getInstance, holds a single database handle from DBHelper, and every method uses it. Bulk
 * loaders insert each item of a caller's list inside one transaction, so a failing row rolls back
 * that whole batch. Single-row setting tables are changed later by update methods, many of which
 * rewrite every row. Methods that take lang use the _en table for 0 and the _cn table for any
 * other value, and the tmporder methods add, adjust, mark and delete order lines keyed by
 * order_id, dish_id and num.
 */
package com.pelmeria.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmeria.zenneria.util.ImageInfo;
import com.pelmeria.smartorderclientw.LanguagePackage;
import com.zenneria.model.Admin;
import com.zenneria.model.Attence;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.FixCost;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.NetWorkSet;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Payment;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * All reads and writes go through the db field opened in the constructor. No method here opens or
 * closes the database; addFixCost and addHappyHour only check whether it is still open.
 */
public class DBManager {

	/**
	 * Created lazily by getInstance and stays null until the first call; the constructor does not
	 * set it.
	 */
	private static DBManager dbmanager = null;
	/**
	 * Comes from DBHelper.getInstance. It supplies the handle and also performs the two clear
	 * operations on that handle.
	 */
	private DBHelper helper;
	/**
	 * Fetched once in the constructor and reused for the lifetime of this manager.
	 */
	private SQLiteDatabase db;
	private String TAG = "DBManager";
	
	/**
	 * The handle is opened eagerly, so just building a manager already reaches the database
	 * through the helper.
	 */
	public DBManager(Context context){
		helper = DBHelper.getInstance(context);
		db = helper.getDatabase(true); 
	}
	
	/**
	 * Delegates to the helper and passes this manager's own handle, so the clear runs on the same
	 * connection that later inserts use.
	 */
	public void clearLocalData(){
		helper.clearLocalData(db);
	}
	
	public void clearSmallData(){
		helper.clearSmallData(db);
	}
	
	/**
	 * The context from the first call is the one kept. Later calls return the cached manager and
	 * ignore their argument. The constructor is public, so code that calls it directly gets a
	 * separate manager.
	 */
	public static DBManager getInstance(Context context){
		if (dbmanager == null){
			dbmanager = new DBManager(context);
		}
		return dbmanager;
	}
	/**
	 * Inserts every table in one transaction. If any insert throws, setTransactionSuccessful is
	 * skipped, endTransaction rolls back the rows already inserted in this call, and the exception
	 * reaches the caller. An empty list commits nothing. Status, group, activation code and x/y
	 * are not set here; the updateMyTable methods fill them in later by table_id.
	 */
	public void addMyTable(List<Table> tables){
		db.beginTransaction();
		try{
			for (Table tbl:tables){
				Log.i(TAG,"ordering:"+tbl.getOrdering());
				db.execSQL("INSERT INTO mytable(table_id,table_name,table_room,room_id,ordering) VALUES(?,?,?,?,?)", 
				new Object[]{tbl.getM_tableid(),tbl.getM_tablename(),tbl.getM_tableroom(),tbl.getM_roomid(),tbl.getOrdering()});				
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Uses the same batch pattern as addMyTable. Each row is logged right after its insert, so a
	 * logged row can still be rolled back if a later row fails.
	 */
	public void addServiceSetting(List<ServiceSetting> ServiceSetting){
		Log.i(TAG, "addServiceSetting");
		db.beginTransaction();
		try{
			for (ServiceSetting ss:ServiceSetting){
				db.execSQL("INSERT INTO service_setting(id,service_name, display_status, ordering,service_name_multiple,display_status_multiple" +
						") VALUES(?,?,?,?,?,?)", 
				new Object[]{ss.getId(),ss.getService_name(),ss.getDisplay_status(),
						ss.getOrdering(),ss.getService_name_multiple(),ss.getDisplay_status_multiple()});
				Log.i(TAG,"addServiceSetting:id:"+ss.getId()+";name:"+ss.getService_name()+";dislpaystatus:"+ss.getDisplay_status()+";ordering:"+ss.getOrdering()
						+";service_name_multiple:"+ss.getService_name_multiple()+";display_status_multiple:"+ss.getDisplay_status_multiple() );
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Each language entry becomes one row holding its code and content, all committed or rolled
	 * back together.
	 */
	public void addLanguagePackage(List<LanguagePackage> languagePackage){
		Log.i(TAG, "addLanguagePackage");
		db.beginTransaction();
		try{
			for (LanguagePackage lp : languagePackage){
				db.execSQL("INSERT INTO language_package(lang_code, lang_content) VALUES(?,?)", 
				new Object[]{lp.getLang_code(),lp.getLang_content()});
				Log.i(TAG,"addLanguagePackage:lang_code:"+lp.getLang_code()+";content:"+lp.getLang_content() );
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * A lang of 0 writes company_en, and any other value, for example 1 or 2, writes company_cn.
	 * The open-language boolean is stored as 1 or 0, and the about_us column receives the about-us
	 * image value.
	 */
	public void addMyCompany(Company company, int lang){
		db.beginTransaction();
		String dbnames = "company_en";
		if (lang == 0){		
			dbnames = "company_en";
		} else {
			dbnames = "company_cn";
		}
		try{			
			
			db.execSQL("INSERT INTO " + dbnames + "(company_name,email,address,city,postcode,country,telephone,mobile,currency,tax,printer_lan,service_charge,about_us,language,activecode" +
					") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
			new Object[]{company.getName(),company.getEmail(),company.getAddress(),company.getCity(),company.getPostcode(),company.getCountry()
					,company.getTelephone(),company.getMobile(),company.getCurrency(),company.getTax()
					,company.getPrinter_lan(),company.getService_charge(),company.getAboutus_img(),(company.isIsopenlang()?1:0),company.getActive_code()});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
    /**
     * The hasbackup boolean is stored as 1 or 0. updatePrintIp later rewrites the ip and type of a
     * row found by printer_id.
     */
    public void addPrinter(List<Printer> mprinter){
    	
        db.beginTransaction();
        try {
            for (Printer prn : mprinter) {
                db.execSQL("INSERT INTO printer(printer_id,printer_name,printer_type,printer_ip, hasbackup, backup_ip, mode) VALUES(?,?,?,?,?,?,?)",
                new Object[]{prn.getPrinter_id(),prn.getPrinter_name(),prn.getPrinter_type(),prn.getPrinter_ip(),prn.isHasbackup()?1:0,prn.getBackup_ip(),prn.getMode()});
                Log.i(TAG,"================== printer =============="+prn.getPrinter_id());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
	
	/**
	 * Follows the lang rule: 0 selects category_en, and anything else selects category_cn. The
	 * whole list is committed only if every insert succeeds.
	 */
	public void addCategory(List<Category> category, int lang){
		
		db.beginTransaction();
		String dbname = "category_en";
		if (lang == 0){
			dbname = "category_en";
		} else {
			dbname = "category_cn";
		}
		try{
			for (Category cat : category){
				db.execSQL("INSERT INTO " + dbname +"(category_id,category_name,category_info,linked_menu_time,category_permission,ordering,category_name_multiple" +
						") VALUES(?,?,?,?,?,?,?)", 
				new Object[]{cat.getCategory_id(),cat.getCategory_name(),cat.getCategory_info(),cat.getLinked_menu_time(),cat.getCategory_permission(),cat.getOrdering()
					,cat.getCategory_name_multiple()});
				}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts the dishes and returns the images to download, two per dish in input order. The
	 * first entry pairs the thumbnail source with the name <dish_id>_thum.jpg and the second pairs
	 * the photo source with <dish_id>.jpg. For dish 12, the list gains 12_thum.jpg and then
	 * 12.jpg. An empty input returns an empty list.
	 */
	public ArrayList<ImageInfo> addDish(List<Dish> dish, int lang){
		ArrayList<ImageInfo> mydownloadImages = new ArrayList<ImageInfo>();
		db.beginTransaction();
		
		String dbname = "dish_en";
		if (lang == 0){
			dbname = "dish_en";
		} else {
			dbname = "dish_cn";
		}
		
		try{
			for (Dish d : dish){
				ImageInfo tmpImageInfo = new ImageInfo();
				tmpImageInfo.setM_imagePath(d.getThumbnail());
				String thumImgName = d.getDish_id() +"_thum.jpg";
				tmpImageInfo.setM_imageName(thumImgName);
				mydownloadImages.add(tmpImageInfo);
				
				tmpImageInfo = new ImageInfo();
				tmpImageInfo.setM_imagePath(d.getPhoto());
				String ImgName = d.getDish_id() +".jpg";
				tmpImageInfo.setM_imageName(ImgName);
				mydownloadImages.add(tmpImageInfo);

                Log.i("PHPDB", "getMultiPrint:" + d.getMultiPrint() +"; getModifier:"+d.getModifier());
				// The thumbnail and photo columns store the local file names, not the source
				// paths. The same price goes into both dish_price and normal_dish_price, so
				// updateDishForReset can restore a changed price. is_fixcost starts as 0 and is
				// raised by updateDishIsFixcost.
				db.execSQL("INSERT INTO " + dbname +"(dish_id,thumbnail,photo,dish_name,category_id,dish_info,dish_price,normal_dish_price,dish_printer_id,dish_order,ordering" +
						",print_name,multi_print,modifier,is_fixcost,dish_name_multiple,print_name_multiple,flex_price,item_code" +
						") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[]{d.getDish_id(),thumImgName,ImgName,d.getDish_name(),d.getCategory_id(),d.getDish_info(),
						d.getDish_price(),d.getDish_price(),
					d.getPrinter_id(),d.getDish_order(),d.getOrdering(),d.getPrint_name(),d.getMultiPrint(),d.getModifier(),
                        "0" ,d.getDish_name_multiple(),d.getPrint_name_multiple(),d.getFlex_price(),d.getItemCode()});
				}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		
		return mydownloadImages;
		
	}

	/**
	 * Returns without writing when the handle is closed. Each fix cost also marks its dish through
	 * updateDishIsFixcost, which runs on the same handle and so inside this transaction. Dishes
	 * must be inserted first; otherwise that update matches no row and is_fixcost stays 0.
	 */
	public void addFixCost(List<FixCost> fixCostList) {
		if (!db.isOpen()){
			return ;
		}
		db.beginTransaction();
		try{
			String dbname =  "fix_cost";
			for (FixCost fixCost: fixCostList){
				db.execSQL("INSERT INTO " + dbname + " (id,dish_id,cost_type,is_force) VALUES(?,?,?,?)", 
				new Object[]{fixCost.getId(),fixCost.getDish_id(),fixCost.getCost_type(),fixCost.getIs_force()});
				Log.i(TAG, "addFixCost:"+fixCost.getId());
				updateDishIsFixcost(fixCost.getDish_id());
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Sets is_fixcost to 1 in both dish_en and dish_cn whatever the language, so the flag agrees
	 * across the two tables. A dish id with no row changes nothing.
	 */
	public void updateDishIsFixcost(int dishid){
		Log.i(TAG, "updateDishIsFixcost,dishid:"+dishid);
		String tablename = "dish_en";
		String sql = "update "+tablename+" set is_fixcost=1 where dish_id=?";
		db.execSQL(sql, new Object[]{dishid});
		
		tablename = "dish_cn";
		sql = "update "+tablename+" set is_fixcost=1 where dish_id=?";
		db.execSQL(sql, new Object[]{dishid});
	}
	/**
	 * The size is read before the transaction begins, so a null list throws before anything is
	 * written.
	 */
	public void addDishCombo(List<DishCombo> dishComboList) {
		Log.i(TAG, "addDishCombo:"+dishComboList.size());
		
		db.beginTransaction();
		try{
			String dbname =  "dish_combo";
			for (DishCombo dishCombo: dishComboList){
				Log.i(TAG, "addDishCombo::"+dishCombo.getId());
				db.execSQL("INSERT INTO " + dbname + 
						"(id,name,price,category_id_num," +
						"category_id_group,start_time,end_time,start_day,end_day) " +
						" VALUES(?,?,?,?,?,?,?,?,?)", 
				new Object[]{dishCombo.getId(),dishCombo.getName(),dishCombo.getPrice(),dishCombo.getCategory_id_num(),
						dishCombo.getCategory_id_group(),dishCombo.getStart_time(),dishCombo.getEnd_time(),
						dishCombo.getStart_day(),dishCombo.getEnd_day()});
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Follows the lang rule: dish_additional_en for 0, otherwise dish_additional_cn. Each add-on
	 * row carries the dish_id and subdish_group taken from the SubDish, and the whole batch
	 * commits or rolls back together.
	 */
	public void addSubDish(List<SubDish> subdish, int lang){
		db.beginTransaction();
		String dbname = "dish_additional_en";
		if (lang == 0){
			dbname = "dish_additional_en";
		} else {
			dbname = "dish_additional_cn";
		}
		try{
			for (SubDish sd:subdish){
				db.execSQL("INSERT INTO "+ dbname + "(subdish_id,dish_id,dish_additional_info,subdish_group,price,printer_id,print_name,ordering,dish_additional_info_multiple,print_name_multiple,order_type,item_code" +
						") VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[]{sd.getSubdish_id(),sd.getDish_id(),sd.getDish_additional_info(),sd.getSubdish_group(),sd.getPrice()
						,sd.getPrintid(),sd.getPrint_name(),sd.getOrdering(),sd.getDish_additional_info_multiple(),sd.getPrint_name_multiple(),sd.getOrder_type(),sd.getItemCode()});
				}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Writes the given soldout value to every row of the chosen language table; for example,
	 * passing 0 sets the column to 0 on every dish. Unlike updateDishIsFixcost, the other language
	 * table is left untouched.
	 */
	public void resetAllDishSoldout(int lang, int soldout){
		Log.i(TAG, "resetAllDishSoldout:"+lang);
		String dbname = "dish_en";
		if (lang == 0){
			dbname = "dish_en";
		} else {
			dbname = "dish_cn";
		}
		
		String sql = "update "+ dbname + " set soldout=?";
		db.execSQL(sql, new Object[]{soldout});
	}
	
	/**
	 * Changes a single dish in a single language table. An id with no row changes nothing.
	 */
	public void updateDishSoldout(int lang, int dishId, int soldout){
		Log.i(TAG, "updateDishSoldout:"+lang+";"+dishId+";"+soldout);
		String dbname = "dish_en";
		if (lang == 0){
			dbname = "dish_en";
		} else {
			dbname = "dish_cn";
		}
		
		String sql = "update "+ dbname + " set soldout=? where dish_id=?";
		db.execSQL(sql, new Object[]{soldout,dishId});
	}
	
	/**
	 * Follows the lang rule: dish_additional_group_en for 0, otherwise dish_additional_group_cn.
	 * The group's selected count, linked category and solo-print values are copied as given.
	 */
	public void addSubDishGroup(List<SubDishGroup> subdishgroup, int lang){
		db.beginTransaction();
		String dbname = "dish_additional_group_en";
		if (lang == 0){
			dbname = "dish_additional_group_en";
		} else {
			dbname = "dish_additional_group_cn";
		}
		try{
			for (SubDishGroup sd:subdishgroup){
				db.execSQL("INSERT INTO "+ dbname + "(subdish_group,group_name,select_num,ordering,linked_category,solo_print,groupid,group_name_multiple" +
						") VALUES(?,?,?,?,?,?,?,?)", 
				new Object[]{sd.getSubdish_group(),sd.getSubdish_groupname(),sd.getSelected_num(),sd.getOrdering()
						,sd.getLinked_category(),sd.getSolo_print(),sd.getGroup(),sd.getGroup_name_multiple()});
				}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts one admin row inside its own transaction. A failure leaves the table unchanged.
	 */
	public void addAdmin(Admin admin){
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO admin(user_id,dev,ord,email) VALUES(?,?,?,?)", 
			new Object[]{admin.getUserid(),admin.getDev(),admin.getOrd(),admin.getEmail()});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts a uiset row. The updateUiset methods change rows that already exist and never
	 * insert, so this must run first or they change nothing.
	 */
	public void addUiset(String pwd, int time, int clock, int tablesizepercent, int modelclock, int mainprintid, int uploadclock){
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO uiset(pwd,time,clock,tablesizepercent,modelclock,mainprintid,uploadclock) VALUES(?,?,?,?,?,?,?)", 
			new Object[]{pwd,time,clock,tablesizepercent,modelclock,mainprintid,uploadclock});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * field is placed into the SQL as a column name, so it must name a uiset column. The value is
	 * bound as a string and written to every uiset row.
	 */
	public void updateUisetCodes(String field, String val){
		db.execSQL("update uiset set "+field+"=?", new Object[]{val});
	}
	
	/**
	 * The id is chosen by the caller, but the updateCashLevel methods only change the row whose id
	 * is 1.
	 */
	public void addCashLevel(int id, double cash_level, double credit_card_level, double tips_level){
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO cash_level(id,cash_level,credit_card_level,tips_level) VALUES(?,?,?,?)", 
			new Object[]{id,cash_level,credit_card_level,tips_level});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts each payment type with its id and user id in one transaction. Each row is logged
	 * after its insert.
	 */
	public void addPayment(List<Payment> lsPayment){
		db.beginTransaction();
		try{
			for (Payment payment:lsPayment){
				db.execSQL("INSERT INTO payment(id,user_id,payment_type) VALUES(?,?,?)", 
				new Object[]{payment.getPayment_id(),payment.getPayment_userid(),payment.getPayment_type()});
				Log.i("写入Payment数据", "id:"+payment.getPayment_userid()+";type:"+payment.getPayment_type());
			}
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Stores a single special payment as type, cash amount and reason.
	 */
	public void addSpecialPayment(SpecialPayment specialPayment){
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO special_payment(type,cash,reason) VALUES(?,?,?)", 
			new Object[]{specialPayment.getType(),specialPayment.getCash(),specialPayment.getReason()});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts each staff member's id, user id, name and password value as given, all committed
	 * together.
	 */
	public void addStaff(List<Staff> staff){
        db.beginTransaction();
        try {
            for (Staff s : staff) {
                db.execSQL("INSERT INTO staff(id,userid,username,password) VALUES(?,?,?,?)",
                new Object[]{s.getId(),s.getUserid(),s.getUsername(),s.getPwd()});
                Log.i("================== staff ==============",""+s.getUsername());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
	
	/**
	 * Creates the takeaway row. updateTakeaway_result later changes its result by the same
	 * m_tableid.
	 */
	public void addTakeaway(Takeaway takeaway){
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO takeaway(m_tableid,number,address,name,phone,result) VALUES(?,?,?,?,?,?)", 
			new Object[]{takeaway.getM_tableid(),takeaway.getNumber(),takeaway.getAddress(),takeaway.getName(),takeaway.getPhone(),takeaway.getResult()});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
    /**
     * Inserts each room id and name in one transaction. The rooms are separate from the room_id
     * values stored on each table row.
     */
    public void addRoom(List<Room> room) {
        db.beginTransaction();
        try {
            for (Room r : room) {
                db.execSQL("INSERT INTO room(room_id,room_name) VALUES(?,?)", 
                new Object[] {r.getRoom_id(),r.getRoom_name()});
                Log.i("================== room ==============",""+r.getRoom_id());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Follows the lang rule: menu_time_en for 0, otherwise menu_time_cn. The from/to time and day
     * values are stored as given.
     */
    public void addMenuTime(List<MenuTime> menutime, int lang){
    	
    	db.beginTransaction();
        try {
        	String dbname = "menu_time_en";
        	if (lang == 0){
        		dbname = "menu_time_en";
        	} else {
        		dbname = "menu_time_cn";
        	}
            for (MenuTime r : menutime) {
                db.execSQL("INSERT INTO "+ dbname+" (id,name,from_time,to_time,from_day,to_day) VALUES(?,?,?,?,?,?)", 
                new Object[] {r.getId(),r.getName(),r.getFromTime(),r.getToTime(),r.getFromDay(),r.getToDay()});
                Log.i("================== menutime ==============",""+r.getId());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
	/**
	 * Returns silently when the handle is closed. Otherwise it follows the lang rule, using
	 * happy_hour_en for 0 and happy_hour_cn for anything else, and stores each dish's period and
	 * price.
	 */
	public void addHappyHour(List<HappyHour> happyhours, int lang) {
		if (!db.isOpen()){
			return ;
		}
		//本地添加
		db.beginTransaction();
		try {
			String dbname = "happy_hour_en";
			if (lang == 0){
				dbname = "happy_hour_en";
			} else {
				dbname = "happy_hour_cn";
			}
			for (HappyHour hh : happyhours) {
				db.execSQL("INSERT INTO "+ dbname +
						" (id,user_id,dish_id,start_time,end_time,start_date,end_date,price)" +
						" VALUES(?,?,?,?,?,?,?,?)", 
						new Object[] {hh.getId(),hh.getUserid(),hh.getDishid(),hh.getFromTime(),hh.getToTime(),hh.getFromDay(),hh.getToDay(),hh.getPrice()});
				Log.i("================== addHappyHour ==============", ""+hh.getId());
			} 
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
    
    /**
     * Starts an attendance record with only uid and date_in. updateAttence_outdate later finds the
     * record by the same pair to set date_out.
     */
    public void addAttence(Attence a){
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO attence (uid,date_in) VALUES(?,?)", 
			new Object[]{a.getUid(),a.getDate_in()});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
	
	/**
	 * The id is passed as a string argument. A table_id with no row changes nothing, and the
	 * update never inserts.
	 */
	public void updateMyTable(int tableid, int status, int groupNo) {
		ContentValues cv = new ContentValues();
		cv.put("table_status", status);
		cv.put("table_group",groupNo);
		db.update("mytable", cv, "table_id=?", new String[]{""+tableid});
	}
	
	public void updateMyTableCode(int tableid, String code) {
		ContentValues cv = new ContentValues();
		cv.put("table_activation_code", code);
		db.update("mytable", cv, "table_id=?", new String[]{""+tableid});
	}
	
	/**
	 * Stores the table's position; the other columns of the row keep their values.
	 */
	public void updateMyTableXY(int tableid, double x, double y){
		ContentValues cv = new ContentValues();
		cv.put("x", x);
		cv.put("y", y);
		db.update("mytable", cv, "table_id=?", new String[]{""+tableid});
	}

    /**
     * The BigDecimal is stored as its string form, so 12.50 is written as "12.50".
     * normal_dish_price is left alone, which lets updateDishForReset revert the change.
     */
    public void updateDishPrice(int dishid, BigDecimal Price, int lang){
    	String dbname = "dish_en";
    	if (lang == 0){
    		dbname = "dish_en";
    	} else {
    		dbname = "dish_cn";
    	}
        ContentValues cv = new ContentValues();
        cv.put("dish_price", ""+ Price);
        db.update(dbname, cv, "dish_id=?", new String[]{""+ dishid});
    }
	
	/**
	 * Copies normal_dish_price back into dish_price, and only where the two differ. This undoes
	 * every updateDishPrice change in the chosen language table.
	 */
	public void updateDishForReset(int lang){
		String dbname;
		if (lang == 0){
    		dbname = "dish_en";
    	} else {
    		dbname = "dish_cn";
    	}
		String sql = "update " + dbname + " set dish_price=normal_dish_price where dish_price<>normal_dish_price";
		db.execSQL(sql);
	}
	
	/**
	 * Finds the printer by printer_id and rewrites only its ip and type. The backup fields are
	 * kept.
	 */
	public void updatePrintIp(int printid, String ip, String type){
		ContentValues cv = new ContentValues();
		cv.put("printer_ip", ip);
		cv.put("printer_type",type);
		db.update("printer", cv, "printer_id=?", new String[]{""+printid});
	}
	
	/**
	 * There is no where clause, so every networkset row receives these four values. If the table
	 * is empty nothing is written, because update never inserts.
	 */
	public void updateNetWork(NetWorkSet networkset){
		ContentValues cv = new ContentValues();
		cv.put("ip", networkset.getIp());
		cv.put("port", networkset.getPort());
		cv.put("instruct", networkset.getInstruct());
		cv.put("type",networkset.getType());
		db.update("networkset", cv, null, null);
	}
	
	/**
	 * Like updateNetWork, but it changes a single column on every row and the other columns keep
	 * their values; the next three methods follow the same pattern.
	 */
	public void updateNetWorkip(String ip){
		ContentValues cv = new ContentValues();
		cv.put("ip", ip);
		
		db.update("networkset", cv, null, null);
	}
	
	public void updateNetWorkport(String port){
		ContentValues cv = new ContentValues();
		cv.put("port", port);
		
		db.update("networkset", cv, null, null);
	}
	
	public void updateNetWorkinstruct(int instruct){
		ContentValues cv = new ContentValues();
		cv.put("instruct", instruct);
		
		db.update("networkset", cv, null, null);
	}
	
	public void updateNetWorktype(int type){
		ContentValues cv = new ContentValues();

		cv.put("type",type);
		db.update("networkset", cv, null, null);
	}
	
	/**
	 * Rewrites every tableroomset row. set_type, takeaway_mode and printer_id keep their values
	 * here, unlike in the seven-argument form.
	 */
	public void updateTableRoomSetting(int roomid, String roomname, int tableid, String tablename) {
		ContentValues cv = new ContentValues();
		cv.put("room_id", roomid);
		cv.put("room_name", roomname);
		cv.put("table_id", tableid);
		cv.put("table_name", tablename);
		db.update("tableroomset", cv, null, null);
	}
	
	/**
	 * Writes all seven columns to every tableroomset row. The arguments are logged first.
	 */
	public void updateTableRoomSetting(int roomid, String roomname, int tableid, String tablename,
			int set_type, int takeaway_mode, int printer_id) {
		Log.i(TAG,"roomid:"+roomid+";roomname:"+roomname+";tableid:"+tableid+";tablename:"+tablename);
		Log.i(TAG,"set_type:"+set_type+";takeaway_mode:"+takeaway_mode+";printer_id:"+printer_id);
		ContentValues cv = new ContentValues();
		cv.put("room_id", roomid);
		cv.put("room_name", roomname);
		cv.put("table_id", tableid);
		cv.put("table_name", tablename);
		
		cv.put("set_type", set_type);
		cv.put("takeaway_mode", takeaway_mode);
		cv.put("printer_id", printer_id);
		db.update("tableroomset", cv, null, null);
	}
	
	/**
	 * Changes only table_id on every tableroomset row; the room and table name are left as they
	 * were.
	 */
	public void updateTableRoomTableId(int tableid) {
		ContentValues cv = new ContentValues();
		cv.put("table_id",tableid);
		
		db.update("tableroomset", cv, null, null);
	}
	
	/**
	 * Each uiset setter from here down changes one column on every uiset row and leaves the other
	 * columns alone.
	 */
	public void updateUisetPwd(String pwd) {
		ContentValues cv = new ContentValues();
		cv.put("pwd", pwd);
		
		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetTime(int time) {
		ContentValues cv = new ContentValues();
		cv.put("time", time);

		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetClock(int clock) {
		ContentValues cv = new ContentValues();
		cv.put("clock", clock);
		
		db.update("uiset", cv, null, null);
	}
	
	/**
	 * addUiset does not write ord or server, so this setter and updateUisetServer are the only
	 * writers of those columns in this class.
	 */
	public void updateUisetOrd(int ord) {
		ContentValues cv = new ContentValues();
		cv.put("ord", ord);
		
		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetTableSizePercent(int tablesizepercent) {
		ContentValues cv = new ContentValues();
		cv.put("tablesizepercent", tablesizepercent);
		
		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetModelclock(int modelclock) {
		ContentValues cv = new ContentValues();
		cv.put("modelclock", modelclock);
		
		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetServer(int server) {
		ContentValues cv = new ContentValues();
		cv.put("server", server);
		
		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetMainPrintid(int printid) {
		ContentValues cv = new ContentValues();
		cv.put("mainprintid", printid);
		
		db.update("uiset", cv, null, null);
	}
	
	public void updateUisetUpLoadClock(int uploadclock) {
		ContentValues cv = new ContentValues();
		cv.put("uploadclock", uploadclock);
		
		db.update("uiset", cv, null, null);
	}
	
	/**
	 * Only the cash_level row with id 1 changes. Rows with other ids are ignored by all three
	 * cash-level setters.
	 */
	public void updateCashLevel_cashlevel(double cashlevel) {
		ContentValues cv = new ContentValues();
		cv.put("cash_level", cashlevel);
		
		db.update("cash_level", cv, "id=?", new String[]{"1"});
	}
	
	public void updateCashLevel_creditcardlevel(double creditcardlevel) {
		ContentValues cv = new ContentValues();
		cv.put("credit_card_level", creditcardlevel);
		
		db.update("cash_level", cv, "id=?", new String[]{"1"});
	}
	
	public void updateCashLevel_tipslevel(double tipslevel) {
		ContentValues cv = new ContentValues();
		cv.put("tips_level", tipslevel);
		
		db.update("cash_level", cv, "id=?", new String[]{"1"});
	}
	
	/**
	 * Finds the takeaway by m_tableid. If several rows share that id, all of them get the result.
	 */
	public void updateTakeaway_result(int mtableid, int result) {
		ContentValues cv = new ContentValues();
		cv.put("result", result);
		
		db.update("takeaway", cv, "m_tableid=?",new String[]{""+mtableid});
	}
	
	/**
	 * Matches both date_in and uid, so each in/out pair is keyed by its clock-in time. A datein
	 * that differs from the stored value updates nothing.
	 */
	public void updateAttence_outdate(int uid, long datein, long dateout) {
		ContentValues cv = new ContentValues();
		cv.put("date_out", dateout);
		
		db.update("attence", cv, "date_in=? and uid=?", new String[]{""+datein,""+uid});
	}
	
	/**
	 * Deletes by the same uid and date_in pair that identifies a single attendance record.
	 */
	public void deleteAttence(int uid, long datein) {
		db.delete("attence", "uid=? and date_in=?", new String[]{""+uid,""+datein});
	}
  
    /**
     * Matches on order_id and num only, not dish_id. price receives totalPrice and dish_price
     * receives dishPrice, alongside the add-on text, ids and add-on price.
     */
    public void updateAdditons(String orderid, int num, String additons,
            String addtionids, BigDecimal addtionsPrice, BigDecimal totalPrice, BigDecimal dishPrice){
    	Log.i("PHPDB","更新附加資訊:orderid:"+orderid+";num:"+num+";additons:"+additons+";addtionids:"
				+addtionids+";addtionsPrice:"+addtionsPrice+";totalPrice:"+totalPrice+";dishPrice:"+dishPrice);
    	String sql = "UPDATE tmporder SET dish_additons = ?,dish_addtionids = ?,dish_addition_price = ?,price = ?,dish_price=? where order_id = ? and num = ? ;";
        db.execSQL(sql, new Object[] {additons, addtionids, addtionsPrice, totalPrice, dishPrice,orderid, num});
    }

	/**
	 * Skips the insert when QueryOrderDetailByNum finds a row with the same num, order_id and
	 * dish_id whose tmpid is above 0, so repeating the call for one line adds nothing. The lookup
	 * runs before the transaction opens.
	 */
	public void recordToTmpOrder(OrderDetail od){
		//先查询是否有了记录，有了就不用添加了
		int tmpid = QueryOrderDetailByNum(od.getNum(), od.getOrder_id(), od.getDish_id());
		if(tmpid > 0 ){
			Log.i("PHPDB", "已經有了該點餐記錄，tmpid："+tmpid);
			return ;
		}
		
		db.beginTransaction();
		try{
			Log.i("PHPDB","新增記錄到臨時表"+":dish_id:"+od.getDish_id()+";order_id:"+od.getOrder_id()+";dish_name:"+od.getDish_name()
					+";dish_printid:"+od.getDish_printid()+";number:"+od.getNumber()+";dish_price:"+od.getDish_price()
					+";dish_additons:"+od.getDish_additons()+";dish_addtionids:"
					+od.getDish_addtionids()+";dish_discount:"+od.getDish_discount()+";dish_addition_price:"+od.getDish_addition_price()
					+";extra_price:"+od.getExtra_price()+";seq:"+od.getSeq()
					+";num:"+od.getNum()+";price:"+od.getPrice()+";status:"+od.getStatus()+";start_time:"+od.getStart_time()
					+";md5:"+od.getMd5_sign());

			// The column list and the value array must stay in the same order, one to one.
			// is_combo and parent_md5 are stored as given and can be changed later by
			// updateOrderDetail_combo.
			db.execSQL("INSERT INTO tmporder(dish_id,order_id,dish_name,dish_printid,number,dish_price," +
					"dish_additons,dish_addtionids,dish_discount,dish_addition_price,extra_price," +
					"seq,num,price,status,start_time,md5_sign,is_combo,parent_md5)" +
					"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
			new Object[]{od.getDish_id(),od.getOrder_id(),od.getDish_name(),
				od.getDish_printid(),od.getNumber(),od.getDish_price(),od.getDish_additons(),od.getDish_addtionids()
					,od.getDish_discount(),od.getDish_addition_price(),od.getExtra_price(),
					od.getSeq(),od.getNum(),od.getPrice(),od.getStatus(),od.getStart_time(),od.getMd5_sign(),
					od.getIs_combo(),od.getParent_md5()});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
	}
    
    /**
     * Empties tmporder, then sets its sqlite_sequence counter to 0. If tmporder uses
     * AUTOINCREMENT, the next inserted row gets id 1 again; if it has no sqlite_sequence entry,
     * the second statement changes nothing.
     */
    public void deleteTmpOrder(){
    	Log.i("PHPDB","清除臨時購物表的數據。");
    	String sql = "DELETE FROM tmporder";
    	db.execSQL(sql);
    	// 重設Sqlite池
        sql = "update sqlite_sequence set seq=0 where name='tmporder'";
		db.execSQL(sql);
    }
    
	/**
	 * Removes every row whose status is not 0, across all orders. Rows with status 0 stay, and so
	 * do rows whose status is NULL, because that comparison is not true in SQL.
	 */
	public void deleteTmpOrder2(String orderId) {
		Log.i("PHPDB", "清除臨時購物表的數據2。orderId:" + orderId);
		Log.i(TAG,  "僅刪除已經發送的菜單，未發送的訂單不清除");
		String sql = "DELETE FROM tmporder where status != 0 ; ";
		Log.i(TAG, "sql:" + sql);
		db.execSQL(sql);
	}
 
    /**
     * Matches order_id, dish_id and num together, so only that one line changes its number and
     * price.
     */
    public void UpdateOrderDetailNumber(int num, String orderid, int dishid, int number, BigDecimal price){
    	Log.i("PHPDB","根據指定條件更新臨時訂單：num:"+num+";orderid:"+orderid+";dishid:"+dishid+";number:"+number);
    	String sql = "UPDATE tmporder SET number = ?,price=? where order_id = ? and dish_id = ? and num = ? ;";
        db.execSQL(sql, new Object[] {number,price, orderid, dishid, num});
    }
    
    /**
     * Sets status to -1 on every row of the order, whatever its current value. After this,
     * deleteTmpOrder2 removes those rows.
     */
    public void updateOrderDetailStatusForPrint(String orderid){
		Log.i("PHPDB","打印订单后，把status==0的菜肴status改为-1：orderid:"+orderid );
		String sql = "UPDATE tmporder SET status = -1 where order_id = ? ;";
		db.execSQL(sql, new Object[]{orderid});
    }

	/**
	 * Marks every tmporder row with -1, whatever its order.
	 */
	public void updateAllOrderDetailStatusForPrint(){
		Log.i("PHPDB","updateAllOrderDetailStatusForPrint" );
		String sql = "UPDATE tmporder SET status = -1 ;";
		db.execSQL(sql, new Object[]{});
	}
    
    /**
     * Deletes only the line matching all three keys.
     */
    public void DeleteOrderDetailByNum(int num, String orderid, int dishid){
    	Log.i("PHPDB","根據指定條件刪除臨時訂單：num:"+num+";orderid:"+orderid+";dishid:"+dishid);
    	String sql = "DELETE FROM tmporder where order_id = ? and dish_id = ? and num = ? ;";
        db.execSQL(sql, new Object[] {orderid, dishid, num});
    }

	/**
	 * Deletes by num alone, so lines with that num are removed from every order.
	 */
	public void DeleteOrderDetailByNum(int num){
		Log.i(TAG,  "DeleteOrderDetailByNum,根據指定條件刪除臨時訂單：num:"+num);
		String sql = "DELETE FROM tmporder where num = ? ;";
		db.execSQL(sql, new Object[] {num});
	}
    
    /**
     * Returns the tmpid of the first matching row, or 0 when nothing matches. Because of limit 1,
     * the loop body runs at most once. All three values are bound as strings.
     */
    public int QueryOrderDetailByNum(int num, String orderid, int dishid){
    	Log.i("PHPDB","根據指定條件查詢臨時訂單：num:"+num+";orderid:"+orderid+";dishid:"+dishid);
    	int tmpid = 0;
    	String sql = "SELECT * FROM tmporder where order_id = ? and dish_id = ? and num = ? limit 1;";
    	
         Cursor c = db.rawQuery(sql, new String[] {String.valueOf(orderid),String.valueOf(dishid), String.valueOf(num)});
         while (c.moveToNext()) {
        	 tmpid = c.getInt(c.getColumnIndex("tmpid"));
         }
         Log.i("PHPDB","the tmpid is "+tmpid);
         c.close();
       return tmpid;
    }
    
    /**
     * An empty id returns early; without that return, "order_id <> ''" would delete every row that
     * has a non-empty order id. Otherwise every row whose order_id differs from the given one is
     * removed.
     */
    public void DeleteOldOrder(String orderid){
    	Log.i("PHPDB","删除非本次訂單的數據：orderid:"+orderid);
    	if (orderid.isEmpty()){
    		return ;
    	}
    	String sql = "DELETE FROM tmporder where order_id <> ? ;";
        db.execSQL(sql, new Object[] {orderid});
    }
    
    /**
     * Deletes every tmporder row with exactly this status, in any order.
     */
    public void DeleteOrderByStatus(int status){
    	Log.i("PHPDB","删除非本次訂單的數據：status:"+status);
    	String sql = "DELETE FROM tmporder where status = ? ;";
        db.execSQL(sql, new Object[] {status});
    }
    
    
	/**
	 * A null menuversion is ignored. Otherwise a single row is inserted.
	 */
	public void insertMenuversion(Menuversion menuversion) {
		Log.i(TAG, "insertMenuversion");
		if (menuversion == null)
			return;

		db.beginTransaction();
		try {
			db.execSQL(
					"INSERT INTO menuversion(version_num,auto_update,last_update,auto_upgrade_app) VALUES(?,?,?,?)",
					new Object[] { menuversion.getVersion_num(),
							menuversion.getAuto_update(),
							menuversion.getLast_update(),menuversion.getAuto_upgrade_app()});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Updates every menuversion row and never inserts, so insertMenuversion must have run once
	 * first. A null argument is ignored.
	 */
	public void updateMenuversion(Menuversion menuversion) {
		Log.i(TAG, "updateMenuversion");
		if (menuversion == null)
			return;
		String sql = "update menuversion set version_num = ? , auto_update = ? , last_update = ?,auto_upgrade_app = ?";
		db.execSQL(sql, new Object[] { menuversion.getVersion_num(),
				menuversion.getAuto_update(), menuversion.getLast_update(),menuversion.getAuto_upgrade_app()});

	}

	/**
	 * key is put into the SQL as the column name, so it must name a menuversion column. The value
	 * is bound and written to every row.
	 */
	public void updateMenuversionByKey(String key, String vaule) {
		Log.i(TAG, "updateMenuversionByKey,key:" + key+";vaule:" + vaule);
		String sql = "update menuversion set " + key + " = ? ";
		db.execSQL(sql, new Object[] { vaule});
	}
    
    /**
     * Matches order_id and num, not dish_id. It sets the combo flag, the parent_md5 link,
     * dish_price and price in one statement.
     */
    public void updateOrderDetail_combo(String orderId, int num, int is_combo, BigDecimal dishPrice,
			BigDecimal totalprice, String parent_md5){
    	Log.i(TAG, "updateOrderDetail_combo:" + orderId + ";" + is_combo + ";"+ parent_md5+";num:"+num+";dishPrice:"+dishPrice);
		String sql = "update tmporder set is_combo=? ,parent_md5 = ?, dish_price = ?,price=?  where order_id=? AND `num` = ? ";
		db.execSQL(sql, new Object[] {is_combo, parent_md5, dishPrice, totalprice, orderId, num});
    }
}
