/*
 * Holds the ordering client's shared state in a single Android Application object, so every
 * activity reads the same menu, table, printer, order and language data through plain getters and
 * setters. Dishes, categories, sub-dishes, printers and tables are handed in from outside and then
 * searched linearly by id or name. The in-memory order lines in lsOrderDetails are appended,
 * repriced, flagged, filtered and removed by a group of methods keyed on num, order id and dish
 * id. onCreate starts a logcat capture into a file on external storage; checkLogCreateTime
 * restarts it when the day changes, and uploadLogZip and delLog send or remove the log files.
 * Alongside sit stateless helpers for zip archives, bitmap decoding, Gson lookups, MD5 request
 * signs, weekday and time conversion, and MQTT publishing.
 */
package com.pelmeria.zenneria.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelmeria.smartorderclient.R;
import com.pelmeria.smartorderclientw.MainActivity;
import com.pelmeria.smartorderclientw.MultipleLanguage;
import com.pelmeria.util.CrashHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenneria.model.Category;
import com.zenneria.model.ComboCategoryItem;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.MenuTime;
import com.zenneria.model.NetWorkSet;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.branedor.client.SmartLobbyClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * One instance lives for the whole process, so every field below is process-wide state that
 * outlives any single activity. No field is guarded by a lock or marked volatile.
 */
public class GlobalParam extends Application
{
    private static final String TAG = "GlobalParam";

    /**
     * Day of the current log file in yyyyMMdd form. It stays empty until checkLogCreateTime first
     * runs, and that first run only records the date without restarting the log.
     */
    public String logCreateDate = "";

    private boolean isOrder;

    private boolean is_asktableinfo;
    private Dialog AskTableInfoDialog;//桌号提示框

    private boolean isOnline;
    private boolean gotoMydish;

    private boolean canorder;//台未开，不能下订单
    private boolean reasktableinfo;

    private String dollarSign;

    public boolean isbReadyQuit() {
        return bReadyQuit;
    }

    public void setbReadyQuit(boolean bReadyQuit) {
        this.bReadyQuit = bReadyQuit;
    }

    private boolean bReadyQuit;

    private int modifer;

    public int getModifer() {
        return modifer;
    }

    public void setModifer(int modifer) {
        this.modifer = modifer;
    }

    /**
     * Counter that plusHeartdelay advances by one and setHeartdelay overwrites.
     */
    private int heartdelay;

    private SmartLobbyClient soClient = null;
    private boolean bCalledService;
    private boolean bCalledWater;

    private MainActivity.MyHandler shareHandler;//主Activity栈的Handler

    private int firstInitData;

    private String curOrderId;//已下订单使用的orderId
    private boolean bDishesDetched;//菜品是否已经读取成功
    private boolean bDishTypesDetched;//菜类是否已经读取成功
    public List<Category> getLsCategory() {
        return lsCategory;
    }

    public void setLsCategory(List<Category> lsCategory) {
        this.lsCategory = lsCategory;
    }
    private List<Category> lsCategory;//所有分类数据
    /**
     * Searched by group number in getSubDishGroup. It is package-private, unlike most fields here.
     */
    List<SubDishGroup> subDishGroups;//所有SubDishGroup

    /**
     * Searched by getSubDishBySubId; while it is null that lookup returns null.
     */
    private List<SubDish> lsSubdish;
    /**
     * Starts as null. AppendOrderDetail, getOrderDetailLen and getLsFineOrderDetails create it on
     * demand, while the update and delete methods simply return when it is still null.
     */
    private List<OrderDetail> lsOrderDetails;//已下订单

    private Printer mainPrinter;//主打印机

    /**
     * getDishByDishid, getDishByCategory and GetDishPrintNameByDishid iterate this list without a
     * null check, so setLsDish has to run before any of them is called.
     */
    private List<Dish> lsDish;//所有菜品数据
    private List<MenuTime> lsMenutime;
    private List<Category> lsCategoriesByTime;//按照时间读取的菜类,只有菜名，没有菜

    /**
     * Created empty on first access in getmyDishList, so that getter never returns null.
     */
    private List<HashMap<String, Object>> myDishList;
    private boolean bPrnOnline;//打印机是否在线
    private List<Printer> lsPrinter;

    /**
     * Holds only one pay record at a time: setOrderPays replaces it and deleteOrderPay sets it
     * back to null.
     */
    private OrderPay MyOrderPays;//一个桌可多次点菜，同桌号的订单信息

    private String user, pwd;//登录用户名和用户密码
    private int curlanguage;

    private boolean is_multiple_language;//多语言功能是否打开
    /**
     * Looked up with upper-case keys, because both getLangString overloads upper-case the key
     * before searching it.
     */
    private JsonObject curLanguagePackage;
    private List<MultipleLanguage> multipleLanguageList;

    /**
     * Builds the base URL of the local server from the IP stored in netWorkSet, so setNetWorkSet
     * must already have been called. A null, empty or all-zero address gives null, which tells
     * callers that no server is configured. Any other address is wrapped as http, address, port
     * 5001 and a trailing slash, ready for a path to be appended.
     */
    public String getServerUrl() {
        String ip = getNewWorkIP();
        if (ip == null || ip.isEmpty() || ip.equals("0.0.0.0")) {
            return null;
        }
        return "http://"+ip+":5001/";
    }

    /**
     * Source of the server IP. getNewWorkIP reads it and setNetWorkSetIp writes it, and both
     * dereference it directly.
     */
    NetWorkSet netWorkSet;
    private int printfontsize;
    private int printinvoice;
    private int printtype;
    private List<Table> lsTableInfo;
    private List<Room> lsRoom;
    private int tableId;
    private int tableStatus;
    private String tableName;
    private int takeaway_mode;
    private int printer_id;
    private String code;
    private Bitmap restaurantImg;//餐厅的图片内容
    private String curStaff;

    private boolean messageDialog_isopen;//消息提示窗是否打开
    private Dish chooseOrderDish;//即将进入订单详情的菜

    /**
     * Adds an order line and creates the list on first use. A positive num acts as a unique key:
     * if any stored line already has that num, the new line is dropped, so adding a second line
     * with num 42 changes nothing. Lines with num 0 or below skip the check and are always added,
     * even when they repeat.
     */
    public void AppendOrderDetail(OrderDetail od)
    {
        if (lsOrderDetails == null)
        {
            lsOrderDetails = new ArrayList<OrderDetail>();
        }
        boolean bAppend = true;
        if (od.getNum() > 0)
        {
            // Only the num is compared here. Order id and dish id play no part, so two different
            // dishes that share a positive num cannot both be stored through this method.
            for (OrderDetail tmpod : lsOrderDetails)
            {
                if (tmpod.getNum() == od.getNum())
                {
                    bAppend = false;
                    break;
                }
            }
        }
        if (bAppend)
        {
            lsOrderDetails.add(od);
        }
    }

    /**
     * Walks the whole list instead of stopping at the first hit. Every line of the given order,
     * matched ignoring case, that is still in status 0 moves to -1; lines in any other status are
     * left as they are.
     */
    public void updateOrderDetailStatusForPrint(String orderid)
    {
        if (lsOrderDetails == null)
            return;
        for (OrderDetail orderDetail : lsOrderDetails)
        {
            if (orderDetail.getOrder_id().equalsIgnoreCase(orderid))
            {
                if (orderDetail.getStatus() == 0)
                    orderDetail.setStatus(-1);
            }
        }
    }

    /**
     * Linear scan that returns the first dish with that id, or null when none matches.
     */
    public Dish getDishByDishid(int dishid)
    {
        for (Dish dish : lsDish)
        {
            if (dish.getDish_id() == dishid)
                return dish;
        }
        return null;
    }

    /**
     * Returns the num of the first line that matches the order id (ignoring case), the dish id and
     * the seq. A result of 0 means no list or no match, so it cannot be told apart from a stored
     * num of 0.
     */
    public int GetOrderDetailsNum(String orderid, int dishid, int seq)
    {
        if (lsOrderDetails == null)
            return 0;
        for (int i = 0; i < lsOrderDetails.size(); i++)
        {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            if (orderDetail.getOrder_id().equalsIgnoreCase(orderid) && orderDetail.getDish_id() == dishid && orderDetail.getSeq() == seq)
            {
                return orderDetail.getNum();
            }
        }
        return 0;
    }

    /**
     * Sets the quantity of the first line that matches num, order id and dish id, and recomputes
     * its total. For example, a dish price of 10, an addition price of 2 and an extra price of 0.5
     * with quantity 3 give (10 + 2 + 0.5) × 3 = 37.5. BigDecimal add and multiply are exact, so no
     * rounding happens here. When nothing matches, nothing changes.
     */
    public void UpdateOrderDetailNumber(int num, String orderid, int dishid, int number)
    {
        if (lsOrderDetails == null)
            return;
        for (int i = 0; i < lsOrderDetails.size(); i++)
        {
            OrderDetail odDetail = lsOrderDetails.get(i);
            if (odDetail.getNum() == num && odDetail.getOrder_id().equalsIgnoreCase(orderid) && odDetail.getDish_id() == dishid)
            {
                odDetail.setNumber(number);
                odDetail.setPrice(odDetail.getDish_price().add(odDetail.getDish_addition_price()).add(odDetail.getExtra_price()).multiply(new BigDecimal(number)));
                return;
            }
        }
    }

