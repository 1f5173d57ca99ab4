/*
 * Keeps one table device's view of its current order in step with the server. The order lives in
 * three places: the shared GlobalParam object, the temporary order table written through DBManager
 * and read back through DBView, and the listeners registered per ZenneRiaEvent. Incoming handlers
 * gate most messages with checkCurTable and checkCurOrder, then change GlobalParam and the temp
 * table. They finish by passing the original JSON text to dispatchEvent, which calls each listener
 * method by reflection. Outgoing send methods build a RemoteCall with the message fields plus
 * "directTo":"main" and pass it to send. SetDBAndGlobal must run before any handler that touches
 * order state.
 */
package net.branedor.client;

import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.branedor.ZenneRiaEvent;
import net.branedor.protocols.json.RemoteCall;

/**
 * Extends BraneDorClient. Handlers here mutate shared objects passed in from outside, so
 * GlobalParam and the database stay the single source of truth for the current table and order.
 */
public class SmartLobbyClient extends BraneDorClient {
	/**
	 * Holds, for each event, a map from callback method name to target object. Because the inner
	 * key is the method name, registering the same name again for a second object replaces the
	 * first.
	 */
	private Map<ZenneRiaEvent, Map<String, Object>> listeners = new EnumMap<ZenneRiaEvent, Map<String, Object>>(ZenneRiaEvent.class);
	private GlobalParam theGlobalParam;
	private DBView dbView;
	private DBManager dbManager;
	private static final String TAG="Client SmartLobbyClient";
	public SmartLobbyClient(String host, int port) {
		super(host, port);
	}
	/**
	 * Stores the collaborators used by nearly every handler. Until this runs they are null, so any
	 * order, printer or login handler would throw NullPointerException on its first access.
	 */
	public  void SetDBAndGlobal(DBView dv, DBManager dm, GlobalParam gp){
		dbView=dv;dbManager=dm;theGlobalParam=gp;
	}
	
	//==============Start : Some basic Implementations of BraneDorClient=============
	/**
	 * Called when client is connected
	 */
	@Override
	protected void onConnect(String connectMessage) {
		// Only logs; no listener is notified on connect.
		Log.i("connectMessage", connectMessage);

	}

	/**
	 * Called when client is disconnected; notifies the onCloseSocket listeners
	 */
	@Override
	protected void onDisconnect(String disconnectMessage) {
		Log.i("onDisconnect", disconnectMessage);
		// Builds a fixed JSON payload so onCloseSocket listeners receive a JsonObject of the same
		// shape as a server message, with stop, directTo and method fields.
		dispatchEvent(ZenneRiaEvent.onCloseSocket, "{\"stop\":\"1\",\"directTo\":\"main\",\"method\":\"disconn\"}");
	}

	/**
	 * Called on connection fail
	 */
	@Override
	protected void onConnectFail(Exception exception) {
		// Failure is only logged; no event is dispatched and nothing retries here.
		Log.i("err:", exception.toString());
	}
	//==============End : Some basic Implementations of BraneDorClient=============
	
	@Override
	public void onLogin(JsonObject json) {
		// Requires both serverResponse and prnsize in the message. A prnsize above 0 marks the
		// printer online, and nothing in this method sets the flag back to false. The whole
		// message is then forwarded to onWaiterLogin listeners.
		Log.i("====onLogin======", json.get("serverResponse").getAsString());
		if(json.get("prnsize").getAsInt()>0){
			theGlobalParam.setbPrnOnline(true);
		}
		Log.i(TAG,"Login sendAskTableInfo");
		dispatchEvent(ZenneRiaEvent.onWaiterLogin,json.toString());
	}

	@Override
	public void onLoginError(JsonObject json) {
		// Logs the error text only; listeners are not told.
		Log.i("====onLoginError======", json.get("error").getAsString());
		
			
	}

	@Override
	public void onEndCall(JsonObject json) {
		Log.i("====onEndCall======", json.get("serverResponse").getAsString());
	}

	@Override
	public void refreshmenutime(JsonObject json) {
		// Passes the message through unchanged, with no table or order gate.
		dispatchEvent(ZenneRiaEvent.onRefreshMenuTime,json.toString());
	}

	@Override
	public void refreshhappyhour(JsonObject json) {
		dispatchEvent(ZenneRiaEvent.onRefreshHappyHour,json.toString());
	}

	@Override
	public void OnSyncData(JsonObject json) {
		// Requires a string "content" field for the log call, then forwards the whole message to
		// onSyncData listeners.
		Log.i("====OnSyncData======", json.get("content").getAsString());
		dispatchEvent(ZenneRiaEvent.onSyncData,json.toString());		
			
	}
	@Override
	public void OnRefreshData(JsonObject json) {
		Log.i(TAG,"OnRefreshmenutime,json:"+json.toString());
		// Forwards without a table check, unlike changeTable, which dispatches the same event only
		// for the destination table.
		dispatchEvent(ZenneRiaEvent.onRefreshData,json.toString());		
			
	}
	
