/*
 * Shows one modifier group of an ordered dish per dialog as a checkbox list, then writes the
 * ticked options and the recomputed prices back to that order line. onCreate reloads the order
 * lines and finds the one keyed by orderid and num. It then runs initdata, initMyAdapter and
 * setWhichType in that order, because each step reads the lists the one before it filled. Confirm
 * or continue starts a fresh instance for the next group index and finishes this one, so the
 * groups are walked one dialog at a time. After the last group it returns RESULT_OK and sends
 * message 0 to the shared handler; cancel deletes the whole order line.
 */
package com.pelmeria.smartorderclientw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*dialog，所有規格分類彈一下就算了*/
public class DishQuickAddinfoActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = "DishQuickAddinfo";

    /**
     * Application object, used for language strings, screen size, the in-memory order lines and
     * the shared handler.
     */
    GlobalParam theGlobalParam;
    private DBView dbView;// 数据库查询类
    private DBManager dbManager;
    private Context context;
    /**
     * Handler taken from the application object; it gets an empty message 0 when the chain ends or
     * when there are no groups to show.
     */
    private MainActivity.MyHandler shareHandler;
    private Uiset uiset;
    List<SubDish> lsSubDish;   //规格列表
    /**
     * Groups to walk, by index; they are filled by initdata and line up by index with
     * lsGroupSubDishInfo and mAdapterList.
     */
    private List<SubDishGroup> lsSubDishGroup;   //规格分类列表

    // 规格分类个数的GroupIndex
    int disaddinfotype_index = 0;
    // 规格individual个数的Index
    int disaddinfo_index = 0;
    //当前处于什么类型的adapter
    int whichAdapter = 0;
    /**
     * One adapter per group, built for every group on each instance even though only the one at
     * DishGroupIndex is shown.
     */
    List<MyCheckboxAdapter> mAdapterList;
    List<SimpleAdapter> dishAddInfoAdapterList;
    MyCheckboxAdapter mAdapter;
    List<String> ischeckedlist;
    /**
     * Per group, one map per option with the keys additional_info, subdish_price, subid, ischecked
     * and order_type; onClick reads these keys back by name.
     */
    List<List<HashMap<String, Object>>> lsGroupSubDishInfo;  //规格分类对应的规格详情
    /**
     * Order line being edited; onCreate finishes straight away when it cannot be found, so the
     * other methods can assume it is set.
     */
    private OrderDetail curOrderDetail;   //当前点中的菜品
    /**
     * Line number within the order; together with orderid it picks the order line, and it is
     * passed on unchanged to the next dialog.
     */
    private int num;
    private int dishid;
    private String orderid;
    /**
     * True when the stored ui setting's modifier flag is 1; it then loads the global option lists
     * instead of the lists for this dish.
     */
    private boolean isglobalSubdish;
    ListView dishInfoListView;
    Button ok;
    Button cancel;
    Button btncontinue;
    private int tableid;
    private int lang;
    private String additionsStr = "";  //选择的规格individual
    private String oldadditionsStr = "";
    private String oldExtra = "";
    private int printerid = 0;
    private Resources res = null;
    private String strPrintArea = "";

    private String tableInfo = "";
    private int status = 0;
    TextView oldTextView;
    private LinearLayout dish_addinfo3_linear;

    /**
     * Index of the group this dialog shows; it comes from the groupIndex extra, which is 0 when
     * absent, and onClick raises it by one before starting the next dialog.
     */
    private int DishGroupIndex = 0;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        theGlobalParam.removeActivity(this);
    }

    /**
     * Reads the dish id, line number, order id and group index passed by the caller or by the
     * previous dialog in the chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_addinfo3);
        dbView = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);
        theGlobalParam = (GlobalParam) getApplication();
        uiset = dbView.queryUiset();
        lang = theGlobalParam.getCurlanguage();
        context = this;
        shareHandler = theGlobalParam.getShareHandler();
        Log.i(TAG, "根據屏幕分辨率修改dialog的像素");
        Intent intent = getIntent();
        dishid = intent.getExtras().getInt("dishid");
        num = intent.getExtras().getInt("num");
        orderid = intent.getExtras().getString("orderid");
        DishGroupIndex = intent.getExtras().getInt("groupIndex");
        dishInfoListView = (ListView) findViewById(R.id.dish_addinfo_listview);
        isglobalSubdish = uiset.getModifier() == 1;
        Log.i(TAG, "dishid=" + dishid + ",num=" + num + ",orderid=" + orderid);
        theGlobalParam.hideNavBar(getWindow());

        // Reloads the order lines from the database first, so the lookup below sees prices and
        // additions written by the previous dialog.
        this.theGlobalParam.setLsFineOrderDetails(this.dbView.getComboTmpOrder());  //查找点菜单中的已经点的所有菜
        curOrderDetail = theGlobalParam.getSingleOrderDetail(orderid, num);
        if (curOrderDetail != null) {
            Log.i(TAG, "curOrderDetail dishPrice:" + curOrderDetail.getDish_price());
            Log.i(TAG, "curOrderDetail getNumber:" + curOrderDetail.getNumber());
            additionsStr = this.curOrderDetail.getDish_additons();
            Log.i(TAG, "additionsStr:" + additionsStr);
            OrderPay op = theGlobalParam.getMyOrderPays();
            // Takes the table from the current order payment when one exists, otherwise from the
            // application's current table.
            if (op == null) {
                tableid = theGlobalParam.getTableId();
            } else {
                tableid = op.getTable_id();
            }
            Log.i(TAG, "Table id:" + tableid);
            status = this.curOrderDetail.getStatus();
            oldadditionsStr = additionsStr;
            oldExtra = this.curOrderDetail.getDish_memo();
            printerid = this.curOrderDetail.getDish_printid();
            Log.i(TAG, this.curOrderDetail.getDish_additons() + "::" + this.curOrderDetail.getDish_memo() + "," + this.curOrderDetail.getExtra_price());

            ok = (Button) findViewById(R.id.btnok);
            ok.setOnClickListener(this);
            cancel = (Button) findViewById(R.id.btncancel);
            cancel.setOnClickListener(this);
            btncontinue = (Button) findViewById(R.id.btncontinue);
            btncontinue.setOnClickListener(this);
            // Each button keeps its layout text unless a non-empty translated string is found.
            if (theGlobalParam.getIs_multiple_language()) {
                Log.i(TAG, "translate language");
                if(!theGlobalParam.getLangString("BTN_CONTINUE").isEmpty()) {
                    btncontinue.setText(theGlobalParam.getLangString("BTN_CONTINUE"));
                }
                if(!theGlobalParam.getLangString("CONFIRM").isEmpty()) {
                    ok.setText(theGlobalParam.getLangString("CONFIRM"));
                }
                if(!theGlobalParam.getLangString("CANCEL").isEmpty()) {
                    cancel.setText(theGlobalParam.getLangString("CANCEL"));
                }

            }
            // Only screens at least 1280 wide and 1024 high get larger button text and padding.
            if (theGlobalParam.getScreenHeight() >= 1024 && theGlobalParam.getScreenWidth() >= 1280) {
                ok.setTextSize(20);
                ok.setPadding(15, 5, 15, 5);
                cancel.setTextSize(20);
                cancel.setPadding(15, 5, 15, 5);
                btncontinue.setTextSize(20);
                btncontinue.setPadding(15, 5, 15, 5);
            }


            // 初始化
            initdata();
            // If initdata found no groups, both lists are empty here, so no adapter is built and
            // setWhichType returns at its guard.
            initMyAdapter();
            setWhichType(DishGroupIndex);
        } else {
            Log.i(TAG, "curOrderDetail is null,try again.");
            Toast.makeText(this, R.string.toast_order_dish_additioninfo_err, Toast.LENGTH_SHORT).show();
            this.setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Wraps each group's rows in its own adapter, passing the line's current additions string.
     * Copying into a new list gives each adapter its own list object, while the row maps
     * themselves stay shared with lsGroupSubDishInfo.
     */
    public void initMyAdapter() {

        //用adapterlist，然後再for，這樣list裏面有幾個adapter。全部都add進去
        mAdapterList = new ArrayList<MyCheckboxAdapter>();
        for (int i = 0; i < lsSubDishGroup.size(); i++) {
            ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
            for (int j = 0; j < lsGroupSubDishInfo.get(i).size(); j++) {
                tempList.add(lsGroupSubDishInfo.get(i).get(j));
            }

            mAdapterList.add(new MyCheckboxAdapter(tempList, additionsStr, getApplicationContext()));
        }
    }

    /**
     * Puts the group at the given index on screen: its title, its adapter and a click handler that
     * enforces the group's limit. An index past the last adapter does nothing, which covers an
     * empty group list.
     */
    public void setWhichType(int whichtype) {
        if (mAdapterList == null || whichtype >= mAdapterList.size()) return;
        DishGroupIndex = whichtype;
        Log.i(TAG, "setWhichType:" + whichtype);
        TextView dish_addinfo3_title = (TextView) findViewById(R.id.dish_addinfo3_title);
        SubDishGroup subDishGroup = lsSubDishGroup.get(whichtype);
        String group_name = subDishGroup.getSubdish_groupname();
        // Uses the group name stored for the device language only when multi-language is on, a
        // device language is set and the JSON lookup gives a non-empty name; otherwise the plain
        // group name stays.
        if(theGlobalParam.getIs_multiple_language()
                && theGlobalParam.getDevice_language() != null
                && !theGlobalParam.getDevice_language().isEmpty()) {
            String name_multiple = subDishGroup.getGroup_name_multiple();
            if(name_multiple != null && !name_multiple.isEmpty()) {
                String group_name_multiple = theGlobalParam.getStringFromJson(name_multiple, theGlobalParam.getDevice_language());
                Log.i(TAG, "group_name_multiple:" + group_name_multiple);
                if(group_name_multiple != null && !group_name_multiple.isEmpty()) {
                    group_name = group_name_multiple;
                }
            }
        }

        Log.i(TAG, "group_name:" + group_name);
        dish_addinfo3_title.setText(group_name);
        dishInfoListView.setAdapter(mAdapterList.get(whichtype));
        dishInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ticking an unticked row first counts the rows already ticked in this group;
                // unticking is always allowed.
                MyCheckboxAdapter.ChkViewHolder holder = (MyCheckboxAdapter.ChkViewHolder) view.getTag();
                if (!holder.cb.isChecked()) {
                    int count = 0;
                    for (int j = 0; j < mAdapterList.get(whichtype).getIsSelectedHashMap().size(); j++) {
                        if (mAdapterList.get(whichtype).getIsSelectedHashMap().get(j)) {
                            count++;
                        }
                    }
                    int countLimit = lsSubDishGroup.get(whichtype).getSelected_num();
                    Log.i(TAG, "countLimit:" + countLimit);
                    // A limit of 0 or less means no limit. With a limit of 2 and two rows ticked,
                    // tapping a third shows the limit message and the box stays unticked.
                    if(count >= countLimit && countLimit > 0) {
                        String message = context.getString(R.string.addition_limit_count);
                        message = message.replace("{limit_count}", "" + countLimit);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        holder.cb.toggle();
                        mAdapterList.get(whichtype).getIsSelectedHashMap().put(position, holder.cb.isChecked());
                    }
                } else {
                    holder.cb.toggle();
                    mAdapterList.get(whichtype).getIsSelectedHashMap().put(position, holder.cb.isChecked());
                }
                // Redraws the list so the box matches the selection map that onClick reads later.
                mAdapterList.get(whichtype).notifyDataSetChanged();
            }
        });
    }

    // 初始化数据
    public void initdata() {
        //******************* 初始化数据
        lsGroupSubDishInfo = new ArrayList<List<HashMap<String, Object>>>();

        // The category id is only logged; the option queries below use the chosen dish from the
        // application object.
        Dish mydish = this.theGlobalParam.getDishByDishid(dishid);
        int Category_id = mydish.getCategory_id();
        Log.i(TAG, "the dishId is " + dishid + "; categoryid is " + Category_id);

        Uiset us = dbView.queryUiset();
        int modifier_group = us.getModifierGroup();
        Log.i(TAG, "modifier_group:" + modifier_group);
        // When the modifier-group setting is 0, the dish's own modifier field is read as a JSON
        // array of group ids. Every spelling of null and an empty array are stripped first, so
        // "[null]" becomes "[]" and then empty, and leaves no groups.
        if (modifier_group == 0) {
            String ids = "";
            int idCount = 0;
            String DishModifier = this.theGlobalParam.getchoosedDish().getModifier();
            DishModifier = DishModifier.replace("null", "");
            DishModifier = DishModifier.replace("Null", "");
            DishModifier = DishModifier.replace("NULL", "");
            DishModifier = DishModifier.replace("[]", "");
            Log.i(TAG, "DishModifier.trim:" + DishModifier.trim());
            if (!DishModifier.trim().isEmpty() && !DishModifier.trim().equals("null")) {
                try {
                    // For "[3,7]" this builds "3,7," with idCount 2; the trailing comma is cut
                    // below to give "3,7". optInt gives 0 for an entry that is not a number. A
                    // parse error leaves idCount at 0, which means no groups.
                    JSONArray jsonArray = new JSONArray(DishModifier.trim());
                    idCount = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ids += jsonArray.optInt(i) + ",";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "ids:" + ids);
            }
            if (idCount > 0) {
                ids = ids.substring(0, ids.length() - 1);
                lsSubDishGroup = dbView.queryGlobalSubDishGroupByIds(lang, ids);
            } else {
                lsSubDishGroup = new ArrayList<SubDishGroup>();
            }
        } else {
            // Any other setting loads every group, either the global ones or those for the chosen
            // dish, depending on isglobalSubdish.
            lsSubDishGroup = isglobalSubdish ? dbView.queryGlobalSubDishGroup(lang) : dbView.querySubDishGroup(lang, theGlobalParam.getchoosedDish().getDish_id());
        }
        Log.i(TAG, "lsSubDishGroup:" + lsSubDishGroup.toString());
        if (lsSubDishGroup.size() > 0) {
            for (int i = 0; i < lsSubDishGroup.size(); i++) {
                List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
                Log.i(TAG, "lsSubDishGroup groupname:" + lsSubDishGroup.get(i).getSubdish_groupname());
                Log.i(TAG, "isglobalSubdish:" + isglobalSubdish);
                // Options of each group come from the same source (global or per dish) as the
                // groups, so the row index j here matches the adapter's row index in onClick.
                lsSubDish = isglobalSubdish ? dbView.queryGlobalSubDishForGroup(lang, lsSubDishGroup.get(i).getSubdish_group()) : dbView.querySubDishForGroup(lang, theGlobalParam.getchoosedDish().getDish_id(), lsSubDishGroup.get(i).getSubdish_group());
                for (int j = 0; j < lsSubDish.size(); j++) {
                    HashMap<String, Object> temHashMap = new HashMap<String, Object>();
                    SubDish subDish = lsSubDish.get(j);
                    String additional_info = subDish.getDish_additional_info();
                    // Same language fallback as the group title: the translated option name is
                    // used only when it is non-empty.
                    if(theGlobalParam.getIs_multiple_language()
                            && theGlobalParam.getDevice_language() != null
                            && !theGlobalParam.getDevice_language().isEmpty()) {
                        String name_multiple = subDish.getDish_additional_info_multiple();
                        if(name_multiple != null && !name_multiple.isEmpty()) {
                            String additional_info_name_multiple = theGlobalParam.getStringFromJson(name_multiple, theGlobalParam.getDevice_language());
                            Log.i(TAG, "additional_info_name_multiple:" + additional_info_name_multiple);
                            if(additional_info_name_multiple != null && !additional_info_name_multiple.isEmpty()) {
                                additional_info = additional_info_name_multiple;
                            }
                        }
                    }
                    Log.i(TAG, "additional_info:" + additional_info);
                    temHashMap.put("additional_info", additional_info);
                    temHashMap.put("subdish_price", lsSubDish.get(j).getPrice());
                    temHashMap.put("subid", lsSubDish.get(j).getSubdish_id());
                    // Every row starts unticked here; any pre-ticking from the line's existing
                    // additions is left to the adapter.
                    temHashMap.put("ischecked", false);
                    temHashMap.put("order_type", lsSubDish.get(j).getOrder_type());
                    tempList.add(temHashMap);
                    Log.i(TAG, "temHashMap:" + temHashMap.toString());
                }
                Log.i(TAG, "tempList:" + tempList.toString());
                lsGroupSubDishInfo.add(tempList);
            }
            Log.i(TAG, "lsGroupSubDishInfo size:" + lsGroupSubDishInfo.size());
        } else {
            shareHandler.sendEmptyMessage(0);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "DishAddinfoActivity click::" + v.getId() + "::" + R.id.btnok + ";:" + R.id.btncancel);
        switch (v.getId()) {
            // Collects the ticked rows of all groups in this instance, not only the shown one,
            // into a name string, an id string and a price total, and then writes them to the
            // order line.
            case R.id.btnok: // 按下了btnok按钮之后
                Log.i(TAG, "onClick:btnok");
                Log.i(TAG, "當前的索引是：" + DishGroupIndex);
                String tempstr = "";
                String tempids = "";
                BigDecimal subdishTotalPrice = new BigDecimal(0);
                String tempaddprice = "";
                BigDecimal addprice = new BigDecimal(0);
                boolean changeDishPrice = false;
                BigDecimal dishPrice = new BigDecimal(0);
                for (int i = 0; i < mAdapterList.size(); i++) {
                    for (int j = 0; j < mAdapterList.get(i).getIsSelectedHashMap().size(); j++) {
                        lsSubDish = isglobalSubdish ? dbView.queryGlobalSubDishForGroup(lang, lsSubDishGroup.get(i).getSubdish_group()) : dbView.querySubDishForGroup(lang, dishid, lsSubDishGroup.get(i).getSubdish_group());
                        if (mAdapterList.get(i).getIsSelectedHashMap().get(j)) {
                            String order_type = mAdapterList.get(i).getlist().get(j).get("order_type").toString();
                            Log.i(TAG, "subdish order type:" + order_type);
                            // Order type "1" makes the option replace the dish's base price
                            // instead of adding to it. If several such options are ticked, the
                            // last one in group-then-row order wins.
                            if (order_type != null && order_type.equals("1")) {
                                dishPrice = new BigDecimal(mAdapterList.get(i).getlist().get(j).get("subdish_price").toString());
                                Log.i(TAG, "reset dishPrice:" + dishPrice);
                                changeDishPrice = true;
                                // a price-replacing item adds nothing on top of the dish price
                                addprice = new BigDecimal(0);
                            } else {
                                addprice = new BigDecimal(mAdapterList.get(i).getlist().get(j).get("subdish_price").toString());
                            }
                            tempstr += mAdapterList.get(i).getlist().get(j).get("additional_info").toString() + ", ";
                            tempids += (mAdapterList.get(i).getlist().get(j).get("subid").toString() + ", ");
                            // For example, add-ons priced 2 and 1.5 give a subdishTotalPrice of
                            // 3.5 and tempaddprice of "2, 1.5, ".
                            subdishTotalPrice = subdishTotalPrice.add(addprice);
                            tempaddprice = tempaddprice + addprice + ", ";
                        }
                    }
                }
                // Cuts the trailing ", " so "A, B, " becomes "A, B". Names and ids are always
                // appended together, so the id string is non-empty here too.
                if (tempstr != null && tempstr.length() > 2) {
                    tempstr = tempstr.substring(0, tempstr.length() - 2);
                    tempids = tempids.substring(0, tempids.length() - 2);
                }

                Log.i(TAG, "subInfo:" + tempstr); // 选择的附加项信息名称
                Log.i(TAG, "subIdsInfo:" + tempids); // 选择的附加项信息的id
                Log.i(TAG, "curOrderDetail:" + curOrderDetail.toString());
                Log.i(TAG, "subdishTotalPrice:" + subdishTotalPrice);
                Log.i(TAG, "dishPrice:" + curOrderDetail.getDish_price());
                Log.i(TAG, "getNumber:" + curOrderDetail.getNumber());
                Log.i(TAG, "changeDishPrice:" + changeDishPrice);
                // A replacing price is applied only if it is above zero. Otherwise the line's
                // stored price is used, and dishPrice stays 0 when the stored price is null.
                if(changeDishPrice && dishPrice.compareTo(BigDecimal.ZERO) > 0) {
                    Log.i(TAG, "reset dishPrice:" + dishPrice);
                    curOrderDetail.setDish_price(dishPrice);
                } else {
                    if(curOrderDetail.getDish_price() != null) {
                        dishPrice = curOrderDetail.getDish_price();
                    }
                }

                // Base price plus add-ons, times the quantity: a dish at 10 with add-ons of 3.5
                // and a quantity of 2 gives (10 + 3.5) × 2 = 27.
                BigDecimal totalprice = dishPrice.add(subdishTotalPrice).multiply(new BigDecimal(curOrderDetail.getNumber()));

                // With nothing ticked, the stored additions and prices are left as they are; after
                // a write, the in-memory order lines are reloaded to match the database.
                if (!tempids.isEmpty()) {
                    // 更新订单细项的价格
                    dbManager.updateAdditons(orderid, num, tempstr, tempids, subdishTotalPrice, totalprice,dishPrice);
                    // 重新获取所有订单细项
                    this.theGlobalParam.setLsFineOrderDetails(this.dbView.getComboTmpOrder());
                }
                DishGroupIndex++;
                Log.i(TAG, "DishGroupIndex:" + DishGroupIndex + ";lsSubDishGroup:" + lsSubDishGroup.size());
                // Starts the dialog for the next group, or on the last group ends the chain with
                // RESULT_OK and the handler signal.
                if (DishGroupIndex < lsSubDishGroup.size()) {
                    Log.i(TAG, "跳到下一個dialog");
                    showQuickAppendix(num, dishid, DishGroupIndex);
                    finish();
                } else {
                    Log.i(TAG, "最後一個，結束選擇");
                    setResult(RESULT_OK);
                    shareHandler.sendEmptyMessage(0);
                    finish();
                }
                break;
            // Moves to the next group the same way as confirm but writes nothing, so this group's
            // ticks are not saved.
            case R.id.btncontinue:
                Log.i(TAG, "onClick:btncontinue");
                DishGroupIndex++;
                Log.i(TAG, "DishGroupIndex:" + DishGroupIndex + ";lsSubDishGroup:" + lsSubDishGroup.size());
                if (DishGroupIndex < lsSubDishGroup.size()) {
                    Log.i(TAG, "跳到下一個dialog");
                    showQuickAppendix(num, dishid, DishGroupIndex);
                    finish();
                } else {
                    Log.i(TAG, "最後一個，結束選擇");
                    setResult(RESULT_OK);
                    shareHandler.sendEmptyMessage(0);
                    finish();
                }
                break;
            // Removes the order line from both the database and the application's in-memory list,
            // so cancelling in any group drops the dish along with additions saved by earlier
            // dialogs.
            case R.id.btncancel: // 按下了btncancel按钮之后
                Log.i(TAG, "onClick:btncancel");
                Log.i(TAG, "DeleteOrderDetailByNum:" + num + ";" + orderid + ";" + dishid);
                dbManager.DeleteOrderDetailByNum(num, orderid, dishid);
                theGlobalParam.DeleteOrderDetailByNum(num, orderid, dishid);
                setResult(RESULT_CANCELED);
                finish();
                break;

        }

    }

    /**
     * Passes the same order id, line number and dish id with the next group index. The caller
     * finishes right after this returns, so only one dialog of the chain stays open.
     */
    public void showQuickAppendix(int num, int dishid, int groupIndex) {
        Log.i(TAG, "num:" + num + ";dishid:" + dishid + ";groupIndex:" + groupIndex);
        Intent intent = new Intent(getApplicationContext(), DishQuickAddinfoActivity.class);
        Log.i(TAG, "location2:num:" + num + ";dishid:" + dishid + ";orderId:" + orderid);
        intent.putExtra("num", num);
        intent.putExtra("orderid", orderid);
        intent.putExtra("groupIndex", groupIndex);
        intent.putExtra("dishid", dishid);
        startActivityForResult(intent, 0x1111);
    }

}