    /**
     * Removes only the first line that matches all three keys. The return right after remove stops
     * the index loop, which would otherwise continue over elements that have shifted down one
     * place.
     */
    public void DeleteOrderDetailByNum(int num, String orderid, int dishid)
    {
        if (lsOrderDetails == null)
            return;
        for (int i = 0; i < lsOrderDetails.size(); i++)
        {
            OrderDetail odDetail = lsOrderDetails.get(i);
            if (odDetail.getNum() == num && odDetail.getOrder_id().equalsIgnoreCase(orderid) && odDetail.getDish_id() == dishid)
            {
                lsOrderDetails.remove(odDetail);
                return;
            }
        }
    }

    /**
     * Removes the first line with this num, whatever its order or dish; later lines with the same
     * num stay.
     */
    public void DeleteOrderDetailByNum(int num)
    {
        Log.i(TAG, "DeleteOrderDetailByNum:" + num);
        if (lsOrderDetails == null)
            return;
        for (int i = 0; i < lsOrderDetails.size(); i++)
        {
            OrderDetail odDetail = lsOrderDetails.get(i);
            if (odDetail.getNum() == num)
            {
                lsOrderDetails.remove(odDetail);
                return;
            }
        }
    }

    /**
     * Puts the first matching line into status 355 and stores the reason. getLsFineOrderDetails
     * skips status 355, so the line stays in the stored list but drops out of that filtered view.
     */
    public void updateOrderDetailStatusAndReason(int num, String orderid, int dishid, String reason)
    {
        if (lsOrderDetails == null)
            return;
        for (int i = 0; i < lsOrderDetails.size(); i++)
        {
            OrderDetail odDetail = lsOrderDetails.get(i);
            if (odDetail.getNum() == num && odDetail.getOrder_id().equalsIgnoreCase(orderid) && odDetail.getDish_id() == dishid)
            {
                odDetail.setStatus(355);
                odDetail.setReason(reason);
                return;
            }
        }
    }

    /**
     * Sets any status on the first line that matches all three keys. Status 2 and 355 hide the
     * line from getLsFineOrderDetails; other values keep it visible there.
     */
    public void UpdateOrderDetailStatus(int num, String orderid, int dishid, int status)
    {
        if (lsOrderDetails == null)
            return;
        for (OrderDetail orderDetail : lsOrderDetails)
        {
            if (orderDetail.getNum() == num && orderDetail.getOrder_id().equalsIgnoreCase(orderid) && orderDetail.getDish_id()==dishid)
            {
                orderDetail.setStatus(status);
                return;
            }
        }
    }

    private boolean isPrint;

    public boolean getIsPrint()
    {
        return isPrint;
    }

    public void setIsPrint(boolean isPrint)
    {
        this.isPrint = isPrint;
    }

    /**
     * The result is the number of stored lines plus a fresh random value from getRandNumber2(1000,
     * 99999). With 5 stored lines it falls between 1005 and 100004, and each call gives a
     * different value. The list is also created here when it is missing.
     */
    public int getOrderDetailLen()
    {
        int num = 0;
        if (lsOrderDetails == null)
        {
            lsOrderDetails = new ArrayList<OrderDetail>();
        }
        num = lsOrderDetails.size();
        num = num+getRandNumber2(1000, 99999);
        Log.i("GlobalParam", "getOrderDetailLen num:" + num);
        return num;
    }

    /**
     * Always returns a new list; it is empty when no dish has that category id.
     */
    public List<Dish> getDishByCategory(int cid)
    {
        List<Dish> ls = new ArrayList<Dish>();
        for (Dish dish : lsDish)
        {
            if (dish.getCategory_id()==cid)
                ls.add(dish);
        }
        return ls;
    }

    /**
     * Uses the sub-dish's print name when that is non-empty and otherwise falls back to its
     * additional info. A null sub-dish gives an empty string.
     */
    public String getDishAdditionPrintName(SubDish subDish)
    {
        Log.i(TAG, "getDishAdditionPrintName:");
        String additional_info = "";
        if (subDish != null)
        {
            additional_info = subDish.getDish_additional_info();
            if (subDish.getPrint_name() != null && !subDish.getPrint_name().isEmpty())
                additional_info = subDish.getPrint_name();
            Log.i(TAG, "additional_info:" + additional_info);
        }

        return additional_info;
    }