	@Override
	public void OnSyncPrinter(JsonObject json){
		Log.i("====OnSyncPrinter======", json.get("content").getAsString());
		// content: "id,ip,...;id,ip,...;...;mainPrinterId"
		String arr[]=json.get("content").getAsString().split(";");
		String tarr[];
		for(int i=0;i<arr.length-1;i++){
			tarr=arr[i].split(",");
			// Each segment needs at least three comma-separated fields and a numeric first field,
			// or this throws and stops the sync.
			dbManager.updatePrintIp(Integer.parseInt(tarr[0]), tarr[1], tarr[2]);
		}
		// Reloads the printer list only after all IP updates, so GlobalParam sees the new
		// addresses.
		theGlobalParam.setLsPrinter(dbView.queryPrinter());
		String mainpid=arr[arr.length-1];
		// Skips main-printer changes when the final segment is empty. GlobalParam and the
		// ui-settings row are updated together so they agree.
		if(mainpid!=null&&mainpid.length()>0){
			int pid =Integer.parseInt(mainpid);
			theGlobalParam.setMainPrinter(pid);
			dbManager.updateUisetMainPrintid(pid);
		}
		dispatchEvent(ZenneRiaEvent.onSyncPrinter,json.toString());
		
	}
	
	/**
	 * 開台：設為當前訂單，訂單變更時清除舊的明細，並建立新的付款記錄。
	 * @param json
	 */
	public void onActive(JsonObject json) {
		Log.i("=====onActive======", json.toString());
		String orderId = json.get("orderid").getAsString();
		String deviceid = json.get("deviceid").getAsString();
		int number = Integer.parseInt(json.get("number").getAsString());
		// Read before the order id is overwritten two lines below; otherwise the comparison could
		// never see a change of order.
		String oldorderid = theGlobalParam.getCurOrderId();
		String code = json.get("code").getAsString();
		Log.i("=====onActive======", code);
		theGlobalParam.setCode(code);
		theGlobalParam.setCurOrderId(orderId);
		theGlobalParam.setTableStatus(2);
		// Only a different order drops the old details and the temp table and tells onCancelTable
		// listeners. Re-opening the same order keeps its items.
		if(!orderId.equals(oldorderid)){
			theGlobalParam.DeleteOrderDetail();
			dbManager.deleteTmpOrder();
			theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
			dispatchEvent(ZenneRiaEvent.onCancelTable, json.toString());
		}
		
		// The start time comes from this device's clock in local-time format, not from the server
		// message.
		Date curDate=new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            
        String starttime=sdf.format(curDate);
        OrderPay oPay = new OrderPay();
        oPay.setTable_id(Integer.parseInt(deviceid));
        oPay.setOrder_id(orderId);
        oPay.setPeople_num(number);
        oPay.setStatus(0);
        oPay.setDiscount(100);
        oPay.setStart_time(starttime);
        // The order time starts empty here, unlike changeTableInfo and tableInfo, which copy
        // ordertime from the message.
        oPay.setOrder_datetime("");
        theGlobalParam.setOrderPays(oPay);
	}

	

	@Override
	public void combineTable(JsonObject json) {
		

	}
	@Override
	public void changeTable(JsonObject json) {
		// A table move touches this device in two ways, as the table left behind or as the table
		// moved to. Both branches run when the two ids are equal.
		Log.i("=====changeTable======", theGlobalParam.getTableId()+":::+++"+json.toString());	
		int olddeviceid = Integer.parseInt(json.get("olddeviceid").getAsString());	
		
		// If this device was the old table, every part of the order is reset: id, code, status,
		// payment, details and temp rows. The UI is then told to drop them.
		if(theGlobalParam.getTableId()==olddeviceid){
			theGlobalParam.setCurOrderId("");
			theGlobalParam.setCode("");
			theGlobalParam.setTableStatus(0);
			theGlobalParam.deleteOrderPay();
			theGlobalParam.DeleteOrderDetail();
			dbManager.deleteTmpOrder();	
			theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
			dispatchEvent(ZenneRiaEvent.onCancelTable, json.toString());
		}
		int tableId = json.get("deviceid").getAsInt();		
		// Only the destination table asks listeners to refresh; all other devices stop here.
		if(!checkCurTable(tableId)){
			return;
		}			
		Log.i(TAG, "\u65b0\u53f0\u66f4\u65b0\u6578\u64da");
		dispatchEvent(ZenneRiaEvent.onRefreshData, json.toString());
		
	}
	@Override
	public void changeTableInfo(JsonObject json) {
		// Every field is read before the same-device check, so a message missing any of them
		// throws even when nothing would change.
		int deviceid = Integer.parseInt(json.get("deviceid").getAsString());	
		int todeviceid = Integer.parseInt(json.get("todevice").getAsString());	
		int status = json.get("status").getAsInt();	
		String orderId = json.get("orderid").getAsString();
		int number = json.get("number").getAsInt(); 
		String starttime = json.get("starttime").getAsString();
		String ordertime = json.get("ordertime").getAsString();
		json.get("group").getAsInt();
		int discount = json.get("discount").getAsInt();	
		
		// A move onto the same device is ignored before any state changes.
		if(deviceid==todeviceid) return;
		
		theGlobalParam.setCode(json.get("code").getAsString()	);			
		theGlobalParam.setCurOrderId(orderId);
		theGlobalParam.setTableStatus(status);
		// Unlike onActive, the discount, start time and order time come from the message.
		OrderPay oPay = new OrderPay();
		oPay.setTable_id(todeviceid);
	    oPay.setOrder_id(orderId);
	    oPay.setPeople_num(number);
	    oPay.setStatus(0);
        oPay.setDiscount(discount);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime(ordertime);
		theGlobalParam.setOrderPays(oPay);
		JsonElement detailjson=json.get("detail");			
		// A non-array detail value, such as an empty string, imports nothing but still notifies
		// listeners. The field itself must be present, or isJsonArray is called on null.
		if(detailjson.isJsonArray()){
			JsonArray orderDetailsArr=json.get("detail").getAsJsonArray();
			Iterator it = orderDetailsArr.iterator();   
		    while (it.hasNext()) {		    	
		    	// Each array element must be a JSON object, or the cast throws.
		    	JsonObject orderDetailObj = (JsonObject)it.next();
		    	Log.i("=====changeTableInfo======", orderDetailObj.get("dishid").getAsString()+"::"+orderDetailObj.get("subtotalprice").getAsString());
		    	// Details are appended to the temp table without clearing it first.
		    	dealOrderDetail(orderDetailObj);		    	
		    }
	    }
		dispatchEvent(ZenneRiaEvent.onClientOrder, json.toString());
	}

