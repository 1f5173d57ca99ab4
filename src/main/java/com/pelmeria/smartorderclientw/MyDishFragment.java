/*
 * Shows the current table's ordered dishes with an item count and a discounted total, and sends
 * the order on when the print button is confirmed. Confirming reloads the order lines, starts a
 * one-second retry timer and groups each unsent line by kitchen printer into hmCookList.
 * SendcurrentOrder then turns that map and the order lines into two JSON arrays for httpdUtil.
 * Results come back as local broadcasts or socket callbacks. They pass through myHandler on the
 * main thread, which closes dialogs, stops the timer and shows the outcome. Table, order, code,
 * printer and language state is read from the application's GlobalParam.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.NetUtil;
import com.pelmeria.util.ScreenObserver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.CookDish;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate registers the receiver before any view exists, and
 * onCreateView sets theGlobalParam, the view fields and the print flow. onResume then creates
 * httpdUtil, which both the send path and the table-info requests call.
 */
public class MyDishFragment extends Fragment {
    private final static String TAG = "MyDishFragment";

    /**
     * Application context, taken in onCreate and again in onCreateView; used for string lookups,
     * the local database helpers and the adapter that reShowTotalPrice builds.
     */
    private Context me;
    private Company company;
    private String tableName;
    /**
     * order_code stays empty except in order-code mode, where the code typed in the PIN dialog is
     * stored and sent with every order message; order_md5_sign is read from GlobalParam when a
     * send is confirmed and goes into the same message.
     */
    private String order_code, order_md5_sign;
    private int tableId;
    private String orderId, StaffName;    //订单id，员工名称
    /**
     * Reloaded from GlobalParam by reShowTotalPrice and by handler case 0, so after either of
     * those it refers to the global list of lines.
     */
    private List<OrderDetail> orderDetailList;
    private DBManager dbManager;
    private DBView dbView;
    private NetUtil netUtil;

    private Dialog dialogSend;

    private int lang;

    private GlobalParam theGlobalParam;
    private ScreenObserver mScreenObserver;
    private FragmentActivity theActivity;
    private Button mydish_backibt,mydish_printibt;
    FragmentManager fragmentManager;


    /**
     * Rebuilt on every reShowTotalPrice call; its quantity-change callback calls reShowTotalPrice
     * again, so edits in a row keep the totals current.
     */
    DishListAdapter myDishListAdapter;
    /**
     * Kitchen slips keyed by printer id, cleared and refilled by each odGroupByPrintid call and
     * read by SendcurrentOrder, including the resends from the timer.
     */
    HashMap<Integer, List<CookDish>> hmCookList;
    TextView dishcounttv, totalpricetv;
    TextView textView3;
    Dialog dialogSuccess;
    private httpdUtil httpdUtil;

    /**
     * Discounts are percentages, so a price is multiplied by the discount and divided by this,
     * e.g. 12.35 at 85 gives 1049.75 / 100 = 10.4975, which is 10.49 after rounding down to two
     * places.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);
    /**
     * Becomes 1 once a line with status -1 (already sent) is met in odGroupByPrintid or
     * SendcurrentOrder, and is set back to 0 only in onCreate; while it is 1, unsent lines are
     * marked as added dishes and their memos get the addition label and time.
     */
    private int is_sent;
    /**
     * True when at least one configured printer has an IP or a type; the print button refuses to
     * send while it is false.
     */
    private boolean hasSetPrint = false;
    private String portname = "";
    private String strPrintArea = "";
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active across view
     * recreation.
     */
    private BroadcastReceiver br;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment instance starts with no line known to be sent.
        is_sent = 0;
        me = getActivity().getApplicationContext();

        dbView = DBView.getInstance(me);
        dbManager = DBManager.getInstance(me);

        netUtil = new NetUtil(me);

        order_code = "";

        // Local broadcasts stay inside the app; the four actions carry a send result, a relogin
        // request, a code mismatch and a missing POS login.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("showOrderSentDialog");
        intentFilter.addAction("relogin");
        intentFilter.addAction("order_code_notmatch");
        intentFilter.addAction("not_login_pos");

