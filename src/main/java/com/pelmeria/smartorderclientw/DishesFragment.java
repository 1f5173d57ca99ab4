/*
 * Shows the dishes of the current category as horizontally paged grids and turns taps on a dish
 * into order-detail rows. onCreate picks the page size from the screen height and registers a
 * local broadcast receiver. onCreateView loads the category's dishes from globalParam, and initUI
 * builds one GridView per page inside the ScrollLayout plus a row of page dots. A tap either opens
 * the dish detail view or goes through disOrder, which builds an OrderDetail, stores it in the
 * temporary order table, optionally expands combos and notifies MainActivity. When ordering is not
 * yet allowed, the chosen dish is parked in globalParam and a table-info request is sent; a later
 * "showMessage" broadcast with is_open 1 resumes the order through showMessageDialog.
 */
package com.pelmeria.smartorderclientw;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.ComboOrderUtil;
import com.google.gson.JsonObject;
import com.zenneria.model.Category;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DishesFragment extends Fragment {

    protected static final String TAG = "DishesFragment";
    String orderId;
    private ImageView imgCur;
    private ScrollLayout curPage;
    private LinearLayout layoutBottom;
    private Context theContext;// context
    /**
     * Raw pixel width, unlike realH, which is divided by density; the page-size rules in onCreate
     * compare against both units.
     */
    private int realW;//DisplayMetrics WIDTH
    private int realH;//DisplayMetrics HEIGHT in dp

    private MainActivity.MyHandler shareHandler;

    /**
     * Set by showTableItems from the list size and PAGE_SIZE; setCurPage and setCurPage2 loop over
     * it, so it must equal the number of dots in layoutBottom.
     */
    private int PageCount;//總頁數
    Button btnPrev;
    Button btNext;

    private FragmentActivity theActivity;
    GlobalParam globalParam;
    private httpdUtil httpdUtil;
    private DBManager dbManager;
    private DBView dbView;
    int lang;
    Context context;

    GridView dishGridView;
    List<Dish> dishlist;

    List<Dish> dishByTypeList;
    /**
     * Index of the page on screen, kept in step by the ScrollLayout page listener; click handlers
     * turn a grid position into a list index as mypagenum * PAGE_SIZE + position, e.g. page 2,
     * PAGE_SIZE 8, position 3 gives dish 19.
     */
    private int mypagenum = 0;//now page
    private List<Dish> lsDishes;// list dishes

    /**
     * Kept as a float so the division in showTableItems is not truncated before Math.ceil;
     * onCreate resets it to 4, 8 or 12.
     */
    private float PAGE_SIZE = 8.0f;//total items per page

    Dialog messageDialog;

    private GridView gridView;

    DishAdapter dishAdapter;

    int tableId;// table id

    private BroadcastReceiver br;

    /**
     * Carries the broadcast payload into showMessageDialog; only what == 1 is acted on. The
     * no-argument constructor binds it to the looper of the thread that constructs the fragment.
     */
    Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 1){
                Log.i(TAG,"showMessageDialog");
                String message = msg.getData().getString("message");
                int actionType = msg.getData().getInt("actionType");
                int is_open = msg.getData().getInt("is_open");
                showMessageDialog(message,actionType,is_open);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theContext = getActivity().getApplicationContext();
        globalParam = (GlobalParam)getActivity().getApplication();
        dbManager = DBManager.getInstance(theContext);
        dbView = DBView.getInstance(getActivity());

        Log.i("PHPDB","Start DishesFragment");

        // get DisPlayMetrics and adjust page size
        getScreenWH();
        // Height is in dp, width in pixels: 600 dp high and 800 px wide gives 8 per page, 700 dp
        // high gives 12 whatever the width, and 600 dp high with 480 px wide gives 4.
        if (realH < 650 && realW > 500)
            PAGE_SIZE = 8.0f;
        else if(realH >= 650){
            PAGE_SIZE = 12.0f;
        }
        else {
            PAGE_SIZE = 4.0f;
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(theContext);
        IntentFilter intentFilter = new IntentFilter();

        // message dialog
        intentFilter.addAction("showMessage");
        // Acts only on the "showMessage" action; absent int extras read as 0, so a broadcast
        // without is_open never resumes a pending order.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG,"接收廣播，廣播等待的dialog,action:"+intent.getAction());
                if (intent.getAction().equals("showMessage")) {


                    String message = intent.getStringExtra("message");
                    int actionType = intent.getIntExtra("actionType",0);

                    int is_open = intent.getIntExtra("is_open", 0);
                    Log.i(TAG, "message:" + message + ";actionType:" + actionType + ";is_open:" + is_open);

                    // The extras are copied into a Bundle and routed through myHandler rather than
                    // calling showMessageDialog directly from onReceive.
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("message", message);
                    bundle.putInt("actionType", actionType);
                    bundle.putInt("is_open", is_open);
                    msg.setData(bundle);

                    myHandler.sendMessage(msg);

                }
            }
        };
        // The receiver is registered against the application context and unregistered in
        // onDestroy.
        localBroadcastManager.registerReceiver(br,intentFilter);

        ((MainActivity)getActivity()).mainMenuSetChecked();
    }

    @Override
    public void onDestroy() {
        // Uses the same application-context LocalBroadcastManager that onCreate registered with,
        // so the same receiver instance is removed.
        LocalBroadcastManager.getInstance(theContext).unregisterReceiver(br);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("PHPDB","启用httpdUtil3");
        // Rebuilt on every resume from theActivity, which onCreateView sets; PrintOrder and the
        // table-info requests in the click handlers use this instance, so it is null until
        // onResume has run.
        httpdUtil = new httpdUtil(theActivity);
    }

    public void PrintOrder(JsonObject message){
        Log.i("PHPDB","sendAskTableInfo6");
        httpdUtil.sendAskTableInfo(globalParam.getTableId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 設置選中狀態
     */
    public void setCurPage(int page){
        // Rebuilds the dots from scratch: PageCount ImageViews, each with its index as id, and
        // only the one matching page gets the selected background; e.g. PageCount 3 and page 1
        // highlights the middle dot.
        layoutBottom.removeAllViews();//取消选择点
        // 重新设置选择点
        for(int i=0;i<PageCount;i++){
            imgCur = new ImageView(theContext);
            imgCur.setBackgroundResource(R.drawable.bg_img_item);// all not seleced
            imgCur.setId(i);
            if(imgCur.getId() == page){
                imgCur.setBackgroundResource(R.drawable.bg_img_item_true);// 选择
            }
            layoutBottom.addView(imgCur);
        }
        // 改变当前页句柄
        mypagenum = page;
    }

    // 改变选择项的背景
    public void setCurPage2(int page){

        // Reuses the dots built by setCurPage instead of recreating them, so layoutBottom must
        // already hold PageCount children.
        for(int i=0;i<PageCount;i++){
            imgCur = (ImageView)layoutBottom.getChildAt(i);
            imgCur.setBackgroundResource(R.drawable.bg_img_item);
            imgCur.setId(i);
            if(imgCur.getId() == page){
                imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
            }
        }
        mypagenum = page;
    }

    public void showTableItems(int cid){// prepare data
        Log.i(TAG,"showTableItems:"+cid);

        // With no category or an empty category no pages and no dots are built, and PageCount
        // keeps its earlier value.
        if(lsDishes == null || lsDishes.size() == 0){
            return;
        }

        // For example 19 dishes with PAGE_SIZE 8: 19 / 8 = 2.375, rounded up to 3 pages.
        PageCount = (int) (Math.ceil(lsDishes.size() / PAGE_SIZE));// pagecount
        for (int m = 0; m < PageCount; m++) {
            gridView = new GridView(theContext);

            // Each page's adapter receives the whole dish list together with its page index m; the
            // add-button callback below orders straight away when allowed, otherwise it parks the
            // dish and asks for table info.
            gridView.setAdapter(new GridViewAdapter(theContext,lsDishes, m, new OnDishAddclick() {
                @Override
                public void whichDish(Dish which,int[] arr) {
                    // Ordering is allowed when there is an open order id and ordering is enabled,
                    // or in takeaway mode 1, or in order-code mode; the add button orders with
                    // actionType 0, so no appendix window opens.
                    if((globalParam.isCanorder() && !globalParam.getCurOrderId().isEmpty())||globalParam.getTakeaway_mode() == 1||globalParam.getOrder_code_mode()){

                        Log.i("PHPDB","開始寫入訂單表。");

                        disOrder(which,0);


                    }else{
                        // Parks the dish for later: the isOrder flag marks a pending order, which
                        // showMessageDialog clears and completes when the table-info reply arrives
                        // with is_open 1. Request code 2 maps back to disOrder actionType 0.
                        globalParam.setChooseOrderDish(which);
                        globalParam.setMessageDialog_isopen(false);
                        globalParam.setIsOrder(true);

                        // ask for table info; ordering continues when the reply arrives
                        if(!globalParam.getOrder_code_mode())
                            httpdUtil.sendAskTableInfo2(globalParam.getTableId(),2);

                    }
                }
            }));

            gridView.setNumColumns(4);// 設置每行列數
            gridView.setHorizontalSpacing(20);// 組件之間水平距離
            gridView.setVerticalSpacing(20);// 组件之间垂直距離
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The index comes from mypagenum, not from this grid's page m, so it depends
                    // on the page listener having updated mypagenum before the tap.
                    globalParam.setchoosedDish(lsDishes.get((int) (mypagenum * PAGE_SIZE + position)));
                    Uiset us = dbView.queryUiset();
                    Log.i("PHPDB","Ordermode:"+us.getOrdermode());

                    // Ordermode 0 makes a tap open the detail view; any other mode orders directly
                    // with actionType 1, which opens the quick appendix window. The long press
                    // below reverses these two roles.
                    if(us.getOrdermode() == 0){
                        Log.i("PHPDB","goto dish detail");
                        ((MainActivity)getActivity()).changeToDishInfoView();
                    }else{
                        if((globalParam.isCanorder()&&!globalParam.getCurOrderId().isEmpty())||globalParam.getTakeaway_mode() == 1||globalParam.getOrder_code_mode()){

                            Log.i("PHPDB","快捷模式。");
                            disOrder(lsDishes.get((int) (mypagenum * PAGE_SIZE + position)),1);
                        }else{
                            // Same parking as the add button, but request code 3 maps back to
                            // disOrder actionType 1 in showMessageDialog.
                            globalParam.setChooseOrderDish(lsDishes.get((int) (mypagenum * PAGE_SIZE + position)));
                            globalParam.setMessageDialog_isopen(false);
                            globalParam.setIsOrder(true);

                            // ask for table info; ordering continues when the reply arrives
                            if(!globalParam.getOrder_code_mode())
                                httpdUtil.sendAskTableInfo2(globalParam.getTableId(),3);
                        }
                    }
                }

            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                               int position, long arg3) {
                    globalParam.setchoosedDish(lsDishes.get((int) (mypagenum * PAGE_SIZE + position)));
                    Uiset us = dbView.queryUiset();

                    if(us.getOrdermode() == 0){
                        Log.i("PHPDB","直接下單。");

                        if((globalParam.isCanorder()&&!globalParam.getCurOrderId().isEmpty())||globalParam.getTakeaway_mode() == 1||globalParam.getOrder_code_mode()){
                            disOrder(lsDishes.get((int) (mypagenum * PAGE_SIZE + position)),1);
                        }else{
                            // The toast is shown and the dish is still parked, so the order
                            // continues automatically if the table-info reply allows it.
                            Toast.makeText(getActivity(),R.string.cantorder,Toast.LENGTH_SHORT).show();

                            globalParam.setChooseOrderDish(lsDishes.get((int) (mypagenum * PAGE_SIZE + position)));
                            globalParam.setMessageDialog_isopen(false);
                            globalParam.setIsOrder(true);

                            // ask for table info; ordering continues when the reply arrives
                            if(!globalParam.getOrder_code_mode())
                                httpdUtil.sendAskTableInfo2(globalParam.getTableId(),3);

                        }
                    }else {
                        Log.i("PHPDB", "goto dish detail");
                        ((MainActivity) getActivity()).changeToDishInfoView();
                    }
                    // Returning true consumes the long press so no click is delivered for the same
                    // touch.
                    return true;
                }
            });

            curPage.addView(gridView);// add the page to the scroll layout

        }
        // 設置第1點選中
        if(gridView != null){
            setCurPage(0);
            curPage.snapToScreen(0);
        }

        return;
    }

    public void showMessageDialog(String message,int actionType, int is_open){
        Log.i(TAG,"showMessageDialog,message:"+message+";actionType:"+actionType+";is_open:"+is_open+";messageDialog_isopen:"+globalParam.getMessageDialog_isopen());
        Log.i(TAG,"is Order:"+globalParam.getIsOrder());

        // Acts only when the reply says the table is open and a pending order exists; the flag is
        // cleared first so a repeated broadcast does not order twice. Any actionType other than 2
        // or 3 clears the flag and closes the dialog without ordering.
        if(is_open == 1 && globalParam.getIsOrder()){
            globalParam.setIsOrder(false);
            Log.i(TAG,"continue to order");
            if(actionType == 2)
                disOrder(globalParam.getChooseOrderDish(),0);

            if(actionType == 3)
                disOrder(globalParam.getChooseOrderDish(),1);

            ((MainActivity)theActivity).closeAskTableInfoDialog();
        }
    }

    public void disOrder(Dish which,int actionType){
        // A sold-out dish stops here, before any row is written or the handler is fetched.
        if(which.getSoldout() == 1){
            Toast.makeText(getActivity(),getActivity().getString(R.string.soldout_message),Toast.LENGTH_SHORT).show();
            return;
        }

        // Fetched lazily because disOrder can run from the broadcast path, where shareHandler may
        // not have been set by onCreateView.
        if(shareHandler == null)
            shareHandler = globalParam.getShareHandler();

        Log.i(TAG,"order dish flex price:"+which.getFlex_price());
        // A flexible-price dish is handed to MainActivity with message 8 and no row is written
        // here; if no handler is available, the row is written at the listed price instead.
        if(which.getFlex_price() == 1){
            if(shareHandler != null) {
                shareHandler.sendEmptyMessage(8);// notify main activity to modify dish price
                return;
            }
        }

        Log.i("PHPDB","開始寫入訂單表。");

        // The current detail count becomes this row's sequence number and is also passed to
        // showQuickAppendix to identify the row.
        int num = globalParam.getOrderDetailLen();// 訂單細表的數目
        orderId = globalParam.getCurOrderId();

        String dishName = which.getDish_name();
        // The localized name is used only when multi-language is on, a device language is set and
        // the JSON lookup returns a non-empty string; otherwise dish_name stays.
        if(globalParam.getIs_multiple_language() && globalParam.getDevice_language() != null && !globalParam.getDevice_language().isEmpty()){
            String name_multiple = which.getDish_name_multiple();
            if(name_multiple != null && !name_multiple.isEmpty()){
                String dish_name_multiple = globalParam.getStringFromJson(name_multiple,globalParam.getDevice_language());
                Log.i(TAG,"dish_name_multiple:"+dish_name_multiple);

                if(dish_name_multiple != null && !dish_name_multiple.isEmpty()){
                    dishName = dish_name_multiple;
                }
            }

        }

        Log.i(TAG,"dishName:"+dishName);

        OrderDetail od = new OrderDetail();// table item
        od.setDish_id(which.getDish_id()); // 菜式id
        od.setOrder_id(orderId);
        od.setNum(num); // 訂單細表中的序號
        od.setDish_name(dishName); // 菜式名,
        od.setDish_printid(which.getPrinter_id()); // 跟据此屬性印到各個打印機
        od.setNumber(1);// 數目
        // Listed and paid price start equal, with a 100 discount value and zero addition and extra
        // amounts; appendices and adjustments are applied elsewhere.
        od.setDish_price(which.getDish_price());// 价额
        od.setPrice(which.getDish_price());// 实际支付金额
        od.setDish_additons("");
        od.setDish_addtionids("");
        od.setDish_discount(100);// 折扣
        od.setDish_addition_price(new BigDecimal(0));
        od.setExtra_price(new  BigDecimal(0));// 加減金額
        od.setSeq(0);// 排序代碼
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Second-resolution local time, which also feeds the signature below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        od.setStart_time(starttime);
        int randStr = globalParam.getRandNumber();
        // The signature input is order id, dish id, start time and a random number concatenated in
        // that order, then hashed with mkMD5.
        String md5_sign_str = orderId + od.getDish_id() + starttime + randStr;

        String md5_sign = globalParam.mkMD5(md5_sign_str);
        od.setMd5_sign(md5_sign);
        Log.i("DishesFragment","md5_sign:"+md5_sign_str+";"+ od.getMd5_sign()+";starttime:"+starttime);

        Log.i("PHPDB","記錄到臨時表2。");
        // Stored in the temporary table before the combo check, so checkAddComboOrderDetail sees
        // the new row.
        dbManager.recordToTmpOrder(od);

        // 套餐設定開啟時檢查套餐下单
        Uiset uiset = dbView.queryUiset();
        Log.i(TAG,"set combo:"+uiset.getSet_combo());
        // Combo expansion runs only when the UI setting set_combo is 1, using the language
        // captured in onCreateView.
        if (uiset.getSet_combo() == 1) {
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView,dbManager,globalParam,theContext);
            comboOrderUtil.checkAddComboOrderDetail(orderId,lang);
        }

        // 讀取临时订单表
        globalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());

        Log.i("PHPDB","訂單表的內容：Dish_id:"+which.getDish_id()+";Order_id:"+orderId+";Num:"+num+";Dish_name:"+which.getDish_name()+";Dish_printid:"+which.getPrinter_id()+";Price:"+which.getDish_price());

        // Appended to the in-memory detail list after the temporary table has been reloaded into
        // globalParam.
        globalParam.AppendOrderDetail(od);

        // actionType 1 opens the appendix window for this row and skips the refresh message;
        // actionType 0 sends message 0 so MainActivity refreshes the order list.
        if(actionType == 1){
            Log.i("PHPDB","在这里触发选择附加资讯的窗口");
            ((MainActivity)theActivity).showQuickAppendix(num,which.getDish_id(),od.getOrder_id());
        }else{
            if(shareHandler != null)
                shareHandler.sendEmptyMessage(0);//notify main activity to refresh list

        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dishes, container, false);

        // The table id and language are captured once per view creation; disOrder reads the order
        // id again, as the table's order may change while the page is shown.
        lang = globalParam.getCurlanguage();
        orderId = globalParam.getCurOrderId();
        tableId = globalParam.getTableId();
        theActivity = getActivity();

        // Without a current category lsDishes is not loaded here, and showTableItems then returns
        // without building pages.
        Category cg = globalParam.getNowCategory();
        if (cg != null)
            lsDishes = globalParam.getDishByCategory(cg.getCategory_id());

        initUI(view);

        shareHandler = globalParam.getShareHandler();

        return view;
    }

    /**
     * Reloads only the list; the existing pages are not rebuilt, and a current category must be
     * set.
     */
    public void refresh() {
        lsDishes = globalParam.getDishByCategory(globalParam
                .getNowCategory().getCategory_id());
    }

    public void initUI(View view) {
        curPage = (ScrollLayout) view.findViewById(R.id.src_layout);
        layoutBottom = (LinearLayout) view
                .findViewById(R.id.layout_scr_bottom);

        // ---------prev button-------

        btnPrev = (Button) view
                .findViewById(R.id.btnPrev);

        btnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG,"onClick:btnPrev");
                // Bounds at the first and last page are left to ScrollLayout.snapToScreen.
                curPage.snapToScreen(curPage.getPage() - 1);

            }
        });

        // ---------next button--------
        btNext = (Button) view
                .findViewById(R.id.btnNext);

        btNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG,"onClick:btNext");
                curPage.snapToScreen(curPage.getPage() + 1);
            }
        });

        // ----------------------------

        curPage.setPageListener(new ScrollLayout.PageListener() {

            @Override
            public void page(int page) {

                // Keeps mypagenum and the dots in step when the user swipes or presses the
                // buttons.
                setCurPage2(page);// 改变选择项的背景
            }
        });

        // Called after the listeners are set, so the first page and its dot are shown as soon as
        // the view is built.
        showTableItems(0);// 显示菜式
    }


    private void getScreenWH() {
        DisplayMetrics dm = new DisplayMetrics();

        DisplayMetrics dMetrics = theContext.getResources().getDisplayMetrics();

        int dmwidth = dMetrics.widthPixels;
        int dmheight = dMetrics.heightPixels;

        float density = dMetrics.density;
        int densityDpi = dMetrics.densityDpi;
        realW = dmwidth;
        // Converted to dp so the thresholds in onCreate work across densities, e.g. 1200 px at
        // density 2.0 gives 600 dp.
        realH = (int) (dmheight / density);// height in dp

    }

}
