/*
 * A settings dialog where staff choose between table mode and takeaway mode, pick the room and
 * table for this device, and pick a takeaway printer. onCreate reads the saved TableRoomSet row
 * and the cached room and table lists, fills three spinners and preselects the saved room, table
 * and printer. Radio, checkbox and spinner listeners then update the mode, id and name fields as
 * the user changes them. On confirm, onClick saves those fields through DBManager, copies them
 * into GlobalParam, clears the pending order state and hands control back to MainActivity. The
 * context must be a MainActivity whose application object is a GlobalParam, because both are cast
 * directly.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.Table;
import com.zenneria.model.TableRoomSet;

import java.util.ArrayList;
import java.util.List;

//主要是配置桌位和外卖模式
public class TableAndRoomSetDialog extends Dialog  implements View.OnClickListener  {
    private String TAG = "TableAndRoomSetDialog";

    private Button confirmBtn;
    private Button cancleBtn;
    private Context context;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private DBView dbView;

    private RadioGroup table_setting_radiogroup;
    private RadioButton set_table_no;
    private RadioButton set_takeaway;
    private CheckBox takeaway_mode_checkbox;
    private RelativeLayout table_setting_body;
    private LinearLayout LinearLayout2;
    private LinearLayout LinearLayout3;
    private LinearLayout TakeawayBody;
    private LinearLayout TakeawayBody2;
    private TextView tv_manager;

    /**
     * takeaway_mode is 1 when the takeaway checkbox is ticked and 0 otherwise; set_type is 0 for
     * the table radio button and 1 for takeaway; printerId starts from the saved setting and
     * changes only when a printer is picked.
     */
    private int takeaway_mode,set_type, printerId;
    private String printerName;

    private Spinner printer_spinner, roomSp, tableSp;
    private ArrayAdapter<String> roomAdapter, tableAdapter, printerAdapter;
    private ProgressBar loginProgressBar;


    /**
     * These fields hold the current choice that confirm saves: roomId and roomName come from the
     * room spinner, and tableId and tableName come from the saved setting or the table spinner.
     */
    private int roomId;
    private String roomName;
    private int tableId;
    private String tableName;
    /**
     * Each name list holds one spinner's display strings in the same order as its model list, so
     * one spinner position indexes both lists.
     */
    List<String> roomNameList = new ArrayList<>();
    List<String> tableNameList = new ArrayList<>();
    List<String> printerList = new ArrayList<>();
    private List<Room> lsRoom;
    /**
     * Tables of the selected room, replaced on each room change; onCreate and the room listener
     * never leave it null, so the table listener can index it.
     */
    private List<Table> lsTableByRoom;
    private List<Printer> lsPrinter;

    /**
     * Set when no rooms are cached or stored; confirm then refuses to save.
     */
    private boolean isNoData = false;

    /**
     * Only stores the context; views and data are bound later in onCreate.
     */
    public TableAndRoomSetDialog(Context context) {
        super(context);
        this.context=context;
    }

    /**
     * @param context 上下文对象
     * @param theme 主题
     */
    public TableAndRoomSetDialog(Context context,int theme) {
        super(context,theme);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_table_setting_dialog);
        // The application object is cast to GlobalParam, so the dialog only works inside an
        // application of that type.
        theGlobalParam = (GlobalParam)context.getApplicationContext();
        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);

        // Rooms and tables are reloaded from the local database only when the room cache is empty;
        // a filled room cache is reused, and the table cache is not reloaded on its own.
        if(theGlobalParam.getLsRoom() == null || theGlobalParam.getLsRoom().size() == 0 ){
            theGlobalParam.setLsRoom(dbView.queryRoom());
            theGlobalParam.setLsTableInfo(dbView.queryTable());
        }

        confirmBtn = (Button) findViewById(R.id.d_login_confirm);
        cancleBtn = (Button) findViewById(R.id.d_login_cancle);
        table_setting_body = (RelativeLayout) findViewById(R.id.table_setting_body);
        LinearLayout2 = (LinearLayout) findViewById(R.id.LinearLayout2);
        LinearLayout3 = (LinearLayout) findViewById(R.id.LinearLayout3);
        TakeawayBody = (LinearLayout) findViewById(R.id.TakeawayBody);
        TakeawayBody2 = (LinearLayout) findViewById(R.id.TakeawayBody2);
        tv_manager = (TextView) findViewById(R.id.tv_manager);

        // Defaults used when no setting row exists: table mode, takeaway off and printer id 0.
        set_type = 0;
        takeaway_mode = 0;
        int curPrinterId = 0;

        TableRoomSet tableRoomSet = dbView.queryTableRoomSet();
        if (tableRoomSet!= null) {
            takeaway_mode = tableRoomSet.getTakeaway_mode();
            set_type = tableRoomSet.getSet_type();
            // printerId keeps the saved id, and curPrinterId is used below to find that printer's
            // spinner position.
            printerId = curPrinterId = tableRoomSet.getPrinter_id();
        }

        takeaway_mode_checkbox  = (CheckBox) findViewById(R.id.takeway_mode_checkbox);
        if (takeaway_mode == 1) {
            takeaway_mode_checkbox.setChecked(true);
        }else{
            takeaway_mode_checkbox.setChecked(false);
        }

        //监听器
        takeaway_mode_checkbox .setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(takeaway_mode_checkbox .isChecked()){
                    takeaway_mode = 1;
                }else{
                    takeaway_mode = 0;
                }
                Log.i(TAG, "takeaway_mode:"+takeaway_mode);
            }
        });
        table_setting_radiogroup = (RadioGroup) findViewById(R.id.table_setting_radiogroup);
        set_table_no = (RadioButton) findViewById(R.id.set_table_no);
        set_takeaway = (RadioButton) findViewById(R.id.set_takeaway);

        // A RadioGroup keeps a single listener, so settingType, called a few lines below, replaces
        // this one, and only settingType's version is active afterwards.
        table_setting_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.set_table_no:
                        set_type = 0;
                        break;
                    case R.id.set_takeaway:
                        set_type = 1;
                        break;
                }
                Log.i(TAG, "set_type:"+set_type);
            }
        });

        // The listener is installed before the setChecked calls, so checking a button also runs
        // the display method and rewrites set_type. For example, a saved set_type of 1 with
        // takeaway_mode 0 checks the table button, and that sets set_type back to 0.
        settingType();
        // The takeaway panel opens only when both the saved type and the takeaway flag are 1; any
        // other mix opens in table mode.
        if (set_type == 1 && takeaway_mode == 1){
            set_takeaway.setChecked(true);
            displayTakeawaySetup();
        }else{
            set_table_no.setChecked(true);
            displayTableSetup();
        }

        printer_spinner = (Spinner) findViewById(R.id.printer_spinner);
        lsPrinter = dbView.queryPrinter();
        // Position of the saved printer, which stays 0 (the first printer) when no id matches. For
        // example, printers with ids 3 and 7 and a saved id of 7 give curIndex 1.
        int curIndex = 0;
        if (lsPrinter != null && lsPrinter.size() > 0){
            int i = 0;
            for (Printer printer : lsPrinter) {
                printerList.add(printer.getPrinter_name());
                if (printer.getPrinter_id() == curPrinterId){
                    curIndex = i;
                }

                i++;
            }

            // printerName follows curIndex, but printerId keeps the saved value until the user
            // picks a printer. With no match, the first printer's name is shown while the saved id
            // is kept.
            printerName = printerList.get(curIndex);

            printerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, printerList);
            printerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            printer_spinner.setAdapter(printerAdapter);
            // With no printers, the spinner gets no adapter, printerList stays empty and printerId
            // keeps its saved or zero value.
            printer_spinner.setSelection(curIndex,true);

            printer_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    printerName = printerList.get(arg2);
                    printerId = lsPrinter.get(arg2).getPrinter_id();
                    Log.i(TAG, "selected printer:Id=>"+printerId + ";name:"+printerName);
                    // All three spinners call hideNavBar with this dialog's window on every
                    // selection and on no selection.
                    theGlobalParam.hideNavBar(getWindow());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    theGlobalParam.hideNavBar(getWindow());
                }
            });
        }

        loginProgressBar = (ProgressBar)findViewById(R.id.login_progressBar);
        loginProgressBar.setVisibility(ProgressBar.INVISIBLE);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

        // Larger text and padding are used only when the screen is at least 1280 wide and 1024
        // high; both conditions must hold.
        if(theGlobalParam.getScreenHeight()>=1024 && theGlobalParam.getScreenWidth()>=1280) {
            //高分辨率
            confirmBtn.setTextSize(20f);
            confirmBtn.setPadding(15, 10, 15, 10);
            cancleBtn.setTextSize(20f);
            cancleBtn.setPadding(15, 10, 15, 10);
        }

        // The setting row is read again here for the saved room id, table id and table name.
        TableRoomSet trset = dbView.queryTableRoomSet();
         String curTableName = trset.getTable_name();
        int  curRoomId = trset.getRoom_id();
        int  curTableId = trset.getTable_id();
        int curRoomIndex = 0, curTableIndex = 0;

        roomSp = (Spinner) findViewById(R.id.roomandtableset_room_spinner);
        tableSp = (Spinner) findViewById(R.id.roomandtableset_table_spinner);

        lsRoom = theGlobalParam.getLsRoom();

        // With no rooms, the room and table adapters, both spinner listeners and the language
        // relabelling below are all skipped.
        if (lsRoom == null || lsRoom.size() == 0 ){
            isNoData = true;
            Toast.makeText(context, theGlobalParam.getLangString("need_renovatedata", context.getString(R.string.need_renovatedata)), Toast.LENGTH_SHORT).show();
        }else{
            int i = 0;
            for (Room room : lsRoom) {
                roomNameList.add(room.getRoom_name());
                // Matches by id. For example, rooms with ids 5, 8 and 9 and a saved room id of 9
                // give curRoomIndex 2.
                if (room.getRoom_id() == curRoomId ){
                    curRoomIndex = i;
                }
                i ++;
            }

            // curRoomIndex stays 0 when the saved room id is not found, so the first room is
            // preselected and its id becomes roomId.
            roomName = roomNameList.get(curRoomIndex);
            roomId = lsRoom.get(curRoomIndex).getRoom_id();
            roomAdapter =new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, roomNameList);
            roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roomSp.setAdapter(roomAdapter);
            roomSp.setSelection(curRoomIndex,true);

            // Tables are looked up by room name, not id; a null result is replaced by an empty
            // list so the loop and the size check below still work.
            lsTableByRoom = theGlobalParam.getTablesByRoom(roomName);
            if (lsTableByRoom == null) lsTableByRoom = new ArrayList<>();

            i =0;
            for (Table table : lsTableByRoom) {
                tableNameList.add(table.getM_tablename());

                // When the saved table is in this room, the name from the list replaces the stored
                // table name.
                if (table.getM_tableid() == curTableId) {
                    curTableName = table.getM_tablename();
                    curTableIndex = i;
                }
                i ++;
            }

            tableAdapter =new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, tableNameList);
            tableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tableSp.setAdapter(tableAdapter);
            tableSp.setSelection(curTableIndex, true);
            printer_spinner = (Spinner) findViewById(R.id.printer_spinner);

            // A saved table id of 12 is kept even if it is not in the listed room. A saved id of 0
            // takes the room's first table. If the room has no tables, tableId stays 0 and confirm
            // shows "table id invalid".
            if (curTableId >0  ) {
                tableId = curTableId;
                tableName =curTableName;

            }else if (lsTableByRoom.size() > 0) {
                tableId = lsTableByRoom.get(0).getM_tableid();
                tableName = lsTableByRoom.get(0).getM_tablename();
            }

            //房间数据改变事件
            roomSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                    // A room change rebuilds tableNameList and a new adapter from the new room's
                    // tables; tableId and tableName are not updated here and change only when the
                    // table spinner reports a selection.
                    roomName = roomNameList.get(arg2);
                    roomId = lsRoom.get(arg2).getRoom_id();
                    theGlobalParam.hideNavBar(getWindow());

                    Log.i("**刷新tableSp数据**", "=======");
                    lsTableByRoom = theGlobalParam.getTablesByRoom(roomName);
                    if (lsTableByRoom == null) lsTableByRoom = new ArrayList<>();

                    // A new list object is created, and the previous adapter keeps the old list.
                    tableNameList = new ArrayList<>();
                    for (Table table : lsTableByRoom) {
                        tableNameList.add(table.getM_tablename());
                    }
                    //刷新桌台列表
                    tableAdapter =new ArrayAdapter<>(context,android.R.layout.simple_spinner_item, tableNameList);
                    tableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tableSp.setAdapter(tableAdapter);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                    theGlobalParam.hideNavBar(getWindow());
                }
            });


            tableSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                    // The position indexes lsTableByRoom, which matches the adapter because both
                    // were built from the same list.
                    tableId = lsTableByRoom.get(arg2).getM_tableid();
                    tableName = lsTableByRoom.get(arg2).getM_tablename();
                    theGlobalParam.hideNavBar(getWindow());
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                    theGlobalParam.hideNavBar(getWindow());
                }
            });

            // A label is replaced only when multi-language is on and its lookup returns non-empty
            // text; otherwise the layout's text stays.
            if (theGlobalParam.getIs_multiple_language()) {
                if(!theGlobalParam.getLangString("table2").isEmpty()) {
                    set_table_no.setText(theGlobalParam.getLangString("table2"));
                }
                if(!theGlobalParam.getLangString("takeway").isEmpty()) {
                    set_takeaway.setText(theGlobalParam.getLangString("takeway"));
                }
                if(!theGlobalParam.getLangString("password_tips").isEmpty()) {
                    tv_manager.setText(theGlobalParam.getLangString("password_tips"));
                }
                if(!theGlobalParam.getLangString("room").isEmpty()) {
                    TextView textView2 = ((TextView) findViewById(R.id.textView2));
                    textView2.setText(theGlobalParam.getLangString("room"));
                }
                if(!theGlobalParam.getLangString("table").isEmpty()) {
                    TextView textView3 = ((TextView) findViewById(R.id.textView3));
                    textView3.setText(theGlobalParam.getLangString("table"));
                }
                if(!theGlobalParam.getLangString("takeway_mode_checkbox").isEmpty()) {
                    TextView textView6 = ((TextView) findViewById(R.id.textView6));
                    textView6.setText( theGlobalParam.getLangString("takeway_mode_checkbox"));
                }
                if(!theGlobalParam.getLangString("takeway_mode_printer").isEmpty()) {
                    TextView textView62 = ((TextView) findViewById(R.id.textView62));
                    textView62.setText( theGlobalParam.getLangString("takeway_mode_printer"));
                }
                if(!theGlobalParam.getLangString("savesetting").isEmpty()){
                    confirmBtn.setText(theGlobalParam.getLangString("savesetting"));
                }
                if(!theGlobalParam.getLangString("cancel").isEmpty()){
                    cancleBtn.setText(theGlobalParam.getLangString("cancel"));
                }
            }

        }
    }


    /**
     * 设置监听类型
     */
    private void settingType(){
        // Installs the radio listener that both switches panels and sets set_type.
        Log.i(TAG, "settingType");
        // Unlike the listener it replaces in onCreate, this one also shows the matching panel
        // before storing the type.
        table_setting_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i){
                    case R.id.set_table_no:
                        Log.i(TAG, "Table Mode");
                        displayTableSetup();
                        set_type = 0;
                        break;
                    case R.id.set_takeaway:
                        Log.i(TAG, "Takeaway Mode");
                        displayTakeawaySetup();
                        set_type = 1;
                        break;
                }
            }
        });

    }

    /**
     * 设置桌台
     */
    private void displayTableSetup(){
        // Shows the settings body with the room and table rows (LinearLayout2 and LinearLayout3)
        // and hides both takeaway sections; tv_manager gets the table label, falling back to the
        // string resource.
        Log.i(TAG, "displayTableSetup");
        tv_manager.setText(theGlobalParam.getLangString("table2", context.getString(R.string.table2)));

        table_setting_body.setVisibility(View.VISIBLE);
        LinearLayout2.setVisibility(View.VISIBLE);
        LinearLayout3.setVisibility(View.VISIBLE);

        TakeawayBody.setVisibility(View.GONE);
        TakeawayBody2.setVisibility(View.GONE);

    }

    /**
     * 设置外卖
     */
    private void displayTakeawaySetup(){

        // Mirror of displayTableSetup: shows both takeaway sections, keeps the body visible, hides
        // the room and table rows, and labels tv_manager with the takeaway text.
        Log.i(TAG, "displayTakeawaySetup");
        tv_manager.setText(theGlobalParam.getLangString("takeway", context.getString(R.string.takeway)));
        TakeawayBody.setVisibility(View.VISIBLE);
        TakeawayBody2.setVisibility(View.VISIBLE);

        table_setting_body.setVisibility(View.VISIBLE);
        LinearLayout2.setVisibility(View.GONE);
        LinearLayout3.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {

        // Only the confirm and cancel buttons are registered with this listener, so the default
        // branch only logs.
        switch (v.getId()) {
            case R.id.d_login_confirm:
                Log.i(TAG, "onClick:d_login_confirm");
                // The progress bar is shown before validation runs.
                loginProgressBar.setVisibility(ProgressBar.VISIBLE);
                if (isNoData) {
                    Toast.makeText(context, theGlobalParam.getLangString("need_renovatedata", context.getString(R.string.need_renovatedata)), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Zero means no table was chosen or the room has none. This check runs before the
                // takeaway override below, so takeaway mode still needs a valid table selection to
                // save.
                if (tableId == 0){
                    Toast.makeText(context, "table id invalid",Toast.LENGTH_SHORT).show();
                    return;
                }

                theGlobalParam.getTableId();


                // In takeaway mode, the saved table becomes id 0 with the localized takeaway
                // label, so the stored row, the globals and askTableInfo all receive table id 0.
                if (takeaway_mode == 1) {
                    tableName = theGlobalParam.getLangString("takeway", context.getString(R.string.takeway));
                    tableId = 0;
                }

                // The setting is saved to the database before the globals are updated; roomId,
                // roomName, set_type and printerId are written as chosen.
                dbManager.updateTableRoomSetting(roomId, roomName, tableId, tableName,set_type,takeaway_mode,printerId);

                theGlobalParam.setTableId(tableId);
                theGlobalParam.SetTableName(tableName);
                theGlobalParam.setTakeaway_mode(takeaway_mode);
                theGlobalParam.setPrinter_id(printerId);

                Log.i("=======设置房间数据=========", tableName);
                //删除临时数据
                theGlobalParam.DeleteOrderDetail();
                dbManager.deleteTmpOrder();
                theGlobalParam.deleteOrderPay();
                theGlobalParam.setCode("");
                theGlobalParam.setCurOrderId("");
                theGlobalParam.setTableStatus(0);

                Toast toast=Toast.makeText(context,theGlobalParam.getLangString("toast_uisetFragment_savesuccessful", context.getString(R.string.toast_uisetFragment_savesuccessful)),Toast.LENGTH_SHORT);
                toast.show();

                //清除叫服务和叫上水标志
                theGlobalParam.set_bCalledService(false);
                // After the service and water call flags are cleared, MainActivity switches to the
                // dish type view before any table query.
                theGlobalParam.set_bCalledWater(false);
                ((MainActivity) context).changeToDishTypeView();

                Log.i(TAG, "TableAndRoomSetFragment: set new table");
                loginProgressBar.setVisibility(ProgressBar.INVISIBLE);
                //非点餐码模式下，修改设置后需要向服务器查询桌台信息
                if (!theGlobalParam.getOrder_code_mode()) {
                    // Outside order-code mode, the open-table dialog flag is set and MainActivity
                    // is asked for table info using the table id that was just saved.
                    Log.i(TAG, "asktableinfo:" + tableId);
                    theGlobalParam.setIsShowOpenTableDialog(true);
                    ((MainActivity) context).askTableInfo(tableId);
                }

                // The dialog closes on every path that reaches the save, whether or not table info
                // is requested.
                dismiss();
                break;

            case R.id.d_login_cancle:
                //取消
                Log.i(TAG, "onClick:d_login_cancle");
                //==隐藏输入法键盘
                InputMethodManager manager2 = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
                // getCurrentFocus is null when no view in the dialog has focus; the keyboard is
                // hidden only when one does.
                if (getCurrentFocus() != null) {
                    manager2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                ((MainActivity) context).changeToDishTypeView();
                // Cancel saves nothing, so the previous setting stays in the database and in
                // GlobalParam.
                loginProgressBar.setVisibility(ProgressBar.INVISIBLE);
                dismiss();
                break;

            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

    //点击非密码输入区域，取消弹出键盘
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on a touch down that reaches the dialog while a focused view has
        // a window token; the event is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getCurrentFocus() != null) {
                if ( getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager manager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    //返回时隐藏键盘并关闭对话框
    public void onBackPressed() {
        //==隐藏输入法键盘
        InputMethodManager manager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Unlike cancel, this path closes the dialog without switching MainActivity's view.
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        dismiss();
    }

    //返回键：切换到主菜单并关闭对话框
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key switches MainActivity to the main dish menu, which is a different view from
        // the one cancel shows, and closes the dialog; the method returns false for every key, so
        // it never reports a key as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity mainAct = (MainActivity) context;
            mainAct.changeToMainDishMenu();
            dismiss();
            return false;
        } else {
            return false;
        }
    }

}
