/*
 * Lists the dishes of the category held in GlobalParam as a text list and turns a tap on a dish
 * into an order line. The adapter's change listener either calls disOrder at once or first asks
 * the server for table info through httpdUtil. The answer comes back as a local "showMessage"
 * broadcast, which the receiver relays through myHandler to showMessageDialog, and that resumes
 * disOrder for the dish saved in GlobalParam. disOrder builds an OrderDetail, stores it in the
 * temporary order table, optionally adds combo details and appends it to GlobalParam. It then
 * either signals the shared handler or opens the add-on picker.
 */
package com.pelmeria.smartorderclientw;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.ComboOrderUtil;
import com.zenneria.model.Category;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DishesFragmentText extends Fragment {
    protected static final String TAG = "DishesText";
    Context theContext;
    Context context;
    GlobalParam globalParam;
    private ListView dishListView;
    private DBManager dbManager;
    private DBView dbView;
    private DishListAdapterText mDishListAdapterText;
    int lang;
    private MainActivity.MyHandler shareHandler;
    int tableId;
    private FragmentActivity theActivity;
    private httpdUtil httpdUtil;
    String orderId;
    private List<Dish> lsDishes;
    private BroadcastReceiver br;


    /**
     * Acts only on message 1, unpacking the three values the broadcast receiver put into the
     * bundle and passing them on to showMessageDialog.
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.i(TAG, "showMessageDialog");
                String message = msg.getData().getString("message");
                int actionType = msg.getData().getInt("actionType");
                int is_open = msg.getData().getInt("is_open");
                showMessageDialog(message, actionType, is_open);
            }
            super.handleMessage(msg);
        }
    };

    Dialog messageDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same application context is used to register the receiver here and to unregister it
        // in onDestroy, so both calls reach the same LocalBroadcastManager instance.
        theContext = getActivity().getApplicationContext();
        globalParam = (GlobalParam) (getActivity().getApplication());
        dbManager = DBManager.getInstance(theContext);
        dbView = DBView.getInstance(getActivity());

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(theContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("showMessage");

        // This receiver is registered here and unregistered in onDestroy.
        br = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "接收廣播，廣播等待的dialog,action:"+intent.getAction());
                // Missing extras default to 0, and an is_open of 0 makes showMessageDialog do
                // nothing.
                if(intent.getAction().equals("showMessage")){
                    String message = intent.getStringExtra("message");
                    int actionType = intent.getIntExtra("actionType", 0);
                    int is_open = intent.getIntExtra("is_open", 0);
                    Log.i(TAG, "message:"+message+";actionType:"+actionType+";is_open:"+is_open);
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
        localBroadcastManager.registerReceiver(br, intentFilter);
        ((MainActivity)getActivity()).mainMenuSetChecked();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(theContext).unregisterReceiver(br);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout of fragment dishes
        View view = inflater.inflate(R.layout.fragment_dishes_text, container, false);
        // The returned Uiset is ignored here; disOrder queries it again when it needs the combo
        // setting.
        dbView.queryUiset();

        lang = globalParam.getCurlanguage();
        orderId = globalParam.getCurOrderId();
        tableId = globalParam.getTableId();
        theActivity = getActivity();

        // get the cur dishes from global param
        Category cg = globalParam.getNowCategory();
        // With no current category, lsDishes is not set here and the adapter receives whatever the
        // field holds, null on first creation.
        if(cg != null)
            lsDishes = globalParam.getDishByCategory(cg.getCategory_id());

        dishListView = (ListView) view.findViewById(R.id.dishListView);
        initListView();
        shareHandler = globalParam.getShareHandler();
        return view;
    }

    public void initListView(){
        // The adapter gets the order id as read in onCreateView, while disOrder rereads the
        // current order id from GlobalParam each time.
        mDishListAdapterText = new DishListAdapterText(getActivity(), lsDishes, orderId, globalParam.getDollarSign());

        mDishListAdapterText.setOnDishOrderChangeListener(new DishListAdapterText.OnDishOrderChange() {
            @Override
            public void dishOrderChange(Dish dish, int actionType) {
                Log.i(TAG, "dishOrderChange,actionType:" + actionType);
                globalParam.setchoosedDish(dish);
                // Orders directly when ordering is allowed and an order id exists, or in takeaway
                // mode 1, or in order-code mode; otherwise the table must be checked first.
                if ((globalParam.isCanorder() && !globalParam.getCurOrderId().isEmpty()) || globalParam.getTakeaway_mode()==1 || globalParam.getOrder_code_mode()) {
                    Log.i(TAG, "直接下單");
                    disOrder(dish, actionType);
                } else {
                    Log.i(TAG, "先查詢是否有開臺");
                    // The pending-order flag set here is consumed by showMessageDialog. Adapter
                    // actionType 1 is sent as request 3 and any other value as 2, and
                    // showMessageDialog maps 3 back to disOrder(dish, 1) and 2 to disOrder(dish,
                    // 0).
                    globalParam.setMessageDialog_isopen(false);
                    globalParam.setIsOrder(true);
                    if(!globalParam.getOrder_code_mode())
                        httpdUtil.sendAskTableInfo2(globalParam.getTableId(), actionType == 1 ? 3 : 2);
                }
            }
        });
        dishListView.setAdapter(mDishListAdapterText);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("PHPDB", "启用httpdUtil3");
        // A new httpdUtil is created on every resume, and the dish listener uses whichever
        // instance is current.
        httpdUtil = new httpdUtil(theActivity);
    }

    public void showMessageDialog(String message,final int actionType, int is_open){
        Log.i(TAG, "showMessageDialog,message:"+message+";actionType:"+actionType+";is_open:"+is_open+";messageDialog_isopen:"+ globalParam.getMessageDialog_isopen());
        Log.i(TAG, "is Order:"+globalParam.getIsOrder());

        // Resumes ordering only when the table is reported open and a tap is pending. Clearing the
        // flag first means a repeated broadcast does not order the dish twice. Any actionType
        // other than 2 or 3 orders nothing but still closes the dialog.
        if(is_open==1 && globalParam.getIsOrder()){
            globalParam.setIsOrder(false);
            Log.i(TAG, "continue to order");
            if(actionType==2)
                disOrder(globalParam.getchoosedDish(), 0);
            if(actionType==3) {
                disOrder(globalParam.getchoosedDish(), 1);
            }

            ((MainActivity)theActivity).closeAskTableInfoDialog();
        }
    }

    /**
     *
     * actionType 1 應該顯示addtion dialog
     * */
    public void disOrder(Dish which, int actionType){
        // A null dish is ignored silently; a sold-out dish shows a localized toast and writes
        // nothing.
        if(which==null) return;
        else if(which.getSoldout() == 1){
            Toast.makeText(getActivity(), globalParam.getLangString("soldout_message", getActivity().getString(R.string.soldout_message)),Toast.LENGTH_SHORT).show();
            return;
        }

        // The shared handler may not have existed in onCreateView, so it is fetched again on
        // demand.
        if(shareHandler==null) shareHandler = globalParam.getShareHandler();
        Log.i(TAG,"order dish flex price2:"+which.getFlex_price());
        // A flex-price dish only sends message 8 and writes no order line. If no handler is
        // available, it falls through and is ordered at its normal price.
        if(which.getFlex_price()==1){
            if(shareHandler != null) {
                shareHandler.sendEmptyMessage(8);
                return;
            }
        }

        Log.i("PHPDB", "開始寫入訂單表。");
        // Read before AppendOrderDetail at the end of this method, so the new detail's num is the
        // length before it is added.
        int num = globalParam.getOrderDetailLen();
        orderId = globalParam.getCurOrderId();

        String dishName = which.getDish_name();
        // The localized name is used only when multi-language is on and a device language is set.
        // It is looked up in the dish's JSON name map by that language, and the code falls back to
        // dish_name when the map or the entry is empty.
        if(globalParam.getIs_multiple_language() && globalParam.getDevice_language()!=null && !globalParam.getDevice_language().isEmpty()){
            String name_multiple = which.getDish_name_multiple();
            if(name_multiple != null && !name_multiple.isEmpty()) {
                String dish_name_multiple = globalParam.getStringFromJson(name_multiple, globalParam.getDevice_language());
                Log.i(TAG, "dish_name_multiple:"+dish_name_multiple);
                if(dish_name_multiple != null && !dish_name_multiple.isEmpty())
                    dishName = dish_name_multiple;
            }
        }
        Log.i(TAG, "dishName:"+dishName);
        OrderDetail od = new OrderDetail();
        od.setDish_id(which.getDish_id());
        od.setOrder_id(orderId);
        od.setNum(num);
        od.setDish_name(dishName);
        od.setDish_printid(which.getPrinter_id());
        // A fresh line has quantity 1, discount 100 and zero addition and extra prices. Both price
        // fields take the dish's base price.
        od.setNumber(1);
        od.setDish_price(which.getDish_price());
        od.setPrice(which.getDish_price());
        od.setDish_additons("");
        od.setDish_addtionids("");
        od.setDish_discount(100);
        od.setDish_addition_price(new BigDecimal(0));
        od.setExtra_price(new BigDecimal(0));
        od.setSeq(0);

        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        od.setStart_time(starttime);
        // The signature source is orderId, dish id, start time and a random number joined without
        // separators. For example, order "7", dish 15 and random 42 give "715" + time + "42",
        // which is then hashed.
        int randStr = globalParam.getRandNumber();
        String md5_sign_str = orderId + od.getDish_id() + starttime + randStr;
        String md5_sign = globalParam.mkMD5(md5_sign_str);
        od.setMd5_sign(md5_sign);
        Log.i(TAG, "md5_sign:"+md5_sign_str+";"+od.getMd5_sign()+";starttime:"+starttime);

        Log.i("PHPDB", "記錄到臨時表2。");
        // The detail is stored in the temporary order table before the combo check and the reload
        // of the fine order list from getComboTmpOrder.
        dbManager.recordToTmpOrder(od);

        Uiset uiset = dbView.queryUiset();
        Log.i(TAG, "set combo:"+uiset.getSet_combo());
        if(uiset.getSet_combo() == 1){
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView,dbManager, globalParam, theContext);
            comboOrderUtil.checkAddComboOrderDetail(orderId, lang);
        }
        globalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());

        Log.i("PHPDB", "訂單表的內容：Dish_id:" + which.getDish_id() + ";Order_id:" + orderId + ";Num:" + num + ";Dish_name:" + which.getDish_name() + ";Dish_printid:"+which.getPrinter_id()+";Price:" + which.getDish_price());

        globalParam.AppendOrderDetail(od);

        // actionType 1 opens the quick add-on picker for this line by its num, dish id and order
        // id; any other value sends message 0 to the shared handler instead.
        if(actionType == 1){
            Log.i("PHPDB", "在这里触发选择附加资讯的窗口");
            ((MainActivity)theActivity).showQuickAppendix(num, which.getDish_id(), od.getOrder_id());
            // addition dialog
        }else{
            if (null != shareHandler)
                shareHandler.sendEmptyMessage(0);
        }
    }
}