	@Override
	public void tableInfo(JsonObject json) {
		// Handles a full table snapshot. Its numeric fields can arrive as numbers or numeric
		// strings, since Gson's getAsInt parses string primitives.
		Log.i("tableInfo==>", "json:"+json.toString());
		int deviceid = Integer.parseInt(json.get("deviceid").getAsString());	
		int number = json.get("number").getAsInt();
		int status = json.get("status").getAsInt();			
		String orderId = json.get("orderid").getAsString();
		// Must not be null, since isEmpty is called on it in the clear condition below.
		String curorderId = theGlobalParam.getCurOrderId();
		int orderstatus=json.get("orderstatus").getAsInt();
		String starttime = json.get("starttime").getAsString();
		String ordertime = json.get("ordertime").getAsString();
		
		Log.i("=====tableInfo 0======", orderId+"==="+curorderId+":::"+status);
		if(!checkCurTable(deviceid)) return;		
		
		// Clears local order data when the table is closed (status 0), when the snapshot names a
		// different order than a non-empty current one, or when orderstatus is 2. For example, a
		// current id of "" and an incoming "A" with status 2 does not clear through the second
		// test.
		if(status==0
			|| (!orderId.equalsIgnoreCase(curorderId)&&!curorderId.isEmpty())
			|| orderstatus==2){
			theGlobalParam.DeleteOrderDetail();	
			theGlobalParam.deleteOrderPay();
			dbManager.deleteTmpOrder();	
			theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
			
			Log.i("=====tableInfo 1======", orderId+"==="+curorderId+":::"+"delete");
		}
		// Runs for every snapshot that passes the table check, whether the table is open or
		// closed.
		dbManager.DeleteOldOrder(orderId);
		int dishcount=0;
		// Status 2 matches the value onActive sets for an open table. Any other status resets
		// code, order id and status instead.
		if(status==2){			
			theGlobalParam.setCode(json.get("code").getAsString()	);			
			theGlobalParam.setCurOrderId(orderId);
			theGlobalParam.setTableStatus(2);	
			
			OrderPay oPay = new OrderPay();
			oPay.setTable_id(deviceid);
		    oPay.setOrder_id(orderId);
		    oPay.setPeople_num(number);
		    oPay.setStatus(0);
	        oPay.setDiscount(100);
	        oPay.setStart_time(starttime);
	        oPay.setOrder_datetime(ordertime);
			theGlobalParam.setOrderPays(oPay);
			Log.i("=====tableInfo 2======", orderId+"::"+json.get("code").getAsString());
			// Applied after setOrderPays so the status update reaches the record just created for
			// this order.
			theGlobalParam.updateOrderPayStatuByForm(orderId, orderstatus);
			// The temp table is emptied right before importing, so it holds only this snapshot's
			// rows.
			dbManager.deleteTmpOrder();
			JsonElement detailjson=json.get("detail");			
			if(detailjson.isJsonArray()){
				JsonArray orderDetailsArr=json.get("detail").getAsJsonArray();
				Iterator it = orderDetailsArr.iterator();   
			    while (it.hasNext()) {
			    	JsonObject orderDetailObj = (JsonObject)it.next();
			    	Log.i("=====tableInfo 4======", orderDetailObj.get("dishid").getAsString()+"::"+orderDetailObj.get("subtotalprice").getAsString());
			    	// Adds each detail's quantity. For example, rows with numbers 2 and 3 give
			    	// dishcount 5.
			    	dishcount += dealOrderDetail(orderDetailObj);
			    }
			}
		}else{
			theGlobalParam.setCode("");			
			theGlobalParam.setCurOrderId("");
			theGlobalParam.setTableStatus(0);
			
		}
		// This value is overwritten at the second addProperty below. The final totalnum is the
		// summed quantity of GlobalParam's order-detail list, not dishcount.
		json.addProperty("totalnum", dishcount);
		int totaldish=0;
		List<OrderDetail> orderDetailList;
		orderDetailList = theGlobalParam.getLsOrderDetails();
		Log.i("PHPDB","\u8b80\u53d6\u9ede\u9910\u7684\u6578\u91cf321");
		// When the table is not open, dishcount stays 0, but the total still comes from whatever
		// this list holds.
		for (int i = 0; i < orderDetailList.size(); i++) {
            OrderDetail od=orderDetailList.get(i);
            totaldish+=od.getNumber();
        }
		json.addProperty("totalnum", totaldish);
		Log.i("PHPDB","\u9ede\u9910\u7e3d\u6578\u662f\uff1a"+totaldish);
		dispatchEvent(ZenneRiaEvent.onClientOrder, json.toString());
		
	}
	/**
	 * 訂單取消：清空當前訂單、明細及付款記錄
	 * @param json
	 */
	public void cancelTable(JsonObject json) {
		Log.i("=====cancelTable======", json.toString());
		// The id goes through long and back to a string before comparison. An incoming "0012" is
		// compared as "12", and a non-numeric id throws.
		long orderId = json.get("orderid").getAsLong();
		// Only the device holding this exact order resets; others return before touching state.
		if(!checkCurOrder(orderId+"")) return;
		theGlobalParam.setCurOrderId("");
		theGlobalParam.setCode("");
		theGlobalParam.setTableStatus(0);
		String group=json.get("group").getAsString();				
		Log.i("=====cancelTable========", "orderId="+orderId+",group="+group);
		theGlobalParam.DeleteOrderDetail();
		theGlobalParam.deleteOrderPay();
		dbManager.deleteTmpOrder();	
		theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
		
		dispatchEvent(ZenneRiaEvent.onCancelTable, json.toString());
		
	}
	
