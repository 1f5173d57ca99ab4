/*
 * Talks to the ordering server over HTTP POST and folds each reply into the app's shared order,
 * menu and table state. Every public request method builds a JSON payload and sends it as the form
 * fields "method" and "content" through NetUtil.executePost on an AsyncTask worker thread. It then
 * parses the reply in onPostExecute on the UI thread. Results reach the rest of the app through
 * GlobalParam, the DBManager and DBView singletons, LocalBroadcastManager intents, numbered
 * messages to the shared MainActivity handler, or direct MainActivity calls. Opening a table and
 * logging in both chain into sendAskTableInfo, and the three table-info requests replay the
 * server's order lines into the local temporary order table through dealOrderDetail.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.NetUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds its own payload and AsyncTask; the only instance state is the collaborators
 * captured by the constructor and refreshMyDish. The callbacks of sendLogin, sendAskTableInfo and
 * sendAskTableInfo3 cast context to MainActivity, so those methods need the constructing Context
 * to be that activity or the cast throws ClassCastException when the reply arrives.
 */
public class httpdUtil {
	private final String TAG = "httpdUtil";
	private DBManager dbManager;
	private DBView dbView;
	private GlobalParam theGlobalParam;
	private NetUtil netUtil;
	private Context context;
	/**
	 * Read only by sendAskTableInfo, where the value 1 switches the UI to the my-dish list after
	 * the order is reloaded. The other table-info variants only log it, and the one-argument
	 * constructor leaves it at 0.
	 */
	private int refreshMyDish = 0;
	/**
	 * Fetched once from GlobalParam in the constructor, so a handler set in GlobalParam later is
	 * not seen by this instance. It receives bare message numbers whose handling lives in
	 * MainActivity.MyHandler.
	 */
	private MainActivity.MyHandler shareHandler;
	public httpdUtil(Context context) {
		this.context = context;
		this.netUtil = new NetUtil(context);
		// The application object must be GlobalParam; any other Application class makes this cast
		// throw.
		this.theGlobalParam = (GlobalParam) context.getApplicationContext();
		this.dbView = DBView.getInstance(context);
		this.dbManager = DBManager.getInstance(context);
		this.refreshMyDish = 0;
		this.shareHandler = theGlobalParam.getShareHandler();
	}

	public httpdUtil(Context context, int refreshMyDish) {
		// Same wiring as the one-argument constructor plus the refresh flag; pass 1 to make
		// sendAskTableInfo open the my-dish view after it reloads the order.
		Log.i("PHPDB", "httpdUtil Start,refreshMyDish:" + refreshMyDish);
		this.context = context;
		this.netUtil = new NetUtil(context);
		this.theGlobalParam = (GlobalParam) context.getApplicationContext();
		this.dbView = DBView.getInstance(context);
		this.dbManager = DBManager.getInstance(context);
		this.refreshMyDish = refreshMyDish;
		this.shareHandler = theGlobalParam.getShareHandler();
	}

	/**
	 * 开台，成功后询问台位信息。
	 */
	public void sendMobileOpenTable(String device_name,int table_id,String activecode,String personnum,String staff,int fix_cost){

		String url = theGlobalParam
				.getServerUrl();
		Log.i("PHPDB", "sendMobileOpenTable post to:" + url);

		// device_id and md5_sign are kept in locals because the callback compares them with the
		// values the server echoes back. The reply's table outcome is only acted on when both
		// match.
		String device_id = theGlobalParam.getUniqueAndroidId(); //android ID
		String md5_sign = theGlobalParam.getHttpRequestMd5Sign("MobileOpenTable");
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", device_id);
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		jsonObj.addProperty("device_name", device_name);
		jsonObj.addProperty("activecode", activecode);
		jsonObj.addProperty("personnum", personnum);
		jsonObj.addProperty("staff", staff);
		jsonObj.addProperty("fix_cost", fix_cost);
		jsonObj.addProperty("md5_sign", md5_sign);
		// The server gets two form fields: the method name that selects the operation, and the
		// whole payload serialized as one JSON string.
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileOpenTable"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on the worker thread. onPostExecute treats a null or empty string from
				// executePost as a failed connection and only logs it.
				return netUtil.executePost(url,
						postparams);
			}

