/*
 * Runs a full menu sync behind a progress screen. onCreate points UrlUtil.LOCALROOT at the POS
 * address from the network settings and starts SyncTask. The task downloads each table for
 * languages 0 and 1, plus the shared tables, into memory, and stops without touching the database
 * if a download came back null. Only then does it clear and rewrite the local tables in one SQLite
 * transaction, so a failed save leaves the old data. Dish pictures listed by addDish are fetched
 * last, one by one.
 */
package com.pelmeria.smartorderclientw;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.ImageInfo;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 同步本地数据：从POS下载菜单，全部下载成功后再清空本地表并重新写入，最后下载菜品图片。
 * Extras: renovateType (0 普通, 1 强制; both download everything), firstInit (1 = first sync).
 */
public class Synclocaldata extends Activity {

    private static final String TAG = "Synclocaldata";
    // 7 downloads per language, 11 others
    private static final int STEPS = 25;

    GlobalParam theGlobalParam;
    private DBView dbView;
    private DBManager dbManager;
    private TextView progressText;
    private int renovateType;
    private int firstInit;
    // the folder GridViewAdapter and ChoosedDishFragment read the pictures from
    private String imgDir = "/mnt/sdcard/posimage/en/";

    // 一种语言的菜单数据
    private static class LangData {
        /**
         * Holds one language's downloads until every download has succeeded; the save loop reads
         * them back by the same language index.
         */
        Company company;
        ArrayList<Category> categorys;
        ArrayList<Dish> dishs;
        ArrayList<SubDish> subDishs;
        ArrayList<SubDishGroup> subDishGroups;
        ArrayList<MenuTime> menuTimes;
        ArrayList<HappyHour> happyHours;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only works when the manifest's application class is GlobalParam.
        theGlobalParam = (GlobalParam) getApplicationContext();
        dbView = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);
        renovateType = getIntent().getIntExtra("renovateType", 0);
        firstInit = getIntent().getIntExtra("firstInit", 0);
        Log.i(TAG, "renovateType:" + renovateType + ";firstInit:" + firstInit);

        progressText = new TextView(this);
        progressText.setGravity(Gravity.CENTER);
        progressText.setTextSize(24);
        progressText.setText("Downloading menu...");
        setContentView(progressText);
        theGlobalParam.hideNavBar(getWindow());

