/*
 * Lets the user choose the room and table this device serves, using two spinners, and saves that
 * choice. onCreateView fills the shared room and table cache in GlobalParam if it is empty, then
 * reads the stored TableRoomSet to preselect both spinners. Choosing a room rebuilds the table
 * spinner for that room. Choosing a table updates tableId and tableName. The save button checks
 * these fields, writes them to the database and to GlobalParam, clears the current order state and
 * reloads the ordering views in MainActivity.
 */
package com.pelmeria.smartorderclientw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Room;
import com.zenneria.model.Table;
import com.zenneria.model.TableRoomSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：餐桌与房间设置
 *
 */
public class TableAndRoomSetFragment extends Fragment {

    protected static final String TAG = "TableAndRoomSetFragment";

    /**
     * The current selection. Both spinner listeners and onCreateView write these, and the save
     * handler reads them, so they must stay in step with the spinners.
     */
    private String roomName; // 房间名称
    private String tableName;//台位名称
    private int roomId;//房间ID
    private int tableId;//台位ID

    /**
     * This is the application context cast to GlobalParam, so its cached lists and order state are
     * shared across the whole app.
     */
    private GlobalParam theGlobalParam;
    private Button saveBtn;      //保存按钮
    private DBManager dbManager;
    private DBView dbView;
    private Spinner roomSp;
    private Spinner tableSp;

    /**
     * Positions match roomNameList one to one, so a spinner position can index both lists.
     */
    private List<Room> lsRoom;//房间

    List<String> roomNameList = new ArrayList<String>();
    private ArrayAdapter<String> roomAdapter;
    private List<Table> lsTableByRoom;//根据房间取台位
    /**
     * The room listener replaces this field with a new list. It is not cleared in place.
     */
    List<String> tableNameList = new ArrayList<String>();
    private ArrayAdapter<String> tableAdapter;