    /**
     * Returns the print name of the first dish with that id, or its dish name when the print name
     * is null or empty, and an empty string when no dish has the id.
     */
    public String GetDishPrintNameByDishid(int dishid)
    {
        for (Dish dish : lsDish)
        {
            if (dish.getDish_id() == dishid)
            {
                String print_name = "";
                if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty())
                    print_name = dish.getPrint_name();
                else
                    print_name = dish.getDish_name();
                Log.i(TAG, "print_name:" + print_name);
                return print_name;
            }
        }
        return "";
    }

    /**
     * Collects every printer whose name differs, ignoring case, from the main printer's name, so a
     * printer that shares the main printer's name is left out as well. Returns null, not an empty
     * list, when either the printer list or the main printer is unset. An empty result means no
     * printer has a different name.
     */
    public List<Printer> getLsKitchenPrinter()
    {
        List<Printer> lsKitchenPrinter = new ArrayList<Printer>();
        Log.i(TAG, "mainPrinter==null?" + (mainPrinter == null) + ";lsPrinter==null?" + (lsPrinter == null));
        if (lsPrinter == null || mainPrinter == null)
            return null;
        for (Printer printer : lsPrinter)
        {
            if (!printer.getPrinter_name().equalsIgnoreCase(mainPrinter.getPrinter_name()))
            {
                lsKitchenPrinter.add(printer);
            }
        }
        return lsKitchenPrinter;
    }

    public OrderPay getMyOrderPays()
    {
        return MyOrderPays;
    }

    public void setOrderPays(OrderPay tmpOrderPay)
    {
        this.MyOrderPays = tmpOrderPay;
    }

    /**
     * Changes the stored pay status only when the stored order id equals the given one, ignoring
     * case. With no stored pay record, or a different id, it does nothing.
     */
    public void updateOrderPayStatuByForm(String orderid, int status)
    {
        if (MyOrderPays == null)
            return;
        if (MyOrderPays.getOrder_id().equalsIgnoreCase(orderid))
            MyOrderPays.setStatus(status);
    }

    /**
     * nextInt(max) yields 0 to max-1. That value is folded into a range of max-min+1 values and
     * then shifted up by min. For min 1000 and max 99999 the range is 99000, so 0 to 99998 becomes
     * 0 to 98999 and the result lies between 1000 and 99999. max must be positive, or nextInt
     * throws; max must also be at least min.
     */
    public int getRandNumber2(int min, int max)
    {
        Random random = new Random();
        int randNum = random.nextInt(max) % (max - min + 1) + min;
        return randNum;
    }

    /**
     * When the list is null or empty, this stores a new empty list and returns that stored list
     * itself, so whatever the caller adds to it changes shared state. When lines exist, it returns
     * a new list of every line whose status is neither 355 nor 2 and leaves the stored list
     * intact. Callers therefore cannot count on the result being either a copy or the live list.
     */
    public List<OrderDetail> getLsFineOrderDetails()
    {
        if (lsOrderDetails == null)
        {
            Log.i("PHPDB", "初始化我的點餐的list數據。");
            lsOrderDetails = new ArrayList<OrderDetail>();
            return lsOrderDetails;
        } else
        {
            Log.i("PHPDB", "讀取所有的點餐的菜品，總數量是：" + lsOrderDetails.size());
            List<OrderDetail> ls = new ArrayList<OrderDetail>();
            if (lsOrderDetails.size() == 0)
            {
                Log.i("PHPDB", "初始化我的點餐的list數據2。");
                lsOrderDetails = new ArrayList<OrderDetail>();
                return lsOrderDetails;
            }
            // 跳过状态为355和2的菜
            for (int i = 0; i < lsOrderDetails.size(); i++)
            {
                OrderDetail orderDetail = lsOrderDetails.get(i);
                if (orderDetail.getStatus() == 355 || orderDetail.getStatus() == 2) {

                } else {
                    ls.add(lsOrderDetails.get(i));
                    Log.i("PHPDB", lsOrderDetails.get(i).getDish_name() + ",數量：" + lsOrderDetails.get(i).getNumber());
                }
            }
            return ls;
        }
    }

    /**
     * Compares num and order id with case-sensitive equals, while the other lookups here ignore
     * case. It searches the full unfiltered list, so lines in status 355 or 2 can still be
     * returned. Returns null when there is no list or no match.
     */
    public OrderDetail getSingleOrderDetail(String orderId, int num)
    {
        Log.i(TAG, "getSingleOrderDetail,orderId:" + orderId + ";num:" + num);
        OrderDetail curOrderDetail = null;
        List<OrderDetail> orderDetails = getLsOrderDetails();
        if (orderDetails != null && orderDetails.size() > 0)
        {
            for (int i = 0; i < orderDetails.size(); i++)
            {
                OrderDetail orderDetail = orderDetails.get(i);
                Log.i("PHPDB", "num:" + orderDetail.getNum());
                if (orderDetail.getNum() == num && orderDetail.getOrder_id().equals(orderId))
                {
                    curOrderDetail = orderDetail;
                    Log.i("PHPDB", "curOrderDetail:" + orderDetail.toString());
                    return curOrderDetail;
                }
            }
        }
        return curOrderDetail;
    }

    /**
     * Activities added through addActivity and removed through removeActivity. ArrayList.remove
     * drops only the first equal entry, so an activity added twice needs two removals.
     */
    ArrayList<Activity> UIlist = new ArrayList<Activity>();

    public void removeActivity(Activity a)
    {
        UIlist.remove(a);
    }

    public void addActivity(Activity a)
    {
        UIlist.add(a);
    }

    public int getFirstInitData() {
        return firstInitData;
    }

    public void setFirstInitData(int firstInitData) {
        Log.i("PHPDB", "setfirstInitData:" + firstInitData);
        this.firstInitData = firstInitData;
    }


    /**
     * Splits on commas, trims each piece, drops blanks and repeats, and joins the rest with comma
     * and space in first-seen order. For example, "a, b,a,,c" splits into a, b, a, blank and c,
     * keeps a, b and c, and returns "a, b, c". Empty input returns an empty string.
     */
    public String clearRepeatArrayToStr(String tempStr)
    {
        if (tempStr.isEmpty())
            return "";
        String[] tempStrArr = tempStr.split(",");
        List<String> tempList = new ArrayList<String>();
        for (int ti=0;ti<tempStrArr.length;ti++)
        {
            String tiVal = tempStrArr[ti].trim();
            if (!tempList.contains(tiVal)) {
                if (!tiVal.isEmpty()) {
                    tempList.add(tiVal);
                }
            }
        }
        String[] newStr = tempList.toArray(new String[0]);//需要新建一个String数组，否则生成的是一个Object数组
        String tempStr1 = "";
        for (String elementB : newStr)
        {
            Log.i("PHPDB", "newStrArray:" + elementB+", ");
            tempStr1 = tempStr1+elementB+", ";
        }
        // Removes the final comma and space that the loop added after the last element. When every
        // piece was blank, the string stays empty and is returned unchanged.
        if (!tempStr1.isEmpty())
            tempStr1 = tempStr1.substring(0, tempStr1.length()-2);
        return tempStr1;
    }

    /**
     * Sums the distinct, non-blank comma-separated values as BigDecimal. For example, "1.50, 2,
     * 1.50" adds 1.50 and 2 once each and gives 3.50. Duplicates are found by text, so "1.5" and
     * "1.50" both count. A piece that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    public BigDecimal clearRepeatArrayToPrice(String tempStr)
    {
        if (tempStr.isEmpty())
            return new BigDecimal(0);
        String[] tempStrArr = tempStr.split(",");
        List<String> tempList = new ArrayList<String>();
        for (int ti=0;ti<tempStrArr.length;ti++)
        {
            String tiVal = tempStrArr[ti].trim();
            if (!tempList.contains(tiVal)) {
                if (!tiVal.isEmpty()) {
                    tempList.add(tiVal);
                }
            }
        }
        String[] newStr = tempList.toArray(new String[0]);//需要新建一个String数组
        BigDecimal tempPrice = new BigDecimal(0);
        for (String elementB : newStr)
        {
            Log.i("PHPDB", "newStrArray:" + elementB+", ");
            tempPrice = tempPrice.add(new BigDecimal(elementB));
        }
        return tempPrice;
    }

    public int getHas_menu() {
        return has_menu;
    }

    public void setHas_menu(int has_menu) {
        this.has_menu = has_menu;
    }

    /**
     * Stays 0 until setHas_menu is called.
     */
    private int has_menu = 0;

    /**
     * Turns null into an empty string and passes every other value through unchanged.
     */
    public String getNotNullString(String keyName)
    {
        String returnStr = "";
        if (keyName != null)
            returnStr = keyName;
        return returnStr;
    }

    /**
     * Zip files to a zip archive
     *
     * @param files   array of files
     * @param zipFile name of the desired zip archive
     * @throws java.io.IOException
     */
    public static void zip(String[] files, String zipFile) throws IOException
    {
        // Files are copied in 2048-byte chunks. Each input stream is closed in its own finally,
        // and the archive stream is closed in the outer finally, so a failure partway still
        // releases the output file, which is then left incomplete.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try
        {
            byte data[] = new byte[2048];
            // loop through all files
            for (int i = 0; i < files.length; i++)
            {
                FileInputStream fi = new FileInputStream(files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                try
                {
                    //Substring the entry name, keeping only the file name
                    ZipEntry entry = new ZipEntry(
                            files[i].substring(files[i].lastIndexOf("/") + 1));
                    // Only the last path segment names the entry. Two inputs with the same file
                    // name in different folders therefore clash, and ZipOutputStream rejects the
                    // second one with a ZipException.
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, 2048)) != -1)
                    {
                        out.write(data, 0, count);
                    }
                } finally
                {
                    origin.close();
                }
            }
        } finally
        {
            out.close();
        }
    }

    /**
     * Extracts into location and creates that folder when it is missing. Every exception,
     * including the one thrown for an out-of-range entry, is caught and only logged, so callers
     * see no failure even though the method declares IOException.
     */
    public static void unzip(String zipFile, String location) throws IOException
    {
        try
        {
            File f = new File(location);
            if (!f.isDirectory())
            {
                f.mkdirs();
            }
            String basePath = f.getCanonicalPath();
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try
            {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null)
                {
                    // The entry path is a plain concatenation, so location must end with a
                    // separator. With location /data/out/ and entry a/b.txt the result is
                    // /data/out/a/b.txt. Without the trailing separator the path becomes
                    // /data/outa/b.txt, which falls outside the base, so the check below stops the
                    // extraction.
                    String path = location + ze.getName();
                    String entryPath = new File(path).getCanonicalPath();
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator))
                    {
                        throw new IOException("Zip entry outside target directory: " + ze.getName());
                    }

                    if (ze.isDirectory())
                    {
                        File unzipFile = new File(path);
                        if (!unzipFile.isDirectory())
                        {
                            unzipFile.mkdirs();
                        }
                    } else
                    {
                        // Opening with append set to false overwrites any existing file of the
                        // same name. The parent folder has to exist already, which holds only when
                        // the archive listed that folder as an entry before this file.
                        FileOutputStream fout = new FileOutputStream(path, false);
                        try
                        {
                            // Copies one byte per read until the end of the current entry.
                            for (int c = zin.read(); c != -1; c = zin.read())
                            {
                                fout.write(c);
                            }
                            zin.closeEntry();
                        } finally
                        {
                            fout.close();
                        }
                    }
                }
            } finally
            {
                zin.close();
            }
        } catch (Exception e)
        {
            Log.e("GlobalParam", "Unzip exception", e);
        }
    }

    // debug mode is on when connected to one of the development wifi networks
    public boolean isDevUser() {
        boolean isDevUser = false;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID wraps the network name in double quotes. Stripping the quotes and
            // upper-casing both sides makes the comparison with the two fixed names ignore case.
            // Returns false when the Wi-Fi service is not available.
            String ssid = wifiInfo.getSSID().replace("\"", "").toUpperCase();
            Log.i("SSID", ssid);
            isDevUser = false;
            if (ssid.equals("SANYWORK001".toUpperCase()) || ssid.equals("ZenneRia-2".toUpperCase())) {
                isDevUser = true;
                Log.i(TAG, "open debug mode already.");
            }
        }
        Log.i(TAG, "isDevUser:" + isDevUser);
        return isDevUser;
    }

    /**
     * Returns the given base URL unchanged unless the device is on the first of the development
     * networks; in that case a fixed LAN base URL replaces it. uploadLogZip passes its upload
     * address through this method.
     */
    public String getDebugApiUrl(String url) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID().replace("\"", "").toUpperCase();
                Log.i("SSID", ssid);
                if (ssid.equals("SANYWORK001".toUpperCase())) {
                    url = "http://192.168.1.22:82/";
                }
            }
        }
        return url;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        curOrderId = "";
        //saves log file to sdcard
        if (isExternalStorageWritable())
        {
            File logDirectory = getLogFolder();
            File logFile = new File(logDirectory, "log.txt");
            Log.i("PHPDB", "logFile:" + logFile);
            try {
                // Each exec call returns without waiting for its process to finish. The capture
                // command keeps writing logcat output, in time format and limited to Info level
                // and above, into log.txt for as long as that process lives.
                Runtime.getRuntime().exec("rm ./"+logFile);//先删除log文件，然后重他建立
                Runtime.getRuntime().exec("logcat -c");//清空log缓冲区

                String cmds = "logcat  -f " + logFile + " -v time " + " -s *:I";
                Runtime.getRuntime().exec(cmds);
                Log.i("PHPDB", "写入日志文件中。");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (isExternalStorageReadable())
        {
        }

        Log.i("PHPDB", "监控整个系统是否出现错误");
        // The crash handler is set up last and receives the application context instead of an
        // activity.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    //restart the log file when the date has changed
    public void checkLogCreateTime() {
        Log.i(TAG, "checkLogCreateTime");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        String curDateStr = sdf2.format(curDate);
        Log.i(TAG, "curDateStr:"+curDateStr+";logCreateDate:"+logCreateDate);
        // Restarts the capture only when a previous day was recorded and differs from today, so
        // the first call after start-up only records the date. The restarted capture has no -s
        // filter, so unlike the one started in onCreate it records every priority.
        if (!curDateStr.equals(logCreateDate) && !logCreateDate.isEmpty()) {
            Log.i(TAG, "reset log file");
            File logDirectory = getLogFolder();
            File logFile = new File(logDirectory, "log.txt");
            Log.i(TAG, "logFile:" + logFile);
            try {
                Runtime.getRuntime().exec("logcat -c");
                Runtime.getRuntime().exec("rm ./"+logFile);//先删除log文件，然后重他建立
                Runtime.getRuntime().exec("logcat -f " + logFile + " -v time ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Recorded on every call, so the next call compares against today.
        logCreateDate = curDateStr;
    }

    //get system message
    public String getSystemMessage(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo("com.pelmeria.smartorderclient", 0);
            versionName = packageInfo.versionName;

            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setAppversion(versionName);
        String handSetInfo =
                "Device Modle:" + android.os.Build.MODEL +
                        ",OS:" + android.os.Build.VERSION.RELEASE +
                        ",App Version:" + versionName;
        Log.i(TAG, "SystemInfo:" + handSetInfo);
        return versionName;
    }

    private String appversion;
    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }
    public String getAppversion() {
        return appversion;
    }

    //upload log.zip
    public void uploadLogZip(boolean delLogFile)
    {
        // Runs on a new thread because it does blocking file and network work. It returns quietly
        // when log.zip is missing, and this method does not create that archive. The file is sent
        // as a chunked binary POST with the login user id in the query string. Every exception is
        // swallowed, so failures leave no trace beyond the earlier log lines.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("PHPDB", "uploadLogZip start");
                String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";

                File logFile = new File(logDirectory, "log.zip");
                Log.i("PHPDB", "ziplogFile:" + logFile);
                if (!logFile.exists()) {
                    Log.i("PHPDB", "logFile is not exists!");
                    return;
                }
                String url = getDebugApiUrl("http://api.menu-service.example/")+"upload_log.php?user_id=" + getLoginUserId()
                        +"&app=work_menu";
                Log.i("PHDPB", "api url:"+url);
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);

                    InputStreamEntity reqEntity = new InputStreamEntity(
                            new FileInputStream(logFile), -1);
                    reqEntity.setContentType("binary/octet-stream");
                    reqEntity.setChunked(true); // Send in multiple parts if
                    // needed
                    httppost.setEntity(reqEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    String htmlResult = "";
                    int statusCode = response.getStatusLine().getStatusCode();
                    if(HttpStatus.SC_OK==statusCode){
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            htmlResult = EntityUtils.toString(entity, "UTF-8");
                            if (!htmlResult.equals("Access Denied.")) {
                                // The archive is deleted only when delLogFile is true, the server
                                // answered 200 with a body, and that body is not the access-denied
                                // text.
                                if (delLogFile) {
                                    boolean delResult = logFile.delete();
                                    Log.i("PHPDB", "log.zip delete:" + delResult);
                                }
                            }

                        }
                    }else{
                        Log.e(TAG, url+" code:"+statusCode+" ERROR!");
                        htmlResult="error";
                    }
                    Log.i("PHPDB", "upload result:" + htmlResult);
                }catch(Exception e){

                }
            }
        }).start();
    }

    /**
     * Deletes log.txt and log.zip from the log folder, then removes the whole crash folder tree
     * through deleteAllFiles.
     */
    public void delLog() {
        Log.i(TAG, "delLog");
        String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";
        File logFile = new File(logDirectory, "log.txt");
        if (logFile.exists()) {
            boolean delResult = logFile.delete();
            Log.i(TAG, "logFile delete:"+delResult);
        }
        File zipFile = new File(logDirectory, "log.zip");
        if (zipFile.exists()) {
            boolean delResult = zipFile.delete();
            Log.i(TAG, "zipFile delete:"+delResult);
        }
        logDirectory = Environment.getExternalStorageDirectory() + "/posimage/crash";
        deleteAllFiles(logDirectory);
    }

    /**
     * Depth-first delete: it clears each subfolder, deletes the plain files, then deletes the
     * folder itself. A missing path does nothing, and a path to a plain file deletes just that
     * file.
     */
    private void deleteAllFiles(String path) {
        Log.i(TAG, "deleteAllFiles:"+path);
        File file = new File(path);
        if (!file.exists()) {
            return ;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File myFile : files) {
                if (myFile.isDirectory()) {
                    deleteAllFiles(myFile.getPath());
                } else {
                    myFile.delete();
                }
            }
        }
        file.delete();
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            return true;
        }
        return false;
    }

    /**
     * Creates each level with mkdir, one at a time, and returns the log folder object even when
     * creating it failed.
     */
    public File getLogFolder()
    {
        File appDirectory = new File(Environment.getExternalStorageDirectory() + "/posimage");
        if (!appDirectory.exists())
            appDirectory.mkdir();
        File logDirectory = new File(appDirectory + "/log");
        if (!logDirectory.exists())
            logDirectory.mkdir();
        return logDirectory;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable()
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            return true;
        }
        return false;
    }

    /**
     * Hides both bars in sticky immersive mode and lays the content out as if the bars were
     * absent, so it does not jump when they slide in. The immersive flag exists only from KitKat
     * on, so older devices are left unchanged.
     */
    public void hideNavBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = window.getDecorView();
            // Hide both the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Making the dialog window not focusable before show keeps it from taking focus, which would
     * otherwise reset the system UI and bring the bars back. The activity's visibility flags are
     * then copied onto the dialog's decor view. The flag stays set, so this dialog receives no key
     * input and cannot raise the soft keyboard.
     */
    public void hideNavBarDialog(Dialog dialog, FragmentActivity activity) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * Sets no flag before show. It copies the given window's visibility flags and then clears
     * FLAG_NOT_FOCUSABLE, which makes the dialog focusable again when a caller had set that flag.
     */
    public void hideNavBarDialog2(Dialog dialog, Window window) {
        dialog.show();
        dialog.getWindow().getDecorView()
                .setSystemUiVisibility(window.getDecorView()
                        .getSystemUiVisibility());
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Same steps as hideNavBarDialog, but copies the flags from a given window instead of an
     * activity; the dialog stays unfocusable.
     */
    public void hideNavBarDialog3(Dialog dialog, Window window) {
        Log.i("PHPDB", "start to hide dialog bar=================");
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility());
    }

    /**
     * Removes the hide and immersive flags but keeps the three layout flags, so the content keeps
     * its full-screen layout and the bars reappear on top of it.
     */
    public void showNavBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = window.getDecorView();
            // Show the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            Log.i("PHPDB", "Show Nav Bar.");
        }
    }

    public boolean get_bCalledWater()
    {
        return this.bCalledWater;
    }

    public void set_bCalledWater(boolean bCalledWater)
    {
        this.bCalledWater = bCalledWater;
    }

    public boolean get_bCalledService()
    {
        return this.bCalledService;
    }

    public void set_bCalledService(boolean bCalledService)
    {
        this.bCalledService = bCalledService;
    }

    public int getHeartdelay()
    {
        return this.heartdelay;
    }

    public void setHeartdelay(int heartdelay)
    {
        this.heartdelay = heartdelay;
    }

    /**
     * Pre-increment, so the returned value is the new count: a delay of 4 becomes 5 and 5 is
     * returned.
     */
    public int plusHeartdelay()
    {
        return ++this.heartdelay;
    }

    public List<Category> getLsCategoriesByTime()
    {
        return this.lsCategoriesByTime;
    }

    public void setLsCategoriesByTime(List<Category> lsCategoriesByTime)
    {
        this.lsCategoriesByTime = lsCategoriesByTime;
    }

    public SmartLobbyClient getSoClient()
    {
        return this.soClient;
    }

    public void setSoClient(SmartLobbyClient _soClient)
    {
        this.soClient = _soClient;
    }

    public boolean isReasktableinfo()
    {
        return this.reasktableinfo;
    }

    public String getDollarSign() {
        return dollarSign;
    }

    public void setDollarSign(String dollarSign) {
        this.dollarSign = dollarSign;
    }

    public boolean isCanorder()
    {
        return this.canorder;
    }

    public void setCanorder(boolean canorder)
    {
        this.canorder = canorder;
    }

    public boolean isbPrnOnline()
    {
        return this.bPrnOnline;
    }

    public void setbPrnOnline(boolean bPrnOnline)
    {
        this.bPrnOnline = bPrnOnline;
    }

    public List<Printer> getLsPrinter()
    {
        return this.lsPrinter;
    }

    public void setAdvertising (int advertising) {
        this.advertising = advertising;
    }

    public int getAdvertising() {
        return advertising;
    }

    public void setPic_path(String[] pic_path) {
        this.pic_path = pic_path;
    }

    public String[] getPic_path() {
        return pic_path;
    }

    private int advertising;

    private String[] pic_path;

    public void setLsPrinter(List<Printer> lsPrinter)
    {
        this.lsPrinter = lsPrinter;
    }

    /**
     * Returns null both when the printer list is unset and when no printer has the id.
     */
    public Printer GetPirnterById(int printerid)
    {
        if (this.lsPrinter==null)
            return null;
        for (Printer printer : this.lsPrinter)
        {
            if (printer.getPrinter_id()==printerid)
                return printer;
        }
        return null;
    }

    public Printer getMainPrinter()
    {
        return this.mainPrinter;
    }

    /**
     * An id that matches no printer leaves the earlier main printer in place, and a missing list
     * only logs. getLsKitchenPrinter depends on this choice.
     */
    public void setMainPrinter(int printid)
    {
        if (this.lsPrinter==null)
        {
            Log.i("全局", "lsPrinter==null");
            return;
        }
        for(Printer printer : this.lsPrinter)
        {
            if (printer.getPrinter_id()==printid)
            {
                this.mainPrinter = printer;
                break;
            }
        }
    }

    public int getPrintfontsize()
    {
        return printfontsize;
    }

    public void setPrintfontsize(int printfontsize)
    {
        this.printfontsize = printfontsize;
    }

    public int getPrintinvoice()
    {
        return printinvoice;
    }

    public void setPrintinvoice(int printinvoice)
    {
        this.printinvoice = printinvoice;
    }

    public int getPrintType()
    {
        return this.printtype;
    }

    public void setPrintType(int ptype)
    {
        this.printtype = ptype;
    }

    public List<Room> getLsRoom()
    {
        return lsRoom;
    }

    public void setLsRoom(List<Room> lsRoom)
    {
        this.lsRoom = lsRoom;
    }

    public List<Table> getLsTableInfo()
    {
        return lsTableInfo;
    }

    public void setLsTableInfo(List<Table> lsTableInfo)
    {
        this.lsTableInfo = lsTableInfo;
    }

    public int getTableId()
    {
        return tableId;
    }

    public void setTableId(int tableId)
    {
        this.tableId = tableId;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public void SetTableName(String tablename)
    {
        this.tableName = tablename;
    }

    public void setTakeaway_mode(int takeaway_mode)
    {
        this.takeaway_mode = takeaway_mode;
    }

    public int getTakeaway_mode()
    {
        return this.takeaway_mode;
    }

    public void setPrinter_id(int printer_id)
    {
        this.printer_id = printer_id;
    }

    public int getPrinter_id()
    {
        return this.printer_id;
    }

    public String getCode()
    {
        return this.code;
    }

    /**
     * Returns null when the table list is null or empty, but an empty list when tables exist and
     * none is in the room. Room names are compared exactly, with case.
     */
    public List<Table> getTablesByRoom(String roomname)
    {
        List<Table> lsTableByRoom = new ArrayList<Table>();
        if (this.lsTableInfo == null)
            return null;
        if (this.lsTableInfo.size()==0)
            return null;
        for(Table table : this.lsTableInfo)
        {
            if (table.getM_tableroom().equals(roomname))
            {
                lsTableByRoom.add(table);
            }
        }
        return lsTableByRoom;
    }

    /**
     * Clears the list in place and keeps the same object, so a list reference that
     * getLsFineOrderDetails returned from the empty-list path is emptied as well.
     */
    public void DeleteOrderDetail()
    {
        if (lsOrderDetails == null)
            return;
        lsOrderDetails.clear();
    }

    public void setReasktableinfo(boolean reasktableinfo)
    {
        this.reasktableinfo = reasktableinfo;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void deleteOrderPay()
    {
        if (MyOrderPays==null) {
            return;
        }
        MyOrderPays = null;
    }

    public String getCurOrderId()
    {
        return this.curOrderId;
    }
    public void setCurOrderId(String curOrderId)
    {
        this.curOrderId = curOrderId;
    }

    public int getTableStatus() {
        return tableStatus;
    }

    public boolean isbDishesDetched() {
        return bDishesDetched;
    }
    public void setbDishesDetched(boolean bDishesDetched) {
        this.bDishesDetched = bDishesDetched;
    }

    public boolean isbDishTypesDetched() {
        return bDishTypesDetched;
    }
    public void setbDishTypesDetched(boolean bDishTypesDetched) {
        this.bDishTypesDetched = bDishTypesDetched;
    }

    public void setTableStatus(int tableStatus)
    {
        this.tableStatus = tableStatus;
    }

    public String getUser_2()
    {
        return this.user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getPwd()
    {
        return this.pwd;
    }

    public void setPwd(String pwd)
    {
        this.pwd = pwd;
    }

    public int getCurlanguage()
    {
        return this.curlanguage;
    }

    public void setCurlanguage(int curlanguage)
    {
        this.curlanguage = curlanguage;
    }

    public List<SubDish> getLsSubdish()
    {
        return this.lsSubdish;
    }

    public void setLsSubdish(List<SubDish> lsSubdish)
    {
        this.lsSubdish = lsSubdish;
    }

    /**
     * Returns the first sub-dish with that id, or null when the list is unset or nothing matches.
     */
    public SubDish getSubDishBySubId(int subid)
    {
        if (this.lsSubdish==null)
            return null;
        for (SubDish subDish : this.lsSubdish)
        {
            if (subDish.getSubdish_id() == subid)
                return subDish;
        }
        return null;
    }

    public void setSubDishGroup(List<SubDishGroup> subDishGroups)
    {
        Log.i(TAG, "setSubDishGroup");
        this.subDishGroups = subDishGroups;
    }

    /**
     * Matches on each group's subdish group number and returns the first hit, or null.
     */
    public SubDishGroup getSubDishGroup(int groupid)
    {
        Log.i(TAG, "getSubDishGroup:"+groupid);
        if (this.subDishGroups==null)
            return null;
        for (SubDishGroup subDishGroup : this.subDishGroups)
        {
            if (subDishGroup.getSubdish_group() == groupid)
                return subDishGroup;
        }
        return null;
    }

    public List<Dish> getLsDish()
    {
        return this.lsDish;
    }

    public void setLsDish(List<Dish> lsDish)
    {
        this.lsDish = lsDish;
    }

    public List<MenuTime> getLsMenutime()
    {
        return lsMenutime;
    }

    public void setLsMenutime(List<MenuTime> lsMenutime)
    {
        this.lsMenutime = lsMenutime;
    }

    /**
     * Plain stored values with paired Cn variants; no method in this class reads them beyond their
     * getters.
     */
    private int maxHappyHourId, maxHappyHourCnId;
    private int maxCategoryId, maxCategoryCnId;
    private int maxDishAdditionId, maxDishAdditionCnId;
    private int maxDishId, maxDishCnId;
    private int maxMenutimeId, maxMenutimeCnId;
    private int maxRoomId;
    private int maxTableId;
    private int maxPaymentId;
    private int maxPrinterId;
    private int maxUserId;

    public int getMaxHappyHourId() {
        return maxHappyHourId;
    }

    public void setMaxHappyHourId(int maxHappyHourId) {
        this.maxHappyHourId = maxHappyHourId;
    }

    public int getMaxHappyHourCnId() {
        return maxHappyHourCnId;
    }

    public void setMaxHappyHourCnId(int maxHappyHourCnId) {
        this.maxHappyHourCnId = maxHappyHourCnId;
    }

    public int getMaxCategoryCnId() {
        return maxCategoryCnId;
    }

    public void setMaxCategoryCnId(int maxCategoryCnId) {
        this.maxCategoryCnId = maxCategoryCnId;
    }

    public int getMaxDishAdditionCnId() {
        return maxDishAdditionCnId;
    }

    public void setMaxDishAdditionCnId(int maxDishAdditionCnId) {
        this.maxDishAdditionCnId = maxDishAdditionCnId;
    }

    public int getMaxDishCnId() {
        return maxDishCnId;
    }

    public void setMaxDishCnId(int maxDishCnId) {
        this.maxDishCnId = maxDishCnId;
    }

    public int getMaxMenutimeCnId() {
        return maxMenutimeCnId;
    }

    public void setMaxMenutimeCnId(int maxMenutimeCnId) {
        this.maxMenutimeCnId = maxMenutimeCnId;
    }

    public int getMaxTableId() {
        return maxTableId;
    }

    public void setMaxTableId(int maxTableId) {
        this.maxTableId = maxTableId;
    }

    public int getMaxCategoryId() {
        return maxCategoryId;
    }

    public void setMaxCategoryId(int maxCategoryId) {
        this.maxCategoryId = maxCategoryId;
    }

    public int getMaxDishAdditionId() {
        return maxDishAdditionId;
    }

    public void setMaxDishAdditionId(int maxDishAdditionId) {
        this.maxDishAdditionId = maxDishAdditionId;
    }

    public int getMaxDishId() {
        return maxDishId;
    }

    public void setMaxDishId(int maxDishId) {
        this.maxDishId = maxDishId;
    }

    public int getMaxMenutimeId() {
        return maxMenutimeId;
    }

    public void setMaxMenutimeId(int maxMenutimeId) {
        this.maxMenutimeId = maxMenutimeId;
    }

    public int getMaxPaymentId() {
        return maxPaymentId;
    }

    public void setMaxPaymentId(int maxPaymentId) {
        this.maxPaymentId = maxPaymentId;
    }

    public int getMaxPrinterId() {
        return maxPrinterId;
    }

    public void setMaxPrinterId(int maxPrinterId) {
        this.maxPrinterId = maxPrinterId;
    }

    public int getMaxRoomId() {
        return maxRoomId;
    }

    public void setMaxRoomId(int maxRoomId) {
        this.maxRoomId = maxRoomId;
    }

    public int getMaxUserId() {
        return maxUserId;
    }

    public void setMaxUserId(int maxUserId) {
        this.maxUserId = maxUserId;
    }

    public Dish getchoosedDish()
    {
        return choosedDish;
    }

    public void setchoosedDish(Dish choosedDish)
    {
        this.choosedDish = choosedDish;
    }

    public List<HashMap<String, Object>> getmyDishList()
    {
        if (this.myDishList==null)
        {
            this.myDishList = new ArrayList<HashMap<String,Object>>();
        }
        return this.myDishList;
    }

    public void setmyDishList(List<HashMap<String, Object>> myDishList)
    {
        this.myDishList = myDishList;
    }

    Category nowCategory;
    private Dish choosedDish;

    public Category getNowCategory() {
        return nowCategory;
    }

    public void setNowCategory(Category nowCategory) {
        this.nowCategory = nowCategory;
    }

    /**
     * Starts as an empty string, not null.
     */
    String androidid = "";

    public String getUniqueAndroidId() {
        return this.androidid;
    }
    public void setUniqueAndroidId(String androidid) {
        this.androidid = androidid;
    }

    /**
     * Stays -1 until setLoginUserId(int) is called. uploadLogZip puts this value into its query
     * string, so an upload before login sends -1.
     */
    int loginUserId = -1;

    public int setLoginUserId() {

        return this.loginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }

    public int getLoginUserId() {
        return this.loginUserId;
    }

    public NetWorkSet getNetWorkSet() {
        return netWorkSet;
    }

    public void setNetWorkSet(NetWorkSet networkset) {
        this.netWorkSet = networkset;
    }

    /**
     * Both this setter and getNewWorkIP dereference netWorkSet, so they need setNetWorkSet to have
     * run first.
     */
    public void setNetWorkSetIp(String ip){
        netWorkSet.setIp(ip);
    }

    public String getNewWorkIP() {
        return netWorkSet.getIp();
    }

    Company mCompany;
    public void setMycompany(Company mCompany) {
        this.mCompany = mCompany;
    }

    public Company getMycompany() {
        return this.mCompany;
    }

    public Bitmap getRestaurantImg() {
        return restaurantImg;
    }

    public void setRestaurantImg(Bitmap restaurantImg) {
        this.restaurantImg = restaurantImg;
    }

    public List<OrderDetail> getLsOrderDetails()
    {
        return this.lsOrderDetails;
    }
    /**
     * Copies the references from ls into a new stored list. Later changes to ls itself do not
     * affect the stored list, but the OrderDetail objects are shared. A null argument leaves the
     * current list untouched. Unlike AppendOrderDetail, no num check is done, so duplicate nums
     * pass through.
     */
    public void setLsFineOrderDetails(List<OrderDetail> ls) {
        if (ls == null)
            return;
        Log.i("PHPDB", "重新格式化數據，歷史訂單表有item："+ls.size());
        this.lsOrderDetails = new ArrayList<OrderDetail>();
        for (int i=0; i<ls.size(); i++) {
            OrderDetail orderDetail = ls.get(i);
            this.lsOrderDetails.add(orderDetail);
            Log.i("PHPDB", orderDetail.getDish_name() + ";Num:"+orderDetail.getNum()+"," +
                    "數量：" + orderDetail.getNumber()+
                    ";SEQ:"+orderDetail.getSeq());
        }
    }

    public void setMessageDialog_isopen(boolean messageDialog_isopen) {
        this.messageDialog_isopen = messageDialog_isopen;
    }

    public boolean getMessageDialog_isopen() {
        return messageDialog_isopen;
    }

    public void setIs_asktableinfo(boolean is_asktableinfo) {
        this.is_asktableinfo = is_asktableinfo;
    }

    public boolean getIs_asktableinfo() {
        return is_asktableinfo;
    }

    public void setAskTableInfoDialog(Dialog askTableInfoDialog) {
        AskTableInfoDialog = askTableInfoDialog;
    }

    public Dialog getAskTableInfoDialog() {
        return AskTableInfoDialog;
    }

    private Dialog CheckWifiInfoDialog;
    public void setCheckWifiInfoDialog(Dialog checkWifiInfoDialog) {
        CheckWifiInfoDialog = checkWifiInfoDialog;
    }
    public Dialog getCheckWifiInfoDialog() {
        return CheckWifiInfoDialog;
    }

    private Dialog orderSuccessDialog;
    public void setOrderSuccessDialog(Dialog orderSuccessDialog) {
        this.orderSuccessDialog = orderSuccessDialog;
    }
    public Dialog getOrderSuccessDialog() {
        return orderSuccessDialog;
    }

    public void setIsOrder(boolean isOrder) {
        this.isOrder = isOrder;
    }

    public boolean getIsOrder() {
        return isOrder;
    }

    /**
     * Reads the image bounds first, then doubles the sample size while both halved sides still
     * reach the request. For a 1000×800 file and a request of 200×200: scale 1 gives 500 and 400,
     * so scale becomes 2; scale 2 gives 250 and 200, so scale becomes 4; scale 4 gives 125, so the
     * loop stops. The image is then decoded at about 250×200. A missing file returns null.
     */
    public static Bitmap decodeFile (File f, int WIDTH, int HIGHT) {
        Log.i(TAG, "decodeFile:width:"+WIDTH +";Height:"+HIGHT);
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f),null,o);
            final int REQUIRED_WIDTH = WIDTH;
            final int REQUIRED_HIGHT = HIGHT;
            int scale =1 ;
            while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
                    && o.outHeight / scale / 2 >= REQUIRED_HIGHT) {
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f),null, o2);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private Bitmap defaultErrorImage;//默认图片显示

    public Bitmap getDefaultErrorImage() {
        return this.defaultErrorImage;
    }

    /**
     * Decodes the error drawable, caches it for getDefaultErrorImage and returns it. Each call
     * decodes it again.
     */
    public Bitmap setDefaultErrorImage() {
        Log.i(TAG, "setDefaultErrorImage");
        this.defaultErrorImage = BitmapFactory.decodeResource(this.getApplicationContext().getResources(),R.drawable.error);
        return this.defaultErrorImage;
    }

    /**
     * Decodes through the file descriptor with dithering off and a 32 KB temporary buffer. The
     * stream is closed in finally, and any I/O error returns null.
     */
    public  static  Bitmap readBitmapByPath (String path) {
        Log.i(TAG, "readBitmapByPath:"+path);
        BitmapFactory.Options bfOptions=new BitmapFactory.Options();
        bfOptions.inDither=false;
        bfOptions.inPurgeable=true;
        bfOptions.inInputShareable=true;
        bfOptions.inTempStorage=new byte[32 * 1024];

        File file=new File(path);
        FileInputStream fs=null;

        try {
            fs=new FileInputStream(file);
            return BitmapFactory.decodeFileDescriptor(fs.getFD(),null,bfOptions);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            if(fs!=null)
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    public static  Bitmap decodeStream (InputStream is,int WIDTH, int HIGHT) {
        Log.i(TAG, "decodeStream:width:"+WIDTH +";Height:"+HIGHT);
        try {
            BitmapFactory.decodeStream(is);
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and keeps no alpha, so
     * transparent areas lose their transparency.
     */
    public static Bitmap readBitMap(InputStream is) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        return BitmapFactory.decodeStream(is, null, opt);//从输入流读取并交给BitmapFactory进行解析
    }

    public void setShareHandler(MainActivity.MyHandler shareHandler) {
        this.shareHandler = shareHandler;
    }

    public MainActivity.MyHandler getShareHandler() {
        return shareHandler;
    }

    private Dialog openTableDialog;
    public void setOpenTableDialog(Dialog openTableDialog) {
        this.openTableDialog = openTableDialog;
    }
    public Dialog getOpenTableDialog(){
        return this.openTableDialog;
    }

    private boolean isShowOpenTableDialog;
    public void setIsShowOpenTableDialog(boolean isShowOpenTableDialog) {
        this.isShowOpenTableDialog = isShowOpenTableDialog;
    }
    public boolean getIsShowOpenTableDialog(){return this.isShowOpenTableDialog;}

    /**
     * Draws b2 at (x, y) onto a mutable ARGB_8888 copy of b1 and returns that copy, leaving b1
     * untouched. A null b1, or one that is already mutable, is returned as it is, without the
     * mark.
     */
    public Bitmap addMarkToImageMap(Bitmap b1, Bitmap b2, int x, int y){
        Log.i(TAG, "addMarkToImageMap,x:"+x+";y:"+y);
        if (b1 != null && !b1.isMutable()) {
            Bitmap bitmap = b1.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(b2, x, y, paint);
            canvas.save();
            canvas.restore();
            return bitmap;
        }
        return b1;
    }

    private int is_force_fixcost;

    public void setIs_force_fixcost(int is_force_fixcost) {
        this.is_force_fixcost = is_force_fixcost;
    }

    public int getIs_force_fixcost() {
        return is_force_fixcost;
    }

    private int menuversion;
    public void setMenuversion(int menuversion) {
        this.menuversion = menuversion;
    }
    public int getMenuversion () {
        return this.menuversion;
    }

    private boolean order_code_mode;

    public void setOrder_code_mode(boolean order_code_mode) {
        this.order_code_mode = order_code_mode;
    }

    public boolean getOrder_code_mode() {
        return this.order_code_mode;
    }

    private String has_order_code;

    public void setHas_order_code(String has_order_code) {
        this.has_order_code = has_order_code;
    }

    public String getHas_order_code() {
        return this.has_order_code;
    }

    private String device_language;

    public void setDevice_language(String device_language) {
        this.device_language = device_language;
    }

    public String getDevice_language() {
        return this.device_language;
    }

    /**
     * Returns the value at key as text. It gives an empty string for null input, for the word null
     * in any case, for empty input, for a missing key and for a JSON null value. For example,
     * {"en":"Soup"} with key en gives Soup. Input that is not a JSON object makes Gson throw.
     */
    public String getStringFromJson(String json_str, String key) {
        Log.i(TAG, "getStringFromJson:"+json_str);
        if (json_str == null)
            return "";
        if (json_str.toLowerCase().equals("null") || json_str.isEmpty())
            return "";
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(json_str).getAsJsonObject();

        Log.i(TAG, "element:"+element);
        if (element != null) {
            JsonObject category_name_list = element.getAsJsonObject();

            if (category_name_list != null) {
                if (category_name_list.has(key)) {
                    Log.i(TAG, "category_name_list get by key:"+category_name_list.get(key));
                    if (category_name_list.get(key) != null){
                        if (category_name_list.get(key).isJsonNull()) {
                            Log.i(TAG, "isJsonNull");
                            return "";
                        }
                        Log.i(TAG, "not isJsonNull");
                        return category_name_list.get(key).getAsString();
                    }
                }
            }
        }
        return "";
    }

    public void setMultipleLanguageList(List<MultipleLanguage> multipleLanguageList) {
        this.multipleLanguageList = multipleLanguageList;
    }

    public List<MultipleLanguage> getMultipleLanguageList() {
        return this.multipleLanguageList;
    }

    public void setIs_multiple_language(boolean is_multiple_language) {
        this.is_multiple_language = is_multiple_language;
    }

    public boolean getIs_multiple_language() {
        return is_multiple_language;
    }

    public void setCurLanguagePackage(JsonObject curLanguagePackage) {
        this.curLanguagePackage = curLanguagePackage;
    }

    public JsonObject getCurLanguagePackage() {
        return this.curLanguagePackage;
    }
    /**
     * Upper-cases the key, so cantorder looks up CANTORDER. JsonElement.toString keeps the JSON
     * quotes, and removing every double quote turns "Cannot order" into Cannot order. A missing
     * key or an unset package gives an empty string, and a JSON null value comes back as the text
     * null.
     */
    public String getLangString (String lang_key) {
        String s = lang_key.toUpperCase();
        Log.i(TAG, "getLangString:" + s);
        String lang_string = "";
        if (curLanguagePackage != null && curLanguagePackage.has(s)) {
            lang_string = curLanguagePackage.get(s).toString();
            if (lang_string == null){
                lang_string = "";
            }else {
                lang_string = lang_string.replace("\"", "");
            }
        }
        Log.i(TAG, "lang_string:" + lang_string);
        return lang_string;
    }

    /**
     * Looks in the language package only while multi-language mode is on, and falls back to
     * systemString whenever the result is empty. With the mode off, this always returns
     * systemString.
     */
    public String getLangString (String lang_key, String systemString) {
        String s = lang_key.toUpperCase();
        Log.i(TAG, "getLangString:" + s + ";systemString:"+systemString);
        String lang_string = "";
        if (getIs_multiple_language()) {
            if (curLanguagePackage != null && curLanguagePackage.has(s)) {
                lang_string = curLanguagePackage.get(s).toString();
                if (lang_string == null){
                    lang_string = "";
                }else {
                    lang_string = lang_string.replace("\"", "");
                }
            }
        }
        if (lang_string.isEmpty())
            lang_string = systemString;
        Log.i(TAG, "lang_string:" + lang_string);
        return lang_string;
    }

    private MqttAndroidClient mqttAndroidClient;
    public void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient) {
        Log.i(TAG, "setMqttAndroidClient");
        this.mqttAndroidClient = mqttAndroidClient;
    }

    public  MqttAndroidClient getMqttAndroidClient () {
        return this.mqttAndroidClient;
    }

    /**
     * Publishing is asynchronous, and the listener only logs the outcome. When the client exists
     * but is not connected, it broadcasts showOrderSentDialog locally with is_success 0 and the
     * translated cantorder text, falling back to the failed-order string resource. A null client
     * returns without any broadcast.
     */
    public void publishToTopic (final MqttAndroidClient mqttAndroidClient,
                                String subscriptionTopic, MqttMessage message) {
        Log.i(TAG, "publishToTopic:"+subscriptionTopic+";"+message.toString());
        if (mqttAndroidClient == null) {
            Log.i(TAG, "mqttAndroidClient is null");
            return;
        }
        Log.i(TAG, "mqtt connected:"+mqttAndroidClient.isConnected());
        if (mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.publish(subscriptionTopic, message, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.i(TAG, "publish success");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.i(TAG, "publish failed:"+exception.toString());
                    }
                });
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "publish failed2");
            String message2 = getLangString("cantorder", getApplicationContext().
                    getString(R.string.toast_submit_order_failed));
            Intent intent = new Intent("showOrderSentDialog");
            intent.putExtra("is_success", 0);
            intent.putExtra("message", message2);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    private String subscriptionTopic;

    public void setSubscriptionTopic (String subscriptionTopic) {
        this.subscriptionTopic = subscriptionTopic;
    }

    public String getSubscriptionTopic () {
        return subscriptionTopic;
    }

    /**
     * Maps English weekday names, ignoring case, to 1 for Monday through 7 for Sunday and everyday
     * to 0. This is the same numbering getCurWeek returns. null and unknown names give -1.
     */
    public int weekDayStrToInt (String weekstr) {
        if (weekstr == null) {
            Log.i("weekstr", "null");
            return -1;
        }

        if (weekstr.equalsIgnoreCase("everyday")) {
            return 0;
        } else if (weekstr.equalsIgnoreCase("Monday")) {
            return 1;
        } else if (weekstr.equalsIgnoreCase("Tuesday")) {
            return 2;
        } else if (weekstr.equalsIgnoreCase("Wednesday")) {
            return 3;
        } else if (weekstr.equalsIgnoreCase("Thursday")) {
            return 4;
        } else if (weekstr.equalsIgnoreCase("Friday")) {
            return 5;
        } else if (weekstr.equalsIgnoreCase("Saturday")) {
            return 6;
        } else if (weekstr.equalsIgnoreCase("Sunday")) {
            return 7;
        }
        return -1;
    }

    /**
     * Calendar counts from Sunday as 1, and this shifts it to Monday as 1 and Sunday as 7. For
     * example, DAY_OF_WEEK 2 (Monday) becomes 1 and DAY_OF_WEEK 1 (Sunday) becomes 7, matching
     * weekDayStrToInt.
     */
    public int getCurWeek () {
        Log.i(TAG, "getCurWeek");
        int week = 0;
        Calendar c = Calendar.getInstance();
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            week = 7;
        } else if ("2".equals(mWay)) {
            week = 1;
        } else if ("3".equals(mWay)) {
            week = 2;
        } else if ("4".equals(mWay)) {
            week = 3;
        } else if ("5".equals(mWay)) {
            week = 4;
        } else if ("6".equals(mWay)) {
            week = 5;
        } else if ("7".equals(mWay)) {
            week = 6;
        }
        Log.i(TAG, "Cur Week:"+week);
        return week;
    }

    /**
     * Combines today's date in the default time zone with hhmm and ss, for example 18:30 and 00,
     * and returns that moment in seconds since the epoch. A null hhmm or text that cannot be
     * parsed gives 0.
     */
    public Long timeStrToDate (String hhmm, String ss) {
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        String mMonth = String.valueOf(c.get(Calendar.MONTH)+1);
        String mDay = String.valueOf(c.get(Calendar.DATE));
        if (hhmm==null)
            return (long) 0;
        try {
            String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf) {
                Date date = sdf.parse(time);
                return date.getTime()/1000;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();//解析异常
        }
        return (long) 0;
    }

    /**
     * Current time in whole seconds since the epoch, the same unit timeStrToDate returns.
     */
    public long getCurTime() {
        Date date = new Date(System.currentTimeMillis());
        long curTime = date.getTime()/1000;
        Log.i(TAG, "getCurTime:"+curTime);
        return curTime;
    }

    private List<DishCombo> dishComboList;

    /**
     * Resolves each combo's category group JSON into items through getComboCategoryItem and
     * attaches them before storing the list. The passed combos are changed in place. If one group
     * fails to parse, the exception escapes and the list is not stored.
     */
    public void setDishComboList(List<DishCombo> dishComboList) {
        Log.i(TAG, "setDishComboList:"+(dishComboList == null ? "null" : "not null"));
        if (dishComboList != null) {
            for (DishCombo dishCombo : dishComboList) {
                List<ComboCategoryItem> comboCategoryItems = getComboCategoryItem(dishCombo.getCategory_id_group());
                dishCombo.setComboCategoryItem(comboCategoryItems);
            }
        }
        this.dishComboList = dishComboList;
    }

    public List<DishCombo> getDishComboList() {
        return this.dishComboList;
    }

    /**
     * Parses a JSON array of objects, each with integer fields combo_id, category_id, select_num
     * and item_id. For example, [{"combo_id":1,"category_id":4,"select_num":2,"item_id":9}] gives
     * one item. A missing field, or an element that is not an object, throws. A null group gives
     * null and an empty array gives an empty list.
     */
    public List<ComboCategoryItem> getComboCategoryItem (String category_id_group) {
        Log.i(TAG, "getComboCategoryItem:"+(category_id_group != null ? "not null" : "null"));
        if (category_id_group == null)
            return null;
        List<ComboCategoryItem> comboCategoryList = new ArrayList<ComboCategoryItem>();
        Log.i(TAG, "category_id_group:"+category_id_group);
        JsonParser jsonParser = new JsonParser();
        JsonArray category_id_group_arr = jsonParser.parse(category_id_group).getAsJsonArray();
        Log.i(TAG, "category_id_group_arr:"+category_id_group_arr.toString());
        Iterator<JsonElement> iter = category_id_group_arr.iterator();
        JsonObject jsonObject;
        while (iter.hasNext()) {
            jsonObject = (JsonObject) iter.next();
            if (jsonObject != null) {
                ComboCategoryItem comboCategoryItem = new ComboCategoryItem();
                comboCategoryItem.setCombo_id(jsonObject.get("combo_id").getAsInt());
                comboCategoryItem.setCategory_id(jsonObject.get("category_id").getAsInt());
                comboCategoryItem.setSelect_num(jsonObject.get("select_num").getAsInt());
                comboCategoryItem.setItem_id(jsonObject.get("item_id").getAsInt());
                comboCategoryList.add(comboCategoryItem);
            }
        }
        Log.i(TAG, "comboCategoryList size:"+comboCategoryList.size());
        return comboCategoryList;
    }

    /**
     * Returns an empty string for a null object, a missing key or a JSON null, and the value as
     * text otherwise.
     */
    public String getJsonString (JsonObject jsonObject, String key) {
        String str = "";
        if (jsonObject!=null&& jsonObject.has(key)) {
            if(jsonObject.get(key).isJsonNull()){
                Log.i(TAG, key+" isJsonNull");
                return str;
            }
            str = jsonObject.get(key).getAsString();
        }
        return str;
    }

    /**
     * Returns 0 for a null object, a missing key or a JSON null, so a stored 0 cannot be told
     * apart from an absent value.
     */
    public int getJsonInt (JsonObject jsonObject, String key) {
        int result = 0;
        if (jsonObject!=null&& jsonObject.has(key)) {
            if(jsonObject.get(key).isJsonNull()){
                return result;
            }
            result = jsonObject.get(key).getAsInt();
        }
        return result;
    }

    /**
     * getAsJsonObject throws for text that parses to anything other than a JSON object, so the
     * null result is only reached in theory.
     */
    public JsonObject parseJsonObject (String jsonStr) {
        JsonObject jsonObject = null;
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(jsonStr).getAsJsonObject();
        if (element != null) {
            jsonObject = element.getAsJsonObject();
        }
        return jsonObject;
    }

    /**
     * Throws when the text is not a JSON array; there is no fallback value.
     */
    public JsonArray parseJsonArray(String jsonStr) {
        Log.i(TAG, "parseJsonArray:"+jsonStr);
        JsonArray jsonArray;
        JsonParser jsonParser = new JsonParser();
        jsonArray = jsonParser.parse(jsonStr).getAsJsonArray();
        return jsonArray;
    }

    /**
     * Returns zero for a null object, a missing key or a JSON null, and keeps the exact decimal
     * otherwise.
     */
    public BigDecimal getJsonBigDecimal(JsonObject jsonObject, String key) {
        BigDecimal result = new BigDecimal(0);
        if (jsonObject!=null&& jsonObject.has(key)) {
            if(jsonObject.get(key).isJsonNull()){
                return result;
            }
            result = jsonObject.get(key).getAsBigDecimal();
        }
        return result;
    }

    /**
     * Each char is cut to its low 8 bits before hashing, so the digest equals a UTF-8 MD5 only for
     * ASCII input. Each digest byte becomes two lower-case hex digits, and values below 16 get a
     * leading zero (10 becomes 0a), so the result is always 32 characters. Returns an empty string
     * if MD5 is not available.
     */
    public String mkMD5(String str) {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }

        char[] charArray =str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
        {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++)
        {
            int val = ((int) md5Bytes[i]) & 0xff;
            if(val<16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * nextInt(999) gives 0 to 998. Taken modulo 900 that becomes 0 to 899, and adding 100 gives a
     * three-digit result.
     */
    public int getRandNumber() {
        int min = 100;
        int max = 999;
        Random random = new Random();
        int randNum = random.nextInt(max) % (max - min + 1) + min;  //生成100-999的随机数
        return randNum;
    }

    /**
     * Hashes the order id, the current time as yyyy-MM-dd HH:mm:ss and a random three-digit
     * number, so two calls within the same second still differ. The sign cannot be rebuilt later
     * from the order id alone.
     */
    public String getOrderPayMd5Sign(String orderId) {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        int randStr = getRandNumber();
        String md5_sign = orderId+starttime+randStr;
        Log.i(TAG, "getOrderPayMd5Sign:"+md5_sign);
        md5_sign = mkMD5(md5_sign);
        Log.i(TAG, "getOrderPayMd5Sign2:"+md5_sign);
        return md5_sign;
    }

    /**
     * Same scheme as getOrderPayMd5Sign, with the method name in place of the order id.
     */
    public String getHttpRequestMd5Sign (String method) {
        Log.i(TAG, "getHttpRequestMd5Sign:"+method);
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        int randStr = getRandNumber();
        String md5_sign = method+starttime+randStr;
        Log.i(TAG, "getHttpRequestMd5Sign:"+md5_sign);
        md5_sign = mkMD5(md5_sign);
        Log.i(TAG, "getHttpRequestMd5Sign2:"+md5_sign);
        return md5_sign;
    }

    /**
     * Appends the dish id as decimal text directly after the order id, then the time and the
     * random number, and hashes the result as in getOrderPayMd5Sign.
     */
    public String getCookDishd5Sign(String orderId, int dishId){
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        int randStr = getRandNumber();
        String md5_sign = orderId+dishId+starttime+randStr;
        Log.i(TAG, "getOrderPayMd5Sign:"+md5_sign);
        md5_sign = mkMD5(md5_sign);
        Log.i(TAG, "getOrderPayMd5Sign2:"+md5_sign);
        return md5_sign;
    }

    public void setCurStaff (String curStaff) {
        Log.i(TAG, "setCurStaff:"+curStaff);
        this.curStaff = curStaff;
    }

    public String getCurStaff(){
        return curStaff;
    }

    /**
     * Returns the first address that is not a loopback address, in interface order; this may be
     * IPv6. Returns null when there is none or when the interfaces cannot be listed.
     */
    public String getLocalIpAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex)
        {
            Log.e(TAG, "WifiPreference IpAddress:" + ex.toString());
        }
        return null;
    }

    private String localIP;

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setGotoMydish(boolean gotoMydish) {
        this.gotoMydish = gotoMydish;
    }

    public boolean getGotoMydish() {
        return gotoMydish;
    }

    public void setChooseOrderDish(Dish chooseOrderDish) {
        this.chooseOrderDish = chooseOrderDish;
    }

    public Dish getChooseOrderDish() {
        return chooseOrderDish;
    }


    private int screenWidth;
    public void setScreenWidth(int width){screenWidth = width;}
    public int getScreenWidth(){return screenWidth;}
    private int screenHeight;
    public void setScreenHeight(int height){screenHeight = height;}
    public int getScreenHeight(){return screenHeight;}

    private String order_md5_sign;

    public void setOrder_md5_sign(String order_md5_sign) {
        this.order_md5_sign = order_md5_sign;
    }

    public String getOrder_md5_sign() {
        return order_md5_sign;
    }

}
