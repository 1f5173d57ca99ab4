/*
 * Reads the app's local SQLite data (company, menu, tables, printers, settings, staff, pending
 * order lines) into model objects. Most entities come as a pair of methods: a queryTheCursor_*
 * method runs the SQL and returns an open Cursor, and a wrapper walks that cursor, copies columns
 * into a model, closes it and returns a list or a single object. Tables that exist per language
 * come in _en/_cn pairs, picked by an int lang where 0 means English. The single instance from
 * getInstance holds one database handle from DBHelper and a decimal-places setting read from uiset
 * at construction. getFormatDouble uses that setting to round the money columns it reads into
 * BigDecimal. Order rows from tmporder get a computed line total, and getComboTmpOrder lists combo
 * children right after their parent line.
 */
package com.pelmeria.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmeria.smartorderclientw.LanguagePackage;
import com.zenneria.model.Attence;
import com.zenneria.model.CashLevel;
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
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.TableRoomSet;
import com.zenneria.model.Takeaway;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * getInstance keeps one shared instance, but the constructor is public, so building one directly
 * makes a separate instance that reads decimalpos again.
 */
public class DBView {

    /**
     * Tag for most log lines here; several log calls use their own literal tags such as PHPDB
     * instead.
     */
    private static final String TAG = "DBView";
    /**
     * Null until the first getInstance call and never cleared, so the helper and settings of that
     * first instance serve every later caller.
     */
    private static DBView dbview = null;

    //数据库帮助类对象
    private DBHelper helper;

    //操作db实例
    private SQLiteDatabase db;
    /**
     * Number of decimal places for money values. It starts at 2 and is overwritten once in the
     * constructor from uiset; later changes to uiset do not reach it.
     */
    private int decimalpos = 2;

    /**
     * Opens the shared helper, takes its database, and only then reads decimalpos, because that
     * query runs on db and would fail if db were still null.
     */
    public DBView(Context context) {
        //初始化DBHelper类
        helper = DBHelper.getInstance(context);

        //获取操作db实例
        db = helper.getDatabase(false);
        // With an empty uiset table, queryUisetForDecimalpos returns its default of 2.
        decimalpos = queryUisetForDecimalpos();

    }

    /**
     * Rounds a double read from the database to decimalpos places with half-up rounding. new
     * BigDecimal(double) keeps the exact binary value, so with 2 places 4.5 becomes 4.50 and
     * 2.675, whose binary value is just under 2.675, becomes 2.67 rather than 2.68.
     */
    private BigDecimal getFormatDouble(double d) {
        BigDecimal ret = new BigDecimal(d).setScale(decimalpos, BigDecimal.ROUND_HALF_UP);
        return ret;
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context
     * argument.
     */
    public static DBView getInstance(Context context) {
        if (null == dbview) dbview = new DBView(context);
        return dbview;
    }

    //语言设置 0-english,1-Chinese;
    //查询公司
    public Cursor queryTheCursor_company(int lang) {
        // Language switch used throughout: lang 0 selects the _en table and any other value, for
        // example 1 or 2, selects the _cn table.
        String dbName = "";
        if (lang == 0) {
            dbName = "company_en";
        } else {
            dbName = "company_cn";
        }

        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
        // The cursor is returned open, and the caller must close it; queryCompany does so.
        return c;
    }

    /**
     * Reads only the first row of the language's company table. An empty table gives a Company
     * with only the defaults of its fields.
     */
    public Company queryCompany(int lang) {
        //声明一个存储公司信息的对象
        Company company = new Company();
        //获取Cursor对象
        Cursor c = queryTheCursor_company(lang);

        //读取第一条记录
        if (c.moveToNext()) {
            //将公司信息添加到对象中
            company.setName(c.getString(c.getColumnIndex("company_name")));
            company.setEmail(c.getString(c.getColumnIndex("email")));
            company.setAddress(c.getString(c.getColumnIndex("address")));
            company.setCity(c.getString(c.getColumnIndex("city")));
            company.setPostcode(c.getString(c.getColumnIndex("postcode")));
            company.setCountry(c.getString(c.getColumnIndex("country")));
            company.setTelephone(c.getString(c.getColumnIndex("telephone")));
            company.setMobile(c.getString(c.getColumnIndex("mobile")));
            company.setCurrency(c.getString(c.getColumnIndex("currency")));
            company.setTax(c.getInt(c.getColumnIndex("tax")));
            company.setPrinter_lan(c.getString(c.getColumnIndex("printer_lan")));
            company.setService_charge(c.getInt(c.getColumnIndex("service_charge")));
            company.setAboutus_img(c.getString(c.getColumnIndex("about_us")));
            // A language value of 1 means enabled; 0 or any other number reads as false.
            company.setIsopenlang(c.getInt(c.getColumnIndex("language")) == 1 ? true : false);
            company.setActive_code(c.getString(c.getColumnIndex("activecode")));
            Log.i("?????--company:--?????", company.getName());
        }
        // Closed on both paths, whether or not a row was found.
        c.close();
        return company;
    }

    public Cursor queryTheCursor_category(int lang) {
        String dbName = "";
        if (lang == 0) {
            dbName = "category_en";
        } else {
            dbName = "category_cn";
        }

        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " order by ordering desc", null);
        return c;

    }

    //查询分类
    public List<Category> queryCategory(int lang) {
        // Keeps the cursor's descending order. Rows whose permission is anything other than "all"
        // are read but left out of the result.
        List<Category> categorys = new ArrayList<Category>();
        Cursor c = queryTheCursor_category(lang);
        while (c.moveToNext()) {
            Category category = new Category();
            //将分类信息添加进实体类
            category.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
            category.setCategory_name(c.getString(c.getColumnIndex("category_name")));
            category.setCategory_info(c.getString(c.getColumnIndex("category_info")));
            category.setLinked_menu_time(c.getInt(c.getColumnIndex("linked_menu_time")));
            category.setCategory_name_multiple(c.getString(c.getColumnIndex("category_name_multiple")));
            Log.i(TAG, "category_name_multiple2:" + category.getCategory_name_multiple());

            //权限为all时才加入列表
            String str = c.getString(c.getColumnIndex("category_permission"));
            // The match ignores case, so "ALL" and "All" also pass.
            if (str.equalsIgnoreCase("all")) {
                categorys.add(category);
            }
        }
        c.close();
        return categorys;
    }

    /**
     * Maps the current row of a dish cursor to a Dish without moving the cursor. It needs a cursor
     * from a SELECT * on a dish table, since every dish column is looked up by name. queryAllDish
     * and queryDish both use it.
     */
    private Dish getDishByCursor(Cursor c){
        Dish dish = new Dish();
        dish.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
        dish.setDish_name(c.getString(c.getColumnIndex("dish_name")));
        dish.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
        dish.setDish_info(c.getString(c.getColumnIndex("dish_info")));
        dish.setItemCode(c.getString(c.getColumnIndex("item_code")));
        // Both prices go through getFormatDouble, so with 2 places a stored 4.5 is held as 4.50.
        dish.setDish_price(getFormatDouble(c.getDouble(c.getColumnIndex("dish_price"))));
        dish.setNormal_dish_price(getFormatDouble(c.getDouble(c.getColumnIndex("normal_dish_price"))));
        // The dish_printer_id column is stored as the dish's printer id.
        dish.setPrinter_id(c.getInt(c.getColumnIndex("dish_printer_id")));
        dish.setPhoto(c.getString(c.getColumnIndex("photo")));
        dish.setThumbnail(c.getString(c.getColumnIndex("thumbnail")));
        dish.setDish_order(c.getInt(c.getColumnIndex("dish_order")));
        dish.setPrint_name(c.getString(c.getColumnIndex("print_name")));
        dish.setMultiPrint(c.getString(c.getColumnIndex("multi_print")));
        dish.setModifier(c.getString(c.getColumnIndex("modifier")));
        dish.setIs_fixcost(c.getInt(c.getColumnIndex("is_fixcost")));
        dish.setSoldout(c.getInt(c.getColumnIndex("soldout")));
        dish.setDish_name_multiple(c.getString(c.getColumnIndex("dish_name_multiple")));
        dish.setPrint_name_multiple(c.getString(c.getColumnIndex("print_name_multiple")));
        Log.i(TAG, "dish_name_multiple2:" + dish.getDish_name_multiple());
        Log.i(TAG, "print_name_multiple2:" + dish.getPrint_name_multiple());
        dish.setFlex_price(c.getInt(c.getColumnIndex("flex_price")));
        Log.i(TAG,"flex_price:"+dish.getFlex_price());
        return dish;
    }

