/*
 * Opens and manages the app's local SQLite file: a shared helper instance opens it, onCreate
 * builds the menu, table, printer, staff and settings tables and seeds default settings rows, and
 * onUpgrade drops most tables and rebuilds them through onCreate when the stored schema version is
 * older. getDatabase hands out a readable or writable handle, returning null instead of throwing
 * if opening fails. The three clear methods take such a handle and each empties a different set of
 * tables with plain DELETE statements through truncateLocal. Only clearAllData reseeds default
 * rows afterwards.
 */
package com.pelmeria.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Log tag, used only by the warning logged in onCreate.
     */
    private static final String TAG = "DBHelper";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file on first open, so raising
     * it, for example from 37 to 38, makes the next open run onUpgrade, which discards the rows of
     * every table it drops.
     */
    private static final int DATABASE_VERSION = 37;
    private static final String DATABASE_NAME = "zenneria.db";
    /**
     * Lazily created by getInstance and shared by its callers; it keeps the Context given on that
     * first call.
     */
    private static DBHelper mHelper;

    /**
     * Public, so callers can still build extra helpers on the same file next to the shared one
     * from getInstance.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads making the first call cannot each build a helper; on every later
     * call the context argument is ignored and the existing instance is returned.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new DBHelper(context);
        }
        return mHelper;
    }

    /**
     * Opening may create or upgrade the file, which runs onCreate or onUpgrade here on first use.
     * Any exception from that is printed and turned into null, so every caller must check the
     * result.
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        try {
            SQLiteDatabase db;
            // A readable request normally still yields the same writable handle, falling back to
            // read-only only when the file cannot be opened for writing.
            if (writable) {
                db = getWritableDatabase();
            } else {
                db = getReadableDatabase();
            }
            return db;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs only when the database file has no schema yet. Every table uses IF NOT EXISTS, so
     * running it again over existing tables leaves their columns and rows unchanged, while the
     * INSERT statements below still add their rows (tableroomset's only into an empty table).
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Warning level makes schema creation visible in the log whether it comes from a fresh
        // file or from onUpgrade's rebuild.
        Log.w(TAG, "onCreate");
        // Each CREATE below uses IF NOT EXISTS, so when onUpgrade calls this method, a table it
        // did not drop keeps its old columns even if the list here has changed.
        db.execSQL("CREATE TABLE IF NOT EXISTS mytable(table_id INTEGER PRIMARY KEY ," +
                "table_name TEXT, room_id INTEGER, table_room TEXT, table_status INTEGER, " +
                "order_id INTEGER, table_activation_code TEXT, table_group INTEGER," +
                "x REAL,y REAL, ordering INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS printer(printer_id INTEGER PRIMARY KEY ," +
                "printer_name TEXT, printer_type TEXT, printer_ip TEXT, printer_mac TEXT, hasbackup INTEGER, backup_ip TEXT, mode INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS category_en(category_id INTEGER PRIMARY KEY ," +
                "category_name TEXT, category_info TEXT, linked_menu_time INTEGER, " +
                "category_permission TEXT, ordering int,category_name_multiple TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS category_cn(category_id INTEGER PRIMARY KEY ," +
                "category_name TEXT, category_info TEXT, linked_menu_time INTEGER, category_permission TEXT, ordering int,category_name_multiple TEXT)");

        // dish_en and dish_cn share one column list, as do the other _en/_cn pairs; a column added
        // to one must be added to its partner and to onUpgrade's drop list to reach existing
        // installs.
        db.execSQL("CREATE TABLE IF NOT EXISTS dish_en(dish_id INTEGER PRIMARY KEY ," +
                "thumbnail TEXT, photo TEXT, dish_name TEXT, print_name TEXT, category_id INTEGER," +
                " dish_info TEXT, dish_price REAL, normal_dish_price REAL, dish_printer_id INTEGER, " +
                "dish_order TEXT, ordering int, item_code TEXT, multi_print TEXT, modifier TEXT" +
                ",is_fixcost INTEGER,soldout INTEGER,dish_name_multiple TEXT,print_name_multiple TEXT,flex_price INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS dish_cn(dish_id INTEGER PRIMARY KEY ," +
                "thumbnail TEXT, photo TEXT, dish_name TEXT, print_name TEXT, category_id INTEGER," +
                " dish_info TEXT, dish_price REAL, normal_dish_price REAL, dish_printer_id INTEGER, " +
                "dish_order TEXT, ordering int, item_code TEXT, multi_print TEXT, modifier TEXT" +
                ",is_fixcost INTEGER,soldout INTEGER,dish_name_multiple TEXT,print_name_multiple TEXT,flex_price INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_en(subdish_id INTEGER PRIMARY KEY, " +
                "dish_id INTEGER, dish_additional_info TEXT, print_name TEXT, " +
                "subdish_group INTEGER, price REAL, printer_id int, item_code TEXT, ordering int," +
                "dish_additional_info_multiple TEXT,print_name_multiple TEXT, order_type int)");

        db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_cn(subdish_id INTEGER PRIMARY KEY, " +
                "dish_id INTEGER, dish_additional_info TEXT, print_name TEXT, " +
                "subdish_group INTEGER, price REAL, printer_id int, item_code TEXT, " +
                "ordering int," +
                "dish_additional_info_multiple TEXT,print_name_multiple TEXT, order_type int)");

        db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_group_cn(subdish_group INTEGER PRIMARY KEY, " +
                "group_name TEXT, select_num INTEGER, ordering INTEGER, linked_category TEXT,solo_print INTEGER,groupid INTEGER,group_name_multiple TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_group_en(subdish_group INTEGER PRIMARY KEY, " +
                "group_name TEXT, select_num INTEGER, ordering INTEGER, linked_category TEXT,solo_print INTEGER,groupid INTEGER,group_name_multiple TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS company_en(company_name TEXT," +
                "email TEXT,address TEXT,city TEXT,postcode TEXT,country TEXT," +
                "telephone TEXT,mobile TEXT,currency TEXT,tax REAL," +
                "printer_lan TEXT,service_charge INTEGER,about_us TEXT,  language INTEGER,activecode TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS company_cn(company_name TEXT," +
                "email TEXT,address TEXT,city TEXT,postcode TEXT,country TEXT," +
                "telephone TEXT,mobile TEXT,currency TEXT,tax REAL," +
                "printer_lan TEXT,service_charge INTEGER,about_us TEXT,  language INTEGER,activecode TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS admin (user_id INTEGER,dev INTEGER, ord INTERGER, email INTEGER)");

        // Holds a single settings row; set_combo defaults to 0, so the seed insert below, which
        // does not name it, still stores 0 there.
        db.execSQL("CREATE TABLE IF NOT EXISTS uiset (pwd TEXT,time INTEGER,clock INTEGER,tablesizepercent INTEGER,modelclock INTEGER,mainprintid INTEGER,uploadclock INTEGER,ord INTEGER,server INTEGER, printtype INTEGER, servicecharge INTEGER, decimalpos INTEGER, printfontsize INTEGER, modifier INTEGER, printinvoice INTEGER, modifier_group INTEGER, ordermode INTEGER, datainit INTEGER, menutime INTEGER, menu_showprice INTEGER, menu_ordernotice INTEGER, menu_textmode INTEGER,fix_cost INTEGER, autocode INTEGER, rndcode INTEGER,printcode INTEGER,order_code_mode INTEGER,print_no_dish INTEGER,multiple_language TEXT,device_language TEXT,set_combo INTEGER DEFAULT '0')");

        db.execSQL("CREATE TABLE IF NOT EXISTS cash_level (id INTEGER,cash_level REAL,credit_card_level REAL,tips_level REAL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS payment (id INTEGER,user_id INTEGER,payment_type TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS staff (id INTEGER,userid INTEGER,username INTEGER,password TEXT)");

        // With AUTOINCREMENT, ids are never reused, and the DELETE in truncateLocal leaves the
        // sqlite_sequence counter in place, so ids keep rising after a clear.
        db.execSQL("CREATE TABLE IF NOT EXISTS special_payment (id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,cash REAL,reason TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS takeaway (m_tableid INTEGER,number INTEGER,address TEXT,name TEXT,phone TEXT,result INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS room (room_id INTEGER,room_name TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS menu_time_en (id INTEGER,name TEXT,from_time TEXT,to_time TEXT,from_day TEXT,to_day TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS menu_time_cn (id INTEGER,name TEXT,from_time TEXT,to_time TEXT,from_day TEXT,to_day TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS happy_hour_en (id INTEGER, user_id INTEGER, dish_id INTEGER, name TEXT,start_time TEXT,end_time TEXT,start_date TEXT,end_date TEXT, price REAL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS happy_hour_cn (id INTEGER, user_id INTEGER, dish_id INTEGER, name TEXT,start_time TEXT,end_time TEXT,start_date TEXT,end_date TEXT, price REAL)");

        db.execSQL("CREATE TABLE IF NOT EXISTS myorder (name TEXT,phone TEXT,number INTEGER,roomno TEXT,deskno INTEGER,status INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS attence (uid INTEGER,date_in INTEGER,date_out INTEGER)");

        // Columns left out of this list, such as menutime or order_code_mode, start as NULL, while
        // datainit is written as 0 and mainprintid as -1.
        db.execSQL("INSERT INTO uiset(pwd, time,clock,tablesizepercent,modelclock,mainprintid," +
                "uploadclock,ord,server,printtype,servicecharge,decimalpos,printfontsize,modifier,datainit) values('1234'," +
                "60,0,100,0,-1,0,1,0,0,1,2,18,0,0)");

        db.execSQL("INSERT INTO cash_level(id, cash_level,credit_card_level,credit_card_level,tips_level) values(1,0,0,0,0)");

        // Each seed INSERT must run after its own table's CREATE; the interleaving of CREATE and
        // INSERT statements here keeps that order.
        db.execSQL("CREATE TABLE IF NOT EXISTS networkset (ip TEXT,port TEXT,instruct INTEGER,type INTEGER)");

        // Default network row; ip and port are TEXT columns, so port is stored as the string
        // '8900', not a number.
        db.execSQL("INSERT INTO networkset(ip,port,instruct,type) values('0.0.0.0','8900',0,0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS tableroomset (room_id INTEGER,room_name TEXT," +
                "table_id INTEGER,table_name TEXT,set_type INTEGER," +
                "takeaway_mode INTEGER,printer_id INTEGER)");

        // Seeds one default row into an empty table: room 0 named '0' and table 0 with an empty name.
        db.execSQL("INSERT INTO tableroomset(room_id,room_name,table_id,table_name) SELECT 0,'0',0,'' WHERE NOT EXISTS (SELECT 1 FROM tableroomset)");

        // is_combo defaults to 0, so rows inserted without naming it are read as non-combo.
        db.execSQL("CREATE TABLE IF NOT EXISTS tmporder (tmpid INTEGER PRIMARY KEY AUTOINCREMENT,dish_id INTEGER," +
                "order_id TEXT,dish_name TEXT,dish_printid INTEGER,number INTEGER," +
                "dish_price REAL,dish_additons TEXT,dish_addtionids TEXT,dish_discount REAL," +
                "dish_addition_price REAL,extra_price REAL,seq INTEGER,num INTEGER,price REAL," +
                "status INTEGER,start_time TEXT,md5_sign TEXT,is_combo INTEGER DEFAULT '0',parent_md5 TEXT DEFAULT '')");

        db.execSQL("CREATE TABLE IF NOT EXISTS menuversion (id INTEGER PRIMARY KEY AUTOINCREMENT,version_num INTEGER, " +
                "auto_update INTEGER,last_update TEXT,is_updated INTEGER,auto_upgrade_app INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS service_setting (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "service_name TEXT," +
                "service_name_multiple TEXT," +
                "display_status TEXT," +
                "display_status_multiple TEXT," +
                "ordering INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS fix_cost (id INTEGER," +
                "dish_id INTEGER," +
                "cost_type INTEGER," +
                "is_force INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS language_package (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lang_code TEXT," +
                "lang_content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS dish_combo (id INTEGER,"+
                "name TEXT,"+
                "price REAL,"+
                "category_id_num INTEGER ,"+
                "category_id_group TEXT,"+
                "start_time TEXT,"+
                "end_time TEXT,"+
                "start_day TEXT,"+
                "end_day TEXT)");
    }

    /**
     * Empties nearly every table and then reseeds the default uiset, cash_level, networkset and
     * tableroomset rows, leaving the app in the same starting state as a fresh install.
     * tmporder, company_en/cn and happy_hour_en/cn are not emptied.
     */
    public void clearAllData(SQLiteDatabase db){
        // Matches getDatabase, which returns null when the file cannot be opened.
        if (db == null) {
            return;
        }
        // No foreign keys are declared, so the order of these deletes does not matter; each runs
        // as its own statement with no enclosing transaction, so an exception partway leaves the
        // tables before it already empty.
        truncateLocal(db,"mytable");
        truncateLocal(db,"printer");

        truncateLocal(db,"category_en");
        truncateLocal(db,"category_cn");
        truncateLocal(db,"dish_en");
        truncateLocal(db,"dish_cn");
        truncateLocal(db,"dish_additional_en");
        truncateLocal(db,"dish_additional_cn");
        truncateLocal(db,"dish_additional_group_en");
        truncateLocal(db,"dish_additional_group_cn");
        truncateLocal(db,"admin");
        truncateLocal(db,"uiset");
        truncateLocal(db,"networkset");
        truncateLocal(db,"cash_level");
        truncateLocal(db,"payment");
        truncateLocal(db,"staff");
        truncateLocal(db,"special_payment");
        truncateLocal(db,"takeaway");
        truncateLocal(db,"room");
        truncateLocal(db,"menu_time_en");
        truncateLocal(db,"menu_time_cn");
        truncateLocal(db,"myorder");
        truncateLocal(db,"attence");
        truncateLocal(db,"menuversion");
        truncateLocal(db,"service_setting");
        truncateLocal(db,"fix_cost");
        truncateLocal(db,"language_package");
        truncateLocal(db,"dish_combo");
        truncateLocal(db,"tableroomset");


        // Unlike the seed in onCreate, this insert does not name datainit, so after a full clear
        // that column is NULL rather than 0.
        db.execSQL("INSERT INTO uiset(pwd, time,clock,tablesizepercent,modelclock,mainprintid,uploadclock,ord,server,printtype,servicecharge,decimalpos,printfontsize,modifier) values('1234',60,0,100,0,-1,0,1,0,0,1,2,18,0)");

        db.execSQL("INSERT INTO cash_level(id, cash_level,credit_card_level,credit_card_level,tips_level) values(1,0,0,0,0)");

        db.execSQL("INSERT INTO networkset(ip,port,instruct,type) values('0.0.0.0','8900',0,0)");

        // tableroomset was emptied just above, so a plain INSERT leaves exactly one row and needs
        // no NOT EXISTS guard.
        db.execSQL("INSERT INTO tableroomset(room_id,room_name,table_id,table_name) values(0,'0',0,'')");
    }

    /**
     * Empties only the modifier group, fix_cost and dish_combo tables and reseeds nothing, so
     * settings, menu items and orders remain.
     */
    public void clearSmallData(SQLiteDatabase db){
        if (db == null) {
            return;
        }
        truncateLocal(db,"dish_additional_group_en");
        truncateLocal(db,"dish_additional_group_cn");
        truncateLocal(db,"fix_cost");
        truncateLocal(db,"dish_combo");
    }

    /**
     * Empties menu, staff, company, happy hour and related tables, but keeps uiset, networkset,
     * cash_level, tableroomset, tmporder, menuversion, takeaway, myorder and attence, so the
     * settings rows stay and nothing needs reseeding. Unlike clearAllData it also empties
     * company_en/cn and happy_hour_en/cn.
     */
    public void clearLocalData(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        truncateLocal(db,"mytable");
        truncateLocal(db,"printer");

        truncateLocal(db,"category_en");
        truncateLocal(db,"category_cn");
        truncateLocal(db,"dish_en");
        truncateLocal(db,"dish_cn");
        truncateLocal(db,"dish_additional_en");
        truncateLocal(db,"dish_additional_cn");
        truncateLocal(db,"dish_additional_group_en");
        truncateLocal(db,"dish_additional_group_cn");
        truncateLocal(db,"payment");
        truncateLocal(db,"staff");
        truncateLocal(db,"special_payment");
        truncateLocal(db,"admin");
        truncateLocal(db,"room");
        truncateLocal(db,"menu_time_en");
        truncateLocal(db,"menu_time_cn");
        truncateLocal(db,"service_setting");
        truncateLocal(db,"fix_cost");
        truncateLocal(db,"language_package");
        truncateLocal(db,"dish_combo");
        truncateLocal(db,"company_en");
        truncateLocal(db,"company_cn");
        truncateLocal(db,"happy_hour_en");
        truncateLocal(db,"happy_hour_cn");
    }

    /**
     * The name is concatenated straight into the SQL, so it must be one of the fixed table names
     * passed by this class; a table that does not exist makes execSQL throw. DELETE without WHERE
     * removes every row but keeps the schema.
     */
    private void truncateLocal(SQLiteDatabase db ,String dbName) {
        String sql = "DELETE FROM "+dbName+";";
        db.execSQL(sql);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction while opening the file, so an exception in
     * any statement rolls back both the drops and the rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the listed tables and rebuilds them through
        // onCreate, so their rows are lost. tmporder, menuversion, language_package and
        // tableroomset are not dropped here. onCreate's IF NOT EXISTS then keeps them with their
        // old columns and rows, and its INSERT into tableroomset adds no row to the kept one.
        if (oldVersion != newVersion) {
            // Dropping before onCreate lets the recreated tables pick up the current column lists;
            // IF EXISTS lets a drop pass when the old schema never had that table.
            db.execSQL("DROP TABLE IF EXISTS mytable");
            db.execSQL("DROP TABLE IF EXISTS printer");

            db.execSQL("DROP TABLE IF EXISTS category_en");
            db.execSQL("DROP TABLE IF EXISTS category_cn");
            db.execSQL("DROP TABLE IF EXISTS dish_en");
            db.execSQL("DROP TABLE IF EXISTS dish_cn");
            db.execSQL("DROP TABLE IF EXISTS dish_additional_en");
            db.execSQL("DROP TABLE IF EXISTS dish_additional_cn");
            db.execSQL("DROP TABLE IF EXISTS dish_additional_group_en");
            db.execSQL("DROP TABLE IF EXISTS dish_additional_group_cn");
            db.execSQL("DROP TABLE IF EXISTS admin");
            db.execSQL("DROP TABLE IF EXISTS uiset");
            db.execSQL("DROP TABLE IF EXISTS networkset");
            db.execSQL("DROP TABLE IF EXISTS cash_level");
            db.execSQL("DROP TABLE IF EXISTS payment");
            db.execSQL("DROP TABLE IF EXISTS staff");
            db.execSQL("DROP TABLE IF EXISTS special_payment");
            db.execSQL("DROP TABLE IF EXISTS takeaway");
            db.execSQL("DROP TABLE IF EXISTS room");
            db.execSQL("DROP TABLE IF EXISTS menu_time_en");
            db.execSQL("DROP TABLE IF EXISTS menu_time_cn");
            db.execSQL("DROP TABLE IF EXISTS myorder");
            db.execSQL("DROP TABLE IF EXISTS attence");
            db.execSQL("DROP TABLE IF EXISTS service_setting");
            db.execSQL("DROP TABLE IF EXISTS fix_cost");
            db.execSQL("DROP TABLE IF EXISTS dish_combo");
            // Rebuilding also reseeds uiset, cash_level and networkset with the default rows
            // written in onCreate.
            onCreate(db);
        }
    }
}