        // POS地址来自网络设置
        UrlUtil.LOCALROOT = "http://" + dbView.queryNetWorkSet().getIp() + ":8080/";
        Log.i(TAG, "LOCALROOT:" + UrlUtil.LOCALROOT);
        // downloadImage builds relative picture URLs on LOCALROOT, so it is set before the task
        // starts.
        new SyncTask().execute();
    }

    /**
     * Progress values are status texts. The result is null on success or a message to show on
     * failure.
     */
    private class SyncTask extends AsyncTask<Void, String, String> {
        /**
         * step counts the got calls for the progress text. failed is set by the first null and
         * never cleared.
         */
        private int step = 0;
        private boolean failed = false;

        // counts one download and notes a failed one (parsers return null)
        private <T> T got(T data, String name) {
            step++;
            // For example, the third download shows "(3/25)".
            publishProgress("Downloading menu... (" + step + "/" + STEPS + ")");
            if (data == null) {
                Log.i(TAG, "download failed:" + name);
                failed = true;
            }
            return data;
        }

        @Override
        protected String doInBackground(Void... params) {
            String failText = "Menu download failed, the menu was not changed.";
            DataUtil dataUtil = DataUtil.getInstance(getApplicationContext());
            // 先下载全部数据
            LangData[] langData = new LangData[2];
            for (int lang = 0; lang < 2; lang++) {
                LangData ld = new LangData();
                ld.company = got(dataUtil.getCompany(lang), "Company_" + lang);
                // failed is checked after each language's company call and again after the shared
                // downloads. A null anywhere else lets the remaining calls run first.
                if (failed) {
                    return failText;
                }
                ld.categorys = got(dataUtil.getCategorys(lang), "Categorys_" + lang);
                ld.dishs = got(dataUtil.getDishs(lang), "Dishs_" + lang);
                ld.subDishs = got(dataUtil.getSubDishs(lang), "SubDishs_" + lang);
                ld.subDishGroups = got(dataUtil.getSubDishGroup(lang), "SubDishGroup_" + lang);
                ld.menuTimes = got(dataUtil.getMenuTime(lang), "MenuTime_" + lang);
                ld.happyHours = got(dataUtil.getHappyHour(lang), "HappyHour_" + lang);
                langData[lang] = ld;
            }
            ArrayList<Table> tables = got(dataUtil.getTables(), "Tables");
            ArrayList<Room> rooms = got(dataUtil.getRoom(), "Room");
            ArrayList<Staff> staff = got(dataUtil.getStaff(), "Staff");
            ArrayList<Payment> payments = got(dataUtil.getPayment(), "Payment");
            ArrayList<Printer> printers = got(dataUtil.getPrinter(), "Printer");
            Uiset uiset = got(dataUtil.getUiset(), "possetting");
            ArrayList<ServiceSetting> serviceSettings = got(dataUtil.getServiceSetting(), "serviceset");
            ArrayList<DishCombo> dishCombos = got(dataUtil.getDishCombo(), "dishcombo");
            ArrayList<FixCost> fixCosts = got(dataUtil.getFixCost(), "FixCost");
            Menuversion menuversion = got(dataUtil.getMenuversion(), "Menuversion");
            // Nothing has been written yet, so returning here keeps the current local menu.
            if (failed) {
                return failText;
            }
            // 语言包可以没有
            ArrayList<LanguagePackage> languagePackages = dataUtil.getLanguagePackage(theGlobalParam.getUser_2(), theGlobalParam.isDevUser());
            // The language package may be null and is not counted by got, so the text jumps
            // straight to 25/25.
            publishProgress("Downloading menu... (" + STEPS + "/" + STEPS + ")");
            Log.i(TAG, "languagePackages:" + (languagePackages == null ? "none" : languagePackages.size()));

            // 再一次性替换本地数据
            publishProgress("Saving menu...");
            ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
            SQLiteDatabase db = DBHelper.getInstance(Synclocaldata.this).getDatabase(true);
            // Writes made on this database until endTransaction are committed only if
            // setTransactionSuccessful runs first. Any exception skips it, and the finally block
            // rolls back.
            db.beginTransaction();
            try {
                // The clear runs inside the transaction, so a rollback restores the old rows too.
                dbManager.clearLocalData();
                for (int lang = 0; lang < 2; lang++) {
                    LangData ld = langData[lang];
                    dbManager.addMyCompany(ld.company, lang);
                    dbManager.addCategory(ld.categorys, lang);
                    // addDish returns the pictures its dishes need; they are collected for both
                    // languages and fetched after the commit.
                    images.addAll(dbManager.addDish(ld.dishs, lang));
                    dbManager.addSubDish(ld.subDishs, lang);
                    dbManager.addSubDishGroup(ld.subDishGroups, lang);
                    dbManager.addMenuTime(ld.menuTimes, lang);
                    dbManager.addHappyHour(ld.happyHours, lang);
                }
                dbManager.addMyTable(tables);
                dbManager.addRoom(rooms);
                dbManager.addStaff(staff);
                dbManager.addPayment(payments);
                dbManager.addPrinter(printers);
                dbManager.addServiceSetting(serviceSettings);
                if (languagePackages != null) {
                    dbManager.addLanguagePackage(languagePackages);
                }
                dbManager.addDishCombo(dishCombos);
                // 必须在addDish之后，它会设置dish.is_fixcost
                dbManager.addFixCost(fixCosts);

                // columns and values are paired by index, so a new setting needs an entry at the
                // same position in both arrays. multiple_language is passed as it is, the other
                // values as text.
                String[] columns = {"printtype", "servicecharge", "decimalpos", "printfontsize", "modifier", "printinvoice",
                        "modifier_group", "ordermode", "menutime", "menu_showprice", "menu_ordernotice", "menu_textmode",
                        "fix_cost", "autocode", "rndcode", "printcode", "order_code_mode", "print_no_dish", "multiple_language", "set_combo"};
                String[] values = {"" + uiset.getPrinttype(), "" + uiset.getServicecharge(), "" + uiset.getDecimalpos(),
                        "" + uiset.getPrintfontsize(), "" + uiset.getModifier(), "" + uiset.getPrintinvoice(),
                        "" + uiset.getModifierGroup(), "" + uiset.getOrdermode(), "" + uiset.getMenutime(),
                        "" + uiset.getMenu_showprice(), "" + uiset.getMenu_ordernotice(), "" + uiset.getMenu_textmode(),
                        "" + uiset.getFix_cost(), "" + uiset.getAutocode(), "" + uiset.getRndcode(), "" + uiset.getPrintcode(),
                        "" + uiset.getOrder_code_mode(), "" + uiset.getPrint_no_dish(), uiset.getMultiple_language(), "" + uiset.getSet_combo()};
                for (int i = 0; i < columns.length; i++) {
                    dbManager.updateUisetCodes(columns[i], values[i]);
                }

                // Updates the single version row if one exists, otherwise inserts the first.
                if (dbView.checkMenuversionRecord()) {
                    dbManager.updateMenuversion(menuversion);
                } else {
                    dbManager.insertMenuversion(menuversion);
                }
                dbManager.updateMenuversionByKey("is_updated", "0");
                // datainit 1 marks local data as present; onPostExecute relies on it staying 0
                // after a failed first sync.
                dbManager.updateUisetCodes("datainit", "1");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // The return still runs finally, which ends the transaction without success, so
                // nothing is kept.
                return "Saving the menu failed, the menu was not changed.";
            } finally {
                db.endTransaction();
            }

            // 最后下载菜品图片，失败的图片不影响同步
            new File(imgDir).mkdirs();
            // Each picture gets its own progress text, e.g. "(3/40)".
            for (int i = 0; i < images.size(); i++) {
                publishProgress("Downloading pictures... (" + (i + 1) + "/" + images.size() + ")");
                downloadImage(images.get(i));
            }
            // Null tells onPostExecute the sync succeeded, even if some pictures failed.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressText.setText(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Log.i(TAG, "sync done");
                if (firstInit == 1) {
                    theGlobalParam.setFirstInitData(1);
                }
                finish();
                return;
            }
            Log.i(TAG, result);
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            if (firstInit == 1) {
                // SettingMenuFragment.onResume starts the sync again while datainit is 0, so rebuild
                // MainActivity on its menu view instead of resuming it
                Intent intent = new Intent(Synclocaldata.this, MainActivity.class);
                intent.putExtra("action", 5);
                // CLEAR_TOP closes any activities above an existing MainActivity instead of
                // stacking a new one on them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Fetches one picture into imgDir under its image name. Paths starting with "http" are used as
     * given. Others are joined to LOCALROOT, which already ends in "/", so a leading slash is
     * stripped: "/img/a.jpg" becomes LOCALROOT + "img/a.jpg". Empty paths are skipped; non-200
     * replies and IO errors are only logged.
     */
    private void downloadImage(ImageInfo image) {
        String path = image.getM_imagePath();
        if (path == null || path.isEmpty()) {
            return;
        }
        String url = path.startsWith("http") ? path : UrlUtil.LOCALROOT + (path.startsWith("/") ? path.substring(1) : path);
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200) {
                FileOutputStream out = new FileOutputStream(new File(imgDir, image.getM_imageName()));
                response.getEntity().writeTo(out);
                out.close();
            } else {
                Log.i(TAG, "picture " + url + ":" + response.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            Log.i(TAG, "picture " + url + " failed:" + e.getMessage());
        }
    }
}