    /**
     * Every dish of the chosen language, highest ordering first.
     */
    public Cursor queryTheCursor_AllDish(int lang) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_en";
        } else {
            dbName = "dish_cn";
        }
        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + "  order by ordering desc", null);
        return c;
    }

    //查询全部菜品信息
    public List<Dish> queryAllDish(int lang) {
        //声明一个动态数组，用来储存菜品信息
        List<Dish> dishs = new ArrayList<Dish>();
        //遍历Cursor结果集，拿到每一个Dish对象
        Cursor c = queryTheCursor_AllDish(lang);
        // One Dish per row, so the list has as many entries as the table, in the cursor's order.
        while (c.moveToNext()) {
            //声明一个Dish对象
            Dish dish = getDishByCursor(c);
            //将数据添加至List<Dish>中
            dishs.add(dish);
        }
        //关闭游标
        c.close();
        //返回菜品列表
        return dishs;
    }

    /**
     * Dishes of one category, highest ordering first.
     */
    public Cursor queryTheCursor_Dish(int lang, int cid) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_en";
        } else {
            dbName = "dish_cn";
        }
        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " WHERE category_id=? order by ordering desc", new String[]{String.valueOf(cid)});

        return c;
    }

    //查询某分类下的菜品信息
    public List<Dish> queryDish(int lang, int cid) {
        //声明一个动态数组，用来储存菜品信息
        List<Dish> dishs = new ArrayList<Dish>();


        //遍历Cursor结果集，拿到每一个Dish对象
        Cursor c = queryTheCursor_Dish(lang, cid);
        // An unknown category id gives an empty list, not null.
        while (c.moveToNext()) {
            //声明一个Dish对象
            Dish dish = getDishByCursor(c);

            //将数据添加至List<Dish>中
            dishs.add(dish);
        }

        //关闭游标
        c.close();
        //返回菜品列表
        return dishs;
    }

    //查询桌台
    public Cursor queryTheCursor_Table() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM mytable order by ordering desc", null);
        // Open cursor over all tables, highest ordering first; queryTable closes it.
        return c;
    }

    /**
     * Copies every table row, including room id and x/y position, in descending ordering.
     */
    public List<Table> queryTable() {
        //声明一个数组，用来存储桌台对象
        List<Table> tables = new ArrayList<Table>();
        Cursor c = queryTheCursor_Table();
        //遍历cursor
        while (c.moveToNext()) {

            //声明桌台对象
            Table table = new Table();
            //将查询到的数据封装进桌台实体中
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename(c.getString(c.getColumnIndex("table_name")));
            table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
            table.setM_roomid(c.getInt(c.getColumnIndex("room_id")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getInt(c.getColumnIndex("order_id")));
            table.setM_activationcode(c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            // Coordinates stay plain doubles and are not rounded by getFormatDouble.
            table.setM_x(c.getDouble(c.getColumnIndex("x")));
            table.setM_y(c.getDouble(c.getColumnIndex("y")));

            //将桌台对象添加至数组中
            tables.add(table);
        }
        c.close();
        //返回数组
        return tables;
    }

    /**
     * Open cursor over every printer row in table order, with no sorting.
     */
    public Cursor queryTheCursor_Printer() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM printer", null);
        return c;
    }

    /**
     * Builds one Printer per row with its network and backup details.
     */
    public List<Printer> queryPrinter() {
        //创建一个列表，存储打印机信息
        List<Printer> printers = new ArrayList<Printer>();
        Cursor c = queryTheCursor_Printer();
        //循环取出列表
        while (c.moveToNext()) {
            //创建一个Printer对象并存储数据
            Printer printer = new Printer();


            printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
            printer.setPrinter_name(c.getString(c.getColumnIndex("printer_name")));
            printer.setPrinter_type(c.getString(c.getColumnIndex("printer_type")));
            printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
            printer.setPrinter_mac(c.getString(c.getColumnIndex("printer_mac")));
            // Only a stored 1 counts as having a backup; 0, NULL or other numbers give false.
            boolean hasbackup = (c.getInt(c.getColumnIndex("hasbackup")) == 1);
            printer.setHasbackup(hasbackup);
            printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));
            //将printer对象加入列表
            printers.add(printer);
            Log.i("----printer-----", "--" + printer.getPrinter_name() + "---");

        }
        c.close();
        return printers;
    }


    /**
     * Open cursor for the printers whose printer_id equals the argument.
     */
    public Cursor queryTheCursor_Printer_byid(int printerid) {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM printer WHERE printer_id=?", new String[]{String.valueOf(printerid)});
        return c;
    }


    /**
     * Fills only id, ip, name, type and mode from the first match; MAC and backup fields stay
     * unset. An unknown id returns an empty Printer, not null.
     */
    public Printer queryPrinterByPid(int printerid) {
        //声明一个对象，存储数据
        Cursor c = queryTheCursor_Printer_byid(printerid);
        Printer printer = new Printer();

        if (c.moveToNext()) {
            printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
            printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
            printer.setPrinter_name(c.getString(c.getColumnIndex("printer_name")));
            printer.setPrinter_type(c.getString(c.getColumnIndex("printer_type")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));
        }
        c.close();

        return printer;
    }

    /**
     * Additions belonging to one dish, matched on dish_id, with no ORDER BY, so row order is up to
     * SQLite.
     */
    public Cursor queryTheCursor_Dish_additional(int lang, int dishid) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_en";
        } else {
            dbName = "dish_additional_cn";
        }
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " WHERE dish_id=?", new String[]{String.valueOf(dishid)});
        return c;
    }

    /**
     * Every addition, sorted by ordering descending and then subdish_id ascending; two rows with
     * ordering 5 and ids 9 and 4 come out as 4, then 9.
     */
    public Cursor queryTheCursor_AllDish_additional(int lang) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_en";
        } else {
            dbName = "dish_additional_cn";
        }
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " order by ordering desc,subdish_id asc", null);
        return c;
    }

    /**
     * Lists the distinct addition groups used by one dish, by joining its additions to the group
     * table on subdish_group. The selected columns include solo_print, groupid and
     * group_name_multiple, which querySubDishGroup reads with getColumnIndex.
     */
    public Cursor queryTheCursor_Dish_additional_group(int lang, int dishid) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_en";
        } else {
            dbName = "dish_additional_cn";
        }

        String dbName2 = "";
        if (lang == 0) {
            dbName2 = "dish_additional_group_en";
        } else {
            dbName2 = "dish_additional_group_cn";
        }

        // Only group-table columns are selected, so DISTINCT folds the dish's several additions in
        // one group into a single row. No ORDER BY is given.
        String groupsql = "SELECT distinct " + dbName2 + ".subdish_group, " + dbName2 + ".linked_category, " + dbName2 + ".ordering, " + dbName2 + ".select_num, " + dbName2 + ".group_name, " + dbName2 + ".solo_print, " + dbName2 + ".groupid, " + dbName2 + ".group_name_multiple FROM " + dbName + " INNER JOIN " + dbName2 + " on " + dbName + ".subdish_group=" + dbName2 + ".subdish_group WHERE " + dbName + ".dish_id=?";
        Log.i(TAG, "queryTheCursor_Dish_additional_group::" + groupsql);
        // The dish id is the only bound value; both table names come from the literals above.
        Cursor c = db.rawQuery(groupsql, new String[]{String.valueOf(dishid)});
        return c;
    }

    /**
     * Builds SubDishGroup objects for one dish from the joined query. A dish with no additions
     * gives an empty list.
     */
    public List<SubDishGroup> querySubDishGroup(int lang, int dishid) {
        //声明一个数组，用来存储加点组信息
        List<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        //进行查询
        Cursor c = queryTheCursor_Dish_additional_group(lang, dishid);
        //循环结果集
        while (c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            // The group's select_num column is stored as the selected number of the group.
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setGroup_name_multiple(c.getString(c.getColumnIndex("group_name_multiple")));
            Log.i(TAG, "group_name_multiple:" + subDish.getGroup_name_multiple());
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            Log.i("PHPDB", "querySubDishGroup::SET ORDERING IS " + subDish.getOrdering() + "; CATEGORY IS " + subDish.getLinked_category());

            subDishes.add(subDish);
            Log.i(TAG, "querySubDishGroup::" + subDish.getSubdish_group() + "," + subDish.getSubdish_groupname() + "," + subDish.getSelected_num());
        }
        // Closed after the loop; the list keeps SQLite's row order, since the join query has no
        // ORDER BY.
        c.close();
        return subDishes;
    }

    /**
     * Same method name as the dish-specific overload, but with only lang it reads the whole group
     * table, highest ordering first.
     */
    public Cursor queryTheCursor_Dish_additional_group(int lang) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_group_en";
        } else {
            dbName = "dish_additional_group_cn";
        }
        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " order by ordering desc", null);
        return c;
    }

    /**
     * Maps every group of the chosen language the same way as querySubDishGroup, with no dish
     * filter.
     */
    public List<SubDishGroup> queryGlobalSubDishGroup(int lang) {
        //声明一个数组，用来存储加点组信息
        List<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        //进行查询
        Cursor c = queryTheCursor_Dish_additional_group(lang);
        //循环结果集
        while (c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setGroup_name_multiple(c.getString(c.getColumnIndex("group_name_multiple")));
            Log.i(TAG, "group_name_multiple:" + subDish.getGroup_name_multiple());
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            Log.i("PHPDB", "queryGlobalSubDishGroup::SET ORDERING IS " + subDish.getOrdering() + "; CATEGORY IS " + subDish.getLinked_category());

            subDishes.add(subDish);
            Log.i(TAG, "querySubDishGroup::" + subDish.getSubdish_group() + "," + subDish.getSubdish_groupname() + "," + subDish.getSelected_num());
        }
        c.close();
        return subDishes;
    }


    /**
     * Loads the groups whose ids are listed in a comma-separated string, highest ordering first.
     */
    public List<SubDishGroup> queryGlobalSubDishGroupByIds(int lang, String ids) {
        //声明一个数组，用来存储加点组信息
        List<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        // An empty string returns an empty list before any query is run.
        if (ids.isEmpty()) {
            return subDishes;
        }
        //进行查询
        Cursor c = queryTheCursor_Dish_additional_group_byids(lang, ids);
        //循环结果集
        while (c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setGroup_name_multiple(c.getString(c.getColumnIndex("group_name_multiple")));
            Log.i(TAG, "group_name_multiple:" + subDish.getGroup_name_multiple());
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));

            subDishes.add(subDish);
            Log.i(TAG, "querySubDishGroup::" + subDish.getSubdish_group() + "," + subDish.getSubdish_groupname() + "," + subDish.getSelected_num());
        }
        c.close();
        return subDishes;
    }

    /**
     * Builds an IN list from the comma-separated ids. toIdList passes on only parts that parse as
     * whole numbers, so "3, 7" becomes IN (3,7).
     */
    public Cursor queryTheCursor_Dish_additional_group_byids(int lang, String ids) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_group_en";
        } else {
            dbName = "dish_additional_group_cn";
        }
        //执行
        String sql = "SELECT * FROM " + dbName + " where subdish_group in (" + toIdList(ids) + ") order by ordering desc";
        // No bound arguments, since the id list is already part of the SQL text.
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    //根据子菜品id获取子菜品获取对象
    public Cursor queryTheCursor_getSubDishBySubDishId(int lang, int subdishId) {
        // Per-language addition table, as elsewhere: lang 0 is English, anything else Chinese.
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_en";
        } else {
            dbName = "dish_additional_cn";
        }
        //执行
        String sql = "SELECT * FROM " + dbName + " where subdish_id = ? ";
        // ""+subdishId gives the same text as String.valueOf, bound as the single parameter.
        Cursor c = db.rawQuery(sql, new String[]{""+subdishId});
        return c;
    }

    //根据子菜品id获取子菜品获取对象
    public SubDish getSubDishBySubDishId(int lang,int subdishId) {
        // Looks up a single addition by its id.
        Log.i(TAG,"getSubDishBySubDishId:"+subdishId);
        Cursor c = queryTheCursor_getSubDishBySubDishId(lang,subdishId);

        // Stays null when no row matches, so callers must handle a null result.
        SubDish subDish = null;
        // If several rows share the id, each overwrites the previous one and the last row wins.
        while (c.moveToNext()) {
            subDish = getSubDishByCursor(c);
        }
        c.close();
        return subDish;
    }

    /**
     * Maps the current addition row to a SubDish; used by every addition query here, so each needs
     * a SELECT * cursor.
     */
    private SubDish getSubDishByCursor(Cursor c){
        SubDish subDish = new SubDish();
        subDish.setSubdish_id(c.getInt(c.getColumnIndex("subdish_id")));
        subDish.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
        subDish.setDish_additional_info(c.getString(c.getColumnIndex("dish_additional_info")));
        subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
        // The price is rounded like dish prices; with 2 places 0.5 becomes 0.50.
        subDish.setPrice(getFormatDouble(c.getDouble(c.getColumnIndex("price"))));
        subDish.setPrintid(c.getInt(c.getColumnIndex("printer_id")));
        subDish.setOrder_type(c.getInt(c.getColumnIndex("order_type")));
        //打印名为空时使用加点信息
        String print_name = c.getString(c.getColumnIndex("print_name"));
        // A null or empty print name falls back to the addition's info text; for example a blank
        // print_name with info "Extra cheese" prints as "Extra cheese".
        if(print_name==null || print_name.isEmpty()) print_name = c.getString(c.getColumnIndex("dish_additional_info"));
        subDish.setPrint_name(print_name);
        Log.i(TAG, "print_name:" + print_name);

        subDish.setDish_additional_info_multiple(c.getString(c.getColumnIndex("dish_additional_info_multiple")));
        subDish.setPrint_name_multiple(c.getString(c.getColumnIndex("print_name_multiple")));
        Log.i(TAG, "dish_additional_info_multiple:" + subDish.getDish_additional_info_multiple());
        Log.i(TAG, "print_name_multiple:" + subDish.getPrint_name_multiple());
        subDish.setItemCode(c.getString(c.getColumnIndex("item_code")));
        return subDish;
    }

    /**
     * Every addition of the chosen language, in the ordering and id order set by
     * queryTheCursor_AllDish_additional.
     */
    public List<SubDish> queryAllSubdish(int lang) {
        List<SubDish> ls = new ArrayList<SubDish>();
        Cursor c = queryTheCursor_AllDish_additional(lang);
        while (c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);
            ls.add(subDish);
        }
        c.close();

        return ls;
    }

    //返回对应菜品的全部子菜品
    public List<SubDish> querySubDish(int lang, int subdish_group) {
        // Despite the parameter's name, the value is passed to queryTheCursor_Dish_additional,
        // which matches it against the dish_id column.
        List<SubDish> subDishes = new ArrayList<SubDish>();
        Cursor c = queryTheCursor_Dish_additional(lang, subdish_group);
        while (c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);

            //将子点存入数组
            subDishes.add(subDish);
        }
        c.close();
        return subDishes;
    }

    /**
     * Additions of one group, highest ordering first with subdish_id breaking ties.
     */
    public Cursor queryTheCursor_Dish_additionalForGroup(int lang, int group) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_en";
        } else {
            dbName = "dish_additional_cn";
        }

        // The group number is bound as text and compared with subdish_group.
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " WHERE subdish_group=? order by ordering desc,subdish_id asc", new String[]{String.valueOf(group)});
        return c;
    }

    /**
     * Lists all additions in one group, whatever dish they belong to, and logs the count found.
     */
    public List<SubDish> queryGlobalSubDishForGroup(int lang, int group) {
        Log.i(TAG, "queryGlobalSubDishForGroup::" + group);

        //返回某一个子菜品组对应的所有子菜品
        List<SubDish> subDishes = new ArrayList<SubDish>();
        Cursor c = queryTheCursor_Dish_additionalForGroup(lang, group);
        while (c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);

            //将子点存入数组
            subDishes.add(subDish);
        }

        c.close();
        Log.i(TAG, "queryGlobalSubDishForGroup:: len " + subDishes.size());

        return subDishes;
    }

    /**
     * Narrows to additions that match both the dish and the group; no ORDER BY is applied.
     */
    public Cursor queryTheCursor_Dish_additionalForGroup(int lang, int dishid, int group) {
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_additional_en";
        } else {
            dbName = "dish_additional_cn";
        }

        // Arguments bind in order: dish id for the first placeholder, group for the second.
        Cursor c = db.rawQuery("SELECT * FROM " + dbName + " WHERE dish_id=? and subdish_group=?", new String[]{String.valueOf(dishid), String.valueOf(group)});
        return c;
    }

    /**
     * An empty list means the dish has no additions in that group.
     */
    public List<SubDish> querySubDishForGroup(int lang, int dishid, int group) {
        //返回某一个菜品在某一个子菜品组下的所有子菜品
        List<SubDish> subDishes = new ArrayList<SubDish>();
        Cursor c = queryTheCursor_Dish_additionalForGroup(lang, dishid, group);
        while (c.moveToNext()) {
            SubDish subDish = getSubDishByCursor(c);

            //将子点存入数组
            subDishes.add(subDish);
        }
        c.close();
        return subDishes;
    }

    /**
     * Open cursor over the whole admin table; hasAdmin scans it.
     */
    public Cursor queryTheCursor_Admin() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM admin", null);
        return c;
    }


    /**
     * 检查服务员是否有管理员权限
     *
     * @param userid 服务员id
     * @return true 为管理员
     */
    public boolean hasAdmin(int userid) {

        // Walks every admin row in Java and compares user_id, stopping at the first match.
        Cursor c = queryTheCursor_Admin();
        while (c.moveToNext()) {
            int uid = c.getInt(c.getColumnIndex("user_id"));
            if (userid == uid) {
                // The cursor is closed before the early return, as on the no-match path below.
                c.close();
                return true;
            }
        }
        c.close();
        return false;
    }

    /**
     * Open cursor over the network settings table.
     */
    public Cursor queryTheCursor_NetWorkSet() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM networkset", null);
        return c;
    }

    /**
     * Reads only the first settings row; with no row the returned object keeps its defaults.
     */
    public NetWorkSet queryNetWorkSet() {
        //创建网络设置对象
        NetWorkSet networkset = new NetWorkSet();
        //创建Cursor对象并赋值
        Cursor c = queryTheCursor_NetWorkSet();
        //读取第一条记录
        if (c.moveToNext()) {
            networkset.setIp(c.getString(c.getColumnIndex("ip")));
            // The port column is read as text and stored as a string.
            networkset.setPort(c.getString(c.getColumnIndex("port")));
            networkset.setInstruct(c.getInt(c.getColumnIndex("instruct")));
            networkset.setType(c.getInt(c.getColumnIndex("type")));

        }
        c.close();

        return networkset;
    }

    /**
     * Open cursor over the table and room settings.
     */
    public Cursor queryTheCursor_TableRoomSet() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM tableroomset", null);
        return c;
    }

    /**
     * Copies the first row only. An empty table returns an object with defaults rather than null.
     */
    public TableRoomSet queryTableRoomSet() {
        //创建桌台房间设置对象
        TableRoomSet troomset = new TableRoomSet();
        //创建Cursor对象并赋值
        Cursor c = queryTheCursor_TableRoomSet();
        //读取第一条记录
        if (c.moveToNext()) {

            troomset.setRoom_id(c.getInt(c.getColumnIndex("room_id")));
            troomset.setTable_id(c.getInt(c.getColumnIndex("table_id")));
            troomset.setRoom_name(c.getString(c.getColumnIndex("room_name")));
            troomset.setTable_name(c.getString(c.getColumnIndex("table_name")));
            troomset.setSet_type(c.getInt(c.getColumnIndex("set_type")));
            troomset.setTakeaway_mode(c.getInt(c.getColumnIndex("takeaway_mode")));
            troomset.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
            Log.i(TAG, "TableRoomSet:type=>" + troomset.getSet_type() + ";takeaway_mode:" + troomset.getTakeaway_mode() + ";printer_id:" + troomset.getPrinter_id());
        }
        c.close();

        return troomset;
    }

    //查询小数位数
    public Cursor queryTheCursor_UisetForDecimalpos() {
        //执行
        Cursor c = db.rawQuery("SELECT decimalpos FROM uiset", null);
        // Selects just the decimalpos column from uiset.
        return c;
    }

    //返回小数位数，默认2
    public int queryUisetForDecimalpos() {
        // Stays 2 when uiset has no row.
        int decimalpos = 2;
        //创建Cursor对象并赋值
        Cursor c = queryTheCursor_UisetForDecimalpos();
        //读取第一条记录
        if (c.moveToNext()) {
            // Only the first row is read; any further uiset rows are ignored.
            decimalpos = c.getInt(c.getColumnIndex("decimalpos"));
        }
        return decimalpos;
    }


    //查询server设置
    public Cursor queryTheCursor_UisetForServer() {
        //执行
        Cursor c = db.rawQuery("SELECT server FROM uiset", null);
        // Selects just the server column.
        return c;
    }

    //返回server设置，默认0
    public int queryUisetForServer() {
        // Stays 0 when uiset has no row; otherwise the first row's value is returned.
        int server = 0;
        //创建Cursor对象并赋值
        Cursor c = queryTheCursor_UisetForServer();
        //读取第一条记录
        if (c.moveToNext()) {
            server = c.getInt(c.getColumnIndex("server"));
        }
        return server;
    }


    /**
     * Open cursor over every uiset column, shared by queryUiset and getDataint.
     */
    public Cursor queryTheCursor_Uiset() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM uiset", null);
        return c;
    }


    /**
     * Copies the first uiset row into a Uiset. An empty table returns a Uiset with defaults, not
     * null.
     */
    public Uiset queryUiset() {
        //创建界面设置对象
        Uiset uiset = new Uiset();
        //创建Cursor对象并赋值
        Cursor c = queryTheCursor_Uiset();
        //读取第一条记录
        if (c.moveToNext()) {
            // The pwd column is stored as the settings PIN.
            uiset.setUiset_pin(c.getString(c.getColumnIndex("pwd")));
            uiset.setUiset_time(c.getInt(c.getColumnIndex("time")));
            uiset.setUiset_clock(c.getInt(c.getColumnIndex("clock")));

            uiset.setUiset_tablesizepercent(c.getInt(c.getColumnIndex("tablesizepercent")));
            uiset.setModelclock(c.getInt(c.getColumnIndex("modelclock")));
            uiset.setMainprintid(c.getInt(c.getColumnIndex("mainprintid")));
            uiset.setAutomaticallyUploadClock(c.getInt(c.getColumnIndex("uploadclock")));

            uiset.setOrd(c.getInt(c.getColumnIndex("ord")));
            uiset.setPrinttype(c.getInt(c.getColumnIndex("printtype")));
            uiset.setServicecharge(c.getInt(c.getColumnIndex("servicecharge")));
            // This copies decimalpos into the Uiset only; the decimalpos field used by
            // getFormatDouble keeps its value from construction.
            uiset.setDecimalpos(c.getInt(c.getColumnIndex("decimalpos")));
            uiset.setPrintfontsize(c.getInt(c.getColumnIndex("printfontsize")));
            uiset.setModifier(c.getInt(c.getColumnIndex("modifier")));
            uiset.setPrintinvoice(c.getInt(c.getColumnIndex("printinvoice")));
            Log.i("PHPDB", "printinvoice in db:" + c.getInt(c.getColumnIndex("printinvoice")) + ";in view: " + uiset.getPrintinvoice());
            uiset.setModifierGroup(c.getInt(c.getColumnIndex("modifier_group")));
            Log.i("PHPDB", "modifier_group IN VIEW IS " + uiset.getModifierGroup() + ";in db:" + c.getInt(c.getColumnIndex("modifier_group")));
            uiset.setOrdermode(c.getInt(c.getColumnIndex("ordermode")));
            Log.i("PHPDB", "ordermode IN VIEW IS " + uiset.getOrdermode() + ";in db:" + c.getInt(c.getColumnIndex("ordermode")));
            uiset.setDatainit(c.getInt(c.getColumnIndex("datainit")));
            uiset.setMenu_showprice(c.getInt(c.getColumnIndex("menu_showprice")));
            Log.i("PHPDB", "menu_showprice IN VIEW IS " + uiset.getMenu_showprice() + ";in db:" + c.getInt(c.getColumnIndex("menu_showprice")));
            uiset.setMenu_ordernotice(c.getInt(c.getColumnIndex("menu_ordernotice")));

            uiset.setMenu_textmode(c.getInt(c.getColumnIndex("menu_textmode")));
            uiset.setMenutime(c.getInt(c.getColumnIndex("menutime")));
            uiset.setFix_cost(c.getInt(c.getColumnIndex("fix_cost")));
            uiset.setAutocode(c.getInt(c.getColumnIndex("autocode")));
            uiset.setRndcode(c.getInt(c.getColumnIndex("rndcode")));
            uiset.setPrintcode(c.getInt(c.getColumnIndex("printcode")));
            uiset.setOrder_code_mode(c.getInt(c.getColumnIndex("order_code_mode")));
            uiset.setPrint_no_dish(c.getInt(c.getColumnIndex("print_no_dish")));
            // The two language settings are read as strings.
            uiset.setMultiple_language(c.getString(c.getColumnIndex("multiple_language")));
            uiset.setDevice_language(c.getString(c.getColumnIndex("device_language")));
            uiset.setSet_combo(c.getInt(c.getColumnIndex("set_combo")));
            Log.i("PHPDB", "device_language IN VIEW IS " + uiset.getDevice_language() + ";in db:" + c.getString(c.getColumnIndex("device_language")));
        }
        c.close();
        //返回对象
        return uiset;
    }

    /**
     * Returns the first uiset row's datainit value, or 0 when the table is empty; the break stops
     * the loop after one row.
     */
    public int getDataint() {
        int dataint = 0;
        Cursor c = queryTheCursor_Uiset();
        while (c.moveToNext()) {
            dataint = c.getInt(c.getColumnIndex("datainit"));
            break;
        }
        return dataint;
    }

    /**
     * Open cursor over the cash level table.
     */
    public Cursor queryTheCursor_CashLevel() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM cash_level", null);
        return c;
    }

    /**
     * Reads the first row into a CashLevel; an empty table gives one with defaults.
     */
    public CashLevel queryCashLevel() {
        //创建一个现金等级对象
        CashLevel cashLevel = new CashLevel();
        //创建Cursor对象并赋值
        Cursor c = queryTheCursor_CashLevel();
        if (c.moveToNext()) {
            cashLevel.setId(c.getInt(c.getColumnIndex("id")));
            // All three levels are rounded to decimalpos places, so 100 becomes 100.00 with 2
            // places.
            cashLevel.setCashlevel(getFormatDouble(c.getDouble(c.getColumnIndex("cash_level"))));
            cashLevel.setCreditcardlevel(getFormatDouble(c.getDouble(c.getColumnIndex("credit_card_level"))));
            cashLevel.setTipslevel(getFormatDouble(c.getDouble(c.getColumnIndex("tips_level"))));
        }
        c.close();
        return cashLevel;
    }

    /**
     * Open cursor over every payment row.
     */
    public Cursor queryTheCursor_Payment() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM payment", null);
        return c;
    }

    /**
     * One Payment per row, in table order.
     */
    public List<Payment> queryPayment() {
        //创建一个引用存储该对象
        List<Payment> lsPayment = new ArrayList<Payment>();
        //创建执行命令
        Cursor c = queryTheCursor_Payment();
        //循环取出结果并存入引用
        while (c.moveToNext()) {
            Payment payment = new Payment();
            // The id column fills the payment id and user_id fills the payment's user id.
            payment.setPayment_id(c.getInt(c.getColumnIndex("id")));
            payment.setPayment_userid(c.getInt(c.getColumnIndex("user_id")));
            payment.setPayment_type(c.getString(c.getColumnIndex("payment_type")));
            lsPayment.add(payment);
            Log.i("查询Payment数据", "id:" + payment.getPayment_id() + ";type:" + payment.getPayment_type());
        }
        c.close();
        //返回结果
        return lsPayment;
    }

    /**
     * Open cursor over every takeaway row.
     */
    public Cursor queryTheCursor_Takeaway() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM takeaway", null);
        return c;
    }

    /**
     * Builds one Takeaway per row with contact details and the result code.
     */
    public List<Takeaway> queryTakeaway() {
        //创建一个引用存储该对象
        List<Takeaway> lsTakeaway = new ArrayList<Takeaway>();
        //创建执行命令
        Cursor c = queryTheCursor_Takeaway();
        //循环取出结果并存入引用
        while (c.moveToNext()) {
            Takeaway takeaway = new Takeaway();
            takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
            takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
            takeaway.setAddress(c.getString(c.getColumnIndex("address")));
            takeaway.setName(c.getString(c.getColumnIndex("name")));
            takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
            takeaway.setResult(c.getInt(c.getColumnIndex("result")));
            lsTakeaway.add(takeaway);
        }
        c.close();
        //返回结果
        return lsTakeaway;
    }


    /**
     * Open cursor over every room.
     */
    public Cursor queryTheCursor_Room() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM room", null);
        return c;
    }

    /**
     * Only room id and name are copied into each Room.
     */
    public List<Room> queryRoom() {
        //创建一个引用存储该对象
        List<Room> lsRoom = new ArrayList<Room>();
        //创建执行命令
        Cursor c = queryTheCursor_Room();
        //循环取出结果并存入引用
        while (c.moveToNext()) {
            Room room = new Room();

            room.setRoom_id(c.getInt(c.getColumnIndex("room_id")));
            room.setRoom_name(c.getString(c.getColumnIndex("room_name")));


            lsRoom.add(room);
        }
        c.close();
        //返回结果
        return lsRoom;
    }


    /**
     * Matches tables by room name, not room id, so two rooms with the same name share their tables
     * here.
     */
    public Cursor queryTheCursor_tableByRoom(String roomname) {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM mytable where table_room=?  order by ordering desc", new String[]{roomname});
        return c;
    }

    /**
     * Unlike queryTable, this leaves the room id and the x/y position unset.
     */
    public List<Table> queryTableByRoom(String roomname) {
        //创建一个引用存储该对象
        List<Table> lsTable = new ArrayList<Table>();
        //创建执行命令
        Cursor c = queryTheCursor_tableByRoom(roomname);
        //循环取出结果并存入引用
        while (c.moveToNext()) {
            Table table = new Table();
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename(c.getString(c.getColumnIndex("table_name")));
            table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getInt(c.getColumnIndex("order_id")));
            table.setM_activationcode(c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            Log.i("DBView", "========tableByRoom==========" + table.getM_tablename());
            lsTable.add(table);

        }
        c.close();
        //返回结果
        return lsTable;

    }

    /**
     * Menu time rows of the chosen language, with no ordering.
     */
    public Cursor queryTheCursor_menuTime(int lang) {
        String dbName = "";
        if (lang == 0) {
            dbName = "menu_time_en";
        } else {
            dbName = "menu_time_cn";
        }
        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
        return c;
    }

    /**
     * Times and days are kept as the stored strings; nothing here parses them.
     */
    public List<MenuTime> queryMenuTime(int lang) {
        List<MenuTime> lsMenuTime = new ArrayList<MenuTime>();
        Cursor c = queryTheCursor_menuTime(lang);
        while (c.moveToNext()) {
            MenuTime menuTime = new MenuTime();
            menuTime.setId(c.getInt(c.getColumnIndex("id")));
            menuTime.setName(c.getString(c.getColumnIndex("name")));
            menuTime.setFromTime(c.getString(c.getColumnIndex("from_time")));
            menuTime.setToTime(c.getString(c.getColumnIndex("to_time")));
            menuTime.setFromDay(c.getString(c.getColumnIndex("from_day")));
            menuTime.setToDay(c.getString(c.getColumnIndex("to_day")));

            lsMenuTime.add(menuTime);
        }
        c.close();
        //返回结果
        return lsMenuTime;
    }

    /**
     * Happy hour rows of the chosen language, with no ordering.
     */
    public Cursor queryTheCursor_happyHour(int lang) {
        String dbName = "";
        if (lang == 0) {
            dbName = "happy_hour_en";
        } else {
            dbName = "happy_hour_cn";
        }
        //执行
        Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
        return c;
    }

    /**
     * One HappyHour per row, mapping start_/end_ columns to the from/to fields.
     */
    public List<HappyHour> queryHappyHour(int lang) {
        Log.i(TAG, "get happyhour data");
        List<HappyHour> lsHappyHour = new ArrayList<HappyHour>();
        Cursor c = queryTheCursor_happyHour(lang);
        while (c.moveToNext()) {
            HappyHour hh = new HappyHour();
            hh.setId(c.getInt(c.getColumnIndex("id")));
            hh.setUserid(c.getInt(c.getColumnIndex("user_id")));
            hh.setDishid(c.getInt(c.getColumnIndex("dish_id")));
            // The happy hour price is rounded like dish prices.
            hh.setPrice(getFormatDouble(c.getDouble(c.getColumnIndex("price"))));
            hh.setFromTime(c.getString(c.getColumnIndex("start_time")));
            hh.setToTime(c.getString(c.getColumnIndex("end_time")));
            hh.setFromDay(c.getString(c.getColumnIndex("start_date")));
            hh.setToDay(c.getString(c.getColumnIndex("end_date")));
            lsHappyHour.add(hh);
            Log.i(TAG, "get happyhour data" + hh.getDishid());
        }

        return lsHappyHour;
    }


    /**
     * Open cursor over every staff row.
     */
    public Cursor queryTheCursor_staff() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM staff", null);
        return c;
    }

    /**
     * Copies id, user id, name and password of each staff member in table order.
     */
    public List<Staff> queryStaff() {
        List<Staff> ls = new ArrayList<Staff>();
        Cursor c = queryTheCursor_staff();
        while (c.moveToNext()) {
            Staff staff = new Staff();
            staff.setId(c.getInt(c.getColumnIndex("id")));
            staff.setUserid(c.getInt(c.getColumnIndex("userid")));
            staff.setUsername(c.getString(c.getColumnIndex("username")));
            staff.setPwd(c.getString(c.getColumnIndex("password")));
            ls.add(staff);
        }
        c.close();
        return ls;
    }

    /**
     * The password is bound as a parameter rather than spliced into the SQL.
     */
    public Cursor queryTheCursor_staff_by_password(String password) {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM staff where password = ?", new String[]{password});
        return c;
    }

    /**
     * Returns null when no staff row has this password; if several share it, the last row read
     * wins.
     */
    public Staff queryStaffByPassword(String password) {
        Staff staff = null;
        Cursor c = queryTheCursor_staff_by_password(password);
        while (c.moveToNext()) {
            staff = new Staff();
            staff.setId(c.getInt(c.getColumnIndex("id")));
            staff.setUserid(c.getInt(c.getColumnIndex("userid")));
            staff.setUsername(c.getString(c.getColumnIndex("username")));
            staff.setPwd(c.getString(c.getColumnIndex("password")));

        }
        c.close();
        return staff;
    }


    /**
     * Open cursor over the attendance table.
     */
    public Cursor queryTheCursor_attence() {
        //执行
        Cursor c = db.rawQuery("SELECT * FROM attence", null);
        return c;
    }

    /**
     * One Attence per row; check-in and check-out are read as ints.
     */
    public List<Attence> queryAttence() {
        List<Attence> ls = new ArrayList<Attence>();
        Cursor c = queryTheCursor_attence();
        while (c.moveToNext()) {
            Attence attence = new Attence();
            attence.setUid(c.getInt(c.getColumnIndex("uid")));
            attence.setDate_in(c.getInt(c.getColumnIndex("date_in")));
            attence.setDate_out(c.getInt(c.getColumnIndex("date_out")));
            ls.add(attence);
        }
        c.close();
        return ls;
    }


    /**
     * Both names are spliced into the SQL text as given, so callers pass a column and a table
     * identifier, not values. The aggregate always yields one row, with NULL when the table is
     * empty.
     */
    public Cursor queryTheCursor_MaxId(String idName, String tableName) {
        //执行
        Cursor c = db.rawQuery("SELECT max(" + idName + ") as maxid FROM " + tableName, null);
        return c;
    }

    /**
     * Returns the largest value of a column, with -1 standing for no usable id.
     */
    public int GetMaxId(String idName, String tableName) {
        int id = -1;
        Cursor c = queryTheCursor_MaxId(idName, tableName);
        if (c.moveToNext()) {
            id = c.getInt(c.getColumnIndex("maxid"));
            // A maximum of 7 is returned as 7; a maximum of 0, or the NULL of an empty table that
            // getInt reads as 0, becomes -1.
            id = (id == 0) ? -1 : id;
        }

        return id;
    }


    /**
     * Pending order lines in tmpid order, so lines come back in the order they were saved.
     */
    public Cursor queryTheCursor_TmpOrder() {
        Cursor c = db.rawQuery("SELECT * FROM tmporder order by tmpid asc ", null);
        return c;
    }

    /**
     * Maps one tmporder row to an OrderDetail and computes its line total. It needs a cursor
     * holding every tmporder column, including price, which the log reads.
     */
    private OrderDetail getOrderDetailByCursor(Cursor c) {
        OrderDetail od = new OrderDetail();
        Log.i("PHPDB", "TEST:" + c.getInt(c.getColumnIndex("tmpid")));
        od.setTmpid(c.getInt(c.getColumnIndex("tmpid")));
        od.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
        od.setOrder_id(c.getString(c.getColumnIndex("order_id")));

        // Both num and number are stored; only number feeds the line total below.
        od.setNum(c.getInt(c.getColumnIndex("num")));
        od.setDish_name(c.getString(c.getColumnIndex("dish_name")));
        od.setDish_printid(c.getInt(c.getColumnIndex("dish_printid")));
        od.setNumber(c.getInt(c.getColumnIndex("number")));
        od.setDish_price(getFormatDouble(c.getDouble(c.getColumnIndex("dish_price"))));
        od.setDish_additons(c.getString(c.getColumnIndex("dish_additons")));

        od.setDish_addtionids(c.getString(c.getColumnIndex("dish_addtionids")));

        od.setDish_discount(c.getInt(c.getColumnIndex("dish_discount")));
        od.setDish_addition_price(getFormatDouble(c.getDouble(c.getColumnIndex("dish_addition_price"))));
        od.setExtra_price(getFormatDouble(c.getDouble(c.getColumnIndex("extra_price"))));

        od.setSeq(c.getInt(c.getColumnIndex("seq")));
        od.setStatus(c.getInt(c.getColumnIndex("status")));
        Log.i("PHPDB",
                c.getString(c.getColumnIndex("dish_name")) + ";Num:" + c.getInt(c.getColumnIndex("num")) + ",數量：" + c.getInt(c.getColumnIndex("number")) + ",Status：" + c.getInt(c.getColumnIndex("status")) + ",Dish_Price：" + getFormatDouble(c.getDouble(c.getColumnIndex("dish_price"))) + ",Price：" + getFormatDouble(c.getDouble(c.getColumnIndex("price"))));
        Log.i("PHPDB", od.getDish_name() + ",數量：" + od.getNumber() + ",Status：" + od.getStatus() + ",Dish_Price：" + od.getDish_price() + ",Price：" + od.getPrice() + ",additons：" + od.getDish_additons());
        od.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
        od.setStart_time(c.getString(c.getColumnIndex("start_time")));
        //总价 = (菜价 + 加点费用 + 额外费用) * 份数
        BigDecimal totalprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
        // For dish 3.50, additions 1.00, extra 0.50 and number 2 the total is 5.00 × 2 = 10.00.
        // The count enters with scale 0, so the total keeps decimalpos places.
        od.setPrice(totalprice);
        // Per the check in getComboTmpOrder, is_combo 0 marks a top-level line; other values mark
        // lines that belong to a combo.
        od.setIs_combo(c.getInt(c.getColumnIndex("is_combo")));
        od.setParent_md5(c.getString(c.getColumnIndex("parent_md5")));
        return od;
    }

    /**
     * Loads every tmporder line in tmpid order, building the same fields and total as
     * getOrderDetailByCursor, but inline.
     */
    public List<OrderDetail> getTmpOrder() {
        Log.i("PHPDB", "GET TMP ORDER.");
        Cursor c = queryTheCursor_TmpOrder();
        //声明数组引用
        List<OrderDetail> ls = new ArrayList<OrderDetail>();

        while (c.moveToNext()) {
            //创建对象
            OrderDetail od = new OrderDetail();
            //账单明细唯一id
            Log.i("PHPDB", "TEST:" + c.getInt(c.getColumnIndex("tmpid")));
            od.setTmpid(c.getInt(c.getColumnIndex("tmpid")));
            //将对象属性赋值
            //菜id
            od.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
            //账单id
            od.setOrder_id(c.getString(c.getColumnIndex("order_id")));

            //数量
            od.setNum(c.getInt(c.getColumnIndex("num")));

            //菜品名字
            od.setDish_name(c.getString(c.getColumnIndex("dish_name")));
            //菜品打印机id
            od.setDish_printid(c.getInt(c.getColumnIndex("dish_printid")));
            // number is the count used as the multiplier in the total below.
            od.setNumber(c.getInt(c.getColumnIndex("number")));
            //基础菜价
            od.setDish_price(getFormatDouble(c.getDouble(c.getColumnIndex("dish_price"))));
            //加点
            od.setDish_additons(c.getString(c.getColumnIndex("dish_additons")));
            //加点 子菜品ids
            od.setDish_addtionids(c.getString(c.getColumnIndex("dish_addtionids")));
            //打折
            od.setDish_discount(c.getInt(c.getColumnIndex("dish_discount")));
            //加点费用
            od.setDish_addition_price(getFormatDouble(c.getDouble(c.getColumnIndex("dish_addition_price"))));
            //额外费用
            od.setExtra_price(getFormatDouble(c.getDouble(c.getColumnIndex("extra_price"))));

            //序号
            od.setSeq(c.getInt(c.getColumnIndex("seq")));
            //状态
            od.setStatus(c.getInt(c.getColumnIndex("status")));
            Log.i("PHPDB",
                    c.getString(c.getColumnIndex("dish_name")) + ";Num:" + c.getInt(c.getColumnIndex("num")) + ",數量：" + c.getInt(c.getColumnIndex("number")) + ",Status：" + c.getInt(c.getColumnIndex("status")) + ",Dish_Price：" + getFormatDouble(c.getDouble(c.getColumnIndex("dish_price"))) + ",Price：" + getFormatDouble(c.getDouble(c.getColumnIndex("price"))));
            Log.i("PHPDB", od.getDish_name() + ",數量：" + od.getNumber() + ",Status：" + od.getStatus() + ",Dish_Price：" + od.getDish_price() + ",Price：" + od.getPrice() + ",additons：" + od.getDish_additons());
            od.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
            od.setStart_time(c.getString(c.getColumnIndex("start_time")));
            // Same total as in getOrderDetailByCursor: the dish, addition and extra prices summed,
            // then multiplied by number.
            BigDecimal totalprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
            od.setPrice(totalprice);
            od.setIs_combo(c.getInt(c.getColumnIndex("is_combo")));
            od.setParent_md5(c.getString(c.getColumnIndex("parent_md5")));
            //将对象存储进数组
            ls.add(od);
        }
        // An empty tmporder table gives an empty list, never null.
        c.close();
        return ls;
    }

    /**
     * 查询combo套餐顶级项目列表，并且按下单顺序归类combo单品
     */
    public List<OrderDetail> getComboTmpOrder() {
        // Keeps the tmporder lines with is_combo 0 in their order, and puts the matching combo
        // children straight after each combo line.
        Log.i(TAG, "getComboTmpOrder");
        List<OrderDetail> orderDetailsTop = new ArrayList<>();
        List<OrderDetail> orderDetailList = this.getTmpOrder();
        List<OrderDetail> orderDetailsAll = new ArrayList<>();
        if (orderDetailList != null && orderDetailList.size() > 0) {
            for (OrderDetail od : orderDetailList) {
                // Only lines with is_combo 0 count as top level; the others appear only under a
                // parent.
                if (od.getIs_combo() == 0) {
                    orderDetailsTop.add(od);
                }
            }
            if (orderDetailsTop.size() > 0) {
                for (OrderDetail od : orderDetailsTop) {
                    orderDetailsAll.add(od);
                    //dish_id为-1的是combo套餐
                    if(od.getDish_id() == -1) {
                        // Children are found by comparing their parent_md5 with the combo line's
                        // md5_sign, keeping tmpid order.
                        for (OrderDetail od2 : orderDetailList) {
                            Log.i(TAG, "dishName:" + od2.getDish_name() + ";" + od2.getParent_md5() + ";" + od.getMd5_sign());
                            // A child whose parent_md5 matches no combo line does not appear in
                            // the result. For lines A (dish 5), B (dish -1, sign X), C and D
                            // (is_combo 1, parent X), the result is A, B, C, D.
                            if (od2.getParent_md5() != null && od2.getParent_md5().equals(od.getMd5_sign())) {
                                orderDetailsAll.add(od2);
                            }
                        }
                    }
                }
            }
            // With no pending lines the empty list is returned by the same path below.
            return orderDetailsAll;
        }
        return orderDetailsAll;
    }


    /**
     * LIMIT 1 keeps the result to at most one version row; the empty argument array is the same as
     * passing no arguments.
     */
    public Cursor queryMenuversion() {
        Cursor c = db.rawQuery("SELECT * FROM menuversion limit 1", new String[]{});
        return c;
    }


    /**
     * Maps the current menuversion row; the null check lets callers treat a missing cursor as no
     * data.
     */
    private Menuversion getMenuversion(Cursor c) {
        // Callers below test the result for null and fall back to 0.
        if (c == null) return null;
        Menuversion mv = new Menuversion();
        mv.setId(c.getInt(c.getColumnIndex("id")));
        mv.setVersion_num(c.getInt(c.getColumnIndex("version_num")));
        mv.setAuto_update(c.getInt(c.getColumnIndex("auto_update")));
        mv.setLast_update(c.getString(c.getColumnIndex("last_update")));
        mv.setAuto_upgrade_app(c.getInt(c.getColumnIndex("auto_upgrade_app")));
        Log.i(TAG, "getMenuversion:id=>" + mv.getId() + ";version=>" + mv.getVersion_num() + ";auto_update=>" + mv.getAuto_update() + ";last_update=>" + mv.getLast_update() + ";auto_upgrade_app=>" + mv.getAuto_upgrade_app());
        return mv;
    }

    /**
     * Returns the version number from the first menuversion row, or 0 when the table is empty.
     */
    public int getMenuversionNum() {
        int ret = 0;
        Cursor c = queryMenuversion();
        if (c.moveToNext()) {
            Menuversion mv = getMenuversion(c);
            ret = (mv != null) ? mv.getVersion_num() : 0;
            Log.i(TAG, "getMenuversionNum:" + ret);
        }
        c.close();
        return ret;
    }


    /**
     * Returns the auto-update flag from the first row, or 0 when none exists.
     */
    public int getMenuversionAutoupdate() {
        Log.i(TAG, "getMenuversionAutoupdate");
        int ret = 0;
        Cursor c = queryMenuversion();
        if (c.moveToNext()) {
            Menuversion mv = getMenuversion(c);
            ret = (mv != null) ? mv.getAuto_update() : 0;
            Log.i(TAG, "getMenuversionAutoupdate:" + ret);
        }
        c.close();
        return ret;
    }


    /**
     * Returns the auto_upgrade_app value from the first row, or 0 when none exists.
     */
    public int getMenuversionAutoUpgradeApp() {
        Log.i(TAG, "getMenuversionAutoUpgradeApp");
        int ret = 0;
        Cursor c = queryMenuversion();
        if (c.moveToNext()) {
            Menuversion mv = getMenuversion(c);
            ret = (mv != null) ? mv.getAuto_upgrade_app() : 0;
            Log.i(TAG, "getMenuversionAutoUpgradeApp:" + ret);
        }
        c.close();
        return ret;
    }


    /**
     * count(1) always yields exactly one row, even for an empty table.
     */
    private Cursor queryTheCursor_CountOfMenuversion() {
        Cursor c = db.rawQuery("SELECT count(1) as cnt FROM menuversion", null);
        return c;
    }

    /**
     * Returns the number of menuversion rows; the 0 default is only a fallback for a cursor with
     * no row.
     */
    public int GetCountMenuversion() {
        int len = 0;
        Cursor c = queryTheCursor_CountOfMenuversion();
        if (c.moveToNext()) {
            // The alias cnt set in the query is the column name read here.
            len = c.getInt(c.getColumnIndex("cnt"));
        }
        return len;
    }

    /**
     * True when at least one menuversion row exists.
     */
    public boolean checkMenuversionRecord() {
        return (GetCountMenuversion() > 0) ? true : false;
    }

    /**
     * Service settings, highest ordering first.
     */
    public Cursor queryTheCursor_Service() {
        Cursor c = db.rawQuery("SELECT * FROM service_setting order by ordering desc ", null);
        return c;
    }

    /**
     * One ServiceSetting per row, keeping the descending ordering.
     */
    public List<ServiceSetting> getServiceSetting() {
        Log.i(TAG, "getServiceSetting");
        Cursor c = queryTheCursor_Service();
        List<ServiceSetting> ls = new ArrayList<ServiceSetting>();
        while (c.moveToNext()) {
            ServiceSetting service = new ServiceSetting();
            service.setId(c.getInt(c.getColumnIndex("id")));
            service.setService_name(c.getString(c.getColumnIndex("service_name")));
            service.setService_name_multiple(c.getString(c.getColumnIndex("service_name_multiple")));
            service.setDisplay_status(c.getString(c.getColumnIndex("display_status")));
            service.setDisplay_status_multiple(c.getString(c.getColumnIndex("display_status_multiple")));
            service.setOrdering(c.getInt(c.getColumnIndex("ordering")));

            ls.add(service);
        }
        c.close();
        return ls;
    }

    /**
     * Looks up a language package by its code with a bound parameter.
     */
    public Cursor queryTheCursor_LangPackageByCode(String lang_code) {
        Log.i(TAG, "queryTheCursor_LangPackageByCode:" + lang_code);
        String sql = "SELECT * FROM language_package where lang_code = ? ";
        Log.i(TAG, "sql:" + sql);
        // String.valueOf on a null code gives the text "null", which is bound as an ordinary
        // value.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(lang_code)});
        return c;
    }

    /**
     * Returns null when no package has the code; with duplicates, the last row read wins.
     */
    public LanguagePackage getLangPackageByCode(String lang_code) {
        Log.i(TAG, "getLangPackageByCode:" + lang_code);
        Cursor c = queryTheCursor_LangPackageByCode(lang_code);
        LanguagePackage languagePackage = null;
        // Each matching row replaces the object built for the previous one.
        while (c.moveToNext()) {
            languagePackage = new LanguagePackage();
            languagePackage.setId(c.getInt(c.getColumnIndex("id")));
            languagePackage.setLang_code(c.getString(c.getColumnIndex("lang_code")));
            languagePackage.setLang_content(c.getString(c.getColumnIndex("lang_content")));
            Log.i(TAG, "lang_code:" + languagePackage.getLang_code() + ";lang_content:" + languagePackage.getLang_content());

        }
        c.close();
        return languagePackage;
    }

    /**
     * Open cursor over every fixed-cost rule.
     */
    public Cursor queryTheCursor_fixCost() {
        Log.i(TAG, "queryTheCursor_fixCost");
        Cursor c = db.rawQuery("SELECT * FROM fix_cost ", null);
        return c;
    }

    /**
     * Reads each rule's dish, cost type and force flag into a FixCost list.
     */
    public List<FixCost> getFixCostList() {
        List<FixCost> fixCostList = new ArrayList<FixCost>();
        Cursor c = queryTheCursor_fixCost();
        while (c.moveToNext()) {
            FixCost fixCost = new FixCost();
            fixCost.setId(c.getInt(c.getColumnIndex("id")));
            fixCost.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
            fixCost.setCost_type(c.getInt(c.getColumnIndex("cost_type")));
            fixCost.setIs_force(c.getInt(c.getColumnIndex("is_force")));
            fixCostList.add(fixCost);
        }
        c.close();
        return fixCostList;
    }


    /**
     * Reads every combo row into a DishCombo list, in table order.
     */
    public List<DishCombo> queryDishCombo() {
        Log.i(TAG, "queryDishCombo");
        List<DishCombo> dishCombos = new ArrayList<DishCombo>();
        Cursor c = queryTheCursor_DishCombo();
        while (c.moveToNext()) {
            DishCombo dishCombo = getDishComboByCursor(c);
            Log.i(TAG, "dishCombo Id:" + dishCombo.getId() + ";" + dishCombo.getName());
            dishCombos.add(dishCombo);
        }
        c.close();
        return dishCombos;
    }

    /**
     * Maps the current dish_combo row; the combo price is rounded like dish prices.
     */
    private DishCombo getDishComboByCursor(Cursor c) {
        DishCombo dishCombo = new DishCombo();
        dishCombo.setId(c.getInt(c.getColumnIndex("id")));
        dishCombo.setName(c.getString(c.getColumnIndex("name")));
        dishCombo.setPrice(getFormatDouble(c.getDouble(c.getColumnIndex("price"))));
        dishCombo.setCategory_id_num(c.getInt(c.getColumnIndex("category_id_num")));
        // The category group is kept as the stored string, not parsed here.
        dishCombo.setCategory_id_group(c.getString(c.getColumnIndex("category_id_group")));
        dishCombo.setStart_day(c.getString(c.getColumnIndex("start_day")));
        dishCombo.setEnd_day(c.getString(c.getColumnIndex("end_day")));
        dishCombo.setStart_time(c.getString(c.getColumnIndex("start_time")));
        dishCombo.setEnd_time(c.getString(c.getColumnIndex("end_time")));
        return dishCombo;
    }

    /**
     * Combos are not split by language, so this single table serves both.
     */
    public Cursor queryTheCursor_DishCombo() {
        String dbName = "dish_combo";
        Cursor c = db.rawQuery("SELECT * FROM " + dbName, new String[]{});
        return c;
    }

    /**
     * Loads the pending top-level order lines whose dish belongs to any of the given categories,
     * attaching each dish's category id.
     */
    public List<OrderDetail> getOrderDetailByCategoryIds(String category_ids, int lang) {
        Log.i(TAG, "getOrderDetailByCategoryIds:" + category_ids + ";lang:" + lang + ";");
        // A null or empty id string returns null, while a valid query with no matches returns an
        // empty list.
        if (category_ids == null || category_ids.isEmpty()) return null;
        List<OrderDetail> orderDetails = new ArrayList<>();
        Cursor c = queryTheCursor_OrderDetailByCategoryIds(category_ids, lang);
        while (c.moveToNext()) {
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            Log.i(TAG, "orderDetail:" + orderDetail.getDish_name() + ";" + orderDetail.getIs_combo());
            // category_id comes from the joined dish table and is set after the shared mapping,
            // which does not read it.
            orderDetail.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
            orderDetails.add(orderDetail);
        }
        c.close();
        return orderDetails;
    }

    public Cursor queryTheCursor_OrderDetailByCategoryIds(String category_ids, int lang) {
        Log.i(TAG, "queryTheCursor_OrderDetailByCategoryIds:" + category_ids);
        String dbName = "";
        if (lang == 0) {
            dbName = "dish_en";
        } else {
            dbName = "dish_cn";
        }
        // The left join acts like an inner join because the WHERE clause needs t2.dish_id above 0.
        // Lines with is_combo other than 0, or with status 355, are left out.
        String sql = "SELECT t1.*,t2.category_id FROM tmporder as t1 left join " + dbName + " as t2 on t1.dish_id = t2.dish_id  where t2.dish_id>0 AND t1.is_combo = 0 AND t1.status!=355 " + " AND t2.category_id IN (" + toIdList(category_ids) + ")";
        Log.i(TAG, "sql:" + sql);
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    //将逗号分隔的id字符串转为数字列表
    private static String toIdList(String ids) {
        // Turns a comma-separated id string into a comma-separated list of whole numbers for SQL
        // IN clauses.
        StringBuilder sb = new StringBuilder();
        // A null input gives an empty string.
        if (ids == null) return "";
        // Each part is trimmed and empty parts are skipped, so " 3,,12 " yields "3,12".
        for (String part : ids.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) continue;
            try {
                // Parsing rewrites numbers in plain form, so "007" becomes 7 and "+5" becomes 5.
                long v = Long.parseLong(s);
                if (sb.length() > 0) sb.append(',');
                sb.append(v);
            } catch (NumberFormatException e) {
                // Parts that are not whole numbers, such as "abc", are logged and dropped instead
                // of failing the whole list.
                Log.i(TAG, "toIdList skip:" + s);
            }
        }
        return sb.toString();
    }

    /**
     * Returns a combo line together with its children for one order: rows whose md5_sign or
     * parent_md5 equals the given value.
     */
    public List<OrderDetail> queryComboOrderDetailByMd5(String orderId, String parent_md5) {
        Log.i(TAG, "queryComboSubOrderDetailByMd5:" + orderId + ";" + parent_md5);
        List<OrderDetail> orderDetails = new ArrayList<>();
        Cursor c = queryTheCursor_ComboOrderDetailByMd5(orderId, parent_md5);
        // A null cursor from the query below, caused by a null or empty argument, gives an empty
        // list.
        if (c == null) return orderDetails;
        while (c.moveToNext()) {
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
        }
        c.close();
        return orderDetails;
    }


    /**
     * Open cursor for one order's combo parent and children; returns null when either argument is
     * null or empty.
     */
    public Cursor queryTheCursor_ComboOrderDetailByMd5(String orderId, String parent_md5) {
        Log.i(TAG, "queryTheCursor_ComboOrderDetailByMd5:" + orderId + ";" + parent_md5);
        // Both checks run before any SQL, so no query is made for missing input.
        if (orderId == null || parent_md5 == null) return null;
        if (orderId.isEmpty() || parent_md5.isEmpty()) return null;
        // The same value binds twice, once for parent_md5 and once for md5_sign, and lines with
        // status 355 are excluded. No ORDER BY is given.
        String sql = "SELECT * FROM tmporder where status!=355 and order_id=?  and (parent_md5 = ? OR md5_sign = ?) ";
        Cursor c = db.rawQuery(sql, new String[]{orderId, parent_md5, parent_md5});
        return c;
    }

}