			@Override
			protected void onPostExecute(String result) {

				if (null == result || result.isEmpty()) {
					Log.i(TAG,"null == result || result.isEmpty()");
				} else {
					Log.i("PHPDB", "Post Result:" + result);
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						// data arrives as a JSON-encoded string inside the reply, so it is parsed
						// a second time. A missing data, md5_sign, device_id or activecode key
						// raises JSONException, and the rest of the reply is dropped after the
						// stack trace.
						JSONObject data = new JSONObject(jo.getString("data"));
						String md5_sign_get = data.getString("md5_sign");
						String device_id_get = data.getString("device_id");
						String activecode = data.getString("activecode");
						Log.i(TAG,"activecode:"+activecode);
						// The returned activation code is stored before the signature check below,
						// so it is updated even when the echoed sign or device id differs. An
						// empty code is stored as null.
						if(activecode !=null && !activecode.isEmpty()){
							theGlobalParam.setCode(activecode);
						}else{
							theGlobalParam.setCode(null);
						}
						// error_code and error_msg are required; if either is missing, handling
						// stops through the JSONException catch.
						int error_code = jo.getInt("error_code");
						String error_msg = jo.getString("error_msg");
						Log.i(TAG,"error_code:"+error_code+";error_msg:"+error_msg
								+"md5_sign_get:"+md5_sign_get+";device_id_get:"+device_id_get);

						// 核对签名信息
						if(md5_sign.equals(md5_sign_get) && device_id.equals(device_id_get)){
							// For codes 102 and 103 the table id and name are read only for
							// logging. The handler gets message 5, and no table info is requested.
							if(error_code == 102 || error_code == 103){ //table is open
								Log.i(TAG, "table is open.");
								int table_id = data.getInt("table_id");
								String table_name = data.getString("table_name");
								Log.i(TAG, "table_id:" + table_id + ";table_name:"+ table_name);
				                shareHandler.sendEmptyMessage(5);
							}else if(error_msg.equals("Successes")){
								Log.i(TAG, "data:" + data.toString());
								int table_id = data.getInt("table_id");
								String table_name = data.getString("table_name");
								Log.i(TAG, "table_id:" + table_id + ";table_name:"+ table_name);
								sendAskTableInfo( table_id);
							}else{
								// Any other result sends the resetOpenStatus broadcast with an
								// empty data extra, followed by handler message 3.
								Log.i(TAG, "Open failed.");
								// 开台失败
								Log.i(TAG, "send broadcast resetOpenStatus.");
					        	Intent intent = new Intent("resetOpenStatus");
						        intent.putExtra("data", "");
						        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						        shareHandler.sendEmptyMessage(3);
							}
						}else{
							// With a mismatched sign or device id, nothing changes apart from the
							// activation code set above.
							Log.i(TAG,"return device id is error, get data.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.execute();
	}



	/**
	 * 后台发送订单到服务器，并根据返回结果发送对应的广播。
	 */
	public void sendMenuOrderMessage(int tableId, String orderid, JsonArray jarr,
			JsonArray CookJarr,String company_name,String tableName,String StaffName, final String order_md5_sign,final String order_code) {
		Log.i("httpdUtil", "MenuOrderMessage");
		// discount is always sent as 100 and tips as zero. detail and cookdish are embedded
		// through toString, so they arrive as string values rather than nested arrays.
		JsonObject json = new JsonObject();
		json.addProperty("device_id", ""+theGlobalParam.getUniqueAndroidId());
		json.addProperty("table_id", tableId);
		json.addProperty("device_ip", theGlobalParam.getLocalIP());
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
		json.addProperty("order_code", order_code);
		json.addProperty("menu_version", theGlobalParam.getMenuversion());
		json.addProperty("directTo", "main");
		final String postContentjson = json.toString();
		final String url = theGlobalParam.getServerUrl();
		// Returns before any network work when no server URL is configured. No broadcast is sent
		// in that case, so listeners get no reply for this order.
		if(url ==null || url.isEmpty()){
			Log.i("httpdUtil", "Url is null or empty.");
			return;
		}else{
			Log.i("PHPDB", "url:" + url);
		}
		Log.i(TAG, "postContentjson:" + postContentjson);
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "MobileOrderMessage"));
		postparams.add(new BasicNameValuePair("content", postContentjson));
		// The caller's order sign is kept for the callback, which handles the reply as this
		// order's result only when the server echoes the same sign.
		final String orderPay_md5sign_old = order_md5_sign;
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(url, postparams);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("PHPDB", "post result:"+result);
				if (null == result || result.isEmpty()) {
					Log.i(TAG,"null == result || result.isEmpty()");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						JSONObject data = new JSONObject(jo.getString("data"));
						String message = "";
						int error_code = jo.getInt("error_code");
						// Code 1032 is checked before the sign comparison, so the not_login_pos
						// broadcast goes out even when the echoed sign is absent or different.
						if(error_code ==1032){	
							message = theGlobalParam.getLangString("dialog_not_login_pos", context.getString(R.string.dialog_not_login_pos));   
		                 	Log.i(TAG,"not_login_pos");
		                 	Intent intent = new Intent("not_login_pos");//自定义广播
	                        intent.putExtra("is_success", 0);                      
	                        intent.putExtra("message", message);
	                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
					       return;
						}
						
						String orderPay_md5sign_return = "";
						// orderPay_md5sign is optional in data. When it is missing, the returned
						// value stays empty and is compared as such.
						if(data.has("orderPay_md5sign")){
							orderPay_md5sign_return = data.getString("orderPay_md5sign");
						}							
						Log.i(TAG,"orderPay_md5sign:"+orderPay_md5sign_old+";orderPay_md5sign_return:"+orderPay_md5sign_return);
						
						// 判断返回的 orderPay_md5sign, 判断是否停止上传数据
						if(orderPay_md5sign_old.equals(orderPay_md5sign_return)){
							Log.i(TAG,"orderPay_md5sign is match, stop try!");
							
							int is_success = 0;
							if (jo.getString("error_msg").equals("Successes")) {
								Log.i(TAG,"Successes");
								Log.i("PHPDB", "data:" + jo.getString("data"));
								is_success = 1;
								message = theGlobalParam.getLangString("order_sent", context.getString(R.string.order_sent));    
								
								// 清掉临时订单数据
								Log.i("PHPDB", "清掉臨時訂單數據");
								// On success the in-memory order details and the local temporary
								// order table are both cleared before the showOrderSentDialog
								// broadcast with is_success 1.
								theGlobalParam.DeleteOrderDetail();
								dbManager.deleteTmpOrder();
								Log.i(TAG,"is_success:"+is_success+";message:"+message);

								
								Intent intent = new Intent("showOrderSentDialog");//自定义广播
						        intent.putExtra("is_success", is_success);                      
						        intent.putExtra("message", message);
						        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
								return;
							} else {
								Log.i(TAG,"MenuOrder Failed.");
								
							    // Failure codes are tried in order. 110 sends relogin with
							    // is_success 0 and a still-empty message. 122 is handled only in
							    // order-code mode; otherwise it falls through to the table_is_open
							    // and generic branches.
							    if(error_code ==110){				                
					                 //重新登录
									Intent intent = new Intent("relogin");
									intent.putExtra("is_success", is_success);
									intent.putExtra("message", message);
									LocalBroadcastManager.getInstance(context).sendBroadcast(intent);				                   
					                 return;

								}else if(error_code ==1032){	
									 Log.i(TAG,"not_login_pos");
									 String msg = theGlobalParam.getLangString("dialog_not_login_pos", context.getString(R.string.dialog_not_login_pos));  
									 
									Intent intent = new Intent("not_login_pos");//自定义广播
							        intent.putExtra("is_success", 0);                      
							        intent.putExtra("message", msg);
							        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							        
									return;

								}else if(error_code ==122 && theGlobalParam.getOrder_code_mode()){
					                //这里需要出现验证密码的对话框		
					                  message = theGlobalParam.getLangString("entercode", context.getString(R.string.entercode));  
					                  Intent intent = new Intent("order_code_notmatch");
									  intent.putExtra("is_success", 0);
									  intent.putExtra("message", message);
									  LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		           						                
									return;
								}else if(data.has("table_is_open")){
									int table_is_open = data.getInt("table_is_open");
									if(table_is_open == 0){
										is_success = 0;
						        		message = theGlobalParam.getLangString("cantorder", context.getString(R.string.cantorder));     
										
									}
									Log.i(TAG,"is_success:"+is_success+";message:"+message);
									Intent intent = new Intent("showOrderSentDialog");//自定义广播
							        intent.putExtra("is_success", is_success);                      
							        intent.putExtra("message", message);
							        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
							        
									return;
								}else{
									// The generic failure appends the raw code to the resource
									// text; for example, code 500 gives the order_sent_failed
									// string followed by 500. This text is taken from resources
									// directly, not through getLangString.
									message =context.getString(R.string.order_sent_failed)+error_code;									
									Intent intent = new Intent("sendOrderFailed2");//自定义广播
						            intent.putExtra("is_success", 0);                      
						            intent.putExtra("message", message);
						            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
									return;
								}
							}
						}else{
							Log.i(TAG,"orderPay_md5sign is not match, try again!");
						}

					}catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * 登录服务器，获得菜单版本和售清菜品，必要时更新菜单。
	 */
	public void sendLogin(String deviceid,int table_id,String deviceroom,int devicetype){

		Log.i("httpdUtil", "sendLogin:deviceid:"+deviceid+";table_id:"+table_id+";deviceroom:"+deviceroom+";devicetype:"+devicetype);
		final String url = theGlobalParam
				.getServerUrl();
		// The connecting flag is cleared only in onPostExecute, so this early return leaves it
		// unchanged.
		if(url ==null || url.isEmpty()){
			Log.i("httpdUtil", "Url is null or empty.");
			return;
		}else{
			Log.i("PHPDB", "post to:" + url);
		}
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("device_id", deviceid);
		jsonObj.addProperty("device_name", deviceroom);
		jsonObj.addProperty("device_type", devicetype);
		jsonObj.addProperty("table_id", table_id);
		jsonObj.addProperty("device_ip", theGlobalParam.getLocalIP());
		Log.i(TAG,"jsonObj:"+jsonObj.toString());
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "login"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(url,
						postparams);
			}

			@Override
			protected void onPostExecute(String result) {
				((MainActivity)context).reset_is_connecting(false);
				// MainActivity's connecting flag is cleared first, for every reply including an
				// empty one, before any parsing can throw.
				if (null == result || result.isEmpty()) {
					Log.i("上传OrderDetail数据","null == result || result.isEmpty()");
				} else {
					Log.i("PHPDB", "Post Result:" + result);
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						if (jo.getString("error_msg").equals("Successes")) {
							JSONObject data = new JSONObject(jo.getString("data"));
							// An empty data object ends handling. Otherwise the printer-online and
							// can-order flags are set and, outside order-code mode, the current
							// table's info is requested. That request is only queued here and runs
							// after this callback returns.
							if (data.length() > 0) {
								theGlobalParam.setbPrnOnline(true);
								theGlobalParam.setCanorder(true); //重新设置可以下单状态
								if(!theGlobalParam.getOrder_code_mode()){
									sendAskTableInfo(theGlobalParam.getTableId());
								}
								
								// version, auto_update, is_updated and auto_upgrade_app are
								// required. A missing key aborts the rest of this handler,
								// including the final MainActivity call, after the flags above
								// were already set.
								int version = data.getInt("version");
								int auto_update = data.getInt("auto_update");
								int is_updated = data.getInt("is_updated");
								int auto_upgrade_app = data.getInt("auto_upgrade_app");
								
								Menuversion menuversion = new Menuversion();
								menuversion.setVersion_num(version);
								menuversion.setAuto_update(auto_update);
								menuversion.setIs_updated(is_updated);
								menuversion.setAuto_upgrade_app(auto_upgrade_app);
								menuversion.setLast_update("");
								
								// On first login a record is inserted from the server values and
								// its is_updated is forced to "0". The insert happens before the
								// negative-version clamp below, so it stores the raw server
								// number.
								boolean is_menuversion = dbView.checkMenuversionRecord(); //数据库中是否已经有记录
								if(!is_menuversion){
									dbManager.insertMenuversion(menuversion);
									dbManager.updateMenuversionByKey("is_updated", "0");
								}
								
								int curVersion = dbView.getMenuversionNum();
								// Negative server versions are treated as 0 for the comparison
								// only.
								if(version < 0){
									version = 0;
								}
								boolean update_menuversion = false;
								Log.i(TAG, "newVersion:"+version+";curVersion:"+curVersion);
								// Example: stored 3, server 5, is_updated 1 — the record is
								// replaced, is_updated is set to "1", and the menu reload path is
								// taken. With is_updated 2 the record is replaced but
								// update_menuversion stays false. With stored 5 and server 5, only
								// auto_upgrade_app is refreshed.
								if(curVersion >= version){
									// 没有新版本，不需要更新
									Log.i(TAG, "auto_upgrade_app:"+auto_upgrade_app);
									dbManager.updateMenuversionByKey("auto_upgrade_app", auto_upgrade_app+"");
									
									Log.i(TAG, "没有新菜单，不需要更新数据。");
								}else{
									// 首先更新菜单版本记录
									if(is_updated >0){
										dbManager.updateMenuversion(menuversion);
									}
									if (is_updated == 1) {
										dbManager.updateMenuversionByKey("is_updated", "1");
										update_menuversion = true; // 需要更新数据库
									}
										
								}
								
								// The version kept in GlobalParam is re-read from the database
								// after any update, rather than taken from the reply.
								int curVersion1 = dbView.getMenuversionNum();
								Log.i(TAG, "curVersion:" + curVersion1);
								theGlobalParam.setMenuversion(curVersion1);// 菜单版本号
																		
								// 根据售清list，更新售清菜品的状态
								dbManager.resetAllDishSoldout(theGlobalParam.getCurlanguage(),0);
								// All dishes for the current language were just reset to not sold
								// out, so this list is the full sold-out set. For example, "12,
								// 7,,30" marks 12, 7 and 30, and blank entries are skipped after
								// trimming. A non-numeric id throws NumberFormatException, which
								// the JSONException catch does not handle.
								if(data.has("soldoutDishIds")){
									String soldoutDishIds = data.getString("soldoutDishIds");
									Log.i(TAG, "soldoutDishIds:"+soldoutDishIds);
									if(!soldoutDishIds.isEmpty()){
										String[]  dishIds =soldoutDishIds.split(",");
										for(String dishId:dishIds){
											Log.i(TAG, "dishId:"+dishId);
											if(!dishId.trim().isEmpty()){
												int dishIdInt = Integer.parseInt(dishId.trim());
												Log.i(TAG, "dishIdInt:"+dishIdInt);
												dbManager.updateDishSoldout(theGlobalParam.getCurlanguage(),dishIdInt,1);
											}
										}
									}
								}
								// 重新载入菜品列表
								theGlobalParam.setLsDish(dbView.queryAllDish(theGlobalParam.getCurlanguage()));
								// Defaults to 0 when the key is absent. The cached dish list was
								// reloaded just above, after the sold-out updates, so it carries
								// the new sold-out states.
								int is_force_fixcost = 0;
								if(data.has("is_force_fixcost")){
									is_force_fixcost = data.getInt("is_force_fixcost"); //是否强制消费
								}
								Log.i(TAG, "is_force_fixcost:"+is_force_fixcost);
								theGlobalParam.setIs_force_fixcost(is_force_fixcost);
								
								Log.i(TAG, "update_menuversion:"+update_menuversion);
								// A pending menu update discards the temporary order before
								// MainActivity reloads the menu; otherwise MainActivity is told
								// the connection is ready. Neither call is made when data is empty
								// or error_msg is not Successes.
								if(update_menuversion){
									dbManager.deleteTmpOrder();
									((MainActivity)context).UpdateMenuversion();

								}else{
									((MainActivity)context).connected();
								}								
							}
						} else {
							Log.i("PHPDB", "請求發送失敗。");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
		task.execute();
	}
		
	/**
	 * 后台发送服务呼叫
	 */
	public void sendServiceCall(int service_id,int action_type) {
		String url = theGlobalParam.getServerUrl();
		if(url ==null || url.isEmpty()){
			Log.i("httpdUtil", "Url is null or empty.");
			return;
		}else{
			Log.i("PHPDB", "post to:" + url);
		}
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("service_id", service_id);
		jsonObj.addProperty("action_type", action_type);
		// Uses the stored table id and current order id instead of parameters, so the call is
		// reported against whatever order the table-info requests last recorded.
		jsonObj.addProperty("table_id", theGlobalParam.getTableId());
		jsonObj.addProperty("device_id", theGlobalParam.getUniqueAndroidId());
		jsonObj.addProperty("order_id", theGlobalParam.getCurOrderId());
		jsonObj.addProperty("ip", theGlobalParam.getLocalIP());
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "ServiceCall"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		final String safeUrl = url;
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(safeUrl,
						postparams);
			}

			@Override
			protected void onPostExecute(String result) {		
				// An empty reply shows a short toast; a parsed reply instead goes to the
				// showMessageDialog broadcast.
				if (null == result || result.isEmpty()) {
					Log.i("上传OrderDetail数据","null == result || result.isEmpty()");
					Toast.makeText(context,theGlobalParam.getLangString("toast_submit_asktableinfo_failed", context.getString(R.string.toast_submit_asktableinfo_failed)), Toast.LENGTH_SHORT)
					.show();
				}else{
					Log.i("PHPDB", "Post Result:"+result);
					try {
						JSONObject jo = new JSONObject(result);
						// data, error_msg and error_code are required. On failure data must also
						// carry msg; otherwise JSONException ends the handler and no dialog
						// broadcast is sent.
						JSONObject data = new JSONObject(jo.getString("data"));
						String message = jo.getString("error_msg");
						String error_code = jo.getString("error_code");
						String show_message ="";
						if(message.equals("Successes")){
							show_message = theGlobalParam.getLangString("service_sent_success", context.getString(R.string.service_sent_success));
						}else{
							Log.i(TAG, "發送請求失敗："+data.getString("msg")+";code:"+error_code);
							show_message =theGlobalParam.getLangString("service_sent_failed", context.getString(R.string.service_sent_failed));
						}
						
		                Intent intent = new Intent("showMessageDialog");//自定义广播
		                intent.putExtra("data", show_message);
		                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
										
					} catch (JSONException e) {
						e.printStackTrace();
					} 
						
					
				}
			}
		};
		task.execute();
	}

	/**
	 * 后台发送询问台位信息的请求。如果服务器返回订单明细，就记录到本地临时订单。
	 * 用子线程执行。
	 */
	public String sendAskTableInfo(int tableId) {	
		// The returned string is always empty. The outcome is delivered later from onPostExecute
		// through GlobalParam, the local database and MainActivity calls.
		Log.i("httpdUtil", "sendAskTableInfo");
		
		// 如果是外卖模式，则不需要问询了，直接赋值curOrderId = -1
		if(theGlobalParam.getTakeaway_mode()==1){
			Log.i("httpdUtil", "in Takeaway Mode.not ask tableinfo");
			theGlobalParam.setCurOrderId("-1");
			return "";
		}
		
		
		String url = theGlobalParam.getServerUrl();
		if(url ==null || url.isEmpty()){
			Log.i("httpdUtil", "Url is null or empty.");			
			return "";
		}else{
			Log.i("PHPDB", "post to:" + url);
		}
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("tableId", tableId);
		jsonObj.addProperty("device_id", theGlobalParam.getUniqueAndroidId());
		jsonObj.addProperty("ip", theGlobalParam.getLocalIP());
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "AskTableInfo"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		final String safeUrl = url;
		((MainActivity)context).showAskTableInfoDialog(theGlobalParam.getLangString("check_open_table_status", context.getString(R.string.check_open_table_status)));
		// The progress dialog is shown on the calling thread before the task starts. It is closed
		// first thing in onPostExecute, whatever the reply.
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(safeUrl,
						postparams);
			}

			@Override
			protected void onPostExecute(String result) {
				((MainActivity)context).closeAskTableInfoDialog();
				// A failed connection returns the device to the unopened state. The current
				// order's details and temp rows are deleted, the order id and code are cleared,
				// the table status becomes 0 and ordering is disabled. MainActivity then resets
				// its dish count and view before ConnFail.
				if (null == result || result.isEmpty()) {
					Log.i(TAG,"connect httpd failed.");
					// 连接失败，清空本地订单，恢复到待开台的状态。
					theGlobalParam.DeleteOrderDetail();
					dbManager.deleteTmpOrder2(theGlobalParam.getCurOrderId()+"");
					theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
					theGlobalParam.setCurOrderId("");
					theGlobalParam.setCode(null);
					theGlobalParam.setTableStatus(0);
					theGlobalParam.setCanorder(false);
					((MainActivity)context).changeDishNum(0);
					((MainActivity)context).changeToDishesView();
					((MainActivity)context).mainMenuSetChecked();
					((MainActivity)context).ConnFail("");		
				} else {
					Log.i("PHPDB", "Post Result:"+result);
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						int error_code = jo.getInt("error_code");
						Log.i(TAG, "error_code:"+error_code);
						// For 1032 the progress dialog is reused to show the not-logged-in text,
						// MainActivity is asked to reconnect, and handling stops with no local
						// data cleared.
						if(error_code ==1032){
							((MainActivity)context).showAskTableInfoDialog(theGlobalParam.getLangString("dialog_not_login_pos", context.getString(R.string.dialog_not_login_pos)));
							((MainActivity)context).connServer();
							return;
						}
						if (jo.getString("error_msg").equals("Successes")) {
							JSONObject data = new JSONObject(jo.getString("data"));
							// An empty data object ends handling with the dialog already closed
							// and no state changed.
							if(data.length()>0){
								JSONObject orderObj = new JSONObject(data.getString("order"));
								// msg here and deviceid below are read and discarded. Their only
								// effect is that a reply lacking either throws JSONException and
								// stops handling.
								data.getString("msg");
								int table_is_open = data.getInt("table_is_open");
								Log.i(TAG, "table_is_open:"+table_is_open);
								if(table_is_open ==1){
									theGlobalParam.setCanorder(true);
									// An empty order object leaves the local order untouched, and
									// nothing below in this branch runs.
									if(orderObj.length() > 0){
										orderObj.getInt("deviceid");
										int tableId = orderObj.getInt("tableId");
										int number = orderObj.getInt("number");
										int status = orderObj.getInt("status");
										String orderId = orderObj.getString("orderid");
										String curorderId =  theGlobalParam.getCurOrderId();
										int orderstatus = orderObj.getInt("orderstatus");
										String starttime =orderObj.getString("starttime");
										String ordertime =orderObj.getString("ordertime");
										Log.i("PHPDB", "status:" + status);
										
										// && binds tighter than ||, so local data is discarded
										// when status is 0, when orderstatus is 2, or when a
										// non-empty current order id differs from the server's.
										// Example: current "A11" and server "A12" means the data
										// is cleared and the current id becomes "A12". With an
										// empty current id the data is kept unless status is 0 or
										// orderstatus is 2.
										if(status == 0 || !orderId.equalsIgnoreCase(curorderId) && !curorderId.isEmpty() || orderstatus ==2){
											Log.i("PHPDB","全局中删除此orderPay记录");
											theGlobalParam.DeleteOrderDetail();
											theGlobalParam.deleteOrderPay();
											dbManager.deleteTmpOrder2(curorderId);
											
											theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
											Log.i("=====tableInfo 1======", orderId + "===" + orderId + ":::delete");
											theGlobalParam.setCurOrderId(orderId);
										}
										 // Status 2 rebuilds the local copy. The code (empty
										 // becomes null) and order id are stored, and a fresh
										 // OrderPay with status 0 and discount 100 is registered
										 // with its form status set to 2. The order's earlier temp
										 // rows are deleted, and each detail line is re-recorded
										 // through dealOrderDetail.
										 if(status ==2){//有新增的菜单数据
											Log.i("PHPDB","记录新增的菜单数据22。");											
											String code = orderObj.getString("code");
											if(code ==null || code.isEmpty()){
												code = null;
											}
											Log.i(TAG, "code:" + code);
											theGlobalParam.setCode(code); //设置密码
											theGlobalParam.setCurOrderId(orderId);
											//  获得订单数据明细，是明细数组
							            	OrderPay oPay = new OrderPay();
							            	oPay.setTable_id(tableId);
							            	oPay.setOrder_id(orderId);
							            	oPay.setPeople_num(number);
							            	oPay.setStatus(0);
							            	oPay.setDiscount(100);
							            	oPay.setStart_time(starttime);
							            	oPay.setOrder_datetime(ordertime);
							            	
							            	theGlobalParam.setOrderPays(oPay);
							            	Log.i(TAG, "orderId:"+orderId+"::"+orderObj.getString("code"));
							            	
								            theGlobalParam.updateOrderPayStatuByForm(orderId, status);
								            dbManager.deleteTmpOrder2(orderId);// 添加之前，先删除旧的same的orderId，因为status =2，所以可能修改了


								            // detail is another JSON-encoded string. An empty
								            // array leaves the order with no temp rows after the
								            // delete above.
								            JSONArray order_details = new JSONArray(orderObj.getString("detail"));
								            Log.i("PHPDB", "detail size:"+order_details.length()+";str:"+order_details.toString());
								            if(order_details.length()>0){
												for (int i = 0; i < order_details.length(); i++) {
													JSONObject obj = new JSONObject(order_details.getJSONObject(i).toString());
													dealOrderDetail(obj);
												}
								            }							            					
								            								            
										}
										
										
										Log.i("PHPDB", "重新載入數據141");
										// 最后计算订单明细中有多少已点菜品。
								        theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder()); //更新后的订单细节记录！加料也在其中
								        // The count sums getNumber over GlobalParam's order detail
								        // list; for example, lines with numbers 2, 1 and 3 give 6,
								        // which MainActivity shows as the dish count.
								        List<OrderDetail> orderDetailList = theGlobalParam.getLsOrderDetails();									        
								        //计算菜单上的菜品总数量
								        int totaldish =0;
								        for (int i = 0; i < orderDetailList.size(); i++) {
								        	 OrderDetail od = orderDetailList.get(i);
								        	 totaldish = totaldish+od.getNumber();							        
								        }
								        Log.i("PHPDB", "讀取點餐的數量："+totaldish);
					        
										((MainActivity)context).changeDishNum(totaldish);											
										
										Log.i("PHPDB", "refreshMyDish:"+refreshMyDish);
										// With refreshMyDish 1, the my-dish list is refreshed only
										// when the open-table dialog flag is off. When that flag
										// is on, it is cleared and the UI returns to the dish view
										// with a count of 0, replacing the count just set.
										if(refreshMyDish ==1 && !(theGlobalParam.getIsShowOpenTableDialog())){
											Log.i("PHPDB", "更新我的點餐的列表1");
											((MainActivity)context).changeToMyDishView2();
										}
										if(theGlobalParam.getIsShowOpenTableDialog()){
											theGlobalParam.setIsShowOpenTableDialog(false);
											((MainActivity)context).changeDishNum(0);
											((MainActivity)context).changeToDishesView();
											((MainActivity)context).mainMenuSetChecked();
										}
									}										
							        
								}else{
									// A closed table disables ordering. It then either shows the
									// open-table dialog and clears its flag, or reuses the
									// progress dialog to show the cantorder text.
									theGlobalParam.setCanorder(false);
									if(theGlobalParam.getIsShowOpenTableDialog()){
										((MainActivity)context).showOpenTableDialog();
										theGlobalParam.setIsShowOpenTableDialog(false);
									}else{
										((MainActivity)context).showAskTableInfoDialog(theGlobalParam.getLangString("cantorder", context.getString(R.string.cantorder)));
									}
									
								}										
							}												
						}else {
							// Any non-Successes reply is handled as a closed table. It applies the
							// same reset as a failed connection, but without MainActivity's
							// dish-count reset and ConnFail.
							Log.i("PHPDB", "該台位已經關閉，該訂單已經結帳或者取消了訂單，返回到待開台的狀態。");
							theGlobalParam.DeleteOrderDetail();
							dbManager.deleteTmpOrder2(theGlobalParam.getCurOrderId()+"");
							theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
							theGlobalParam.setCurOrderId("");
							theGlobalParam.setCode(null);
							theGlobalParam.setTableStatus(0);
							theGlobalParam.setCanorder(false);
							if(theGlobalParam.getIsShowOpenTableDialog()){
								((MainActivity)context).showOpenTableDialog();
								theGlobalParam.setIsShowOpenTableDialog(false);
							}else{
								((MainActivity)context).showAskTableInfoDialog(theGlobalParam.getLangString("cantorder", context.getString(R.string.cantorder)));
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		};
		task.execute();
		return "";		
	}
	
	
	
	/**
	 * 后台发送询问台位信息的请求，完成后发送 showMessage 广播。
	 * 用子线程执行。
	 */
	public String sendAskTableInfo2(int tableId,int actionType) {	
		// Sends the same request as sendAskTableInfo but reports through the shared handler and a
		// showMessage broadcast instead of MainActivity calls, so context need not be
		// MainActivity. The returned string is always empty.
		Log.i("httpdUtil", "sendAskTableInfo2,tableId:"+tableId+";actionType:"+actionType);
		
		// 如果是外卖模式，则不需要问询了，直接赋值curOrderId = -1
		if(theGlobalParam.getTakeaway_mode()==1){
			Log.i("httpdUtil", "in Takeaway Mode.not ask tableinfo");
			theGlobalParam.setCurOrderId("-1");
			return "";
		}
		
		String url = theGlobalParam.getServerUrl();
		if(url ==null || url.isEmpty()){
			Log.i("httpdUtil", "Url is null or empty.");			
			return "";
		}else{
			Log.i("PHPDB", "post to:" + url);
		}
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("tableId", tableId);
		jsonObj.addProperty("device_id", theGlobalParam.getUniqueAndroidId());
		jsonObj.addProperty("ip", theGlobalParam.getLocalIP());
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "AskTableInfo"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		final String safeUrl = url;
		
		// Handler message 1 is sent before the post. Message 2 takes the place of the broadcast
		// when the reply is empty.
		shareHandler.sendEmptyMessage(1);
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(safeUrl,
						postparams);
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty()) {
					Log.i("上传OrderDetail数据","null == result || result.isEmpty()");
					shareHandler.sendEmptyMessage(2);
				} else {
					Log.i("PHPDB", "Post Result:"+result);
					JSONObject jo;
					String message = "";
					int is_open =0;
					try {
						jo = new JSONObject(result);
						if (jo.getString("error_msg").equals("Successes")) {
							JSONObject data = new JSONObject(jo.getString("data"));
							if(data.length()>0){
								JSONObject orderObj = new JSONObject(data.getString("order"));
								data.getString("msg");
								int table_is_open = data.getInt("table_is_open");
								Log.i(TAG, "table_is_open:"+table_is_open);
								if(table_is_open ==1){
									theGlobalParam.setCanorder(true);
									if(orderObj.length() > 0){
										orderObj.getInt("deviceid");
										int tableId = orderObj.getInt("tableId");
										int number = orderObj.getInt("number");
										int status = orderObj.getInt("status");
										String orderId = orderObj.getString("orderid");
										String curorderId =  theGlobalParam.getCurOrderId();
										int orderstatus = orderObj.getInt("orderstatus");
										String starttime =orderObj.getString("starttime");
										String ordertime =orderObj.getString("ordertime");
										Log.i("PHPDB", "status:" + status);
										
										// Uses the same discard rule as sendAskTableInfo, except
										// that the current order id is not replaced here; status 2
										// sets it below.
										if(status == 0 || !orderId.equalsIgnoreCase(curorderId) && !curorderId.isEmpty() || orderstatus ==2){
											Log.i("PHPDB","全局中删除此orderPay记录");
											theGlobalParam.DeleteOrderDetail();
											theGlobalParam.deleteOrderPay();
											dbManager.deleteTmpOrder2(curorderId);
											
											theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
											Log.i("=====tableInfo 1======", orderId + "===" + orderId + ":::delete");
										}
										 if(status ==2){//有新增的菜单数据
											Log.i("PHPDB","记录新增的菜单数据。");											
											theGlobalParam.setCurOrderId(orderId);
											//  获得订单数据明细，是明细数组
							            	OrderPay oPay = new OrderPay();
							            	oPay.setTable_id(tableId);
							            	oPay.setOrder_id(orderId);
							            	oPay.setPeople_num(number);
							            	oPay.setStatus(0);
							            	oPay.setDiscount(100);
							            	oPay.setStart_time(starttime);
							            	oPay.setOrder_datetime(ordertime);
							            	
							            	theGlobalParam.setOrderPays(oPay);
							            	Log.i(TAG, "orderId:"+orderId+"::"+orderObj.getString("code"));
							            	
								            theGlobalParam.updateOrderPayStatuByForm(orderId, status);
								            dbManager.deleteTmpOrder2(orderId);// 添加之前，先删除旧的same的orderId，因为status =2，所以可能修改了


								            JSONArray order_details = new JSONArray(orderObj.getString("detail"));
								            Log.i("PHPDB", "detail size:"+order_details.length()+";str:"+order_details.toString());
								            if(order_details.length()>0){
												for (int i = 0; i < order_details.length(); i++) {
													JSONObject obj = new JSONObject(order_details.getJSONObject(i).toString());
													dealOrderDetail(obj);
												}
								            }							            					
								            								            
										}
										
										
										Log.i("PHPDB", "重新載入數據141");
										// 最后计算订单明细中有多少已点菜品。
								        theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder()); //更新后的订单细节记录！加料也在其中
								        List<OrderDetail> orderDetailList = theGlobalParam.getLsOrderDetails();									        
								        //计算菜单上的菜品总数量
								        int totaldish =0;
								        for (int i = 0; i < orderDetailList.size(); i++) {
								        	 OrderDetail od = orderDetailList.get(i);
								        	 totaldish = totaldish+od.getNumber();							        
								        }

								        Log.i("PHPDB", "讀取點餐的數量："+totaldish);
					        
										Log.i("PHPDB", "refreshMyDish:"+refreshMyDish);
									}										
									// is_open is 1 whenever the table is open, with or without an
									// order object, and the message extra is always sent empty.
									is_open = 1;
									message = "";
								}else{
									theGlobalParam.setCanorder(false);
									is_open = 0;
									// A closed table and a non-Successes reply both send handler
									// message 3 and leave is_open 0. Only the non-Successes reply
									// also clears the current order, code and table status.
									shareHandler.sendEmptyMessage(3);
								}										
							}												
						}else {
							Log.i("PHPDB", "該台位已經關閉，該訂單已經結帳或者取消了訂單，返回到待開台的狀態。");
							theGlobalParam.DeleteOrderDetail();
							dbManager.deleteTmpOrder2(theGlobalParam.getCurOrderId()+"");
							theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
							theGlobalParam.setCurOrderId("");
							theGlobalParam.setCode(null);
							theGlobalParam.setTableStatus(0);
							theGlobalParam.setCanorder(false);
							is_open = 0;
							shareHandler.sendEmptyMessage(3);
						}
						// 通知台位状态
			            Intent intent = new Intent("showMessage");//自定义广播
				        // The showMessage broadcast goes out for every reply that parses,
				        // including an empty data object (is_open 0), and echoes the caller's
				        // actionType. A JSONException skips it.
				        intent.putExtra("message", message);                      
				        intent.putExtra("actionType", actionType);                      
				        intent.putExtra("is_open", is_open);
				        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				        
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		};
		task.execute();
		return "";		
	}
	
	/**
	 * 用订单密码询问台位信息，成功后切换到我的点餐页面。
	 * 用子线程执行。
	 */
	public String sendAskTableInfo3(int tableId,final String order_code) {	
		// Unlike the other two table-info requests, it sends the caller's order code and also runs
		// in takeaway mode. The returned string is always empty.
		Log.i("httpdUtil", "sendAskTableInfo3,tableId:"+tableId+";order_code:"+order_code);
		
		String url = theGlobalParam.getServerUrl();
		if(url ==null || url.isEmpty()){
			Log.i("httpdUtil", "Url is null or empty.");			
			return "";
		}else{
			Log.i("PHPDB", "post to:" + url);
		}
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("tableId", tableId);
		jsonObj.addProperty("order_code", order_code);
		jsonObj.addProperty("device_id", theGlobalParam.getUniqueAndroidId());
		jsonObj.addProperty("ip", theGlobalParam.getLocalIP());
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("method", "AskTableInfo"));
		postparams.add(new BasicNameValuePair("content", jsonObj.toString()));
		final String safeUrl = url;
		
		shareHandler.sendEmptyMessage(1);
		AsyncTask<Void, Void, String> task;
		task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(safeUrl,
						postparams);
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty()) {
					Log.i("上传OrderDetail数据","null == result || result.isEmpty()");
					shareHandler.sendEmptyMessage(2);
				} else {
					Log.i("PHPDB", "Post Result:"+result);
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						if (jo.getString("error_msg").equals("Successes")) {
							JSONObject data = new JSONObject(jo.getString("data"));
							// An empty data object returns without any handler message or view
							// change.
							if(data.length()<=0){
								return;
							}
							JSONObject orderObj = new JSONObject(data.getString("order"));
							data.getString("msg");
							int table_is_open = data.getInt("table_is_open");
							Log.i(TAG, "table_is_open:"+table_is_open);
							// An open table always ends in MainActivity.changeToMyDishView3 with
							// the same order code, even when the order object is empty.
							if(table_is_open ==1){
								theGlobalParam.setCanorder(true);
								if(orderObj.length() > 0){
									orderObj.getInt("deviceid");
									int tableId = orderObj.getInt("tableId");
									int number = orderObj.getInt("number");
									int status = orderObj.getInt("status");
									String orderId = orderObj.getString("orderid");
									String curorderId =  theGlobalParam.getCurOrderId();
									int orderstatus = orderObj.getInt("orderstatus");
									String starttime =orderObj.getString("starttime");
									String ordertime =orderObj.getString("ordertime");
									Log.i("PHPDB", "status:" + status);
									
									// Same discard rule as the other table-info requests; the
									// current order id is only replaced in the status-2 branch.
									if(status == 0 || !orderId.equalsIgnoreCase(curorderId) && !curorderId.isEmpty() || orderstatus ==2){
										Log.i("PHPDB","全局中删除此orderPay记录");
										theGlobalParam.DeleteOrderDetail();
										theGlobalParam.deleteOrderPay();
										dbManager.deleteTmpOrder2(curorderId);
										
										theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
										Log.i("=====tableInfo 1======", orderId + "===" + orderId + ":::delete");
									}
									 if(status ==2){//有新增的菜单数据
										Log.i("PHPDB","记录新增的菜单数据。");											
										theGlobalParam.setCurOrderId(orderId);
										//  获得订单数据明细，是明细数组
						            	OrderPay oPay = new OrderPay();
						            	oPay.setTable_id(tableId);
						            	oPay.setOrder_id(orderId);
						            	oPay.setPeople_num(number);
						            	oPay.setStatus(0);
						            	oPay.setDiscount(100);
						            	oPay.setStart_time(starttime);
						            	oPay.setOrder_datetime(ordertime);
						            	
						            	theGlobalParam.setOrderPays(oPay);
						            	Log.i(TAG, "orderId:"+orderId+"::"+orderObj.getString("code"));
						            	
							            theGlobalParam.updateOrderPayStatuByForm(orderId, status);
							            dbManager.deleteTmpOrder2(orderId);// 添加之前，先删除旧的same的orderId，因为status =2，所以可能修改了


							            JSONArray order_details = new JSONArray(orderObj.getString("detail"));
							            Log.i("PHPDB", "detail size:"+order_details.length()+";str:"+order_details.toString());
							            if(order_details.length()>0){
											for (int i = 0; i < order_details.length(); i++) {
												JSONObject obj = new JSONObject(order_details.getJSONObject(i).toString());
												dealOrderDetail(obj);
											}
							            }							            					
							            								            
									}
									
									
									Log.i("PHPDB", "重新載入數據141");
									// 最后计算订单明细中有多少已点菜品。
							        theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder()); //更新后的订单细节记录！加料也在其中
							        List<OrderDetail> orderDetailList = theGlobalParam.getLsOrderDetails();									        
							        //计算菜单上的菜品总数量
							        int totaldish =0;
							        for (int i = 0; i < orderDetailList.size(); i++) {
							        	 OrderDetail od = orderDetailList.get(i);
							        	 totaldish = totaldish+od.getNumber();							        
							        }

							        Log.i("PHPDB", "讀取點餐的數量："+totaldish);
									Log.i("PHPDB", "refreshMyDish:"+refreshMyDish);
								}										
								((MainActivity)context).changeToMyDishView3(order_code);
							}else{
								// A closed table and a failed request share this cleanup: the
								// current order's details and temp rows are removed and handler
								// message 7 is sent. The current order id, code and can-order flag
								// are left as they were.
								theGlobalParam.DeleteOrderDetail();
								dbManager.deleteTmpOrder2(theGlobalParam.getCurOrderId()+"");
								theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
								
								shareHandler.sendEmptyMessage(7);
							}										
						}else {
							Log.i("PHPDB", "該台位已經關閉，該訂單已經結帳或者取消了訂單，返回到待開台的狀態。");
							theGlobalParam.DeleteOrderDetail();
							dbManager.deleteTmpOrder2(theGlobalParam.getCurOrderId()+"");
							theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
							
							shareHandler.sendEmptyMessage(7);
						}
			            
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		};
		task.execute();
		return "";		
	}
	

	/**
	 * 解析一条订单明细并记录到本地临时订单表。返回：0 代表跳过或失败，否则返回菜品的数量。
	 * @param json
	 * @return
	 */
	private int dealOrderDetail(JSONObject json){
		// Returns 0 for skipped or unparseable lines and otherwise the dish quantity. The row is
		// written only as the last step, so a line that fails any read leaves no partial record.
		Log.i("httpdUtil", "dealOrderDetail::"+json.toString());
		try {
			String dishStr = json.getString("dishid");
        	int dishId =0;
        	String dishName ="";
			BigDecimal dishPrice = new BigDecimal(0);
			// number is required and parsed from its string form. A non-numeric value throws
			// NumberFormatException, which the JSONException catch does not cover. totalprice
			// defaults to "0" when absent.
			int choosedDishNum =Integer.parseInt(json.getString("number"));
           	BigDecimal totalprice =new BigDecimal(json.optString("totalprice","0"));
           	// The id prefix chooses the kind of line. Lines starting with "0" (for example "05")
           	// are not recorded. Lines starting with "-1" are custom dishes whose name is the rest
           	// of the string, so "-1Tea" gives "Tea". Anything else must parse as an int dish id.
           	if(dishStr.startsWith("0")){
           		// 非菜品项目，不加入本地数据库
        		return 0;
        	}else if(dishStr.startsWith("-1")){// 自定义菜品
        		dishId = -1;
        		dishName = dishStr.substring(2); // 从第3个字符开始
    			// A custom dish has no menu entry, so its price comes only from dish_price and
    			// stays 0 when that key is absent or empty.
    			if (json.has("dish_price")) {
    				String dishPriceStr =json.getString("dish_price");
    				if (dishPriceStr != null && !dishPriceStr.isEmpty() ) {
    					dishPrice = new BigDecimal(dishPriceStr);
    				}
    			}   
    			Log.i(TAG, "dishId:"+dishId+";"+dishName+";"+dishPrice);
        	
        	}else{// 正常菜品
        		dishId = Integer.parseInt(dishStr);
        		
        		// Ids not found among the loaded dishes are skipped with 0. For known dishes the
        		// menu name and price are the defaults, and a non-empty dish_price from the server
        		// replaces the price.
        		Dish dish = theGlobalParam.getDishByDishid(dishId);
                if(null ==dish){
                	return 0;
                }else{
                	dishName = dish.getDish_name();
                	dishPrice = dish.getDish_price();
                	// 从json中获得dish_price
                	if (json.has("dish_price")) {
        				String dishPriceStr =json.getString("dish_price");
        				if (dishPriceStr != null && !dishPriceStr.isEmpty() ) {
        					dishPrice = new BigDecimal(dishPriceStr);
        				}
                	}                    
                    
                }
        	}         
		    Log.i(TAG, "dealOrderDetail 1 ::"+dishName+","+dishPrice);
		    
		    // orderid, printer, memo, additions, addtionids, discount, seq, status and num are
		    // required. printer and discount are sent as strings and parsed to int, while
		    // subtotalprice and extraPrice default to "0".
		    String orderId = json.getString("orderid");

            int printerid = Integer.parseInt(json.getString("printer"));
            BigDecimal subdishTotalPrice =new BigDecimal(json.optString("subtotalprice","0"));
            BigDecimal extraPrice =new BigDecimal(json.optString("extraPrice","0"));
        	
           String dishMemo = json.getString("memo");
            String subInfo = json.getString("additions");  
            String subInfoIds = json.getString("addtionids");
            
            int dishDisscount =  Integer.parseInt(json.getString("discount"));
            int seq = json.getInt("seq");
            int status = json.getInt("status");
            int num =  json.getInt("num");
            // is_combo, parent_md5 and category_id are optional and default to 0, an empty string
            // and 0.
            int is_combo =  0;
            if(json.has("is_combo")){
            	is_combo = json.getInt("is_combo");
            }
            String parent_md5 =  "";
            if(json.has("parent_md5")){
            	parent_md5 = json.getString("parent_md5");
            }
            int category_id =  0;
            if(json.has("category_id")){
            	category_id = json.getInt("category_id");
            }
            
			// The server's totalprice becomes the line price, and the menu or server dish_price
			// becomes the unit price. Both are stored as received, not recomputed here.
			OrderDetail od = new OrderDetail();
			od.setDish_id(dishId);
			od.setOrder_id(orderId);
			od.setSeq(seq);
			od.setStatus(status);
			od.setDish_name(dishName);
			od.setDish_printid(printerid);//打印机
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
			od.setIs_combo(is_combo);
			od.setParent_md5(parent_md5);
			od.setCategory_id(category_id);
			Log.i("PHPDB", "parent_md5:"+parent_md5);
			
            // start_time and md5_sign default to empty strings when absent.
            String start_time =  "";
            if(json.has("start_time")){
            	start_time = json.getString("start_time");
            }
            String md5_sign =  "";
            if(json.has("md5_sign")){
            	md5_sign = json.getString("md5_sign");
            }
            
			od.setStart_time(start_time);
			od.setMd5_sign(md5_sign);
			Log.i(TAG, "md5_sign:"+md5_sign+";"+od.getMd5_sign()+";start_time:"+start_time);

			Log.i("PHPDB", "記錄到臨時表5。");
			// The table-info callers call deleteTmpOrder2 for the order before replaying its lines
			// through here.
			dbManager.recordToTmpOrder(od);
			Log.i(TAG, "Succ to append od3");
			return choosedDishNum;
				
		} catch (JSONException e) {
			// A missing required key ends here with 0 and nothing recorded.
			e.printStackTrace();
			return 0;
		}	
	}
	
}