	/**
	 * 訂單結束：清空本桌當前訂單、明細及付款記錄
	 * @param json
	 */
	@Override
	public void FinishTable(JsonObject json) {
		Log.i("=========FinishTable==============", json.toString());
		String orderId = json.get("orderid").getAsString();
		int tableId = json.get("tableId").getAsInt();
			
		if(!checkCurTable(tableId)) return;
		if(!checkCurOrder(orderId)) return;
		theGlobalParam.setCurOrderId("");
		theGlobalParam.setCode("");
		theGlobalParam.setTableStatus(0);
		theGlobalParam.DeleteOrderDetail();
		dbManager.deleteTmpOrder();	
		// The fine list is reloaded after the temp table is emptied, so it reflects the now-empty
		// table.
		theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
		theGlobalParam.deleteOrderPay();
		dispatchEvent(ZenneRiaEvent.onCancelTable, json.toString());
		
	}
	@Override
	public void tableNotOpen(JsonObject json) {
		Log.i(TAG, "=========tableNotOpen=============="+json.toString());
		Log.i("PHPDB","\u522a\u9664\u8a02\u55ae\u8868\u7684\u6578\u64da");
		dbManager.deleteTmpOrder();	
		theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
		
	}
	/**
	 * Turns one detail object into an OrderDetail, writes it to the temp table and returns its
	 * quantity so callers can total dishes. The fields number, totalprice, orderid, printer,
	 * subtotalprice, extraPrice, memo, additions, addtionids, discount, seq, status and num are
	 * all required.
	 */
	private int dealOrderDetail(JsonObject json){
		
		Log.i(TAG, "dealOrderDetail::"+json.toString());
		String dishStr = "";		
		dishStr = json.get("dishid").getAsString();	
		
		int dishId = 0;
		String dishName;
		BigDecimal dishPrice = new BigDecimal(0);
		int choosedDishNum = 1;
		choosedDishNum = Integer.parseInt(json.get("number").getAsString());
		BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();			
		// 以"0"開頭的dishid帶有自定菜名，單價由總價平分
		if(dishStr.startsWith("0")){
			dishName = dishStr.substring(1);
			dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), 2, RoundingMode.HALF_UP);
		}else{
			// A catalog dish takes its name and unit price from GlobalParam's dish data rather
			// than from the message. The total still comes from totalprice.
			dishId = Integer.parseInt(dishStr);
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
			dishPrice = dish.getDish_price();
		}
		Log.i(TAG, "dealOrderDetail 1 ::"+dishName+","+dishPrice );
		String orderId = json.get("orderid").getAsString();
		int printerid = Integer.parseInt(json.get("printer").getAsString());
		
		//每一筆訂單明細中選用的附加項總價
		BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();			
		BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();			
		String dishMemo = json.get("memo").getAsString();	
		String subInfo = json.get("additions").getAsString();
		String subInfoIds = json.get("addtionids").getAsString();
		int dishDisscount = Integer.parseInt(json.get("discount").getAsString());	
		
		int seq = json.get("seq").getAsInt();	
		int status = json.get("status").getAsInt();	
		int num = json.get("num").getAsInt();	
		
		OrderDetail od = new OrderDetail();
		od.setDish_id(dishId);
		od.setOrder_id(orderId);
		od.setSeq(seq);
		od.setStatus(status);
		od.setDish_name(dishName);
		od.setDish_printid(printerid);
		od.setNumber(choosedDishNum );
		od.setDish_price(dishPrice);
		od.setPrice(totalprice);
		od.setDish_memo(dishMemo);
		od.setDish_additons(subInfo);
		od.setDish_addtionids(subInfoIds);
		od.setDish_discount(dishDisscount);
		od.setDish_addition_price(subdishTotalPrice);
		od.setExtra_price(extraPrice);
		
		od.setNum(num);
		String start_time="";
		// start_time and md5_sign are optional and default to empty strings.
		if(json.has("start_time")){
			start_time = json.get("start_time").getAsString();
		}
		String md5_sign="";
		if(json.has("md5_sign")){
			md5_sign = json.get("md5_sign").getAsString();	
		}
		od.setStart_time(start_time);			
		od.setMd5_sign(md5_sign);
		Log.i(TAG, "md5_sign:"+md5_sign+";"+od.getMd5_sign()+";start_time:"+start_time);
		Log.i("PHPDB","\u8a18\u9304\u5230\u81e8\u6642\u88683\u3002");
		
		// Written first, then the fine list is reread from the table, so GlobalParam mirrors the
		// stored rows after every single detail.
		dbManager.recordToTmpOrder(od);	
		theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
		Log.i(TAG, "Succ to append od");
		return choosedDishNum;
	}
	/**
	 * 以收到的明細重建本桌當前訂單
	 * @param json
	 */
	public void OrderMessage(JsonObject json){
		Log.i("PHPDB","IAM HERE 443");
		// Uses camelCase tableId and orderId, the same keys sendOrderMessage writes.
		int tableid = json.get("tableId").getAsInt();
		long orderid=json.get("orderId").getAsLong();
		json.get("discount").getAsInt();
		json.get("tips").getAsBigDecimal();
		// The detail field is fetched before the gates. Its value decides whether the order's
		// existing details are replaced.
		JsonElement detailjson=json.get("detail");
		if(!checkCurTable(tableid)) return;
		if(!checkCurOrder(orderid+"")) return;
		int totalNum=0;
		if(detailjson.isJsonArray()){
			theGlobalParam.DeleteOrderDetail();
			// Clears temp rows by this order id only, unlike deleteTmpOrder elsewhere.
			dbManager.deleteTmpOrder2(orderid+"");	
			theGlobalParam.setLsFineOrderDetails(dbView.getTmpOrder());
			JsonArray orderDetailsArr=json.get("detail").getAsJsonArray();
			Iterator it = orderDetailsArr.iterator();   
		    while (it.hasNext()) {
		    	JsonObject orderDetailObj = (JsonObject)it.next();
		    	Log.i("=====tableInfo 4======", orderDetailObj.get("dishid").getAsString()+"::"+orderDetailObj.get("subtotalprice").getAsString());
		    	dealOrderDetail(orderDetailObj);
		    }
		    // totalnum counts detail entries, not quantities. Two entries with numbers 2 and 3
		    // give 2 here, where tableInfo would report 5.
		    totalNum=orderDetailsArr.size();
		}
		Log.i("PHPDB","totalNum:"+totalNum);
		json.addProperty("totalnum", totalNum);
		
		
		// Listeners are notified even when detail was not an array, and then totalnum is 0.
		dispatchEvent(ZenneRiaEvent.onSuccOrder,json.toString());
		
	}
	@Override
	public void clientOrder(JsonObject json) {
		// A single added dish for the current order is appended to the temp table. Messages for
		// other orders are dropped.
		String orderId = json.get("orderid").getAsString();
		if(!checkCurOrder(orderId)) return;
		Log.i("=======smartlobbyclient clientOrder=========", json.toString());
		dealOrderDetail(json);	
		dispatchEvent(ZenneRiaEvent.onClientOrder,json.toString());
	}
	/**
	 * The gate used before table-scoped changes: true only when the id equals GlobalParam's table
	 * id.
	 */
	public boolean checkCurTable(int tableId){
		Log.i(TAG, "PrintOrder Check tableId:"+tableId+"=>"+theGlobalParam.getTableId());
		if(tableId==theGlobalParam.getTableId()){
			Log.i(TAG, "Is this table.");
			return true;
		}else{
			Log.i(TAG, "Not this table.");
			return false;
		}
	}
	/**
	 * Exact, case-sensitive string match against the current order id. With no order open the
	 * current id is "", so only an empty incoming id passes.
	 */
	public boolean checkCurOrder(String orderId){
		Log.i(TAG, "PrintOrder Check orderId:"+orderId+"=>"+theGlobalParam.getCurOrderId());
		if(orderId.equals(theGlobalParam.getCurOrderId())){
			Log.i(TAG, "Is this Order.");
			return true;
		}else{
			Log.i(TAG, "Not this Order.");
			return false;
		}
	}
	/**
	 * For the current table and order, clears in-memory details and the temp table before
	 * notifying onPrintOrder listeners. The fine list is not reloaded here, and the order id and
	 * payment record are kept.
	 */
	public void PrintOrder(JsonObject json){
		Log.i(TAG, "PrintOrder json:"+json.toString());
		String orderId = json.get("orderid").getAsString();
		int tableId = Integer.parseInt(json.get("deviceid").getAsString());
		
		if(!checkCurTable(tableId)) return;
		if(!checkCurOrder(orderId)) return;
		theGlobalParam.DeleteOrderDetail();
		dbManager.deleteTmpOrder();	
		dispatchEvent(ZenneRiaEvent.onPrintOrder,json.toString());
	}
	@Override
	public void ModifyOrder(JsonObject json) {
		String orderid = json.get("orderid").getAsString();
		int dishid = json.get("dishid").getAsInt();
		int dishNumber = json.get("dishNumber").getAsInt();
		int seq = json.get("seq").getAsInt();
		if(!checkCurOrder(orderid)) return;	
		// Maps the message's dish id and seq to the local num key before either update, since both
		// the memory and database updates are keyed by num.
		int num = theGlobalParam.GetOrderDetailsNum(orderid, dishid,seq);
		
		
		theGlobalParam.UpdateOrderDetailNumber(num, orderid, dishid, dishNumber);
		
		BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();		
		Log.i("PHPDB", "Total price3 is "+totalprice);
		
		// The database row also gets the new total price, while the in-memory update above takes
		// only the quantity.
		dbManager.UpdateOrderDetailNumber(num, orderid, dishid, dishNumber,totalprice);
		dispatchEvent(ZenneRiaEvent.onClientOrder,json.toString());
	}

	@Override
	public void DeleteOrder(JsonObject json) {
		String orderid = json.get("orderid").getAsString();
		int dishid = json.get("dishid").getAsInt();
		int seq = json.get("seq").getAsInt();
		if(!checkCurOrder(orderid)) return;
		// Deletes by the same num key from memory first and then from the temp table, so both
		// sides drop the same row.
		int num = theGlobalParam.GetOrderDetailsNum(orderid, dishid,seq);		
		theGlobalParam.DeleteOrderDetailByNum(num, orderid, dishid);
		dbManager.DeleteOrderDetailByNum(num, orderid, dishid);
		dispatchEvent(ZenneRiaEvent.onClientOrder,json.toString());
	}

	@Override
	public void RetreatOrder(JsonObject json) {
		String orderid = json.get("orderid").getAsString();			
		// Gated before reading the other fields, so messages for other orders need no dishid,
		// reason or seq.
		if(!checkCurOrder(orderid)) return;					
		int dishid = json.get("dishid").getAsInt();
		String reason = json.get("reason").getAsString();
		int seq = json.get("seq").getAsInt();
		int num = theGlobalParam.GetOrderDetailsNum(orderid, dishid,seq);
		// Changes only the in-memory detail's status and reason; the temp table is not written
		// here.
		theGlobalParam.updateOrderDetailStatusAndReason(num, orderid, dishid, reason);
		dispatchEvent(ZenneRiaEvent.onClientOrder,json.toString());
	}
	
	@Override
	public void LabelOrder(JsonObject json) {
		String orderid = json.get("orderid").getAsString();
		if(!checkCurOrder(orderid)) return;
		int dishid = json.get("dishid").getAsInt();
		int status = json.get("status").getAsInt();
		int seq = json.get("seq").getAsInt();
		// Resolves the local num for the dish and seq, then sets the new status on that in-memory
		// detail only.
		int num = theGlobalParam.GetOrderDetailsNum(orderid, dishid,seq);
		Log.i(TAG, "LabelOrder is "+num);
		theGlobalParam.UpdateOrderDetailStatus(num, orderid, dishid, status);
		dispatchEvent(ZenneRiaEvent.onClientOrder,json.toString());
	}
	
	
	

	//==============Start : Some Server Callback Methods===========================

	public void heartbeat(JsonObject json) {
		// Resets the heartbeat delay counter in GlobalParam to 0 each time the server's heartbeat
		// arrives.
		theGlobalParam.setHeartdelay(0);
	}

	@Override
	public void onWaiterCall(JsonObject json) {
		Log.i("=======onWaiterCall======", json.toString());
	}

	@Override
	public void onWaiterWater(JsonObject json) {
		Log.i("=======onWaiterWater======", json.toString());
	}

	@Override
	public void onBillCall(JsonObject json) {
		Log.i("=======onBillCall======", json.toString());
	}

	@Override
	public void onChangeError(JsonObject json) {
		Log.i("=======onChangeError======", json.toString());
	}
	
	@Override
	public void onOpenError(JsonObject json) {
		Log.i("=======onOpenError======", json.toString());
	}

	public void endCall(JsonObject json) {
		Log.i("====endCall======", json.toString());
		// Code 1 clears the called-service flag and 7 clears the called-water flag. Other codes
		// change no flag, but listeners are still notified.
		int callway=json.get("callway").getAsInt();
		if(callway==1)theGlobalParam.set_bCalledService(false);
		if(callway==7)theGlobalParam.set_bCalledWater(false);
		dispatchEvent(ZenneRiaEvent.onCallEnd,json.toString());
	}

	public void OnOrderMessage(JsonObject json) {
		Log.i("=======OnOrderMessage======", json.toString());
	}

	//==============End : Some Server Callback Methods w/ implementation===========
	//==============Start : Some Convenience Methods======================

	public void sendOrderMessage(JsonArray jarr,int discount,BigDecimal tips,String orderid,int tableid,JsonArray CookJarr,
			String companyname,String tablename,String staffname) {
		//发送当前的菜品信息
		Log.i(TAG, "sendOrderMessage:: orderid="+orderid+",tips="+tips+",discount="+discount);
		// Sends the whole order at once. The table id goes out both as a string deviceid and as an
		// int tableId; the orderId, tableId and detail keys are the ones OrderMessage reads.
		RemoteCall call = new RemoteCall("MenuOrderMessage");
		call.put("deviceid", tableid+"");
		call.put("tableId", tableid);
		call.put("orderId", orderid);
		call.put("discount", discount);
		call.put("tips", tips);	
		call.put("detail", jarr);
		call.put("cookdish", CookJarr);
		call.put("companyname",companyname);
		call.put("tablename", tablename);
		call.put("staffname", staffname);
		call.put("directTo", "main");
		Log.i("PHPDB", "Send content:"+call.properties.toString());
		this.send(call);
	}
	public void sendHeart() {
		// Each outbound call sets "directTo" to "main" and repeats its call name in "method".
		RemoteCall call = new RemoteCall("heartbeat");
		call.put("heart", "0");
		call.put("directTo", "main");
		call.put("method","heartbeat");
		this.send(call);
	}
	public void sendAskTableInfo(String did){
		Log.i("=====sendAskTableInfo========",did);
		// Requests a table snapshot for the given device id.
		RemoteCall call = new RemoteCall("askTableInfo");
		call.put("deviceid", did);
		call.put("directTo", "main");
		call.put("method","askTableInfo");
		this.send(call);
	}
	public void sendEndCall(String did, String orderid,int callway) {
		
		RemoteCall call = new RemoteCall("endCall");
		call.put("deviceid", did);
		call.put("orderid", orderid);
		// The callway code uses the same values endCall checks: 1 for the service call, 7 for
		// water.
		call.put("callway", callway);
		call.put("directTo", "main");
		call.put("method","endCall");
		this.send(call);
	}
	public void sendWaiterCall(String did, String orderid) {
		
		RemoteCall call = new RemoteCall("waiterCall");
		call.put("deviceid", did);
		call.put("orderid", orderid);
		call.put("directTo", "main");
		call.put("method","waiterCall");
		this.send(call);
	}
	public void sendWaiterWater(String did, String orderid) {
		
		RemoteCall call = new RemoteCall("waiterWater");
		call.put("deviceid", did);
		call.put("orderid", orderid);
		call.put("directTo", "main");
		call.put("method","waiterWater");
		this.send(call);
	}
	public void sendBillCall(String did, String orderid) {
		
		RemoteCall call = new RemoteCall("billCall");
		call.put("deviceid", did);
		call.put("orderid", orderid);
		call.put("directTo", "main");
		call.put("method","billCall");
		this.send(call);
	}
	/**
	 * login logic
	 * @param roomname
	 * @param did
	 * @param dtype
	 */
	public void sendLogin(String roomname, String did, int dtype) {
		Log.i(TAG, "sendLogin->roomname:"+roomname+";did:"+did+";dtype:"+dtype);
		RemoteCall call = new RemoteCall("login");
		call.put("deviceroom", roomname);
		call.put("deviceid", did);
		// The device type is sent as a string, while the other ids are already strings.
		call.put("devicetype", dtype+"");
		call.put("directTo", "main");
		call.put("method","login");
		Log.i("PHPDB", "sendLogin:"+call.toString());
		this.send(call);
	}
	public void  sendClientOrder(String orderId,String tableId,String dishId,
			String number,String discount,String subinfos,String subinfoids,
			String memo,
			String extraPrice,
			String subdishTotalPrice,String totalPrice,String printid) {
		
		// Every value is sent as a string except status, which is fixed at 0. The keys match the
		// ones dealOrderDetail reads, apart from seq and num.
		RemoteCall call = new RemoteCall("clientOrder");
		call.put("orderid", orderId);
		call.put("deviceid", tableId);
		call.put("dishid", dishId);
		call.put("number", number);
		call.put("discount", discount);
		call.put("additions", subinfos);
		call.put("addtionids", subinfoids);
		call.put("memo", memo);			
		call.put("extraPrice", extraPrice);		
		call.put("status", 0);				
		call.put("subtotalprice", subdishTotalPrice);	
		call.put("totalprice", totalPrice);	
		call.put("printer", printid);	
		call.put("directTo", "main");	
		call.put("method","clientOrder");	
		this.send(call);
	}
	public void  sendPrintOrder(String orderid,String tableId,String staff,int way) {
		
		RemoteCall call = new RemoteCall("PrintOrder");
		call.put("deviceid", tableId);
		call.put("orderid", orderid);
		call.put("staff", staff);
		call.put("printway", way);
		call.put("directTo", "main");
		call.put("method","PrintOrder");
		this.send(call);
	}
	public void  sendPrintMessage(int pid,String way,String pmsg) {
		
		Log.i(TAG, "sendPrintMessage"+pid);
		RemoteCall call = new RemoteCall("PrintMessage");
		// Uses camelCase deviceId, filled from GlobalParam's table id, and sets no method field,
		// unlike most calls here.
		call.put("deviceId", theGlobalParam.getTableId() );
		call.put("printid", pid);
		call.put("printway", way);
		call.put("printmsg", pmsg);
		call.put("directTo", "main");
		this.send(call);
	}
	public void  sendPrintKitchenMessage(int pid,String way,String companyname,String tablename,String staffname,JsonArray ja) {
		
		Log.i(TAG, "sendPrintJsonMessage"+pid);
		RemoteCall call = new RemoteCall("PrintKitchenMessage");
		// Sends an empty device id and a fixed person count of 0 along with the kitchen menu
		// array.
		call.put("deviceId", "" );
		call.put("printid", pid);
		call.put("printway", way);
		call.put("company", companyname);
		call.put("personnum", 0);
		call.put("table", tablename);
		call.put("staff", staffname);
		call.put("menu", ja);
		call.put("directTo", "main");
		this.send(call);
	}
	public void  sendModifyOrder(String devicecode,int num,String orderid,int dishid,BigDecimal totalprice,int dishNumber, int seq) {
		
		// Identifies the changed line by dish id together with num and seq, and carries the new
		// quantity and price.
		RemoteCall call = new RemoteCall("ModifyOrder");
		call.put("devicecode", devicecode);
		call.put("dishid", dishid);
		call.put("orderid", orderid);
		call.put("num", num);
		call.put("dishNumber", dishNumber);
		call.put("price", totalprice);
		call.put("seq", seq);
		call.put("directTo", "main");
		call.put("method","ModifyOrder");
		this.send(call);
	}
	public void sendDeleteOrder(String devicecode,int num,String orderid,int dishid,  int seq) {
		
		// Identifies the line to delete by device code, dish id, num and seq.
		RemoteCall call = new RemoteCall("DeleteOrder");
		call.put("devicecode", devicecode);
		call.put("dishid", dishid);
		call.put("orderid", orderid);
		call.put("num", num);
		call.put("seq", seq);
		call.put("directTo", "main");
		call.put("method","DeleteOrder");
		this.send(call);
	}
	public void sendRetreatOrder(String devicecode,int num,String orderid,int dishid,String reason, int seq) {
		
		// Carries the reason text with the line's num and seq.
		RemoteCall call = new RemoteCall("RetreatOrder");
		call.put("devicecode", devicecode);
		call.put("num", num);
		call.put("orderid", orderid);
		call.put("dishid", dishid);
		call.put("reason", reason);
		call.put("seq", seq);
		call.put("directTo", "main");
		call.put("method","RetreatOrder");
		this.send(call);
	}
	public void  sendLabelOrder(String devicecode,int num,String orderid,int dishid,int status,int seq) {
		
		// Carries the new status for the line identified by num and seq.
		RemoteCall call = new RemoteCall("LabelOrder");
		call.put("devicecode", devicecode);
		call.put("num", num);
		call.put("orderid", orderid);
		call.put("dishid", dishid);
		call.put("status", status);
		call.put("seq", seq);
		call.put("directTo", "main");
		call.put("method","LabelOrder");
		this.send(call);
	}
	
	

	//==============End : Some Convenience Methods=========================
	//===========Start : Basic Functionallity (Event Handler)=======
	
	/**
	 * Add JSON callback listener
	 * @param event ZenneRiaEvent
	 * @param callbackMethod method name
	 * @param callbackObject calling object
	 */
	public void addEventListener(ZenneRiaEvent event, String callbackMethod, Object callbackObject){
		// Creates the inner map on the first registration for an event. Later calls with the same
		// method name replace the target object.
		if (!listeners.containsKey(event))
			listeners.put(event, new HashMap<String, Object>()); 
		listeners.get(event).put(callbackMethod, callbackObject);
		Log.i("addEventListener has listeners =",listeners.get(event).size()+"///"+callbackMethod);
	}

	/**
	 * Remove JSON callback listener
	 * @param event ZenneRiaEvent
	 * @param callbackMethod method name
	 * @param callbackObject calling object
	 */
	public void removeEventListener(ZenneRiaEvent event, String callbackMethod, Object callbackObject){
		 // Removes the entry by method name alone. The event must have had at least one listener
		 // registered, or get returns null and this throws.
		 listeners.get(event).remove(callbackMethod);
	}

	/**
	 * JSON callback dispatcher
	 * @param event ZenneRiaEvent
	 */
	public void dispatchEvent(ZenneRiaEvent event, String line){
		Log.i("listeners Num=", listeners.size()+"");
		
		// An event with no registered listeners is dropped silently.
		Map<String, Object> listener = listeners.get(event);
		Log.i("SYN_DEBUG", "listeners\u7684\u603b\u6570"+listeners.size());
		
		if (listener == null){
			Log.i("SYN_DEBUG", "\u6ca1\u6709\u53ef\u4ee5\u7528\u7684listeners");
			return; // no listener
		}

		JsonObject lineJson = null;
		// Listener order follows HashMap iteration and is not fixed. A failure in one listener is
		// caught and logged, and the loop continues with the rest.
		for (Map.Entry<String, Object> item : listener.entrySet()) {
			Class  params[] = new Class[1];
			// Only a method taking exactly one JsonObject parameter is found; getMethod also
			// limits the search to public methods, including inherited ones.
			params[0] =  JsonObject.class;
			
			Object targetInstance = item.getValue();
			Class targetClass = targetInstance.getClass();
			String targetMethod = item.getKey();
			
			Log.i("SYN_DEBUG", targetClass.getName()+":::"+targetMethod);
			
			try {
				
				JsonParser parser = new JsonParser();
				// The text is reparsed for each listener, so each receives its own JsonObject and
				// one listener's changes never reach the next. Valid JSON that is not an object
				// fails the cast and ends up in the generic catch.
				lineJson = (JsonObject) parser.parse(line);
				Object paramData[] = new Object[1];
				paramData[0] = lineJson;
				Method method = targetClass.getMethod(targetMethod, params);
				method.invoke(targetInstance, paramData);
				
			}catch(JsonParseException jex){
				Log.i("SYN_DEBUG", "[" + this.getClass().getSimpleName() + "] Server has tried to pass invalid JSON");
				System.out.println("[" + this.getClass().getSimpleName() + "] Server has tried to pass invalid JSON");
			}catch(NoSuchMethodException nex){								
				Log.i("SYN_DEBUG", "[" + this.getClass().getSimpleName() + "] The method: "+targetMethod+" does not exist");
				System.out.println("[" + this.getClass().getSimpleName() + "] The method: "+targetMethod+" does not exist");				
			}catch(IllegalAccessException ilex){
				Log.i("SYN_DEBUG", "[" + this.getClass().getSimpleName() + "] The method: "+targetMethod+" is not accessible from this scope.");
				System.out.println("[" + this.getClass().getSimpleName() + "] The method: "+targetMethod+" is not accessible from this scope.");
			}catch(InvocationTargetException itException){
				// lineJson is set here, because invoke is only reached after the parse succeeded.
				Log.i("SYN_DEBUG", "[" + this.getClass().getSimpleName() + "] The method: '"+targetMethod+"' reports: " + itException.getTargetException().getMessage() + " in JSONObject string: " + lineJson.toString());
				System.out.println("[" + this.getClass().getSimpleName() + "] The method: '"+targetMethod+"' reports: " + itException.getTargetException().getMessage() + " in JSONObject string: " + lineJson.toString());
			}catch(Exception buggy){ buggy.printStackTrace(); }
		}
	}
	
	//=========End : Basic Functionallity (Event Handler)-======

}