        //接收发送结果与重新登录的广播
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "接收廣播，廣播等待的dialog,action:" + intent.getAction());

                // Relogin maps to handler case 9, which asks MainActivity to reconnect to the
                // server.
                if(intent.getAction().equals("relogin")){
                    Log.i(TAG, "login again.");
                    myHandler.sendEmptyMessage(9);
                    return;
                }

                if (intent.getAction().equals("showOrderSentDialog")) {
                    int is_success = intent.getIntExtra("is_success", 0);
                    String message = intent.getStringExtra("message");
                    Log.i(TAG, "message:" + message + ";is_success:" + is_success);

                    Message msg = new Message();
                    msg.what = 6;

                    Bundle bd = new Bundle();
                    bd.putInt("is_success", is_success);
                    bd.putString("message", message);

                    msg.setData(bd);
                    myHandler.sendMessage(msg);
                }

                if(intent.getAction().equals("MobileCancelTable")){
                    Log.i(TAG, "MobileCancelTable");
                    myHandler.sendEmptyMessage(2);
                }

                // A code mismatch reuses the result dialog with whatever success flag and message
                // the sender put in the intent; a missing is_success reads as 0.
                if (intent.getAction().equals("order_code_notmatch")) {
                    Log.i(TAG, "order_code_notmatch");
                    int is_success = intent.getIntExtra("is_success", 0);
                    String message = intent.getStringExtra("message");
                    Log.i(TAG, "message:" + message + ";is_success:" + is_success);

                    Message msg = new Message();
                    msg.what = 6;

                    Bundle bd = new Bundle();
                    bd.putInt("is_success", is_success);
                    bd.putString("message", message);

                    msg.setData(bd);
                    myHandler.sendMessage(msg);
                }

                if (intent.getAction().equals("not_login_pos")) {
                    Log.i(TAG, "not_login_pos");
                    int is_success = intent.getIntExtra("is_success", 0);
                    String message = intent.getStringExtra("message");
                    Log.i(TAG, "message:" + message + ";is_success:" + is_success);

                    Message msg = new Message();
                    msg.what = 6;

                    Bundle bd = new Bundle();
                    bd.putInt("is_success", is_success);
                    bd.putString("message", message);
                    // actionType makes the result dialog's confirm button reconnect instead of
                    // clearing the order.
                    bd.putString("actionType", "not_login_pos");    //訊息重新連接POS

                    msg.setData(bd);
                    myHandler.sendMessage(msg);
                }
            }
        };
        localBroadcastManager.registerReceiver(br, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would keep delivering
        // into a destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(br);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the listener started in onCreateView, which would otherwise keep calling into
        // MainActivity after the view is gone.
        mScreenObserver.stopScreenStateUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        // In order-code mode with no code stored yet, a code is asked for before the table info is
        // fetched, unless order lines already exist.
        if (theGlobalParam.getOrder_code_mode() && theGlobalParam.getHas_order_code().isEmpty()) {
            Log.i(TAG, "open order code dialog");
            // With lines already present no code is asked for; only the pending ask-table dialog
            // held by GlobalParam is closed.
            if (theGlobalParam.getLsFineOrderDetails() != null && theGlobalParam.getLsFineOrderDetails().size() > 0) {
                Dialog AskTableInfoDialog = theGlobalParam.getAskTableInfoDialog();
                if (AskTableInfoDialog != null) {
                    AskTableInfoDialog.dismiss();
                }
            } else {
                dialogSend = new Dialog(getActivity(), R.style.dialog);
                dialogSend.setContentView(R.layout.dialog_input_pin);

                final EditText et = (EditText) dialogSend.findViewById(R.id.pin_et);
                final Button yesBtn = (Button) dialogSend.findViewById(R.id.yesbtn2);
                final Button noBtn = (Button) dialogSend.findViewById(R.id.nobtn2);

                // Language overrides apply only where a translation exists, so an empty lookup
                // keeps the layout's default text.
                if (theGlobalParam.getIs_multiple_language()) {
                    if(!theGlobalParam.getLangString("confirm").isEmpty()){
                        yesBtn.setText(theGlobalParam.getLangString("confirm"));
                    }

                    if(!theGlobalParam.getLangString("back").isEmpty()){
                        noBtn.setText(theGlobalParam.getLangString("back"));
                    }

                    if(!theGlobalParam.getLangString("activation_code").isEmpty()){
                        TextView textView2 = (TextView) dialogSend.findViewById(R.id.textView2);
                        textView2.setText(theGlobalParam.getLangString("activation_code"));
                    }
                }

                final ProgressBar loginProgressBar = (ProgressBar) dialogSend.findViewById(R.id.login_progressBar);
                loginProgressBar.setVisibility(View.INVISIBLE);
                final TextView textView1 = (TextView) dialogSend.findViewById(R.id.textView1);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onClick:yesBtn");
                        String acode = et.getText().toString();
                        loginProgressBar.setVisibility(View.VISIBLE);
                        textView1.setText(theGlobalParam.getLangString("send_order_waiting",me.getString(R.string.send_order_waiting)));

                        yesBtn.setEnabled(false);

                        // An empty entry is stored as -1, so getHas_order_code() is no longer
                        // empty and this dialog is not raised on the next resume; the raw,
                        // possibly empty, text is still what goes to sendAskTableInfo3.
                        if (acode == null || acode.isEmpty()) {
                            theGlobalParam.setHas_order_code("-1");
                        } else {
                            theGlobalParam.setHas_order_code(acode);
                        }
                        // httpdUtil is assigned further down in this same onResume, but a click
                        // can only arrive after onResume returns, so the field is set by then.
                        httpdUtil.sendAskTableInfo3(theGlobalParam.getTableId(), acode);
                        theGlobalParam.hideNavBarDialog(dialogSend, getActivity());
                        hideKeyboard2();
                        dialogSend.dismiss();
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.i(TAG, "onClick:noBtn");
                        theGlobalParam.hideNavBarDialog(dialogSend, getActivity());
                        hideKeyboard2();
                        dialogSend.dismiss();
                    }
                });

                dialogSend.show();
            }
        } else {
            // Outside order-code mode, or once a code is stored, any leftover ask-table dialog is
            // closed.
            Dialog AskTableInfoDialog = theGlobalParam.getAskTableInfoDialog();
            if (AskTableInfoDialog != null) {
                AskTableInfoDialog.dismiss();
            }
        }

        theGlobalParam.hideNavBar(getActivity().getWindow());

        Log.i("PHPDB", "啟用httpdUtil2");
        // A new helper on each resume; the send path and PrintOrder use whichever one was created
        // last.
        httpdUtil = new httpdUtil(theActivity, 1);

        int tableId = theGlobalParam.getTableId();
        // Table info is fetched again only for a real table, when GlobalParam flags the jump to
        // this screen, and not in order-code mode, which goes through the code dialog above
        // instead.
        if (tableId > 0 && theGlobalParam.getGotoMydish() && !theGlobalParam.getOrder_code_mode()) {
            Log.i(TAG, "Ask Table Info again,tableId:" + tableId);
            httpdUtil.sendAskTableInfo(theGlobalParam.getTableId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_dish_fragment2_b, container, false);
        theActivity = getActivity();
        // The application object is the shared GlobalParam; everything below reads table, order,
        // staff and printer state from it.
        theGlobalParam = (GlobalParam) theActivity.getApplication();

        mydishlv = (ListView) view.findViewById(R.id.mydish_lv);
        dishcounttv = (TextView) view.findViewById(R.id.dish_count_tv);
        totalpricetv = (TextView) view.findViewById(R.id.total_price_tv);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        // menu_showprice of 1 shows the total price and its label; any other value hides both with
        // INVISIBLE, which keeps their space in the layout.
        Uiset us = dbView.queryUiset();
        if (us.getMenu_showprice() == 1) {
            totalpricetv.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.VISIBLE);
        } else {
            totalpricetv.setVisibility(View.INVISIBLE);
            textView3.setVisibility(View.INVISIBLE);
        }

        if(isAdded()){
            Log.i(TAG, "isAdded");
            strPrintArea = theGlobalParam.getLangString("printArea3inch",getResources().getString(R.string.printArea3inch));
        }else{
            Log.i(TAG, "not isAdded");
            strPrintArea = theGlobalParam.getLangString("printArea3inch",theActivity.getString(R.string.printArea3inch));
        }

        mydish_backibt = (Button) view.findViewById(R.id.mydish_backibt);
        // Returns to the dish menu without touching the order.
        mydish_backibt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:mydish_backibt");
                ((MainActivity) theActivity).changeToMainDishMenu();
                ((MainActivity) theActivity).mainMenuSetChecked();
            }
        });
        me = theActivity.getApplicationContext();
        hmCookList = new HashMap<Integer, List<CookDish>>();

        // Table, order and staff are read once when the view is built; orderId and tableId are not
        // refreshed later, so every send from this view uses these values.
        lang = theGlobalParam.getCurlanguage();
        company = theGlobalParam.getMycompany();
        tableName = theGlobalParam.getTableName();
        tableId = theGlobalParam.getTableId();
        orderId = theGlobalParam.getCurOrderId();
        orderDetailList = theGlobalParam.getLsFineOrderDetails();
        StaffName = theGlobalParam.getCurStaff();
        Log.i(TAG, "StaffName:" + StaffName);
        hasSetPrint = false;
        // One printer with either an IP or a type is enough; a null list leaves hasSetPrint false.
        List<Printer> lsKitchenPrinter = theGlobalParam.getLsPrinter();
        if (lsKitchenPrinter != null) {
            for (Printer printer : lsKitchenPrinter) {
                if (printer.getPrinter_ip() != null || printer.getPrinter_type() != null) {
                    hasSetPrint = true;
                    break;
                }
            }
        }

        order_code = "";

        mydish_printibt = (Button) view.findViewById(R.id.mydish_printorderibt);
        mydish_printibt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:mydish_printibt");
                if (!hasSetPrint) {
                    Toast toast = Toast
                            .makeText(theActivity, theGlobalParam.getLangString("toast_pleaseSetPrint",theActivity.getString(R.string.toast_pleaseSetPrint)), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                Log.i(TAG, "orderid=" + orderId + ",code=" + theGlobalParam.getCode());
                Log.i("PHPDB", "開始送出訂單。");

                // An empty list is answered with the same failure broadcast the POS side uses, so
                // the receiver and handler case 6 show it in the result dialog; a null list passes
                // this check.
                if (orderDetailList != null && orderDetailList.size() == 0) {
                    Log.i(TAG, "不能发送空单");
                    Intent message = new Intent("showOrderSentDialog");
                    message.putExtra("is_success", 0);
                    message.putExtra("message", theGlobalParam.getLangString("not_empty_order",me.getString(R.string.not_empty_order)));
                    LocalBroadcastManager.getInstance(me).sendBroadcast(message);
                    return;
                }

                // Blocks repeated taps while a dialog is pending; the dialog buttons and the
                // table-not-open path make it clickable again.
                mydish_printibt.setClickable(false);
                Log.i(TAG, "setClickable false");

                // Without an order id a table must be opened first, except in takeaway mode 1 or
                // order-code mode, which send without one.
                if (orderId.isEmpty() && theGlobalParam.getTakeaway_mode() != 1 && !theGlobalParam.getOrder_code_mode()) {
                    ((MainActivity) theActivity).tableNotOpen();
                    mydish_printibt.setClickable(true);
                } else {
                    // A PIN dialog is needed when GlobalParam holds an activation code, and always
                    // in order-code mode; otherwise a plain confirm dialog is shown.
                    boolean inputActiveCode = false;
                    if (theGlobalParam.getCode() != null && !theGlobalParam.getCode().isEmpty()) {
                        inputActiveCode = true;
                    }

                    if (theGlobalParam.getOrder_code_mode()) {
                        inputActiveCode = true;
                    }

                    Log.i(TAG, "inputActiveCode:" + inputActiveCode);
                    if (inputActiveCode) {
                        //创建等待处理的dialog
                        Log.i("PHPDB", "Code:" + theGlobalParam.getCode());

                        // Keeps a second dialog from stacking on one that is still showing.
                        if (dialogSend != null && dialogSend.isShowing()) {
                            Log.i(TAG, "dialogSend is showing");
                            return;
                        }

                        dialogSend = new Dialog(getActivity(), R.style.dialog);
                        dialogSend.setContentView(R.layout.dialog_input_pin);

                        final EditText et = (EditText) dialogSend.findViewById(R.id.pin_et);
                        final Button yesBtn = (Button) dialogSend.findViewById(R.id.yesbtn2);
                        final Button noBtn = (Button) dialogSend.findViewById(R.id.nobtn2);

                        if (theGlobalParam.getIs_multiple_language()) {
                            if(!theGlobalParam.getLangString("confirm").isEmpty()){
                                yesBtn.setText(theGlobalParam.getLangString("confirm"));
                            }

                            if(!theGlobalParam.getLangString("back").isEmpty()){
                                noBtn.setText(theGlobalParam.getLangString("back"));
                            }

                            if(!theGlobalParam.getLangString("activation_code").isEmpty()){
                                TextView textView2 = (TextView) dialogSend.findViewById(R.id.textView2);
                                textView2.setText(theGlobalParam.getLangString("activation_code"));
                            }
                        }

                        final ProgressBar loginProgressBar = (ProgressBar) dialogSend.findViewById(R.id.login_progressBar);
                        loginProgressBar.setVisibility(View.INVISIBLE);
                        final TextView textView1 = (TextView) dialogSend.findViewById(R.id.textView1);

                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(View v) {
                                Log.i(TAG, "onClick:yesBtn");
                                String acode = et.getText().toString();
                                // In order-code mode any non-empty entry is accepted and becomes
                                // order_code; the dialog stays open with its progress bar until
                                // the result dialog dismisses it.
                                if (theGlobalParam.getOrder_code_mode()) {
                                    if (!acode.isEmpty()) {
                                        loginProgressBar.setVisibility(View.VISIBLE);
                                        textView1.setText(theGlobalParam.getLangString("send_order_waiting",me.getString(R.string.send_order_waiting)));

                                        yesBtn.setEnabled(false);

                                        order_code = acode;
                                        Log.i(TAG, "order_code:" + order_code);
                                        // The pay signature is read for the current orderId before
                                        // the in-memory lines are cleared and reloaded from the
                                        // local table. Then the totals are redrawn, the retry
                                        // timer starts, and the lines are grouped by printer and
                                        // sent.
                                        order_md5_sign = theGlobalParam.getOrderPayMd5Sign(orderId);
                                        theGlobalParam.DeleteOrderDetail();
                                        dbManager.deleteTmpOrder2("" + theGlobalParam.getCurOrderId());
                                        theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
                                        reShowTotalPrice();
                                        reSendOrderMessage();
                                        choosePrintcontent();
                                    } else {
                                        Toast.makeText(getActivity(), theGlobalParam.getLangString("entercode",me.getString(R.string.entercode)), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Outside order-code mode the entry must equal the stored
                                    // activation code exactly; a mismatch only shows a toast and
                                    // leaves the dialog open for another try.
                                    if (!acode.isEmpty() && acode.equals(theGlobalParam.getCode())) {
                                        order_md5_sign = theGlobalParam.getOrderPayMd5Sign(orderId);
                                        theGlobalParam.DeleteOrderDetail();
                                        dbManager.deleteTmpOrder2("" + theGlobalParam.getCurOrderId());
                                        theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
                                        reShowTotalPrice();
                                        reSendOrderMessage();
                                        choosePrintcontent();
                                    } else {
                                        Toast.makeText(getActivity(), theGlobalParam.getLangString("entercode",me.getString(R.string.entercode)), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                hideKeyboard2();
                                // The button is enabled again at once, even while the send is
                                // still waiting; the showing-check above keeps a second PIN dialog
                                // from opening while this one is up.
                                mydish_printibt.setClickable(true);
                            }
                        });

                        noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Log.i(TAG, "onClick:noBtn");
                                hideKeyboard2();
                                dialogSend.dismiss();
                                mydish_printibt.setClickable(true);
                                // The activity may be gone by the time this runs, so the nav bar
                                // is hidden only when a window exists.
                                if (getActivity() != null && getActivity().getWindow() != null)
                                    theGlobalParam.hideNavBar(getActivity().getWindow());
                            }
                        });

                        dialogSend.show();
                    } else {
                        if (dialogSend != null && dialogSend.isShowing()) {
                            Log.i(TAG, "dialogSend is showing");
                            return;
                        }

                        // No code is needed on this path: a simple confirm dialog sends the order
                        // directly.
                        dialogSend = new Dialog(getActivity(), R.style.dialog);
                        dialogSend.setContentView(R.layout.dialog_call_mydish_order);
                        //隐藏Dialog NavBar
                        Log.i("PHPDB", "start to hide dialog bar=================");
                        theGlobalParam.hideNavBarDialog(dialogSend, getActivity());


                        final ProgressBar loginProgressBar = (ProgressBar) dialogSend.findViewById(R.id.login_progressBar);
                        loginProgressBar.setVisibility(View.INVISIBLE);
                        final Button yesbtn = (Button) dialogSend.findViewById(R.id.yesbtn2);
                        final Button nobtn = (Button) dialogSend.findViewById(R.id.nobtn2);

                        if (theGlobalParam.getIs_multiple_language()) {
                            if(!theGlobalParam.getLangString("confirm").isEmpty()){
                                yesbtn.setText(theGlobalParam.getLangString("confirm"));
                            }

                            if(!theGlobalParam.getLangString("back").isEmpty()){
                                nobtn.setText(theGlobalParam.getLangString("back"));
                            }

                            if(!theGlobalParam.getLangString("printerAresuretopriter").isEmpty()){
                                TextView textView1 = (TextView) dialogSend.findViewById(R.id.textView1);
                                textView1.setText(theGlobalParam.getLangString("printerAresuretopriter"));
                            }
                        }

                        //设置一个等待的progress bar。等待点餐商家回复消息。
                        final TextView textView1 = (TextView) dialogSend.findViewById(R.id.textView1);
                        yesbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Log.i(TAG, "onClick:yesbtn2");
                                Log.i("PHPDB", "正在發送訂單");
                                // Swaps the prompt for a waiting text; the button stays disabled,
                                // so the same dialog cannot send twice.
                                loginProgressBar.setVisibility(View.VISIBLE);
                                textView1.setText(theGlobalParam.getLangString("send_order_waiting",me.getString(R.string.send_order_waiting)));
                                yesbtn.setEnabled(false);

                                // Same send sequence as the PIN path: signature, reload, totals,
                                // timer, grouping and send.
                                order_md5_sign = theGlobalParam.getOrderPayMd5Sign(orderId);
                                theGlobalParam.DeleteOrderDetail();
                                dbManager.deleteTmpOrder2("" + theGlobalParam.getCurOrderId());
                                theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());

                                reShowTotalPrice();
                                reSendOrderMessage();
                                choosePrintcontent();
                                mydish_printibt.setClickable(true);
                            }
                        });

                        nobtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Log.i(TAG, "onClick:nobtn2");
                                dialogSend.dismiss();
                                mydish_printibt.setClickable(true);
                            }
                        });

                        dialogSend.show();
                    }
                }
            }
        });

        // 初始化数据
        initData();

        // Tracks screen on and off; openTheScreen records an off event so that the next on event
        // returns to the dish view.
        mScreenObserver = new ScreenObserver(me);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.i("PHPDB", "屏幕打开了。");
                // Only a screen-on that follows a screen-off navigates; the flag is cleared either
                // way.
                if (openTheScreen == 1) {
                    ((MainActivity) theActivity).mainMenuChangeToMainMenu(0);
                    ((MainActivity) theActivity).changeToDishesView();
                }
                openTheScreen = 0;
            }

            @Override
            public void onScreenOff() {
                Log.i("PHPDB", "屏幕关闭了。");
                openTheScreen = 1;
            }
        });

        //设置各个栏位文字
        if (theGlobalParam.getIs_multiple_language()) {
            if(!theGlobalParam.getLangString("number_items").isEmpty()){
                TextView textView1 = (TextView) view.findViewById(R.id.textView1);
                textView1.setText(theGlobalParam.getLangString("number_items"));
            }

            if(!theGlobalParam.getLangString("total_price").isEmpty()){
                TextView textView3 = (TextView) view.findViewById(R.id.textView3);
                textView3.setText(theGlobalParam.getLangString("total_price"));
            }

            if(!theGlobalParam.getLangString("printorder").isEmpty()){
                mydish_printibt.setText(theGlobalParam.getLangString("printorder"));
            }

            if(!theGlobalParam.getLangString("back").isEmpty()){
                mydish_backibt.setText(theGlobalParam.getLangString("back"));
            }
        }

        return view;
    }

    public void hideKeyboard() {
        // With no focused view or window token there is no keyboard to close, so it returns early.
        if (getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus().getWindowToken() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Logs and then hides the keyboard; the dialog buttons call this one.
     */
    public void hideKeyboard2() {
        Log.i(TAG, "hideKeyboard2");
        hideKeyboard();
    }

    ListView mydishlv;

    // 初始化数据
    public void initData() {
        // Binds the list to the current order lines; reShowTotalPrice then computes the totals and
        // replaces this adapter with one built on the application context.
        myDishListAdapter = new DishListAdapter(getActivity(), orderDetailList, orderId, theGlobalParam.getDollarSign());
        myDishListAdapter.setOnDishNumChangedListener(new DishListAdapter.OnDishnumChange() {
            @Override
            public void dishnumchange(int number) {
                reShowTotalPrice();
            }
        });
        mydishlv.setAdapter(myDishListAdapter);
        reShowTotalPrice();
    }

    /**
     * Ignores the payload and only asks the server for this table's info again.
     */
    public void PrintOrder(JsonObject message) {
        Log.i("PHPDB", "sendAskTableInfo5");
        httpdUtil.sendAskTableInfo(theGlobalParam.getTableId());
    }

    /**
     * Handler case 1 clears the list, and SocketClientOrder then finds it empty, so this always
     * ends on the dish menu.
     */
    public void refreshMyDish() {
        Log.i("PHPDB", "重新刷新我的点餐的列表2");
        Message msg1 = new Message();
        msg1.what = 1;
        myHandler.sendMessage(msg1);
    }

    /**
     * Reads totalnum as an int from the socket message and hands it to handler case 0, so the
     * dialog and view changes run on the handler's thread.
     */
    public void ClientOrder(JsonObject message) {
        Message msg = new Message();
        msg.what = 0;
        Bundle bnd = new Bundle();
        bnd.putInt("totalnum", message.get("totalnum").getAsInt());
        msg.setData(bnd);
        Log.i("PHPDB", "totalNum1:" + message.get("totalnum").getAsInt());
        myHandler.sendMessage(msg);
    }

    /**
     * Same effect as refreshMyDish: the lines are cleared and the screen returns to the dish menu.
     */
    public void CancelOrder(JsonObject message) {
        Message msg = new Message();
        msg.what = 1;
        myHandler.sendMessage(msg);
    }

    /**
     * With no lines left the screen switches back to the dish menu; otherwise the order's lines
     * are passed through updateOrderDetailStatusForPrint and the totals are redrawn.
     */
    public void SocketClientOrder() {
        Log.i(TAG, "code=" + theGlobalParam.getCode() + ".orderDetailList.size()=" + orderDetailList.size());
        if (orderDetailList.size() == 0) {
            ((MainActivity) theActivity).mainMenuChangeToMainMenu(0);
            ((MainActivity) theActivity).changeToDishesView();
        } else {
            theGlobalParam.updateOrderDetailStatusForPrint(orderId);
            reShowTotalPrice();
        }
    }

    // 更新订单总的价格
    public void reShowTotalPrice() {
        // Always rereads the global list first, so callers need not refresh orderDetailList
        // themselves.
        orderDetailList = theGlobalParam.getLsFineOrderDetails();
        Log.i(TAG, "reShowTotalPrice::" + (orderDetailList == null));
        BigDecimal totalprice = new BigDecimal(0);
        int totaldish = 0;
        // Each line adds price × discount / 100, rounded down to cents, and adds its number to the
        // count; for 12.35 at 85 and 8.00 at 100 the total is 10.49 + 8.00 = 18.49. A discount of
        // 0 adds nothing.
        for (int i = 0; i < orderDetailList.size(); i++) {
            OrderDetail od = orderDetailList.get(i);
            totalprice = totalprice.add(od.getPrice().multiply(new BigDecimal(od.getDish_discount())).divide(HUNDRED, 2, BigDecimal.ROUND_DOWN));
            totaldish += od.getNumber();
            Log.i(TAG, "order detail printer Id:" + od.getDish_printid());
        }

        dishcounttv.setText("" + totaldish);
        totalpricetv.setText("" + totalprice);

        ((MainActivity) theActivity).changeDishNum(totaldish);
        // A new adapter on every call; its change listener calls back into this method, which
        // builds another, so the list follows the global lines after any quantity change.
        myDishListAdapter = new DishListAdapter(me, orderDetailList, orderId, theGlobalParam.getDollarSign());
        myDishListAdapter.setOnDishNumChangedListener(new DishListAdapter.OnDishnumChange() {
            @Override
            public void dishnumchange(int number) {
                reShowTotalPrice();
            }
        });
        mydishlv.setAdapter(myDishListAdapter);
        myDishListAdapter.notifyDataSetChanged();
    }

    /**
     * Groups the field orderDetailList, which the reShowTotalPrice call just before it in the send
     * paths has reloaded from GlobalParam.
     */
    public void choosePrintcontent() {
        odGroupByPrintid(orderDetailList);
    }

    /**
     * Builds hmCookList from scratch. Every line not yet sent gets a slip on its dish's printer,
     * and its additions go either onto that slip or onto slips for other printers. Dishes with
     * multi-print entries get extra slips. It ends by calling printOrderForm, which sends the
     * whole order.
     */
    public void odGroupByPrintid(List<OrderDetail> ls) {
        Log.i(TAG, "odGroupByPrintid");
        hmCookList.clear();

        // print_no_dish of 0 makes a solo-printed addition's slip carry only the addition text
        // with an empty title, instead of the dish name.
        int print_no_dish = dbView.queryUiset().getPrint_no_dish();
        Log.i(TAG, "print_no_dish:" + print_no_dish);
        // Sub-dish groups are refreshed in GlobalParam for the current language before the
        // getSubDishGroup lookups below.
        theGlobalParam.setSubDishGroup(dbView.queryGlobalSubDishGroup(lang));
        for (int j = 0; j < ls.size(); j++) {
            OrderDetail orderdetail = ls.get(j);
            Log.i(TAG, "orderdetail dishid:" + orderdetail.getDish_id() + ";dish title:" + orderdetail.getDish_name() + ";printer_id:" + orderdetail.getDish_printid());
            int status = orderdetail.getStatus();

            // A line with status -1 is already sent and gets no slip. Every unsent line that
            // follows it in the list is marked sent = 1, which later adds the send time to its
            // memo.
            if (status == -1) { //已经有了已发送的菜色
                Log.i("PHPDB", "已經有了已發送的菜色。");
                is_sent = 1;
                orderdetail.setSent(0);   //如果is_sent=1,表示该菜色是后来增加的
            } else {
                orderdetail.setSent(is_sent);
                // The send time is the current hour and minute, zero-padded, so 9:05 becomes
                // 09:05, after the addition label.
                Calendar cal = Calendar.getInstance();
                int h = cal.get(Calendar.HOUR_OF_DAY);
                int mi = cal.get(Calendar.MINUTE);

                String strh = (h <= 9) ? ("0" + h) : (h + "");
                String strmi = (mi <= 9) ? ("0" + mi) : (mi + "");
                String print_time = strh + ":" + strmi;
                orderdetail.setSendTime(theGlobalParam.getLangString("order_addition_dish",me.getString(R.string.order_addition_dish)) + " " + print_time);

                // npid is the dish's own printer and the key under which cd is filed once its
                // additions are resolved.
                int npid = orderdetail.getDish_printid();
                CookDish cd = new CookDish();
                cd.setDishid(orderdetail.getDish_id());
                cd.setSent(orderdetail.getSent());
                cd.setSendTime(orderdetail.getSendTime());
                cd.setNumber(orderdetail.getNumber());
                cd.setNum(orderdetail.getNum());
                cd.setIs_soloprint(false);
                // Dish id 0 takes the line's own name as its title; any other id uses
                // GlobalParam's print name for that dish.
                if (orderdetail.getDish_id() == 0) {
                    cd.setTitle(orderdetail.getDish_name());
                } else {
                    cd.setTitle(theGlobalParam.GetDishPrintNameByDishid(orderdetail.getDish_id()));
                }
                cd.setDish_name(orderdetail.getDish_name());
                cd.setMemo(orderdetail.getDish_memo());
                cd.setStatus(status);
                // Slip price is the discounted line price, rounded down to cents.
                cd.setPrice("" + orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(HUNDRED, 2, BigDecimal.ROUND_DOWN));
                cd.setMd5_sign(theGlobalParam.getCookDishd5Sign(orderId, orderdetail.getDish_id()));

                // Addition ids arrive as one string separated by a comma and a space, such as "4,
                // 17"; each id is sorted into solo-print or ordinary additions by its group.
                String additionids = orderdetail.getDish_addtionids();
                if (additionids != null && additionids.length() > 0) {
                    String[] addarr = additionids.split(", ");    //取得附加项目的id，为了取得它的打印机。

                    String add_soloprint = "";
                    String add_old = "";
                    for (String tmp : addarr) {
                        // Literal null and empty entries are skipped; ids with no sub-dish are
                        // dropped.
                        if (tmp == null || tmp.equals("null") || tmp.isEmpty()) {
                            continue;
                        }

                        int sid = Integer.parseInt(tmp.trim());
                        SubDish sd = theGlobalParam.getSubDishBySubId(sid);
                        if (sd == null) {
                            continue;
                        }
                        int subdish_group = sd.getSubdish_group();
                        // Only sub-dishes with a group above 0 are kept; an addition whose group
                        // is 0 or less joins neither list and reaches no slip.
                        if (subdish_group > 0) {
                            SubDishGroup subDishGroup = theGlobalParam.getSubDishGroup(subdish_group);
                            // A group id with no loaded group is treated as an ordinary addition.
                            if (subDishGroup == null) {
                                add_old += sid + ",";
                                continue;
                            }
                            Log.i(TAG, "addarrId:" + sid + ";solo print:" + subDishGroup.getSolo_print() + ";group:" + subDishGroup.getGroup());
                            if (subDishGroup.getSolo_print() == 1) {
                                add_soloprint += sid + ",";
                            } else {
                                add_old += sid + ",";
                            }
                        }
                    }
                    Log.i(TAG, "add_soloprint:" + add_soloprint + ";;add_old:" + add_old);
                    // Both lists end with a trailing comma, e.g. "4,17,", and split drops the
                    // trailing empty piece; an empty string splits into one empty entry, which the
                    // check below skips.
                    String[] addarr_soloprint = add_soloprint.split(",");
                    Log.i(TAG, "print addarr_soloprint");
                    for (String tmp : addarr_soloprint) {
                        Log.i(TAG, "addarr_soloprint-subdish::" + tmp);
                        if (tmp == null || tmp.equals("null") || tmp.isEmpty()) {
                            continue;
                        }

                        int sid = Integer.parseInt(tmp.trim());
                        // These ids resolved to sub-dishes in the first pass, so the null check is
                        // not repeated here.
                        SubDish sd = theGlobalParam.getSubDishBySubId(sid);

                        int printer_id = sd.getPrintid();
                        // A sub-dish without its own printer (0 or less) prints on the dish's
                        // printer.
                        printer_id = (printer_id > 0) ? printer_id : npid;
                        Log.i(TAG, "printer_id:" + printer_id);

                        int subdish_group = sd.getSubdish_group();
                        SubDishGroup subDishGroup = theGlobalParam.getSubDishGroup(subdish_group);
                        int subGroupid = 0;
                        if (subDishGroup != null) {
                            subGroupid = subDishGroup.getGroup();
                        }
                        Log.i(TAG, "subGroupid:" + subGroupid);

                        List<CookDish> lsCD12 = hmCookList.get(printer_id);
                        lsCD12 = (lsCD12 == null) ? new ArrayList<CookDish>() : lsCD12;

                        boolean isappend = false;
                        Log.i(TAG, "lsCD12 size:" + lsCD12.size());
                        // Existing slips on that printer are flagged solo-print as they are
                        // scanned. The addition joins the first slip for the same dish line (num)
                        // and the same positive group, so group 0 never merges.
                        if (lsCD12.size() > 0) {
                            for (CookDish cd3 : lsCD12) {
                                Log.i(TAG, "num:" + cd3.getNum() + "," + cd.getNum() + ";subGroupId:" + subGroupid + "," + cd3.getSubGroupid());
                                cd3.setIs_soloprint(true);
                                if (cd3.getNum() == cd.getNum() && cd3.getSubGroupid() == subGroupid && subGroupid > 0) {
                                    cd3.appendAddition(theGlobalParam.getDishAdditionPrintName(sd));
                                    isappend = true;
                                    break;
                                }
                            }
                        }
                        // With no match a new solo slip holds this addition alone, carrying the
                        // line's number and its group id so later additions from the same group
                        // can join it.
                        if (!isappend) {
                            CookDish cd2 = new CookDish();
                            cd2.setNum(cd.getNum());
                            cd2.setDishid(sd.getDish_id());
                            cd2.setNumber(orderdetail.getNumber());
                            cd2.setSubGroupid(subGroupid);
                            cd2.setIs_soloprint(true);

                            if (print_no_dish == 0) {   //不打印菜色名称：附加资讯代替菜色的位置
                                Log.i("PHPDB", "不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                cd2.setTitle("");
                                cd2.appendAddition(theGlobalParam.getDishAdditionPrintName(sd));
                            } else {    //打印菜色名称：附加资讯不代替菜色的位置
                                Log.i("PHPDB", "打印菜色名稱,保留原狀");
                                // The title check uses cd2's dish id, which came from the
                                // sub-dish, but the title itself is taken from the order line.
                                if (cd2.getDishid() == 0) {
                                    cd2.setTitle(orderdetail.getDish_name());
                                } else {
                                    cd2.setTitle(theGlobalParam.GetDishPrintNameByDishid(orderdetail.getDish_id()));
                                }
                                cd2.appendAddition(theGlobalParam.getDishAdditionPrintName(sd));
                            }

                            cd2.setMemo("");
                            cd2.setStatus(orderdetail.getStatus());
                            // Unlike the other slips, this price is divided without a scale and
                            // keeps every digit: 12.35 at 85 gives 10.4975 rather than 10.49.
                            cd2.setPrice("" + orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(HUNDRED));
                            cd2.setMd5_sign(theGlobalParam.getCookDishd5Sign(orderId, orderdetail.getDish_id()));
                            lsCD12.add(cd2);
                            Log.i(TAG, "add print addition:" + cd2.getAddition());
                            hmCookList.put(printer_id, lsCD12);
                        }
                    }

                    // Ordinary additions: those on no printer or on the dish's own printer are
                    // appended to the main slip cd, and the rest go to a slip on their own
                    // printer.
                    String[] addarr_old = add_old.split(",");
                    for (String tmp : addarr_old) {
                        if (tmp == null || tmp.equals("null") || tmp.isEmpty()) {
                            continue;
                        }

                        int sid = Integer.parseInt(tmp);
                        SubDish sd = theGlobalParam.getSubDishBySubId(sid);
                        Log.i(TAG, "odGroupByPrintid-subdish::" + tmp + "," + (sd == null));
                        if (sd == null) {
                            continue;
                        }

                        Log.i(TAG, "odGroupByPrintid::" + sd.getPrintid() + "," + npid);
                        if (sd.getPrintid() <= 0 || sd.getPrintid() == npid) {   //附加清单打印机和商品一样,不能新增清单
                            cd.appendAddition(theGlobalParam.getDishAdditionPrintName(sd));
                            cd.setIsSingleAddition(0);
                            cd.setIs_soloprint(false);
                        } else {
                            List<CookDish> lsCD2 = hmCookList.get(sd.getPrintid());
                            lsCD2 = (lsCD2 == null) ? new ArrayList<CookDish>() : lsCD2;

                            boolean isappend = false;
                            // On another printer the addition joins an existing slip for the same
                            // dish line (num), whatever its group; otherwise a new slip is created
                            // and flagged as a single addition.
                            if (lsCD2.size() > 0) {
                                for (CookDish cd3 : lsCD2) {
                                    Log.i("PHPDB", "cd3 num:" + cd3.getNum() + ";cd num:" + cd.getNum());

                                    if (cd3.getNum() == cd.getNum()) {
                                        cd3.appendAddition(theGlobalParam.getDishAdditionPrintName(sd));
                                        cd3.setIs_soloprint(false);
                                        isappend = true;
                                        break;
                                    }
                                }
                            }
                            if (!isappend) {
                                CookDish cd2 = new CookDish();
                                cd2.setNum(cd.getNum());
                                cd2.setDishid(sd.getDish_id());
                                cd2.setNumber(orderdetail.getNumber());
                                cd2.setIs_soloprint(false);
                                if (cd2.getDishid() == 0) {
                                    cd2.setTitle(orderdetail.getDish_name());
                                } else {
                                    cd2.setTitle(theGlobalParam.GetDishPrintNameByDishid(orderdetail.getDish_id()));
                                }
                                cd2.appendAddition(theGlobalParam.getDishAdditionPrintName(sd));
                                cd2.setMemo("");
                                cd2.setStatus(orderdetail.getStatus());
                                cd2.setPrice("" + orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(HUNDRED, 2, BigDecimal.ROUND_DOWN));
                                // is_single_addition travels in the kitchen JSON: 1 for a slip
                                // made for additions on a separate printer, while cd is set to 0
                                // when it takes additions itself.
                                cd2.setIsSingleAddition(1);
                                cd2.setMd5_sign(theGlobalParam.getCookDishd5Sign(orderId, orderdetail.getDish_id()));
                                lsCD2.add(cd2);
                                hmCookList.put(sd.getPrintid(), lsCD2);
                            }
                        }
                    }
                }

                // The main slip is filed last, after its own additions were appended, so on the
                // dish's printer it follows any solo slips created above for that printer.
                List<CookDish> lsCD = hmCookList.get(npid);
                lsCD = (lsCD == null) ? new ArrayList<CookDish>() : lsCD;
                lsCD.add(cd);

                hmCookList.put(npid, lsCD);

                Log.i("PHPDB", "DISH ID:" + orderdetail.getDish_id());
                // Only dishes with an id above 0 are checked for multi-print entries; each valid
                // entry adds one more slip, titled with that entry's print_name, on the printer it
                // names.
                if (orderdetail.getDish_id() > 0) {
                    // 取出菜色的多打印机设定
                    Dish dishDetail = theGlobalParam.getDishByDishid(orderdetail.getDish_id());
                    // Every literal null is stripped, so a stored null reads as no entries.
                    String multiPrint = dishDetail.getMultiPrint().replace("null", "").trim();

                    Log.i("PHPDB", "multiPrint:" + multiPrint);
                    if (!(multiPrint.trim().isEmpty())) {
                        try {
                            // The expected form is a JSON array of objects with print_id and
                            // print_name, and entries with an id of 0 or less or an empty name are
                            // skipped. A parse error ends the loop for this dish and keeps the
                            // slips already added.
                            JSONArray jsonArray = new JSONArray(multiPrint.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject itemObj = jsonArray.optJSONObject(i);
                                Log.i("PHPDB", "itemObj:" + itemObj.toString());
                                int printId = itemObj.getInt("print_id");
                                String print_name = itemObj.getString("print_name");

                                if (printId <= 0 || print_name == null || print_name.isEmpty()) {
                                    continue;
                                }

                                // 执行到这里，说明是真确的printerID和真确的print_name

                                CookDish cd12 = new CookDish();
                                cd12.setNum(orderdetail.getNum());
                                cd12.setDishid(orderdetail.getDish_id());
                                cd12.setNumber(orderdetail.getNumber());
                                cd12.setTitle(print_name);
                                cd12.setMemo(orderdetail.getDish_memo());
                                cd12.setStatus(orderdetail.getStatus());
                                cd12.setIs_soloprint(false);
                                cd12.setPrice("" + orderdetail.getPrice().multiply(new BigDecimal(orderdetail.getDish_discount())).divide(HUNDRED, 2, BigDecimal.ROUND_DOWN));
                                Log.i("PHPDB", "cd12:" + cd12.toString());

                                // Unlike the main slip, which gets sub-dish print names, this slip
                                // carries the line's whole additions text.
                                if(!orderdetail.getDish_additons().isEmpty()){
                                    cd12.appendAddition(orderdetail.getDish_additons());
                                    Log.i("PHPDB", "EX Addtions:" + orderdetail.getDish_additons());
                                }

                                cd12.setMd5_sign(theGlobalParam.getCookDishd5Sign(orderId, orderdetail.getDish_id()));

                                List<CookDish> lsCD12 = hmCookList.get(printId);
                                lsCD12 = (lsCD12 == null) ? new ArrayList<CookDish>() : lsCD12;
                                lsCD12.add(cd12);
                                hmCookList.put(printId, lsCD12);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.i(TAG, "len of hmCookList = " + hmCookList.size());
        printOrderForm();
    }

    /**
     * Hands the grouped slips to SendcurrentOrder for the fragment's orderId.
     */
    public void printOrderForm() {
        int printSize = theGlobalParam.getPrintfontsize();
        if (printSize > 18) {
        }

        Uiset us = dbView.queryUiset();
        SendcurrentOrder(orderId);
    }

    //定时重發订单信息，超时后提示失败
    Timer saftytimer;
    int mTime = 0;

    /**
     * Replaces any running timer, then ticks once per second starting at once. mTime is not reset
     * here, so a new send continues from the count left by the previous one unless case 6 or a
     * timeout cleared it.
     */
    public void reSendOrderMessage() {
        Log.i(TAG, "reSendOrderMessage");

        if (saftytimer != null) {
            Log.i(TAG, "saftytimer is not null");
            saftytimer.cancel();
            saftytimer = null;
        }
        //創建一個新的saftytimer
        saftytimer = new Timer(true);
        saftytimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "mTime:" + mTime);

                //超過40秒，關閉dialog，waitDialog
                if (mTime > 40) {
                    Log.i(TAG, "超過20秒，關閉dialog，waitDialog");
                    mTime = 0;

                    if (saftytimer != null) {
                        saftytimer.cancel();
                        saftytimer = null;
                    }
                    Message msg = new Message();
                    msg.what = 6;
                    Bundle bd = new Bundle();
                    bd.putInt("is_success", 0);
                    bd.putString("message", theGlobalParam.getLangString("toast_submit_order_timeout",me.getString(R.string.toast_submit_order_timeout)));
                    msg.setData(bd);
                    myHandler.sendMessage(msg);
                } else {
                    // Resends at ticks 3, 6, up to 39; tick 0 sends nothing because printOrderForm
                    // makes the first send right after this timer starts.
                    if ((mTime % 3 == 0) && (mTime > 0)) {
                        Log.i(TAG, "重發訂單");
                        SendcurrentOrder(orderId);
                    }
                }
                mTime++;
            }
        }, 0, 1000);
    }

    /**
     * Builds two arrays, kitchen slips from hmCookList and order lines from GlobalParam, and
     * passes both to httpdUtil with the table, company, staff, signature and order code. It runs
     * from the send paths and again on the retry timer's thread.
     */
    private void SendcurrentOrder(String orderid) {
        Log.i(TAG, "SendcurrentOrder:" + orderid);

        // The staff name is written into every slip, so null becomes empty first.
        StaffName = StaffName == null ? "" : StaffName;

        JsonArray CookJarr = new JsonArray();
        for (Map.Entry<Integer, List<CookDish>> entry : hmCookList.entrySet()) {
            List<CookDish> mlsorderdetail = entry.getValue();

            Log.i(TAG, "entry.getKey():" + String.valueOf(entry.getKey()));
            // A printer key with no configured printer is sent as printer_id 0.
            Printer mPrinter = theGlobalParam.GetPirnterById(entry.getKey());
            int printer_id = 0;
            if (mPrinter != null) {
                printer_id = mPrinter.getPrinter_id();
            }
            for (CookDish orderdetail : mlsorderdetail) {
                Log.i(TAG, "CookDish dishid:" + orderdetail.getDishid());
                // Slips whose dish id is 0 are left out of the kitchen array.
                if (orderdetail.getDishid() == 0) {
                    continue;
                }

                JsonObject tmpCook = new JsonObject();
                String chasetip = "";
                // Any status other than 0 marks the slip as a repeat order, with the chase label
                // between newlines.
                if (orderdetail.getStatus() != 0) {
                    chasetip += "\n(" + theGlobalParam.getLangString("chase_order",me.getString(R.string.chase_order)) + ")\n";
                }
                tmpCook.addProperty("chase", chasetip);  //是否重复点餐
                String addtions;
                // Additions that are empty or print as null become an empty string.
                addtions = ((orderdetail.getAddition() + "").equals("")
                        | (orderdetail.getAddition() + "").equals("null")) ? ""
                        : orderdetail.getAddition(); // addtions内容
                tmpCook.addProperty("addtions", addtions);

                // 加入备忘录到tvOrderForm
                String txtcontent = null;
                txtcontent = (((orderdetail.getMemo() + "").equals("") | (orderdetail
                        .getMemo() + "").equals("null"))) ? ("\n" + UtilHelper
                        .getEmptyChar("", 10, "-") + "\r\n") : ("\n(" + orderdetail
                        .getMemo() + ")" + "\n" + UtilHelper.getEmptyChar("", 10, "-") + "\r\n");

                // Once a sent line has been seen, the memo gets the addition label and the current
                // time in full-width parentheses, e.g. label（09:05）.
                String memoStr = (orderdetail.getMemo() == null) ? "" : orderdetail.getMemo();
                if (is_sent == 1 && memoStr != null) {
                    Calendar cal = Calendar.getInstance();
                    int h = cal.get(Calendar.HOUR_OF_DAY);
                    int mi = cal.get(Calendar.MINUTE);

                    String strh = (h <= 9) ? ("0" + h) : (h + "");
                    String strmi = (mi <= 9) ? ("0" + mi) : (mi + "");
                    String print_time = strh + ":" + strmi;
                    memoStr = memoStr + theGlobalParam.getLangString("order_addition_dish",me.getString(R.string.order_addition_dish)) + "（" + print_time + "）";
                }

                tmpCook.addProperty("memo", memoStr);
                tmpCook.addProperty("num", orderdetail.getNum());
                tmpCook.addProperty("number", orderdetail.getNumber());
                tmpCook.addProperty("title", orderdetail.getTitle());
                tmpCook.addProperty("dish_name", orderdetail.getDish_name());
                tmpCook.addProperty("dish_id", orderdetail.getDishid());
                tmpCook.addProperty("price", orderdetail.getPrice());
                tmpCook.addProperty("printer_id", printer_id);
                tmpCook.addProperty("is_single_addition", orderdetail.getIsSingleAddition());
                tmpCook.addProperty("md5_sign", orderdetail.getMd5_sign());   //用来作order的md5_sign
                tmpCook.addProperty("staff", StaffName);
                int is_soloprint = 0;
                if (orderdetail.getIs_soloprint()) {
                    is_soloprint = 1;
                }

                tmpCook.addProperty("is_soloprint", is_soloprint);
                tmpCook.addProperty("subGroupid", orderdetail.getSubGroupid());

                CookJarr.add(tmpCook);
            }
        }
        Log.i("PHPDB", "send to Kitchen:" + CookJarr.toString());

        // 根据orderDetail发送订单信息
        List<OrderDetail> lsOrderDetails = theGlobalParam.getLsFineOrderDetails();

        JsonArray jarr = new JsonArray();
        // Order lines for the POS side: dish id 0 is skipped, and id -1 is sent as -1 followed by
        // the custom dish name.
        for (OrderDetail od : lsOrderDetails) {
            // Null additions, ids and memo are sent as empty strings.
            String additons = (od.getDish_additons() == null) ? "" : od.getDish_additons();
            String addids = (od.getDish_addtionids() == null) ? "" : od.getDish_addtionids();
            String memo = (od.getDish_memo() == null) ? "" : od.getDish_memo();

            JsonObject tmpobj = new JsonObject();
            tmpobj.addProperty("orderid",orderid);
            tmpobj.addProperty("deviceid",tableId + "");

            if(od.getDish_id() == 0){ //不需产生发送的菜色
                continue;
            }else if(od.getDish_id() == -1){
                tmpobj.addProperty("dishid","-1"+od.getDish_name());    //自订菜色名称
            }else{
                tmpobj.addProperty("dishid",od.getDish_id()+"");
            }

            tmpobj.addProperty("number",od.getNumber()+"");
            tmpobj.addProperty("discount",od.getDish_discount()+"");
            tmpobj.addProperty("dish_id",od.getDish_id()+"");

            Log.i(TAG, "sendorder additons:" + additons);
            // With addition ids present, the additions text is rebuilt from the sub-dishes' info
            // in the current language. Infos A and B give "A, B, " and the last two characters are
            // cut, leaving "A, B". Ids whose sub-dish or info is missing are left out.
            if(addids != null && !addids.isEmpty()){
                Log.i(TAG, "get addids again:" + addids);
                additons = "";
                String[] addidsArr = addids.split(", ");
                for(String addid_str: addidsArr){
                    if(addid_str == null || addid_str.trim().isEmpty()){
                        continue;
                    }

                    int addid = Integer.parseInt(addid_str.trim());
                    SubDish subDish = dbView.getSubDishBySubDishId(theGlobalParam.getCurlanguage(),addid);
                    if(subDish == null || (subDish.getDish_additional_info() == null || subDish.getDish_additional_info().isEmpty())){
                        continue;
                    }

                    additons += subDish.getDish_additional_info() + ", ";
                }

                if(!additons.isEmpty() && additons.length()>2){
                    additons = additons.substring(0,(additons.length()-2));
                }
            }
            Log.i(TAG, "sendorder additons2:" + additons);

            tmpobj.addProperty("additions",additons);
            tmpobj.addProperty("addtionids",addids);

            Log.i(TAG, "is_sent:" + is_sent);
            if (od.getStatus() == -1) {   //-1表示已发送，0表示未发送
                od.setSent(0);
                is_sent = 1;
            } else {    //订单原菜色
                od.setSent(is_sent);
            }

            // A line marked sent = 1 gets the send time set during grouping appended to its memo
            // after a space.
            if (od.getSent() == 1) {
                if (memo.isEmpty()) {
                    tmpobj.addProperty("memo", od.getSendTime());
                } else {
                    tmpobj.addProperty("memo", memo + " " + od.getSendTime());
                }
            } else {
                tmpobj.addProperty("memo", memo);
            }

            tmpobj.addProperty("subtotalprice", od.getDish_addition_price() + "");
            // Undoes the discount: price × 100 / discount, rounded down to 2 places. For example
            // 8.50 at 85 gives 10.00. A discount of 0 leaves the price as it is.
            tmpobj.addProperty("totalprice", (od.getDish_discount() == 0 ? od.getPrice() : od.getPrice().multiply(HUNDRED).divide(new BigDecimal(od.getDish_discount()),2,BigDecimal.ROUND_DOWN)) + "");
            tmpobj.addProperty("printer", od.getDish_printid() + "");
            tmpobj.addProperty("status", -1); // 操作标志：0未操作，-1状态修改

            tmpobj.addProperty("extraPrice", od.getExtra_price() + "");
            // Staff is empty on each POS line; the staff name travels in the kitchen slips and as
            // its own argument.
            tmpobj.addProperty("staff", "");

            tmpobj.addProperty("start_time", od.getStart_time());
            tmpobj.addProperty("md5_sign", od.getMd5_sign());
            tmpobj.addProperty("dish_price", od.getDish_price());
            tmpobj.addProperty("is_combo", od.getIs_combo());
            tmpobj.addProperty("parent_md5", od.getParent_md5());
            tmpobj.addProperty("category_id", od.getCategory_id());

            Log.i(TAG, "orderdetail is_combo:" + od.getIs_combo()+";parent_md5:"+od.getParent_md5()+";category_id:"+od.getCategory_id());
            Log.i(TAG, "send to pos:start_time:" + od.getStart_time()+";md5_sign:"+od.getMd5_sign());

            jarr.add(tmpobj);
        }

        Log.i(TAG, "order_md5_sign:" + order_md5_sign);
        String company_name = company.getName();
        // A null table name is sent as empty.
        tableName = (tableName == null) ? "" : tableName;

        httpdUtil.sendMenuOrderMessage(tableId,orderid,jarr,CookJarr,company_name, tableName,StaffName,order_md5_sign,order_code);
    }

    /**
     * Packs the order into one MQTT message on the subscription topic. detail and cookdish hold
     * the two arrays as JSON strings inside the outer JSON, with discount fixed at 100 and tips at
     * 0. QoS 2 asks for exactly-once delivery and the message is not retained. SendcurrentOrder
     * calls httpdUtil's method of the same name, not this one.
     */
    public void sendMenuOrderMessage(int tableId,String orderid, JsonArray jarr, JsonArray CookJarr, String company_name, String tableName, String StaffName, String order_md5_sign,String order_code){
        Log.i(TAG, "MenuOrderMessage");
        JsonObject json = new JsonObject();
        json.addProperty("device_id",theGlobalParam.getUniqueAndroidId()+"");
        json.addProperty("table_id",tableId);
        json.addProperty("device_ip",theGlobalParam.getLocalIP());
        json.addProperty("takeaway_mode", theGlobalParam.getTakeaway_mode());
        json.addProperty("print_id", theGlobalParam.getPrinter_id());
        json.addProperty("orderId", orderid);
        json.addProperty("discount", 100);
        json.addProperty("tips", new BigDecimal(0));
        json.addProperty("detail", jarr.toString());
        json.addProperty("cookdish", CookJarr.toString());
        json.addProperty("companyname", company_name);
        json.addProperty("tablename", tableName);
        json.addProperty("staffname", StaffName);
        json.addProperty("orderPay_md5sign", order_md5_sign);
        json.addProperty("order_code",order_code);
        json.addProperty("menu_version",theGlobalParam.getMenuversion());
        json.addProperty("directTo","main");
        json.addProperty("method","MobileOrderMessage2");

        String postContentjson = json.toString();
        // getBytes uses the platform default charset for the payload.
        byte[] postContentjsonByteArray = postContentjson.getBytes();

        MqttMessage msg = new MqttMessage();
        msg.setPayload(postContentjsonByteArray);
        msg.setId(1001);
        msg.setQos(2);
        msg.setRetained(false);
        theGlobalParam.publishToTopic(theGlobalParam.getMqttAndroidClient(), theGlobalParam.getSubscriptionTopic(),msg);
    }

    /**
     * Bound to the looper of the thread that creates the fragment; results from the timer,
     * broadcasts and socket callbacks reach the views through here. Codes: 0 order accepted with a
     * count, 1 refresh, 5 close the waiting dialog, 6 result dialog, 7 back to the menu, 8 printer
     * toast, 9 reconnect.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Closes the waiting dialog and shows the reported count, then reloads the
                    // lines and lets SocketClientOrder choose between the dish menu and a
                    // refreshed total.
                    if (dialogSend != null) {
                        Log.i("PHPDB", "關閉窗口2");
                        final ProgressBar loginProgressBar = (ProgressBar) dialogSend
                                .findViewById(R.id.login_progressBar);
                        loginProgressBar.setVisibility(View.INVISIBLE);

                        dialogSend.dismiss();
                    }

                    int totalnum = msg.getData().getInt("totalnum");   // 有多少个main项目
                    Log.i("PHPDB", "totalNum2:" + totalnum);
                    ((MainActivity) theActivity).changeDishNum(totalnum);

                    orderDetailList = theGlobalParam.getLsFineOrderDetails();
                    SocketClientOrder();
                    break;
                case 1:
                    // socket监听重新刷新数据
                    orderDetailList.clear();
                    SocketClientOrder();
                    break;
                case 5:
                    Log.i("PHPDB", "关闭窗口2");
                    if (dialogSend != null) {
                        final ProgressBar loginProgressBar = (ProgressBar) dialogSend
                                .findViewById(R.id.login_progressBar);
                        loginProgressBar.setVisibility(View.INVISIBLE);

                        dialogSend.dismiss();
                    }
                    break;
                case 6:
                    // Stopping the timer and resetting mTime first keeps a later resend or timeout
                    // from firing after the result is shown.
                    mTime = 0;
                    if (saftytimer != null) {
                        saftytimer.cancel();
                        saftytimer = null;
                    }
                    Log.i(TAG, "showOrderSentDialog");
                    int is_success = msg.getData().getInt("is_success");
                    String message = msg.getData().getString("message");

                    String actionType = msg.getData().getString("actionType");
                    showOrderSentDialog(message, is_success,actionType);
                    break;
                case 7:     //下单成功后，回首页
                    Log.i(TAG, "回首頁");
                    Log.i(TAG, "update table info.");

                    // Outside order-code mode the table info is fetched again before returning to
                    // the menu.
                    if (!theGlobalParam.getOrder_code_mode()) {
                        ((MainActivity) theActivity).askTableInfo(theGlobalParam.getTableId());
                    }
                    ((MainActivity) theActivity).changeToMainDishMenu();
                    ((MainActivity) theActivity).mainMenuSetChecked();

                    break;
                case 8:
                    Toast.makeText(theActivity,theGlobalParam.getLangString("toast_pleaseSetPrint",theActivity.getString(R.string.toast_pleaseSetPrint)), Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Log.i(TAG, "login again");

                    ((MainActivity) theActivity).connServer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 1 after a screen-off event until the next screen-on.
     */
    private int openTheScreen = 0;
    final int tryTimes = 0;

    /**
     * Replaces the waiting dialog with the result dialog. Nothing is shown when the activity is
     * gone, and a result that arrives while a result dialog is still showing is dropped.
     */
    private void showOrderSentDialog(String message, final int is_success,final String  actionType) {
        Log.i(TAG, "showOrderSentDialog,actionType:"+actionType);
        if (dialogSend != null && dialogSend.isShowing()) {
            dialogSend.dismiss();
        }

        if (getActivity() == null) {
            return;
        }

        if (dialogSuccess != null && dialogSuccess.isShowing()) {
            Log.i(TAG, "dialogSuccess is show");
            return;
        }
        dialogSuccess = new Dialog(getActivity(), R.style.dialog);

        dialogSuccess.setContentView(R.layout.dialog_sentorder);
        //隐藏Dialog NavBar
        Log.i("PHPDB", "start to hide dialog bar=================");
        theGlobalParam.hideNavBarDialog(dialogSuccess, getActivity());


        final Button yesbtn = (Button) dialogSuccess.findViewById(R.id.yesbtn2);

        //設置多國語言
        if (theGlobalParam.getIs_multiple_language()) {
            if(!theGlobalParam.getLangString("confirm").isEmpty()){
                yesbtn.setText(theGlobalParam.getLangString("confirm"));
            }
        }

        TextView textView1 = (TextView) dialogSuccess.findViewById(R.id.textView1);
        textView1.setText(message);

        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "onClick:yesbtn2,showOrderSentDialog");
                // A missing POS login turns confirm into a reconnect through case 9 and keeps the
                // order as it is.
                if(actionType !=null && actionType.equals("not_login_pos")){
                    Log.i(TAG, "重新连接POS");
                    myHandler.sendEmptyMessage(9);
                    dialogSuccess.dismiss();
                    return;
                }

                // Only a success clears the order: the in-memory lines, the temporary order table
                // and the order pay data. It then reloads the lines from the local table, redraws
                // the totals and returns to the menu through case 7.
                if (is_success == 1) {
                    theGlobalParam.DeleteOrderDetail();
                    dbManager.deleteTmpOrder();
                    theGlobalParam.deleteOrderPay();
                    theGlobalParam.setLsFineOrderDetails(dbView
                            .getComboTmpOrder());
                    reShowTotalPrice();     //注意:需要重新计算订单的金额
                    myHandler.sendEmptyMessage(7);
                }

                dialogSuccess.dismiss();
            }
        });

        dialogSuccess.show();
    }

    /**
     * Turns one order line in JSON into an OrderDetail and records it in the temporary order
     * table. It returns the line's number, or 0 when a required key is missing.
     */
    private int dealOrderDetail(JSONObject json) {
        Log.i(TAG, "dealOrderDetail::" + json.toString());
        int choosedDishNum = 0;
        try {
            String dishStr = json.getString("dish_id");
            int dishId = 0;
            String dishName = "";
            BigDecimal dishPrice = new BigDecimal(0);

            // number must parse as an int; price is optional and defaults to 0.
            choosedDishNum = Integer.parseInt(json.getString("number"));
            BigDecimal totalprice = new BigDecimal(json.optString("price", "0"));
            // An id starting with 0 is a custom dish whose name follows the first character; its
            // unit price comes from the total, e.g. 25.00 for 3 gives 8.33 after rounding down.
            if (dishStr.startsWith("0")) {   // 自己输入的菜名
                dishName = dishStr.substring(1);
                dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), 2, BigDecimal.ROUND_DOWN);    //反推单价
            } else {
                // Otherwise the name and unit price come from the menu dish, and the JSON price is
                // kept as the line total.
                dishId = Integer.parseInt(dishStr);
                Dish dish = theGlobalParam.getDishByDishid(dishId);
                dishName = dish.getDish_name();
                dishPrice = dish.getDish_price();
            }

            Log.i(TAG, "dealOrderDetail 1 ::" + dishName + "," + dishPrice);

            String orderId = json.getString("order_id");
            int printerid = Integer.parseInt(json.getString("dish_printid"));

            BigDecimal subdishTotalPrice = new BigDecimal(json.optString("dish_addition_price", "0"));
            BigDecimal extraPrice = new BigDecimal(json.optString("extra_price", "0"));

            String dishMemo = json.getString("dish_memo");
            String subInfo = json.getString("dish_additons");
            String subInfoIds = json.getString("dish_addtionids");
            int dishDisscount = Integer.parseInt(json.getString("dish_discount"));
            int seq = json.getInt("seq");
            int status = json.getInt("status");
            int num = json.getInt("num");

            // 封装到OrderDetail对象里面去，然后记录到临时表
            OrderDetail od = new OrderDetail();
            od.setDish_id(dishId);
            od.setOrder_id(orderId);
            od.setSeq(seq);
            od.setStatus(status);
            od.setDish_name(dishName);
            od.setDish_printid(printerid);
            od.setNumber(choosedDishNum);
            od.setDish_price(dishPrice);
            od.setPrice(totalprice);
            od.setDish_memo(dishMemo);
            od.setDish_additons(subInfo);
            od.setDish_addtionids(subInfoIds);
            od.setDish_discount(dishDisscount);
            od.setDish_addition_price(subdishTotalPrice);
            od.setExtra_price(extraPrice);
            od.setNum(num);

            Log.i("PHPDB", "od:" + od.toString());
            String start_time = "";
            // start_time and md5_sign are optional and default to empty.
            if (json.has("start_time")) {
                start_time = json.getString("start_time");
            }

            String md5_sign = "";
            if (json.has("md5_sign")) {
                md5_sign = json.getString("md5_sign");
            }

            od.setStart_time(start_time);
            od.setMd5_sign(md5_sign);
            Log.i(TAG, "md5_sign:" + md5_sign + ";" + od.getMd5_sign() + ";start_time:" + start_time);

            Log.i("PHPDB", "記錄到臨時表4。");
            dbManager.recordToTmpOrder(od);
            Log.i(TAG, "Succ to append od2");
            return choosedDishNum;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