    /**
     * Set only when there are no rooms. onCreateView then returns before any listener or save
     * handler is attached.
     */
    private boolean isNoData = false;//无数据则不允许保存

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Builds the view and preselects the stored room and table. It seeds the selection fields so
     * that saving works even if the user never touches a spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_table_setting2_b, container, false);

        theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
        this.dbManager = DBManager.getInstance(getActivity());
        this.dbView = DBView.getInstance(getActivity());
        // Rooms and tables are reloaded together, but only when the room cache is empty. A cache
        // that already has rooms is used as it is.
        if(theGlobalParam.getLsRoom()==null||theGlobalParam.getLsRoom().size()==0) {
            theGlobalParam.setLsRoom(dbView.queryRoom());
            theGlobalParam.setLsTableInfo(dbView.queryTable());
        }
        TableRoomSet trset = dbView.queryTableRoomSet();
        String curTableName = trset.getTable_name();
        int curRoomId = trset.getRoom_id();
        int curTableId = trset.getTable_id();

        int roomidx = 0;
        int tableidx = 0;

        roomSp = (Spinner) view.findViewById(R.id.roomandtableset_room_spinner);
        tableSp = (Spinner) view.findViewById(R.id.roomandtableset_table_spinner);

        // 房间
        this.lsRoom = theGlobalParam.getLsRoom();
        if (lsRoom == null || lsRoom.size() == 0) {
            this.isNoData = true;
            Toast.makeText(getActivity(), R.string.need_renovatedata, Toast.LENGTH_SHORT).show();
            return view;
        } else {
            // cnt follows the list position. If no room matches, roomidx stays 0. If several
            // match, the last one wins. Example: room ids [3, 7, 9] with stored id 7 give roomidx
            // 1.
            int cnt = 0;
            for (Room one : lsRoom) {
                this.roomNameList.add(one.getRoom_name());
                if (one.getRoom_id() == curRoomId) roomidx = cnt;
                cnt++;
            }
            // Taken from the chosen index, so with no match the first room is used.
            roomName = this.roomNameList.get(roomidx);
            roomId = lsRoom.get(roomidx).getRoom_id();
        }

        this.roomAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, this.roomNameList);
        this.roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.roomSp.setAdapter(roomAdapter);
        this.roomSp.setSelection(roomidx, true);

        // 台位
        lsTableByRoom = theGlobalParam.getTablesByRoom(roomName);
        if(lsTableByRoom==null) lsTableByRoom = new ArrayList<Table>();

        int cnt = 0;
        // A matching table also replaces the stored table name with the current one. Example:
        // stored id 12 matching the table at position 2 gives tableidx 2 and that table's name.
        for (Table one : lsTableByRoom) {
            this.tableNameList.add(one.getM_tablename());
            if (one.getM_tableid() == curTableId) {
                tableidx = cnt;
                curTableName = one.getM_tablename();
            }
            cnt++;
        }

        this.tableAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,this.tableNameList);
        this.tableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.tableSp.setAdapter(tableAdapter);
        this.tableSp.setSelection(tableidx, true);

        // A positive stored table id is kept even when no table in the current room list matches
        // it; only a zero or negative id falls back to the first table, and with no tables in the
        // room tableId stays 0, so saving is refused.
        if (curTableId > 0) {
            tableId = curTableId;
            tableName = curTableName;
        } else if (lsTableByRoom.size() > 0) {
            tableId = lsTableByRoom.get(0).getM_tableid();
            tableName = lsTableByRoom.get(0).getM_tablename();
        }

        // Only the room fields and the table list change here. tableId and tableName keep their
        // old values until the table spinner reports a selection.
        this.roomSp
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // 设定房间名称和ID
                        roomName = roomNameList.get(arg2);
                        roomId = lsRoom.get(arg2).getRoom_id();

                        Log.i("**刷新tableSp数据**","=======");
                        // 通过房间获取台位信息
                        lsTableByRoom = theGlobalParam.getTablesByRoom(roomName);
                        if(lsTableByRoom==null) lsTableByRoom = new ArrayList<Table>();
                        //初始化台位列表
                        tableNameList = new ArrayList<String>();
                        for (Table one : lsTableByRoom) {
                            tableNameList.add(one.getM_tablename());
                        }

                        // 将可选内容与ArrayAdapter连接起来
                        tableAdapter = new ArrayAdapter<String>(
                                getActivity(),
                                android.R.layout.simple_spinner_item,
                                tableNameList);
                        // 设置下拉列表的风格
                        tableAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        tableSp.setAdapter(tableAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        tableSp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // arg2 indexes lsTableByRoom directly. This works because the adapter's list was
                // built from that list in the same order.
                tableId = lsTableByRoom.get(arg2).getM_tableid();
                tableName = lsTableByRoom.get(arg2).getM_tablename();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 保存设置
        this.saveBtn = (Button) view.findViewById(R.id.tableandroomset_savebtn);
        this.saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "onClick:saveBtn");

                // This branch is never reached here: isNoData is set only on the path that returns
                // before the save handler is attached.
                if (isNoData){//无数据则不允许保存
                    Toast.makeText(getActivity(), R.string.need_renovatedata, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A tableId of 0 means no table was ever chosen, for example when the stored id is
                // not positive and the room has no tables.
                if(tableId == 0){
                    Toast.makeText(getActivity(), "table id invalid", Toast.LENGTH_SHORT).show();
                    return;
                }
                //以前的台位
                int tmpId = theGlobalParam.getTableId();
                // The database is written before GlobalParam, so the stored setting and the
                // in-memory state agree once the handler finishes.
                dbManager.updateTableRoomSetting(roomId, roomName, tableId, tableName);
                // 设置全局参数
                theGlobalParam.setTableId(tableId);
                theGlobalParam.SetTableName(tableName);
                Log.i("=======设置房间数据=========",tableName);


				/*****设置完清空数据库中旧的订单数据*****/
                theGlobalParam.DeleteOrderDetail();
                // Order data left from the previous table is removed, so it cannot carry over to
                // the new table.
                dbManager.deleteTmpOrder();
                theGlobalParam.deleteOrderPay();

                // Clears the current order code and id, and resets the table status.
                theGlobalParam.setCode("");
                theGlobalParam.setCurOrderId("");
                theGlobalParam.setTableStatus(0);  //空桌

                Toast toast = Toast.makeText(getActivity(), R.string.toast_uisetFragment_savesuccessful, Toast.LENGTH_SHORT);
                toast.show();

                // Clears the service-call and water-call flags before MainActivity switches back
                // to the dish type and dish views.
                theGlobalParam.set_bCalledService(false);
                theGlobalParam.set_bCalledWater(false);

                // 重新加载点菜界面
                ((MainActivity) getActivity()).changeToDishTypeView();
                ((MainActivity) getActivity()).changeToDishesView();
                Log.i(TAG, "TableAndRoomSetFragment: set new table");

            }
        });


        // Listeners are attached only on this path. The early return when there are no rooms
        // leaves the spinners and save button inactive.
        return view;
    }
}
