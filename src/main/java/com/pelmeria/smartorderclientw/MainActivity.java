/*
 * Runs the main ordering screen. It loads menu, printer, company and UI settings from the local
 * SQLite database into the shared GlobalParam application object, and swaps fragments into a left
 * pane and a right pane. It keeps a login session with the POS host over HTTP through httpdUtil.
 * Network callbacks such as logined, connected, ConnFail and Reconn are posted to the main thread
 * through myHandler, whose message codes drive dialogs, the online icon and resynchronisation. Two
 * Paho MQTT clients are bound through MqttService: one receives order results, the other receives
 * log commands. A one-second timer task re-filters menu times and happy hours by weekday, and the
 * flags bconn, breconn and bscreenoff together decide when connServer is retried.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MCrypt;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.KeyValueData;
import com.pelmeria.util.NetUtil;
import com.pelmeria.util.ScreenObserver;
import com.pelmeria.util.UrlUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.NetWorkSet;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Printer;
import com.zenneria.model.TableRoomSet;
import com.zenneria.model.Uiset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xcc.Http.JHTTP;

public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    /**
     * Static flags set to true when the dish-type fragment or the dishes fragment is placed, so
     * other classes can read them without holding this activity.
     */
    public static boolean isDishTypeView = false;
    public static boolean isDishesView = false;
    /**
     * True until onResume first runs, so that first resume skips the reload onCreate has just done
     * through initUI; a landscape configuration change sets it back to true.
     */
    private boolean firstCreate = true;
    /**
     * Set to 1 while the settings menu fragment is in the left pane and back to 0 by
     * changeToDishesView; check_auth returns at once while it is 1, so no host lookup or reconnect
     * happens during settings.
     */
    private int curFragmentway = 0;
    Context context;
    TextView dish_num_anim;
    private DBView dbView;
    private DBManager dbManager;
    private NetUtil netUtil;
    private httpdUtil httpdUtil;
    private GlobalParam theGlobalParam;
    private List<Category> lsCategories;
    private List<Category> lsCategoriesByTime;
    private List<MenuTime> lsMenuTime;
    private List<HappyHour> lsHappyHour;
    private List<HappyHour> mlsHappyHour;
    private List<MenuTime> mlsMenuTime;
    private List<Printer> printerList;
    /**
     * True when the next initDataFromDB must do a full load. The full load clears it only if at
     * least one printer row exists, and only then are the safety timer and the time-of-day filters
     * started.
     */
    private boolean bDataEmpty;
    /**
     * Set by connected() and cleared by the failure path and Reconn. While false,
     * mainMenuChangeToMainMenu ignores tab indexes 1 to 3, and initDataFromDB reads the network
     * settings and starts a connection.
     */
    private boolean bconn;
    /**
     * True from screen-off to screen-on; connServer's worker thread, ConnFail and Reconn return
     * early while it is set, so no login traffic is sent with the screen dark.
     */
    private boolean bscreenoff = false;
    /**
     * Marks that a reconnect is pending. onResume calls connServer while it is set, and handler
     * message 2 re-asks table info once and then clears it.
     */
    private boolean breconn;
    private Thread mysocketthread = null;
    private String theRoomName;
    /**
     * Handed to GlobalParam in every onResume, so other components can post the dialog codes that
     * MyHandler handles to this instance.
     */
    private MyHandler shareHandler;
    /**
     * Epoch seconds of today's 23:59:59. getMenuTimeByDay and getHappyHourByDay recompute it, and
     * the safety task compares the clock with it to notice that a new day has begun.
     */
    private long zeroTime;
    String langStr;
    private Button lang_btn;
    /**
     * Language index taken from GlobalParam after the locale check: 1 for TW or CN locales, 0
     * otherwise. It is passed to every localised database query.
     */
    private int lang;
    private int curtmplang;
    private RelativeLayout langRlayout;
    private ImageButton change_language;
    private RelativeLayout change_language_1;
    private RelativeLayout change_language_2;
    Dialog upgradeDialog;
    Dialog changeLanguageDialog;
    RadioGroup mainmenu;
    RadioButton call_button;
    RelativeLayout call_padding;
    RadioButton billRadioButton;
    RelativeLayout billing_padding;
    RadioButton setting;
    private RadioButton mainMenuButton;
    RadioButton mydishRadioButton;
    TextView msgcountTv;
    /**
     * Screen coordinates of the cart count badge, filled by getCartPos and used as the end point
     * of the +N fly animation in doAnim.
     */
    int[] xy = new int[2];
    /**
     * Daemon timer, because of the true flag, that runs mysaftytask every 1000 ms. saftytask is
     * null whenever no task is scheduled, which is how onPause, onResume and initDataFromDB avoid
     * scheduling a second one.
     */
    Timer saftytimer;
    mysaftytask saftytask = null;
    private ImageView ivWebView;
    private ImageView notice_img;
    private ImageView ivBattery;
    private TextView ivBattery_level;
    /**
     * Tab identifiers stored in WHICH_Menu. Subtracting one gives the zero-based index
     * mainMenuChangeToMainMenu expects: IS_CALL_MENU 3 becomes case 2, the call button.
     */
    public final static int IS_MAIN_MENU = 1;
    public final static int IS_MYDISH_MENU = 2;
    public final static int IS_CALL_MENU = 3;
    public final static int IS_CHECKOUT_MENU = 4;
    public final static int IS_ABOUTUS_MENU = 5;
    public final static int IS_SETTING_MENU = 6;
    public static int WHICH_Menu = IS_MAIN_MENU; // 当前所在的菜单页
    /**
     * The action extra of the launching intent; it is read in onCreate and only logged.
     */
    private int IntentAction = 0;
    /**
     * POS address and port read from the network settings in initDataFromDB; gip is later replaced
     * by GlobalParam's ip on reconnect.
     */
    private String gip;
    private int gport;
    private ScreenObserver mScreenObserver;
    /**
     * Code sent with the open-table request. It holds a random four-digit number, the company's
     * active code, or an empty string when the send-code checkbox is cleared.
     */
    private String activecode;
    /**
     * Index of the firstInitData attempt that got a 200 reply; 0 selects the production server
     * root and any later attempt the development root.
     */
    private int serverId = 0;
    /**
     * Embedded HTTP server started in onCreate; a start failure is only printed, and the activity
     * continues without it.
     */
    JHTTP jhttp = null;
    private CheckBox chksend;
    private CheckBox chkfixcost;
    private RelativeLayout chksend_relaytive;
    private RelativeLayout chkfixcost_relaytive;
    /**
     * subscriptionTopic is '<userId>/menuOrder' for order results; subscriptionTopic2 is
     * 'uploadLog/Menu/<userId>' for log commands. Both stay empty until a login user id is known.
     */
    String subscriptionTopic = "";
    String subscriptionTopic2 = "";
    MqttAndroidClient mqttAndroidClient;
    MqttAndroidClient mqttAndroidClient2;
    Intent MqttServiceintent;
    Intent MqttServiceintent2;
    /**
     * Result of the bindService call for the log-command client; onDestroy unbinds only when this
     * is true.
     */
    boolean MqttServiceintent2Bind = false;
    private ServiceConnection mqttServiceintentConn2 = new ServiceConnection() {
        // Runs once the Paho MqttService is bound for the log-command client. It uses a fixed
        // broker address, independent of the POS ip, and a session kept across connections (clean
        // session false). The only payloads acted on are log and del on subscriptionTopic2.
        @Override
        public void onServiceConnected(ComponentName name,IBinder iBinder) {
            Log.i(TAG, "mqttServiceintentConn onServiceConnected");
            String serverUri = "tcp://mqtt.menuhub.example:1883";  //域名
            Log.i(TAG, "serverUri:" + serverUri);
            // Concatenating with an empty string turns a null ANDROID_ID into the text null, so
            // the client id is never a null reference.
            String clientId = ""+Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
            mqttAndroidClient2 = new MqttAndroidClient(getApplicationContext(), serverUri, clientId);
            //所用到的MQTT库是eclipse.paho，是一个开源的项目。
            //eclipse.paho提供了对android-service进行调用的功能
            final MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setAutomaticReconnect(true);//设置自动重连机制
            mqttConnectOptions.setCleanSession(false);     //如果设置为true，确保机器上次在线，这次不在线的化。押留的消息不再推送
            mqttConnectOptions.setUserName(null);
            mqttConnectOptions.setPassword(null);
            mqttConnectOptions.setConnectionTimeout(30); /* 设置超时时间 */
            mqttConnectOptions.setKeepAliveInterval(60); /* 设置心跳包发送间隔 */
            mqttConnectOptions.setAutomaticReconnect(true); /* 设置重新连接 */
            try {
                Log.i(TAG, "开始连接服务器");
                // connect only starts an asynchronous connection. Subscribing happens in
                // connectComplete, which MqttCallbackExtended calls again after each automatic
                // reconnect, so the topic is subscribed anew every time.
                mqttAndroidClient2.connect(mqttConnectOptions);

                mqttAndroidClient2.setCallback(new MqttCallbackExtended() {
                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {   //连接成功
                        Log.e(TAG, "reconnect ---> " + reconnect + "       serverURI--->" + serverURI);
                        subscribeToTopic2();    //连接成功就订阅主题
                    }

                    @Override
                    public void connectionLost(Throwable cause) {            //连接丢失
                        Log.e(TAG, "cause ---> " + cause);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {     //消息到达，并且是订阅主题的消息
                        Log.i(TAG, "subscriptionTopic:"+subscriptionTopic2+";topic:"+topic);
                        // Messages on any other topic are only logged.
                        if(topic.equals(subscriptionTopic2)){
                            Log.i(TAG, "message:"+message.toString());
                            // The log files live on external storage, so commands are ignored
                            // while it is not mounted.
                            if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
                                Log.i(TAG, "mqtt message:"+message.toString());
                                // log zips log.txt into log.zip in the same posimage/log folder
                                // and uploads the zip; del asks GlobalParam to delete the log. Any
                                // other text does nothing.
                                if(message.toString().equals("log")){
                                    Log.i("PHPDB", "开始上传日志文件");
                                    final String storage = Environment.getExternalStorageDirectory() + "/posimage/log";
                                    String filePath = storage + "/log.txt";
                                    String zipPath = storage + "/log.zip";
                                    String[] files = {filePath};
                                    GlobalParam.zip(files, zipPath);
                                    theGlobalParam.uploadLogZip(true);
                                }
                                if(message.toString().equals("del")){
                                    theGlobalParam.delLog();
                                }
                            }
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {   //发送消息成功
                        Log.e(TAG, "token ---> " + token);
                    }
                });
            } catch (MqttException e) {
                Log.i(TAG,"连接失败");
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "服务启动失败");
        }
    };
    private boolean mqttIsBound = false;
    private ServiceConnection mqttServiceintentConn = new ServiceConnection() {
        // Runs once the service is bound for the order-result client, built against the POS ip
        // from GlobalParam on port 1883 with a clean session. It is bound only by
        // startMqttService, after a positive login user id exists.
        @Override
        public void onServiceConnected(ComponentName name,IBinder iBinder) {
            Log.i(TAG, "mqttServiceintentConn onServiceConnected");
            String serverUri = "tcp://"+theGlobalParam.getNewWorkIP()+":1883";
            String clientId = ""+Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

            mqttAndroidClient = new MqttAndroidClient(getApplicationContext(), serverUri, clientId);
            //所用到的MQTT库是eclipse.paho，是一个开源的项目。
            //eclipse.paho提供了对android-service进行调用的功能
            final MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            mqttConnectOptions.setAutomaticReconnect(true);//设置自动重连机制
            mqttConnectOptions.setCleanSession(true);     //设置是否清楚缓存
            mqttConnectOptions.setUserName(null);
            mqttConnectOptions.setPassword(null);
            mqttConnectOptions.setConnectionTimeout(30); /* 设置超时时间 */
            mqttConnectOptions.setKeepAliveInterval(60); /* 设置心跳包发送间隔 */
            try {
                Log.i(TAG, "开始连接服务器");
                mqttAndroidClient.connect(mqttConnectOptions);

                mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {   //连接成功
                        Log.e(TAG, "reconnect ---> " + reconnect + "       serverURI--->" + serverURI);
                        // The client is published to GlobalParam only after a connection
                        // completes, so other code that takes it from there gets a connected
                        // client.
                        theGlobalParam.setMqttAndroidClient(mqttAndroidClient);
                        subscribeToTopic();    //连接成功就订阅主题
                    }

                    @Override
                    public void connectionLost(Throwable cause) {            //连接丢失
                        Log.e(TAG, "cause ---> " + cause);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {     //消息到达，并且是订阅主题的消息
                        Log.e(TAG, "topic ---> " + topic + "       message--->" + message.toString());
                        // The payload is a JSON object whose data field is itself a JSON string.
                        // The nested object's method selects the handling, and only
                        // onMobileOrderMessage2 is acted on; error_code and error_msg come from
                        // the outer object.
                        String jsonStr = message.toString();
                        Log.i(TAG, "jsonStr:"+jsonStr);
                        JsonObject jsonObject = theGlobalParam.parseJsonObject(jsonStr);
                        if(jsonObject!=null){
                            String dataStr = theGlobalParam.getJsonString(jsonObject,"data");
                            if(dataStr!=null&&!dataStr.isEmpty()){
                                JsonObject data = theGlobalParam.parseJsonObject(dataStr);
                                if(data!=null){
                                    String method = theGlobalParam.getJsonString(data,"method");
                                    Log.i(TAG, "method:"+method);
                                    int error_code = theGlobalParam.getJsonInt(jsonObject,"error_code");
                                    if(method.equals("onMobileOrderMessage2")){
                                        String error_msg = theGlobalParam.getJsonString(jsonObject,"error_msg");
                                        String message2 = "";
                                        String orderPay_md5sign = theGlobalParam.getJsonString(data,"orderPay_md5sign");
                                        Log.i(TAG, "error_msg:"+error_msg);
                                        // Each outcome ends as a local broadcast whose action
                                        // names the case, with is_success and a localised message;
                                        // receivers elsewhere show it. error_msg Successes sends
                                        // showOrderSentDialog with is_success 1.
                                        if(error_msg!=null&&error_msg.equals("Successes")){
                                            message2 = theGlobalParam.getLangString("order_sent",getApplicationContext().getString(R.string.order_sent));
                                            Intent successIntent = new Intent("showOrderSentDialog");
                                            successIntent.putExtra("is_success",1);
                                            successIntent.putExtra("message",message2);
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(successIntent);
                                        }else{
                                            // Failure cases are chosen by error_code: 1032 sends
                                            // not_login_pos and 110 sends relogin. 122 sends
                                            // order_code_notmatch, but only in order-code mode.
                                            // Every other code falls to the table_is_open check
                                            // below.
                                            if(error_code==1032){//not_login_pos
                                                Log.i(TAG, "not_login_pos");
                                                message2 = theGlobalParam.getLangString("dialog_not_login_pos",context.getString(R.string.dialog_not_login_pos));
                                                Intent relog = new Intent("not_login_pos");
                                                relog.putExtra("is_success",0);
                                                relog.putExtra("message",message2);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(relog);
                                            }else if(error_code==110){//需要重新登录
                                                // message2 is still empty on this branch, so relogin
                                                // carries an empty message.
                                                Intent relog = new Intent("relogin");
                                                relog.putExtra("is_success",0);
                                                relog.putExtra("message",message2);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(relog);
                                            }else if(error_code==122&&theGlobalParam.getOrder_code_mode()){
                                                message2 = theGlobalParam.getLangString("entercode",context.getString(R.string.entercode));
                                                Intent relog = new Intent("order_code_notmatch");
                                                relog.putExtra("is_success",0);
                                                relog.putExtra("message",message2);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(relog);
                                            }else{
                                                // A missing or zero table_is_open is reported as a
                                                // closed table through showOrderSentDialog with
                                                // is_success 0; any other value is treated as a
                                                // plain send failure.
                                                int table_is_open = theGlobalParam.getJsonInt(data,"table_is_open");
                                                if(table_is_open==0){
                                                    message2 = theGlobalParam.getLangString("cantorder",context.getString(R.string.cantorder));
                                                    Intent successIntent = new Intent("showOrderSentDialog");
                                                    successIntent.putExtra("is_success",0);
                                                    successIntent.putExtra("message",message2);
                                                    LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent);
                                                }else{
                                                    // The numeric code is appended to the localised
                                                    // failure text; for example, code 7 gives that text
                                                    // followed by 7.
                                                    message2 = getString(R.string.order_sent_failed) + error_code;
                                                    Intent successIntent = new Intent("sendOrderFailed2");
                                                    successIntent.putExtra("is_success",0);
                                                    successIntent.putExtra("message",message2);
                                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(successIntent);
                                                }

                                            }


                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {   //发送消息成功
                        Log.e(TAG, "token ---> " + token);
                    }
                });
            } catch (MqttException e) {
                Log.i(TAG,"连接失败");
                e.printStackTrace();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "服务启动失败");
        }
    };
    /**
     * tryConnecting is set while a login thread is running; connServer rejects calls made
     * meanwhile and counts them in reconnTime.
     */
    private int reconnTime = 0;
    private boolean tryConnecting = false;
    /**
     * Whether the open-table request charges the fixed cost. It is reset each time the dialog is
     * built, forced to true when GlobalParam reports forced fixed cost, and otherwise follows the
     * checkbox.
     */
    private boolean fix_cost = false;
    // 监听电量变化，更新电量图标
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        // Battery receiver: it is registered in onCreate after both battery views are bound.
        // ACTION_BATTERY_CHANGED is sticky, so the first call arrives right at registration.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing level extra reads as 0.
                int battery_level = intent.getIntExtra("level", 0);
                Log.i(TAG, "battery_level:" + battery_level);
                ivBattery_level.setText(battery_level + "%");
                // Levels map to five icons in 20-point steps, upper bound inclusive: 35 shows
                // battery_40 and 80 shows battery_80. Level 0 and anything above 80 fall to
                // battery_100.
                if (battery_level > 0 && battery_level <= 20) {
                    ivBattery.setBackgroundResource(R.drawable.battery_20);
                } else if (battery_level > 20 && battery_level <= 40) {
                    ivBattery.setBackgroundResource(R.drawable.battery_40);
                } else if (battery_level > 40 && battery_level <= 60) {
                    ivBattery.setBackgroundResource(R.drawable.battery_60);
                } else if (battery_level > 60 && battery_level <= 80) {
                    ivBattery.setBackgroundResource(R.drawable.battery_80);
                } else {
                    ivBattery.setBackgroundResource(R.drawable.battery_100);
                }
            }
        }
    };
    private Uiset uiset;

    /**
     * Sets up GlobalParam state, language, window flags, views and data, then the delayed locale
     * check, the embedded HTTP server, the battery receiver and the order-code cleanup. initUI
     * loads data and may start a connection, so it runs only after lang has been derived from the
     * locale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The Application object is the GlobalParam instance; it holds all state shared with the
        // fragments and dialogs.
        theGlobalParam = (GlobalParam) getApplicationContext();
        httpdUtil = new httpdUtil(this);
        dbView = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);
        uiset = dbView.queryUiset();
        // order_code_mode 1 in the UI settings turns on order-code mode. That mode hides the
        // billing and call tabs and discards unsent orders on start and on screen-off.
        if(uiset.getOrder_code_mode()==1){
            Log.i(TAG, "茶餐廳模式");
            theGlobalParam.setOrder_code_mode(true);
        }else{
            Log.i(TAG, "普通模式。");
            theGlobalParam.setOrder_code_mode(false);
        }

        boolean is_multiple_language = false;
        String multiple_language_set = uiset.getMultiple_language();
        Gson gson = new Gson();
        List<MultipleLanguage> multipleLanguageList = null;
        // The multilingual setting is a JSON array of MultipleLanguage. Only a non-empty list
        // turns multilingual mode on; a missing or empty string leaves it off with a null list.
        if(multiple_language_set!=null&&!multiple_language_set.isEmpty()){
            multipleLanguageList = gson.fromJson(multiple_language_set,new TypeToken<List<MultipleLanguage>>() {}.getType());
            if(multipleLanguageList!=null&&multipleLanguageList.size()>0){
                Log.i(TAG, "multipleLanguageList size:"+multipleLanguageList.size());
                is_multiple_language = true;
            }
        }
        Log.i(TAG, "is_multiple_language:"+is_multiple_language);
        theGlobalParam.setMultipleLanguageList(multipleLanguageList);
        theGlobalParam.setIs_multiple_language(is_multiple_language);

        Log.i(TAG, "device language:"+uiset.getDevice_language());
        // With no stored device language, one is derived from the current GlobalParam language (1
        // gives zh, anything else gives en) and written back, so later starts read it from the
        // database.
        if(uiset.getDevice_language()==null){
            String lang_code = "en";
            if(theGlobalParam.getCurlanguage()==1){
                lang_code = "zh";
            }
            dbManager.updateUisetCodes("device_language",lang_code);
            theGlobalParam.setDevice_language(lang_code);
        }else{
            theGlobalParam.setDevice_language(uiset.getDevice_language());
        }
        // The language package content is a JSON object of translation strings that getLangString
        // consults. Without a package or content, the current package in GlobalParam is left
        // unchanged.
        LanguagePackage languagePackage = dbView.getLangPackageByCode(theGlobalParam.getDevice_language());
        if(languagePackage!=null){
            if(languagePackage.getLang_content()!=null&&!languagePackage.getLang_content().isEmpty()){
                Log.i(TAG, "content:"+languagePackage.getLang_content());
                JsonElement element = gson.fromJson(languagePackage.getLang_content(), JsonElement.class);
                JsonObject curLanguagePackage = element.getAsJsonObject();
                theGlobalParam.setCurLanguagePackage(curLanguagePackage);
            }
        }

        theGlobalParam.hideNavBar(this.getWindow());
        Log.i("PHPDB", "setOnSystemUiVisibilityChangeListener START.");
        View decorView = this.getWindow().getDecorView();
        // The navigation bar is hidden now and again whenever the system reports that the
        // fullscreen flag was cleared, for example after a swipe reveals the bars.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    theGlobalParam.hideNavBar(MainActivity.this.getWindow());
                }
            }
        });
        // Pan mode keeps the focused input visible under the soft keyboard without resizing the
        // layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_main_b);
        Log.i(TAG, "onCreate");
        // context is the application context; dialogs are built with MainActivity.this because
        // they need an activity window.
        context = this.getApplicationContext();
        ivBattery_level = (TextView) findViewById(R.id.ivBattery_level);
        mainMenuButton = (RadioButton) findViewById(R.id.maindishmenu);
        // 监听屏幕锁屏事件
        mScreenObserver = new ScreenObserver(this);
        // Screen-on and screen-off events drive the reconnect and order-cleanup rules in
        // doSomethingOnScreenOn and doSomethingOnScreenOff.
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                doSomethingOnScreenOn();
            }

            @Override
            public void onScreenOff() {
                doSomethingOnScreenOff();
            }
        });
        setAndoridId();
        theGlobalParam.getSystemMessage(this);
        String systemInfo = "DeviceID:"+theGlobalParam.getUniqueAndroidId();
        // Screen size in pixels is stored in GlobalParam for other screens to use.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        systemInfo+=";DisplayMetrics:"+dm.widthPixels+"*"+dm.heightPixels;
        Log.i(TAG, "SystemInfo:"+systemInfo);
        theGlobalParam.setScreenWidth(dm.widthPixels);
        theGlobalParam.setScreenHeight(dm.heightPixels);
        saftytimer = new Timer(true);
        // Connection flags start cleared; bDataEmpty true makes the initDataFromDB call inside
        // initUI do a full load.
        bDataEmpty = true;
        bconn = false;
        breconn = false;
        zeroTime = getZeroTime();

        netUtil = new NetUtil(this);

        Resources resources = this.getResources();
        config = resources.getConfiguration();
        langStr = config.locale.getCountry();

        // The locale's country picks the language. TW and CN give language 1, with stored lang 1
        // for TW and 2 for CN; any other country gives 0. The delayed runnable below reads the
        // stored value back.
        if (langStr.equalsIgnoreCase("TW") || langStr.equalsIgnoreCase("CN")) {
            theGlobalParam.setCurlanguage(1);
            if (langStr.equalsIgnoreCase("TW")) {
                KeyValueData.setSettingIntValueByKey(context, "lang", 1);
            } else {
                KeyValueData.setSettingIntValueByKey(context, "lang", 2);
            }

        } else {
            theGlobalParam.setCurlanguage(0);
            KeyValueData.setSettingIntValueByKey(context, "lang", 0);
        }

        lang = theGlobalParam.getCurlanguage();
        printerList = dbView.queryPrinter();

        initUI();

        Intent intent = this.getIntent();
        // getExtras must not be null here; RestartApp and updateLange both relaunch with action 0.
        IntentAction = intent.getExtras().getInt("action");
        Log.i("PHPDB", "IntentAction:" + IntentAction);

        // The dish-type list is placed in the left pane on every path.
        if (IntentAction == 5) {
            if(theGlobalParam.getFirstInitData()==1) {
                changeToDishTypeView();
            }else{
                changeToDishTypeView();
            }
        } else {

            changeToDishTypeView();
        }

        Handler handler = new Handler();
        // getLocationOnScreen gives a useful badge position only after layout, which the 100 ms
        // delay leaves room for. The language button text is also set here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the stored language does not match the current locale, updateLange restarts
                // the activity in the matching one. For example, stored 2 on a device whose
                // country is TW switches to simplified Chinese.
                if(KeyValueData.getSettingIntValueByKey(context, "lang", 1)==1) {
                    if(!langStr.equalsIgnoreCase("TW")){
                        updateLange(Locale.TRADITIONAL_CHINESE);
                    }
                    lang_btn.setText(theGlobalParam.getLangString("twlang",getString(R.string.twlang)));
                }else if(KeyValueData.getSettingIntValueByKey(context, "lang", 1)==2) {
                    lang_btn.setText(theGlobalParam.getLangString("cnlang",getString(R.string.cnlang)));
                    if(!langStr.equalsIgnoreCase("CN")) {
                        updateLange(Locale.SIMPLIFIED_CHINESE);
                    }
                }else {
                    if(langStr.equalsIgnoreCase("TW")||langStr.equalsIgnoreCase("CN")){
                        updateLange(Locale.ENGLISH);
                    }
                    lang_btn.setText(theGlobalParam.getLangString("enlang",getString(R.string.enlang)));
                }
                getCartPos();
            }
        }, 100);

        try {
            jhttp = new JHTTP();
            jhttp.start();
            Log.i(TAG, "jhttp start");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uploads the log zip at every start, as the MQTT log command does.
        theGlobalParam.uploadLogZip(true);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mIntentReceiver, mIntentFilter);
        shareHandler = new MyHandler();

        notice_img = (ImageView) findViewById(R.id.notice_img);

        // In order-code mode each start discards unsent dishes in memory and in the temporary
        // order table, then reloads the fine order list from the combo temp table.
        if(theGlobalParam.getOrder_code_mode()){
            Log.i(TAG, "clear old order.");
            theGlobalParam.DeleteOrderDetail();
            dbManager.deleteTmpOrder();
            theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
        }
    }

    /**
     * Subscribes the log-command client at QoS 0; both outcomes are only logged. connectComplete
     * calls this again after each reconnect.
     */
    private void subscribeToTopic2() {
        Log.i(TAG, "subscriptionTopic2:"+subscriptionTopic2);
        try {
            mqttAndroidClient2.subscribe(subscriptionTopic2, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "onFailure ---> " + asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "onFailure ---> " + exception);
                }
            });

        } catch (MqttException e) {
            Log.e(TAG, "subscribeToTopic is error");
            e.printStackTrace();
        }
    }
    /**
     * Binds the Paho service for the order-result client only when the login user id is positive.
     * For example, user 42 subscribes to 42/menuOrder, and the topic is also stored in
     * GlobalParam.
     */
    private void startMqttService() {
        Log.i(TAG, "startMqttService");
            if (theGlobalParam.getLoginUserId() > 0) {
                subscriptionTopic = theGlobalParam.getLoginUserId() + "/menuOrder";
                theGlobalParam.setSubscriptionTopic(subscriptionTopic);
                Log.i(TAG, "subscriptionTopic:" + subscriptionTopic);
                Log.i(TAG, "mqttServiceintentConn start.");
                MqttServiceintent = new Intent(this, MqttService.class);
                mqttIsBound = bindService(MqttServiceintent, mqttServiceintentConn, Context.BIND_AUTO_CREATE);
            }
    }


    /**
     * Subscribes the order-result client to subscriptionTopic at QoS 0, at most once delivery;
     * failures are only logged.
     */
    private void subscribeToTopic() {

        Log.i(TAG, "subscribeToTopic:"+subscriptionTopic);

        try {
            mqttAndroidClient.subscribe(subscriptionTopic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, "onFailure ---> " + asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "onFailure ---> " + exception);
                }
            });

        } catch (MqttException e) {
            Log.e(TAG, "subscribeToTopic is error");
            e.printStackTrace();
        }
    }
    /**
     * Fades notice_img from opaque to transparent over 750 ms. Two repeats in REVERSE mode give
     * three passes (out, in, out), and fillAfter keeps the last frame, so the image ends
     * transparent.
     */
    private void setFlickerAnimation() {
        Log.i(TAG, "setFlickerAnimation");
        //闪烁
        final Animation animation = new AlphaAnimation(1, 0); //AlphaAnimation 控制透明度
        animation.setDuration(750); //时间
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(2);  //设置重复次数
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(true); //保持当前状态
        notice_img.setAnimation(animation);
    }
    /**
     * Builds the people-count dialog once and caches it in GlobalParam. Later calls only re-show
     * the cached dialog, so its listeners keep the Uiset and the views captured at the first
     * build.
     */
    public void showOpenTableDialog() {
        Log.i(TAG, "showOpenTableDialog");
        Dialog OpenTableDialog = theGlobalParam.getOpenTableDialog();
        if (OpenTableDialog == null) {
            Log.i(TAG, "showOpenTableDialog show");
            OpenTableDialog = new Dialog(MainActivity.this, R.style.dialog);
            OpenTableDialog.setContentView(R.layout.dialog_input_peoplenum);
            theGlobalParam.setOpenTableDialog(OpenTableDialog);
            final EditText people_num = (EditText) OpenTableDialog.findViewById(R.id.people_num);
            Log.i(TAG, "people_num:"+people_num.getText());
            final Uiset uiset = dbView.queryUiset();
            chksend_relaytive = (RelativeLayout) OpenTableDialog.findViewById(R.id.chksend_relaytive);
            activecode = "";
            // With autocode set, the code checkbox is hidden and a code is made at once. rndcode 0
            // gives a random number, since Math.random()*9000+1000 truncates to 1000 through 9999;
            // otherwise the company's active code is used.
            if (uiset.getAutocode() == 1) {
                chksend_relaytive.setVisibility(View.GONE);
                if(uiset.getRndcode()==0) {
                    // activecode was just set to empty, so += leaves only the number's text.
                    activecode += (int) (Math.random() * 9000 + 1000);
                }else{
                    //正确的短码应该是从公司信息的active_code字段里面获取
                    activecode = theGlobalParam.getMycompany().getActive_code();
                }
            } else {
                chksend_relaytive.setVisibility(View.VISIBLE);
            }
            chksend = (CheckBox) OpenTableDialog.findViewById(R.id.chksend);
            chksend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    // Each check makes a fresh code by the same rule; unchecking empties it, so no
                    // code is sent.
                    if (arg1) {
                        Log.i(TAG, "getRndCode:"+uiset.getRndcode());
                        if(uiset.getRndcode()==0) {
                            activecode = "" + (int) (Math.random() * 9000 + 1000);
                        }else{
                            activecode = theGlobalParam.getMycompany().getActive_code();
                        }
                        Log.i(TAG, "activecode:"+activecode);
                    } else {
                        activecode = "";
                    }

                }
            });


            int is_fix_cost = uiset.getFix_cost();
            Log.i(TAG, "is_fix_cost:"+is_fix_cost);
            fix_cost = false;
            //是否强制收取固定费用
            int is_force =  theGlobalParam.getIs_force_fixcost();
            Log.i(TAG, "is_force:"+is_force);
            // Forced fixed cost sets fix_cost before the checkbox is wired, and the checkbox row
            // stays hidden, so the user cannot turn it off.
            if(is_force==1){
                Log.i(TAG, "強制收取固定費用");
                fix_cost = true;
            }

            chkfixcost_relaytive = (RelativeLayout) OpenTableDialog.findViewById(R.id.chkfixcost_relaytive);
            // The fixed-cost checkbox is shown only when fixed cost is enabled in UI settings and
            // not forced.
            if(is_fix_cost==1&&is_force==0){
                chkfixcost_relaytive.setVisibility(View.VISIBLE);
            }else{
                chkfixcost_relaytive.setVisibility(View.GONE);
            }

            chkfixcost = (CheckBox) OpenTableDialog.findViewById(R.id.chkfixcost);
            chkfixcost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    Log.i(TAG, "chkfixcost onCheckedChanged");
                    if (arg1) {
                        Log.i(TAG, "checkbox is checked.");
                        fix_cost = true;

                    } else {
                        Log.i(TAG, "checkbox is unchecked.");
                        fix_cost = false;
                    }

                }
            });

            Button yesbtn = (Button) OpenTableDialog.findViewById(R.id.yesbtn2);
            if(theGlobalParam.getIs_multiple_language()){
                // A translated label is used only when the key has text; otherwise the layout's
                // label stays.
                if(!theGlobalParam.getLangString("confirm").isEmpty()){
                    yesbtn.setText(theGlobalParam.getLangString("confirm"));
                }
            }
            yesbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Log.i(TAG, "onClick:yesbtn2");
                    // The dialog is dismissed but stays cached for reuse; the people field is
                    // cleared so the next showing starts empty.
                    theGlobalParam.getOpenTableDialog().dismiss();
                    TableRoomSet tableRoomSet = dbView.queryTableRoomSet();
                    String device_name = tableRoomSet.getRoom_name();
                    String people_num_str = people_num.getText().toString();
                    // An empty people count is sent as 1.
                    if(people_num_str==null||people_num_str.isEmpty()){
                        people_num_str = "1";
                    }
                    people_num.setText("");
                    int is_fix_cost = 0;
                    if(fix_cost){
                        is_fix_cost = 1;
                    }
                    // The open-table request carries device room name, table id, code, people
                    // count, current staff and the 0 or 1 fixed-cost flag.
                    theGlobalParam.setIsShowOpenTableDialog(true);
                    httpdUtil.sendMobileOpenTable(device_name,theGlobalParam.getTableId(),activecode,people_num_str,theGlobalParam.getCurStaff(),is_fix_cost);
                }
            });
            OpenTableDialog.show();
        }else{
            // Reuse path: the cached dialog is shown again only if hidden, and its fields and
            // listeners are left as they were.
            Log.i(TAG, "OpenTableDialog is not null");
            final EditText people_num = (EditText) OpenTableDialog.findViewById(R.id.people_num);
            Log.i(TAG, "people_num:"+people_num.getText());
            if(OpenTableDialog.isShowing()){
                Log.i(TAG, "OpenTableDialog is showing");
            }else {
                OpenTableDialog.show();
                Log.i(TAG, "OpenTableDialog is not showing");
            }
        }
    }

    /*
* 获取购物车的位置
*/
    public void getCartPos() {
        // Reads the badge's on-screen position into a new array and replaces xy, so an animation
        // already running keeps its old coordinates.
        int[] tmpxy = new int[2];
        msgcountTv.getLocationOnScreen(tmpxy);
        Log.i(TAG, "getCartPos:" + tmpxy[0] + "," + tmpxy[1]);
        xy = tmpxy;
    }

    /*
 * 执行动画
 */
    public void doAnim(final int dish_num, final int[] dishXy) {
        // Reads the badge's current number; trim lets the padded text such as '  3  ' parse. The
        // badge then briefly shows dish_num, and changeDishNum recounts from the order list, so
        // the final figure is the total of unsent dishes, not tmcount plus dish_num.
        int tmcount = 0;
        if(!msgcountTv.getText().toString().isEmpty()) {
            tmcount = Integer.parseInt(msgcountTv.getText().toString().trim());
        }
        msgcountTv.setText("" + dish_num);
        changeDishNum(tmcount + dish_num);

        // Without a start position only the count is updated; no animation runs.
        if (dishXy == null) {
            return;
        }
        Log.i(TAG, "doAnim:" + dishXy[0] + "," + dishXy[1] + ":::" + xy[0] + "," + xy[1]);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dish_num_anim.setVisibility(View.VISIBLE);
                dish_num_anim.setText("+" + dish_num);
                // The +N label moves from the dish coordinates to the badge coordinates over one
                // second. TranslateAnimation treats both as offsets from the label's laid-out
                // position, and the label is hidden again when the animation ends.
                Animation translateAnimation = new TranslateAnimation(dishXy[0], xy[0], dishXy[1], xy[1]);
                translateAnimation.setZAdjustment(Animation.ZORDER_TOP);
                translateAnimation.setDuration(1000);
                dish_num_anim.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dish_num_anim.setVisibility(View.INVISIBLE);
                    }
                });
            }
        },10);
    }

    /**
     * Zero hides the badge outright. Any other value only triggers a recount: the shown number is
     * the sum of getNumber over order details with status 0. For example, rows of 2 (status 0), 1
     * (status 1) and 3 (status 0) show 5, and a total of 0 hides the badge too.
     */
    public void changeDishNum(int dish_num) {
        Log.i(TAG, "changeDishNum:" + dish_num);
        if (dish_num == 0) {
            msgcountTv.setVisibility(View.GONE);
            msgcountTv.setText("");
        } else {
            List<OrderDetail> orderDetailList = theGlobalParam.getLsOrderDetails();
            int totaldish = 0;
            if(orderDetailList!=null){
                for(int i = 0;i<orderDetailList.size();i++){
                    OrderDetail od = orderDetailList.get(i);
                    Log.i(TAG, "Order Status:"+od.getStatus());
                    if(od.getStatus()==0) {
                        totaldish += od.getNumber();
                    }
                }
            }
            Log.i("PHPDB", "訂餐數量為：" + dish_num+";totaldish:"+totaldish);
            if(totaldish==0){
                msgcountTv.setVisibility(View.GONE);
                msgcountTv.setText("");
            }else {
                msgcountTv.setVisibility(View.VISIBLE);
                // Spaces pad the number inside the badge background; doAnim trims them before
                // parsing.
                msgcountTv.setText("  " + totaldish+"  ");
            }
        }
    }

    /**
     * Stores the device's ANDROID_ID in GlobalParam as its unique id; a null id becomes the text
     * null.
     */
    private void setAndoridId() {
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        theGlobalParam.setUniqueAndroidId(androidId);
    }

    /**
     * Returns at once if a prompt was already created. Otherwise it prompts only when the offered
     * version differs from the running app version and from the version the user last declined,
     * stored under the version key. For example, after declining 1.3, offer 1.3 is silent but 1.4
     * prompts.
     */
    public void upgradeApp(String curVersion, String apk_url) {
        Log.i(TAG, "apk_url:" + apk_url+";curVersion:"+curVersion);
        if(upgradeDialog!=null){
            return;
        }
        if(!theGlobalParam.getAppversion().equals(curVersion)) {
            String saveVersion = DataUtil.getSettingStringValueByKey(context, "version");
            boolean isUpgrade = false;
            if(saveVersion==null){
                isUpgrade = true;
            }else{
                if(saveVersion.equals(curVersion)){
                    isUpgrade = false;
                }else{
                    isUpgrade = true;
                }
            }
            Log.i(TAG, "saveVersion:" + saveVersion + ";curVersion:" + curVersion+";isUpgrade:"+isUpgrade);
            if (isUpgrade) {

                upgradeDialog = new Dialog(MainActivity.this, R.style.dialog);
                upgradeDialog.setContentView(R.layout.dialog_upgrade);
                theGlobalParam.hideNavBarDialog3(upgradeDialog, MainActivity.this.getWindow());
                final Button yesbtn = (Button) upgradeDialog.findViewById(R.id.yesbtn2);
                final Button nobtn = (Button) upgradeDialog.findViewById(R.id.nobtn2);
                final String curVersion2 = curVersion;
                final RelativeLayout relativeLayout1 = (RelativeLayout) upgradeDialog.findViewById(R.id.relativeLayout1);
                final TextView textView1 = (TextView) upgradeDialog.findViewById(R.id.textView1);
                if(theGlobalParam.getIs_multiple_language()){
                    if(!theGlobalParam.getLangString("confirm").isEmpty()){
                        yesbtn.setText(theGlobalParam.getLangString("confirm"));
                    }
                    if(!theGlobalParam.getLangString("back").isEmpty()){
                        nobtn.setText(theGlobalParam.getLangString("back"));
                    }
                }
                yesbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Log.i(TAG, "onClick:yesbtn2");
                        Log.i(TAG, "upgradeVersion start!");
                        // The buttons are hidden and the text turns into the download message. The
                        // download and install then run on a background thread while the dialog
                        // stays up.
                        relativeLayout1.setVisibility(View.GONE);
                        textView1.setText(theGlobalParam.getLangString("upgrad_download_apk",getString(R.string.upgrad_download_apk)));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "upgrade app run!");
                                UpgradeVersion upgradeVersion = new UpgradeVersion();
                                upgradeVersion.installAPK(context, apk_url);
                            }
                        }).start();
                    }
                });

                nobtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Log.i(TAG, "onClick:nobtn2");
                        // Declining records the offered version, which silences prompts until a
                        // different version is offered.
                        DataUtil.setSettingStringValueByKey(context, "version", curVersion2);
                        upgradeDialog.dismiss();
                    }
                });
                upgradeDialog.show();
            }
        }
    }

    /**
     * Touches that reach the activity, because no view consumed them, re-hide the navigation bar
     * on every action except ACTION_UP, which is reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }
        theGlobalParam.hideNavBar(getWindow());
        return false;
    }

    /**
     * True only when an active network exists and reports itself available; no active network
     * gives false.
     */
    private boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * Picks today's happy hours active at time, in epoch seconds, and rewrites dish prices. All
     * dishes are reset first, then each active entry's price is applied, then the dish list in
     * GlobalParam is reloaded. Does nothing until getHappyHourByDay has built mlsHappyHour.
     */
    public void resetDishPriceByTime(long time) {

        if(mlsHappyHour==null){
            return;
        }

        List<HappyHour> lsHappyHourByTime = new ArrayList<HappyHour>();
        for (HappyHour hh : mlsHappyHour) {
            long fromTime = timeStrToDate(hh.getFromTime(), "00");
            long toTime = timeStrToDate(hh.getToTime(), "00");
            // A window that does not cross midnight matches from <= time < to, and equal from and
            // to match the whole day. When from is after to, the window wraps: it matches from
            // 00:00 up to to, or from from up to 23:59:59. So 22:00–02:00 matches 23:30 and 01:00
            // but not 12:00.
            if (fromTime <= toTime) {
                if ((fromTime <= time) && (time < toTime) || fromTime == toTime) {
                    lsHappyHourByTime.add(hh);
                }
            } else {
                long time0 = timeStrToDate("00:00", "00");
                long time1 = getZeroTime();
                if ((time0 <= time) && (time < toTime) || (fromTime <= time) && (time < time1)) {
                    lsHappyHourByTime.add(hh);
                }
            }
        }
        int lang = theGlobalParam.getCurlanguage();
        dbManager.updateDishForReset(lang);
        for (HappyHour hh : lsHappyHourByTime) {
            dbManager.updateDishPrice(hh.getDishid(), hh.getPrice(), lang);
        }
        theGlobalParam.setLsDish(dbView.queryAllDish(lang));
        // refreshmHandler message 1 starts a check_auth and check_advert thread, then shows table
        // settings right after first data init or the dishes view otherwise.
        refreshmHandler.sendEmptyMessage(1);
    }

    /**
     * Applies the same time-window test as resetDishPriceByTime to today's menu times, then keeps
     * each category whose linked menu time is active. A category is added once per matching menu
     * time, in menu-time order, and the result replaces GlobalParam's time-filtered list.
     */
    public void renvoatelsCategoryByTime(long time) {

        List<MenuTime> lsMenuTimeByTime = new ArrayList<MenuTime>();
        Uiset us = dbView.queryUiset();
        int uiset_menutime = us.getMenutime();
        Log.i(TAG, "uiset_menutime:"+uiset_menutime);

        for (MenuTime menuTime : mlsMenuTime) {
            long fromTime = timeStrToDate(menuTime.getFromTime(), "00");
            long toTime = timeStrToDate(menuTime.getToTime(), "00");
            if (fromTime <= toTime) {
                if ((fromTime <= time) && (time < toTime) || fromTime == toTime) {
                    lsMenuTimeByTime.add(menuTime);
                }
            } else {
                long time0 = timeStrToDate("00:00", "00");
                long time1 = getZeroTime();
                if ((time0 <= time) && (time < toTime) || (fromTime <= time) && (time < time1)) {
                    lsMenuTimeByTime.add(menuTime);
                }
            }
        }

        lsCategoriesByTime = new ArrayList<Category>();
        // Categories come from lsCategories, so initDataFromDB must have loaded them first.
        for (MenuTime menuTime : lsMenuTimeByTime) {
            for (Category category : lsCategories) {
                if (category.getLinked_menu_time() == menuTime.getId()) {
                    lsCategoriesByTime.add(category);
                }
            }
        }
        theGlobalParam.setLsCategoriesByTime(lsCategoriesByTime);

        List<Category> lsCategory = theGlobalParam.getLsCategoriesByTime();
        for(int j = 0;j<lsCategory.size();j++){
            Log.i(TAG, "Category::" + lsCategory.get(j).getCategory_name());
        }
    }

    /**
     * Blocking network call, run only from worker threads. It asks the menu-host service for the
     * account: User_id 0 does nothing, and Menu 0 posts message 5, the buy-menu toast. Otherwise
     * it records the user, binds the log-command client, points LOCALROOT at the returned POS ip
     * on port 8080, and reconnects.
     */
    public void check_auth() {
        if (curFragmentway == 1) {
            return;
        }
        String get_menu_host_url = "http://api.menuhub.example/get_menu_host.php";
        // Development users get the host lookup from the debug API root instead of the production
        // one.
        if(theGlobalParam.isDevUser()) {
            get_menu_host_url = theGlobalParam.getDebugApiUrl("http://dev.menuhub.example/api/") + "get_menu_host.php";
        }
        Log.i("PHPDB", "Update ip.");
        String serverurl = DataUtil.getSettingStringValueByKey(context, "serverurl");
        if(isOpenNetwork()){
            Log.i("PHPDB", "檢查是否要展示廣告。");
            HttpPost httpRequest = new HttpPost(get_menu_host_url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            try {

                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                Log.i("PHPDB", "StatusCode is: " + httpResponse.getStatusLine().getStatusCode());
                if (httpResponse.getStatusLine().getStatusCode() == 200) {


                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    Log.i(TAG, strResult);
                    JSONObject jsonObject = new JSONObject(strResult);
                    if(jsonObject.getInt("User_id")!=0) {

                        int has_menu = jsonObject.getInt("Menu");
                        if(has_menu==0){
                            Log.i(TAG, "notify menu 2");
                            MainActivity.this.myHandler.sendEmptyMessage(5);
                        }else {
                            //开启mqtt service
                            theGlobalParam.setLoginUserId(jsonObject.getInt("User_id"));
                            String ip = jsonObject.getString("ip");

                            if (theGlobalParam.getLoginUserId() > 0) {
                                subscriptionTopic2 = "uploadLog/Menu/" + theGlobalParam.getLoginUserId();

                            }
                            Log.i(TAG, "mqttServiceintentConn2 start.");
                            MqttServiceintent2 = new Intent(this, MqttService.class);
                            // The bind result is kept so onDestroy unbinds only when a bind
                            // succeeded.
                            MqttServiceintent2Bind = bindService(MqttServiceintent2, mqttServiceintentConn2, Context.BIND_AUTO_CREATE);
                            Log.i(TAG, "MqttServiceintent2Bind:" + MqttServiceintent2Bind);

                            MCrypt crypt = new MCrypt();
                            try {
                                // The user id is encrypted with MCrypt and hex-encoded before it
                                // is stored as the user value in GlobalParam; an encryption
                                // failure only leaves the old value.
                                String idEncode = MCrypt.bytesToHex(crypt.encrypt("" + theGlobalParam.getLoginUserId()));
                                Log.i(TAG, "idEncode:" + idEncode);
                                theGlobalParam.setUser(idEncode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.i(TAG, "ip=" + ip);
                            // The returned ip is saved both in the database and in GlobalParam, so
                            // getNewWorkIP, Reconn and PayBill use it.
                            dbManager.updateNetWorkip(ip);
                            theGlobalParam.setNetWorkSetIp(ip);
                            UrlUtil.LOCALROOT = "http://" + ip + ":8080/";
                            Log.i("PHPDB", "Update ip successful. new ip is: " + ip);

                            int auto_upgrade_app =  dbView.getMenuversionAutoUpgradeApp();
                            Log.i(TAG, "auto_upgrade_app:"+auto_upgrade_app);
                            // An upgrade is offered only when the reply has non-empty version and
                            // apk_url and the stored menu version allows auto upgrade. The prompt
                            // goes through handler message 54 because dialogs need the main
                            // thread; connServer runs on both paths.
                            if(jsonObject.has("apk_url")&&jsonObject.has("version")&&auto_upgrade_app==1&&(!jsonObject.getString("version").isEmpty()&&!jsonObject.getString("apk_url").isEmpty())){
                                Message msg = new Message();
                                msg.what = 54;
                                Bundle bd = new Bundle();
                                bd.putString("version", jsonObject.getString("version"));
                                bd.putString("apk_url", jsonObject.getString("apk_url"));
                                msg.setData(bd);
                                myHandler.sendMessage(msg);
                                connServer();
                                return;
                            }else {
                                String newip = theGlobalParam.getNewWorkIP();
                                if (newip == null) {
                                    newip = "";
                                }
                                Log.i(TAG, "the new ip is " + newip);
                                if (newip.isEmpty()) {
                                    Log.i("PHPDB", "Connect with old ip :" + newip);
                                    connServer();
                                } else {
                                    Log.i("PHPDB", "Connect with new ip :" + newip);
                                    connServer();
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Blocking call for worker threads. It posts to the advert endpoint under the stored server
     * root, or the production root when none is stored. Only error_code 0 with advertising 1
     * stores the flag and the picture list and starts the download; any other reply clears both.
     */
    public void check_advert(){
        String serverurl = DataUtil.getSettingStringValueByKey(context,"serverurl");
        if (serverurl == null||serverurl.isEmpty()) {
            serverurl = "http://api.menuhub.example/";
        }
        final String uriAPI = serverurl + "get_advert.php";
        Log.i("PHPDB", "檢查廣告的網址：" + uriAPI);
        HttpPost httpRequest = new HttpPost(uriAPI);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                String strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(strResult);
                int errorCode = jsonObject.getInt("error_code");

                if (errorCode == 0&&jsonObject.getInt("advertising")==1) {
                    theGlobalParam.setAdvertising(jsonObject.getInt("advertising"));
                    Log.i("PHPDB", "廣告設置是：" + jsonObject.getInt("advertising"));
                    KeyValueData.setSettingIntValueByKey(context, "advertising", 1);
                    JSONArray picArr = jsonObject.getJSONArray("pic_path");
                    String[] pic_path = new String[picArr.length()];
                    String pic_path_debug = "";
                    for (int i = 0; i < picArr.length(); i++) {
                        // URLs are trimmed so stray whitespace in the reply does not reach the
                        // request.
                        pic_path[i] = picArr.optString(i).toString().trim();
                        pic_path_debug+="pic "+i+":"+pic_path[i]+"; ";
                    }
                    Log.i("PHPDB", "The pic_path is "+ pic_path_debug );
                    theGlobalParam.setPic_path(pic_path);
                    new Thread(PhotoAdDownload).start();
                } else {
                    // The picture list is also emptied in settings, so a later start does not show
                    // stale adverts.
                    theGlobalParam.setAdvertising(0);
                    String[] pic_path = null;
                    Log.i("PHPDB", "The pic_path is null.");
                    theGlobalParam.setPic_path(pic_path);
                    KeyValueData.setSettingIntValueByKey(context, "advertising", 0);
                    KeyValueData.setSettingStringValueByKey(context,"pic_path","");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Root folder on external storage for advert pictures; the MQTT log command uses its log
     * subfolder.
     */
    private static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() + "/posimage/";

    /**
     * Creates the root and then the subfolder one level at a time with mkdir, so dir must be a
     * single folder name ending in a slash. For example, 'photo_ad/' with '0.jpg' writes
     * posimage/photo_ad/0.jpg. Output is JPEG at quality 80 and replaces any existing file.
     */
    public void saveFile(Bitmap bm, String fileName,String dir) throws IOException {
        File dirFile1 = new File(ALBUM_PATH);
        if (!dirFile1.exists()) {
            dirFile1.mkdir();
        }
        File dirFile = new File(ALBUM_PATH + dir);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + dir + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    /**
     * Downloads each advert URL in order and saves it as <index>.jpg, then stores the saved names
     * joined with ';' under pic_path. A failed download leaves its name out but keeps the
     * numbering: if pictures 0 and 2 succeed, the value is '0.jpg;2.jpg'.
     */
    private Runnable PhotoAdDownload = new Runnable() {
        @Override
        public void run() {
            try {
                String[] pic_arr = theGlobalParam.getPic_path();
                if (pic_arr != null) {
                    String pic_path_str = "";
                    for (int i = 0; i < pic_arr.length; i++) {
                        Bitmap mBitmap = downloadBitmap(pic_arr[i]);
                        if(mBitmap!=null) {
                            saveFile(mBitmap, i+".jpg","photo_ad/");
                            Log.i("PHPDB", "Save photo file succeful : " + i+".jpg");
                            if (i > 0) {
                                pic_path_str += ";" + i + ".jpg";
                            } else {
                                pic_path_str += i + ".jpg";
                            }
                        }
                    }
                    KeyValueData.setSettingStringValueByKey(context,"pic_path",pic_path_str);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Wraps a network stream so that skip keeps going until n bytes are skipped or the stream
     * ends.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * When the wrapped stream skips 0 bytes, one byte is read instead. A decoder asking to
         * skip 100 bytes over a slow connection thus gets 100, or fewer only at end of stream.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Fetches one image with AndroidHttpClient. A status other than 200 returns null; otherwise
     * the body is decoded by GlobalParam.readBitMap through FlushedInputStream. Errors abort the
     * request and return null, and the client is closed on every path.
     */
    @SuppressLint("NewApi")
    Bitmap downloadBitmap(String url) {
        final HttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                Log.w("ImageDownloader", "Error " + statusCode
                        + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    return GlobalParam.readBitMap(
                            new FlushedInputStream(inputStream));
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            getRequest.abort();
            Log.w(TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            getRequest.abort();
            Log.w(TAG, "Incorrect URL: " + url);
        } catch (Exception e) {
            getRequest.abort();
            Log.w(TAG, "Error while retrieving bitmap from " + url, e);
        } finally {
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            }
        }
        return null;
    }
    /**
     * End of today, 23:59:59, in epoch seconds.
     */
    private long getZeroTime() {
        return timeStrToDate("23:59", "59");
    }

    /**
     * Builds mlsHappyHour from lsHappyHour, keeping only entries whose weekday range includes
     * today; zeroTime is refreshed for the day-change check.
     */
    public void getHappyHourByDay() {

        zeroTime = getZeroTime();
        mlsHappyHour = new ArrayList<HappyHour>();
        String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        // Calendar counts Sunday as 1 through Saturday as 7; this remaps to Monday 1 through
        // Sunday 7 to match weekDayStrToInt, so Calendar 1 (Sunday) becomes 7.
        int week = 0;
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

        for (HappyHour hh : lsHappyHour) {
            String fromDayStr = hh.getFromDay();
            String toDayStr = hh.getToDay();
            Log.i(TAG, "Happy hour fromDayStr:"+fromDayStr+"--toDayStr:"+toDayStr);
            int fromDayInt = weekDayStrToInt(fromDayStr);
            int toDayInt = weekDayStrToInt(toDayStr);
            // An entry matches when both days are everyday (0), or when today lies within fromDay
            // to toDay inclusive. Ranges do not wrap, so Saturday to Monday (6 to 1) never
            // matches. Mixing everyday with a day, such as 0 to 5, matches Monday to Friday.
            if( (fromDayInt == 0 ) && (toDayInt == 0)
                    || (week >= fromDayInt )&& (week <= toDayInt) ) {
                mlsHappyHour.add(hh);
                Log.i(TAG, "Happy hour::"+hh.getFromDay()+","+hh.getFromTime());
            }
        }


    }



    /**
     * Builds mlsMenuTime from lsMenuTime by the same weekday rule as getHappyHourByDay and
     * refreshes zeroTime; lsMenuTime must already be loaded.
     */
    public void getMenuTimeByDay() {
        Log.i(TAG, "getMenuTimeByDay::"+lsMenuTime.size());
        zeroTime = getZeroTime();
        mlsMenuTime = new ArrayList<MenuTime>();
        String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int week = 0;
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

        for (MenuTime menuTime : lsMenuTime) {

            String fromDayStr = menuTime.getFromDay();
            String toDayStr = menuTime.getToDay();
            Log.i("fromDayStr-toDayStr", "fromDayStr:"+fromDayStr+"--toDayStr:"+toDayStr+":::"+menuTime.getId());

            int fromDayInt = weekDayStrToInt(fromDayStr);
            int toDayInt = weekDayStrToInt(toDayStr);
            Log.i("fromDayInt-toDayInt", "fromDayInt:"+fromDayInt+"--toDayInt:"+toDayInt+":::"+week);
            if( (fromDayInt == 0 ) && (toDayInt == 0)
                    || (week >= fromDayInt )&& (week <= toDayInt) ) {
                mlsMenuTime.add(menuTime);
            }

        }
        Log.i(TAG, "len of mlsMenuTime is "+mlsMenuTime.size());

    }


    /**
     * Maps case-insensitive English day names to 1 through 7 with Monday first and everyday to 0;
     * null or any other text gives -1.
     */
    public int weekDayStrToInt(String weekstr) {
        if(weekstr==null){
            Log.i("weekstr","null");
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
        } else
            return -1;
    }
    /**
     * Joins today's date with hhmm and the seconds, parses the result in the default time zone,
     * and returns epoch seconds. For example, '09:30' with '00' gives today's 09:30:00. A null
     * hhmm or an unparsable value gives 0.
     */
    private Long timeStrToDate(String hhmm, String ss) {
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

        if (hhmm == null) {
            return 0L;
        } else {
            try {
                String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date date = sdf.parse(time);
                return date.getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * A change to landscape sets firstCreate, so the next onResume skips its database reload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "" + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            firstCreate = true;
        }
    }

    /**
     * Outside order-code mode, table info is flagged for a re-ask on the next onResume. A
     * connection that existed before the screen went dark is restarted.
     */
    private void doSomethingOnScreenOn() {
        Log.i("============", "Screen is on");
        if(!theGlobalParam.getOrder_code_mode()) {
            theGlobalParam.setIs_asktableinfo(true);
        }
        bscreenoff = false;

        if (bconn) {
            Log.i(TAG, "send login ask when sceen on.theRoomName:"+theRoomName);
            connServer();
        }
    }

    /**
     * bscreenoff is set first so reconnect attempts stop. Order-code mode discards the unsent
     * order. An active connection clears the badge and sets breconn, so onResume reconnects.
     */
    private void doSomethingOnScreenOff() {
        Log.i("+++", "Screen is off");
        bscreenoff = true;
        if(!theGlobalParam.getOrder_code_mode()) {
            theGlobalParam.setIs_asktableinfo(true);
        }else{
            //进入休眠，则清空已经点的菜色
            Log.i(TAG, "清除已经点的菜色");
            theGlobalParam.DeleteOrderDetail();
            dbManager.deleteTmpOrder();
            theGlobalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
        }
        if (bconn) {
            changeDishNum(0);
            breconn = true;
        }
    }

    public boolean getMydishRb() {
        return mydishRadioButton.isChecked();
    }

    /**
     * Makes the next onResume go past its early return and reload everything with a full load.
     */
    public void reloadData() {
        Log.i("PHPDB", "重新更新數據。");
        firstCreate = false;
        bDataEmpty = true;
    }
    /**
     * A full load reads printers, categories, dishes, UI settings, menu times, subdishes and
     * company into GlobalParam; a partial load only rereads categories. Every call re-filters menu
     * times and happy hours by weekday. While not connected, it also reads the network and table
     * settings and starts a connection.
     */
    public void initDataFromDB() {

        if (bDataEmpty) {
            printerList = dbView.queryPrinter();
            // Without any printer row bDataEmpty stays true, which keeps the safety timer stopped
            // and skips the time-of-day filtering below.
            if (printerList != null && printerList.size() > 0) {
                bDataEmpty = false;
            }
            lsCategories = dbView.queryCategory(lang);
            theGlobalParam.setLsCategory(lsCategories);
            theGlobalParam.setLsDish(dbView.queryAllDish(lang));
            theGlobalParam.setLsPrinter(printerList);

            Uiset us = dbView.queryUiset();
            theGlobalParam.setModifer(us.getModifier());
            theGlobalParam.setMainPrinter(us.getMainprintid());
            theGlobalParam.setPrintType(us.getPrinttype());
            theGlobalParam.setPrintfontsize(us.getPrintfontsize());

            theGlobalParam.setLsCategory(dbView.queryCategory(lang));
            theGlobalParam.setLsMenutime(dbView.queryMenuTime(lang));
            theGlobalParam.setLsSubdish(dbView.queryAllSubdish(lang));
            Company mCompany = dbView.queryCompany(lang);
            theGlobalParam.setMycompany(mCompany);
            theGlobalParam.setDollarSign(mCompany.getCurrency());

            if(us.getSet_combo()==1){
                theGlobalParam.setDishComboList(dbView.queryDishCombo());
            }

            // The language switch row is shown only when the company enables language switching.
            if (mCompany.isIsopenlang()) {
                langRlayout.setVisibility(View.VISIBLE);
            } else {
                langRlayout.setVisibility(View.GONE);
            }
            if (!bDataEmpty) {
                // Started only once; saftytask is nulled in onPause, so onResume can schedule it
                // again.
                if (saftytask == null) {
                    Log.i(TAG, "saftytimer start");
                    saftytask = new mysaftytask();
                    saftytimer.schedule(saftytask, 0, 1000);
                }
            }

        } else {
            Log.i("PHPDB", "重新導入分類數據。1095");
            lsCategories = dbView.queryCategory(lang);
        }


        //记录用餐时间表
        lsMenuTime = dbView.queryMenuTime(lang);
        if(lsMenuTime!=null) {
            getMenuTimeByDay();
        }
        // 获取每天时段数据库 根据时间记录优惠价菜
        lsHappyHour = dbView.queryHappyHour(lang);
        if(lsHappyHour!=null) {
            // Prices are reset before today's happy hours are chosen; resetDishPriceByTime applies
            // them below, but only when data is present.
            dbManager.updateDishForReset(lang);
            getHappyHourByDay();
        }

        if (!bDataEmpty) {
            Log.i("PHPDB", "更新分類數據。2");
            Date curDate = new Date(System.currentTimeMillis());
            long nowTime = curDate.getTime() / 1000;
            renvoatelsCategoryByTime(nowTime);
            resetDishPriceByTime(nowTime);
        }

        if (!bconn) {
            NetWorkSet netWorkSet = dbView.queryNetWorkSet();
            theGlobalParam.setNetWorkSet(netWorkSet);

            TableRoomSet troomSet = dbView.queryTableRoomSet();

            // Takeaway mode uses table id 0 and a translated takeaway name instead of the stored
            // table.
            if(troomSet.getTakeaway_mode()==1){
                theGlobalParam.SetTableName(theGlobalParam.getLangString("takeway",getString(R.string.takeway)));
                theGlobalParam.setTableId(0);
            }else{
                theGlobalParam.SetTableName(troomSet.getTable_name());
                theGlobalParam.setTableId(troomSet.getTable_id());
            }

            theGlobalParam.setTakeaway_mode(troomSet.getTakeaway_mode());
            theGlobalParam.setPrinter_id(troomSet.getPrinter_id());

            theRoomName = troomSet.getRoom_name();
            String strIp = netWorkSet.getIp();
            Log.i(TAG, "==========network=======" + strIp + "::" + netWorkSet.getPort() + ":::" + theGlobalParam.getTableId());
            if (!netWorkSet.getIp().equalsIgnoreCase("0.0.0.0")) {
                gip = netWorkSet.getIp();
                UrlUtil.LOCALROOT = "http://" + gip + ":8080/";
                gport = Integer.parseInt(netWorkSet.getPort());
                connServer();
            }
        }
    }
    public void getWifiIP(){
        WifiManager wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipAddress = Formatter.formatIpAddress(ip);
        Log.i(TAG,"getWifiIP:"+ipAddress);
        theGlobalParam.setLocalIP(ipAddress);
    }
    /**
     * Binds the views, hides billing and call in order-code mode, and applies translated tab
     * labels whose keys have text. It then loads data through initDataFromDB before the tab
     * listener is installed.
     */
    public void initUI() {
        lang_btn = (Button) findViewById(R.id.lang_btn);
        lang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:lang_btn");
                showWindow(v);
            }
        });
        langRlayout = (RelativeLayout) findViewById(R.id.langswitch);
        mainmenu = (RadioGroup) findViewById(R.id.mainmenu);
        call_button = (RadioButton) findViewById(R.id.call);
        call_padding = (RelativeLayout) findViewById(R.id.call_padding);
        billRadioButton = (RadioButton) findViewById(R.id.billing);
        billing_padding = (RelativeLayout) findViewById(R.id.billing_padding);
        //如果是茶餐厅模式，则结账和呼叫按钮不显示
        if(theGlobalParam.getOrder_code_mode()){
            Log.i(TAG, "茶餐厅模式，不显示结账和呼叫的按钮");
            billRadioButton.setVisibility(View.GONE);
            billing_padding.setVisibility(View.GONE);
            call_button.setVisibility(View.GONE);
            call_padding.setVisibility(View.GONE);
        }
        ivWebView = (ImageView) findViewById(R.id.ivWeb);
        ivWebView.setBackgroundResource(R.drawable.offline);
        ivBattery = (ImageView) findViewById(R.id.ivBattery);
        change_language_1 = (RelativeLayout) findViewById(R.id.change_language_1);
        change_language_2 = (RelativeLayout) findViewById(R.id.change_language_2);
        change_language = (ImageButton) findViewById(R.id.change_language);

        // Both language-change areas are hidden unless multilingual mode is on.
        if(!theGlobalParam.getIs_multiple_language()){
            change_language_1.setVisibility(View.GONE);
            change_language_2.setVisibility(View.GONE);
        }

        change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:change_language");
                showChangeLanguageDialog();
            }
        });
        mydishRadioButton = (RadioButton) findViewById(R.id.mydish);
        setting = (RadioButton) findViewById(R.id.setting);
        if(theGlobalParam.getIs_multiple_language()){
            Log.i(TAG, "翻譯語言包");
            if(!theGlobalParam.getLangString("MAINMENU").isEmpty()){
                mainMenuButton.setText(theGlobalParam.getLangString("MAINMENU"));
            }
            if(!theGlobalParam.getLangString("MYDISH").isEmpty()){
                mydishRadioButton.setText(theGlobalParam.getLangString("MYDISH"));
            }
            if(!theGlobalParam.getLangString("CALL").isEmpty()){
                call_button.setText(theGlobalParam.getLangString("CALL"));
            }
            if(!theGlobalParam.getLangString("BILLING").isEmpty()){
                billRadioButton.setText(theGlobalParam.getLangString("BILLING"));
            }
            if(!theGlobalParam.getLangString("ABOUTUS").isEmpty()){
                RadioButton aboutusBtn = (RadioButton) findViewById(R.id.aboutus);
                aboutusBtn.setText(theGlobalParam.getLangString("ABOUTUS"));
            }
        }

        // 点餐数量
        msgcountTv = (TextView) findViewById(R.id.msg_count_tv);
        msgcountTv.setVisibility(View.GONE);
        // +1动画
        dish_num_anim = (TextView) findViewById(R.id.dish_num_anim);




        initDataFromDB();

        // Each tab swaps the right or left pane. Billing and settings open dialogs instead and
        // only act when their button is the newly checked one.
        mainmenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.maindishmenu:
                        Log.i(TAG, "changeToDishTypeView1");
                        changeToDishTypeView();
                        break;
                    case R.id.mydish:
                        Log.i("PHPDB", "點擊我的點餐的按鈕！");
                        changeToMyDishView();
                        break;
                    case R.id.call:

                        changeToCallView();
                        break;
                    case R.id.billing:
                        if(billRadioButton.isChecked()){
                            // Billing is limited to one accepted request per 10 seconds; inside
                            // the limit, the previous tab is reselected at once.
                            if(!inBillCallLimitTime()){
                                // Billing never sets WHICH_Menu, so WHICH_Menu-1 is the index of
                                // the page shown before, and that tab is checked again.
                                mainMenuChangeToMainMenu(WHICH_Menu-1);
                                return;
                            }
                            // With no code in GlobalParam a plain confirm dialog is used. With a
                            // code, the PIN must equal it; a wrong or empty PIN just closes the
                            // dialog without billing.
                            if(theGlobalParam.getCode()==null||theGlobalParam.getCode().isEmpty()){
                                final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog);
                                dialog.setContentView(R.layout.dialog_billing);
                                theGlobalParam.hideNavBarDialog3(dialog, MainActivity.this.getWindow());
                                final Button yesbtn = (Button) dialog.findViewById(R.id.yesbtn2);
                                final Button nobtn = (Button) dialog.findViewById(R.id.nobtn2);
                                if(theGlobalParam.getIs_multiple_language()){
                                    if(!theGlobalParam.getLangString("confirm").isEmpty()){
                                        yesbtn.setText(theGlobalParam.getLangString("confirm"));
                                    }
                                    if(!theGlobalParam.getLangString("back").isEmpty()){
                                        nobtn.setText(theGlobalParam.getLangString("back"));
                                    }
                                    if(!theGlobalParam.getLangString("suretobill").isEmpty()){
                                        TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
                                        textView1.setText(theGlobalParam.getLangString("suretobill"));
                                    }
                                }
                                yesbtn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        Log.i(TAG, "onClick:yesbtn2");
                                        PayBill();
                                        dialog.dismiss();
                                        mainMenuChangeToMainMenu(WHICH_Menu-1);
                                    }
                                });

                                nobtn.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        Log.i(TAG, "onClick:nobtn2");
                                        // Cancelling clears billCallTime, so the 10-second limit
                                        // does not block an immediate retry.
                                        billCallTime = 0;
                                        mainMenuChangeToMainMenu(WHICH_Menu-1);
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                            }else{
                                final Dialog dialog = new Dialog(MainActivity.this, R.style.dialog);
                                dialog.setContentView(R.layout.dialog_input_pin);
                                final EditText et = (EditText) dialog.findViewById(R.id.pin_et);
                                final Button yesBtn = (Button) dialog.findViewById(R.id.yesbtn2);
                                final Button noBtn = (Button) dialog.findViewById(R.id.nobtn2);
                                if(theGlobalParam.getIs_multiple_language()){
                                    if(!theGlobalParam.getLangString("confirm").isEmpty()){
                                        yesBtn.setText(theGlobalParam.getLangString("confirm"));
                                    }
                                    if(!theGlobalParam.getLangString("back").isEmpty()){
                                        noBtn.setText(theGlobalParam.getLangString("back"));
                                    }
                                }
                                final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.login_progressBar);
                                pb.setVisibility(View.INVISIBLE);
                                yesBtn.setOnClickListener(new View.OnClickListener() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public void onClick(View v) {
                                        Log.i(TAG, "onClick:yesBtn");
                                        String acode = et.getText().toString();

                                        if (!acode.isEmpty() && acode.equals(theGlobalParam.getCode())) {
                                            PayBill();
                                        }
                                        //隐藏键盘
                                        hideKeyboard2();
                                        dialog.dismiss();
                                        mainMenuChangeToMainMenu(WHICH_Menu-1);
                                    }
                                });

                                noBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Log.i(TAG, "onClick:noBtn");
                                        billCallTime = 0;
                                        mainMenuChangeToMainMenu(WHICH_Menu-1);
                                        hideKeyboard2();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                        break;
                    case R.id.aboutus:

                        changeToAboutView();
                        break;
                    case R.id.setting:
                        // Settings need a staff login: StaffLoginDialog in mode 1, which cannot be
                        // closed by an outside touch.
                        if(setting.isChecked()) {
                            WHICH_Menu = IS_SETTING_MENU;
                            StaffLoginDialog mDialog = new StaffLoginDialog(MainActivity.this, R.style.dialog, 1);
                            Log.i("PHPDB", "start to hide dialog bar when login.=================");
                            theGlobalParam.hideNavBarDialog2(mDialog, MainActivity.this.getWindow());
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                        break;
                }
            }
        });

    }

    /**
     * Opens a new language dialog on each call and keeps only the latest in changeLanguageDialog.
     */
    public void showChangeLanguageDialog(){
        Log.i(TAG, "showChangeLanguageDialog");
        changeLanguageDialog = new ChangeLanguageDialog(MainActivity.this, R.style.dialog);
        changeLanguageDialog.show();
    }

    /**
     * Millisecond time of the last accepted bill request; 0 lets the next request through at once.
     */
    private long billCallTime = 0;
    /**
     * Handles the change-table view by building StaffLoginDialog in mode 2 and hiding its
     * navigation bar.
     */
    public void onClick(View v) {
        Log.i(TAG, "click:" + v.getId() + ";button id:2131296573");
        if (v.getId() == R.id.change_table_no) {
            Log.i(TAG, "onClick:tvRoom");

            StaffLoginDialog mDialog = new StaffLoginDialog(this, R.style.dialog, 2);
            theGlobalParam.hideNavBarDialog2(mDialog, this.getWindow());

        }

    }
    /**
     * Accepts when more than 10000 ms have passed since the last accepted request, and records the
     * current time. If one was accepted at t, a call at t+9000 shows a toast and returns false,
     * and t+10001 passes.
     */
    public boolean inBillCallLimitTime() {
        Date curDate = new Date();
        long curTime = curDate.getTime();
        Log.i(TAG, "inBillCallLimitTime:curTime:"+curTime+";inBillCallLimitTime:"+billCallTime);
        if (curTime - billCallTime > 10000) {
            billCallTime = curTime;
            return true;
        }
        Toast.makeText(this, theGlobalParam.getLangString("toast_call_in_limit_time",getString(R.string.toast_call_in_limit_time)), Toast.LENGTH_SHORT).show();

        return false;
    }
    /**
     * Posts method billCall with JSON content (table_id, deviceid, orderid) to port 5001 on the
     * POS ip, using NetUtil on a background AsyncTask. An empty reply or bad JSON shows the
     * submit-failure toast; any error_msg other than Successes shows the open-table-first toast.
     */
    public void PayBill(){
        String ip = theGlobalParam.getNewWorkIP();
        Log.i("PHPDB", "ip:" + ip);

        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        final String url = "http://" + ip + ":5001/";
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("table_id", theGlobalParam.getTableId());
        jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
        jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());

        postparams.add(new BasicNameValuePair("method", "billCall"));
        postparams.add(new BasicNameValuePair("content", jsonObj.toString()));

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                return netUtil.executePost(url, postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                // result是从服务器端返回来的数据
                if (null == result || result.isEmpty()) {

                    Log.i("上传OrderDetail数据", "null == result || result.isEmpty()");
                    Toast.makeText(MainActivity.this, theGlobalParam.getLangString("toast_submit_asktableinfo_failed",getString(R.string.toast_submit_asktableinfo_failed)), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error_msg = jsonObject.getString("error_msg");
                    if (error_msg.equals("Successes")) {
                        Log.i("PHPDB", "發送結帳的請求成功！");
                    } else {
                        Toast.makeText(MainActivity.this, theGlobalParam.getLangString("opentablefirst",getString(R.string.opentablefirst)), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, theGlobalParam.getLangString("toast_submit_asktableinfo_failed",getString(R.string.toast_submit_asktableinfo_failed)), Toast.LENGTH_SHORT).show();
                }

            }

        }.execute();
    }

    public void ShowBillForm(){
        PayBillFormDialog pdlg = new PayBillFormDialog(this, R.style.dialog);
        pdlg.show();
    }

    public void mainMenuSetChecked(){
        Log.i(TAG, "mainMenuSetChecked");
        if(mainMenuButton!=null) {
            mainMenuButton.setChecked(true);
        }
    }
    /**
     * Maps a zero-based tab index to its radio id; checking the radio fires the tab listener, so
     * the view switches too. Indexes 1 to 3 are ignored while not connected, 9 also picks the main
     * menu, and other values do nothing.
     */
    public void mainMenuChangeToMainMenu(int which){
        Log.i(TAG, "which:"+which);
        switch (which){
            case 0:
                mainmenu.check(R.id.maindishmenu);
                break;
            case 1:
                if(!bconn){
                    return;
                }

                mainmenu.check(R.id.mydish);
                break;
            case 2:
                if(!bconn){
                    return;
                }
                mainmenu.check(R.id.call);
                break;
            case 3:
                if(!bconn){
                    return;
                }
                mainmenu.check(R.id.billing);
                break;
            case 4:
                mainmenu.check(R.id.aboutus);
                break;
            case 5:
                mainmenu.check(R.id.setting);
                break;
            case 9:
                Log.i(TAG, "click here:9");
                mainmenu.check(R.id.maindishmenu);
                break;
        }
    }

    /**
     * Puts a new DishTypesFragment in the left pane. commitAllowingStateLoss lets this run after
     * state was saved, but the change can then be lost if the activity is recreated.
     */
    public void changeToDishTypeView() {
        Log.i("PHPDB", "切換到我的點餐頁面。");
        isDishTypeView = true;
        try {
            DishTypesFragment dFragment = new DishTypesFragment();
            FragmentTransaction fragtran = getSupportFragmentManager()
                    .beginTransaction();
            Log.i("PHPDB", "切換到我的點餐頁面：Line1371");
            if (fragtran != null) {
                fragtran.replace(R.id.leftview, dFragment);
                Log.i("PHPDB", "切換到我的點餐頁面成功：Line1373");
                fragtran.commitAllowingStateLoss();
            }
        } finally {
            Log.i("PHPDB", "切換到我的點餐頁面故障：Line1375");
        }
    }
    /**
     * Sends the fine-order count to the badge through message 50 and resets curFragmentway so
     * check_auth works again. It then places the text or the image dishes fragment according to
     * menu_textmode.
     */
    public void changeToDishesView() {



        Log.i(TAG, "changeToDishesView");
        WHICH_Menu = IS_MAIN_MENU;
        theGlobalParam.hideNavBar(getWindow());
        Log.i("PHPDB", "通知更新訂單數");
        // This count is the number of fine order rows; changeDishNum recounts dish numbers anyway
        // for any non-zero value.
        int totalnum = theGlobalParam.getLsFineOrderDetails().size();
        Message msg = new Message();
        msg.what = 50;
        Bundle bd = new Bundle();
        bd.putInt("totalnum", totalnum);
        msg.setData(bd);
        myHandler.sendMessage(msg);

        curFragmentway = 0;
        Uiset us = dbView.queryUiset();
        if(us.getMenu_textmode()==1){
            Log.i(TAG, "Text mode");
            DishesFragmentText mFragment = new DishesFragmentText();
            FragmentTransaction fragtran = getSupportFragmentManager()
                    .beginTransaction();
            fragtran.replace(R.id.rightview, mFragment);
            isDishesView = true;
            fragtran.commitAllowingStateLoss();
        }else{
            Log.i(TAG, "Image mode");
            DishesFragment2 mFragment = new DishesFragment2();
            FragmentTransaction fragtran = getSupportFragmentManager()
                    .beginTransaction();
            fragtran.replace(R.id.rightview, mFragment);
            isDishesView = true;
            fragtran.commitAllowingStateLoss();
        }

    }

    /**
     * Refreshes the left pane only when it holds DishTypesFragment, matched by class name ignoring
     * case; it expects some fragment to be in the left pane.
     */
    public void DishTypeFragmentRefresh() {
        Fragment fg = this.getSupportFragmentManager().findFragmentById(R.id.leftview);
        Log.i(TAG,"DishTypeFragmentRefresh::"+fg.getClass().getName());
        String curClassName = fg.getClass().getName();
        if (curClassName.equalsIgnoreCase("com.pelmeria.smartorderclientw.DishTypesFragment")) {
            DishTypesFragment fram = (DishTypesFragment) fg;
            Log.i(TAG, "reay to init dish type");
            if (fram != null) {
                Log.i(TAG, "reay to init dish type 2");
                fram.RefreshDishType();
            }
        }else if (curClassName.equalsIgnoreCase("com.pelmeria.smartorderclientw.SettingMenuFragment")) {
        }
    }

    /**
     * Each changeTo...View below replaces one pane with a new fragment instance, committed
     * allowing state loss.
     */
    public void changeToAboutResView() {
        Log.i(TAG, "changeToAboutResView");

        AboutResFragment mFragment = new AboutResFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    /**
     * Sets WHICH_Menu so a later billing cancel returns to the call tab.
     */
    public void changeToCallView() {
        Log.i(TAG, "changeToCallView");
        WHICH_Menu = IS_CALL_MENU;
        CallFragment2 mFragment = new CallFragment2();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }
    /**
     * Clears has_order_code and sets gotoMydish to true. The two variants below set gotoMydish to
     * false and keep the order code.
     */
    public void changeToMyDishView() {
        Log.i(TAG, "changeToMyDishView");
        theGlobalParam.setGotoMydish(true);
        WHICH_Menu = IS_MYDISH_MENU;
        theGlobalParam.setHas_order_code("");
        MyDishFragment mFragment = new MyDishFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }
    public void changeToMyDishView2() {
        Log.i(TAG, "changeToMyDishView");
        theGlobalParam.setGotoMydish(false);
        WHICH_Menu = IS_MYDISH_MENU;
        MyDishFragment mFragment = new MyDishFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }
    public void changeToMyDishView3(String order_code) {
        Log.i(TAG, "changeToMyDishView3:"+order_code);
        theGlobalParam.setGotoMydish(false);
        WHICH_Menu = IS_MYDISH_MENU;
        MyDishFragment mFragment = new MyDishFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    /**
     * The about menu goes into the left pane; its entries then fill the right pane.
     */
    public void changeToAboutView() {
        Log.i(TAG, "changeToAboutView");
        WHICH_Menu = IS_ABOUTUS_MENU;

        AboutUsMenuFragment mFragment = new AboutUsMenuFragment();

        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();

        fragtran.replace(R.id.leftview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    public void changeToDishInfoView() {
        Log.i(TAG, "changeToDishInfoView");
        Log.i(TAG, "檢查是否有開臺，如果有開臺提示，並且不調整");

        ChoosedDishFragment mFragment = new ChoosedDishFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    /**
     * Opens DishQuickAddinfoActivity for a result under request code 4369, passing count, order
     * id, dish id and group index 0.
     */
    public void showQuickAppendix(int num,int dishid,String orderId) {

        Intent in = new Intent(getApplicationContext(), DishQuickAddinfoActivity.class);
        Log.i("PHPDB", "location2:num:" + num + ";dishid:" + dishid+";orderId:"+orderId);
        in.putExtra("num", num);
        in.putExtra("orderid", orderId);
        in.putExtra("dishid", dishid);
        in.putExtra("groupIndex", 0);
        startActivityForResult(in, 4369);
    }

    public void changeToAboutSysView() {
        Log.i(TAG, "changeToAboutSysView");

        AboutSysFragment mFragment = new AboutSysFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    /**
     * Feedback is a dialog, not a fragment.
     */
    public void changeToAboutFeedbackView() {
        Log.i(TAG, "changeToAboutFeedbackView");
        FeedbackDialog feedbackDialog = new FeedbackDialog(MainActivity.this, R.style.dialog);
        feedbackDialog.show();
    }

    /**
     * Sets curFragmentway to 1, which pauses check_auth while the settings menu is in the left
     * pane.
     */
    public void changeToSettingMenuView() {
        Log.i(TAG, "changeToSettingMenuView");
        curFragmentway = 1;

        SettingMenuFragment mFragment = new SettingMenuFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.leftview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    /**
     * Checking the radio fires the tab listener, which places the dish-type fragment.
     */
    public void changeToMainDishMenu() {
        ((RadioButton) findViewById(R.id.maindishmenu)).setChecked(true);
    }

    public void changeToReloadFragmet() {
        RenovateMenuFragment mFragment = new RenovateMenuFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    public void changeToNetSettingFragmet() {
        NetWorkSettingFragment mFragment = new NetWorkSettingFragment();

        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    public void changeToTableSettingFragmet() {
        TableAndRoomSetFragment mFragment = new TableAndRoomSetFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    public void changeToPrinterSettingFragmet() {
        PrinterSettingFragment mFragment = new PrinterSettingFragment();
        FragmentTransaction fragtran = getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.rightview, mFragment);
        fragtran.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        Log.i("PHPDB", "启用httpdUtil1");
        theGlobalParam.setShareHandler(shareHandler);
        // A new httpdUtil bound to this instance replaces the one from onCreate.
        httpdUtil = new httpdUtil(this);
        getWifiIP();
        if(theGlobalParam.getUniqueAndroidId()==null){
            Log.i(TAG, "getUniqueAndroidId is null");
            setAndoridId();
        }
        int Datainit = dbView.getDataint();
        Log.i("PHPDB", "Datainit is "+Datainit);
        if (Datainit == 0) {
            firstInitData();
        }
        if (breconn) {
            gip = theGlobalParam.getNewWorkIP();
            Log.i("PHPDB", "GET NEW IP 2 " + gip);
            connServer();
        }

        int tableId = theGlobalParam.getTableId();
        Log.i(TAG, "tableId:"+tableId+";asktableInfo:"+theGlobalParam.getIs_asktableinfo());
        // The flag is cleared before asking, so each flag causes one ask; the temporary order for
        // the current order id is dropped first.
        if (tableId>0&&theGlobalParam.getIs_asktableinfo()) {
            Log.i(TAG, "Ask Table Info again,tableId:" + tableId);
            theGlobalParam.setIs_asktableinfo(false);
            dbManager.deleteTmpOrder2(theGlobalParam.getCurOrderId());
            httpdUtil.sendAskTableInfo(tableId);
        }
        Log.i("PHPDB", "firstCreate:"+firstCreate+";bDataEmpty:"+bDataEmpty);
        if (firstCreate) {
            firstCreate = false;
            return;
        }
        bDataEmpty = true;

        initDataFromDB();


        if (!bDataEmpty) {
            if (saftytask == null) {
                Log.i(TAG, "saftytimer start");
                saftytask = new mysaftytask();
                saftytimer.schedule(saftytask, 0, 1000);

            }

        }
        // When GlobalParam requests it, the activity finishes and the process exits outright.
        if(theGlobalParam.isReasktableinfo()){
            finish();
            Log.i(TAG, "sendAskTableInfo::" + theGlobalParam.getTableId());
            onDestroy();
            System.exit(0);

        }

    }
    /**
     * Tries the menu-host service up to twice with a GET and returns the first 200 reply. On the
     * main thread, has_menu 1 while GlobalParam has no menu stores the user, POS ip, server root
     * and encrypted id, and opens the settings menu if data was never initialised. Any other reply
     * posts message 5.
     */
    public void firstInitData(){
        AsyncTask<Void, Void, String> fetchDaTaTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String httpResult = null;
                String get_menu_host_url = "http://api.menuhub.example/get_menu_host.php";
                if(theGlobalParam.isDevUser()) {
                    get_menu_host_url = theGlobalParam.getDebugApiUrl("http://dev.menuhub.example/api/") + "get_menu_host.php";
                }
                int urlNum = 2;
                for(int retry = 0;retry<urlNum;retry++) {
                    Log.i("PHPDB", "retry:"+retry);
                    // serverId records which attempt answered; 0 later selects the production root
                    // and 1 the development root.
                    serverId = retry;
                    Log.i("PHPDB", "get_menu_host_url:"+get_menu_host_url);
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(get_menu_host_url);
                    try {
                        HttpResponse httpResponse = client.execute(get);

                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        if (200 == statusCode) {
                            HttpEntity entity = httpResponse.getEntity();
                            httpResult = EntityUtils.toString(entity);
                            Log.i("PHPDB", "httpResult2:"+httpResult);
                            return httpResult;
                        } else {
                            Log.i("PHPDB", get_menu_host_url+" ERROR! ");
                        }
                    } catch (IOException e) {
                        Log.e(TAG, get_menu_host_url+" ERROR! " + e.getMessage());
                    }
                }
                Log.i("PHPDB", "httpResult:"+httpResult);
                return httpResult;
            }

            @Override
            protected void onPostExecute(String result) {
                if(null == result || result.isEmpty()) {
                    Log.i("PHPDB", "訪問有錯誤。");
                } else {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(result);
                        int user_id = 0;
                        // Either key spelling is accepted; User_id wins when both are present.
                        if (jo.has("user_id")) {
                            user_id = jo.getInt("user_id");
                        }
                        if (jo.has("User_id")) {
                            user_id = jo.getInt("User_id");
                        }
                        // has_menu, www_ip and ip are required; a missing key throws JSONException
                        // and resets has_menu to 0.
                        int has_menu = jo.getInt("has_menu");
                        String www_ip = jo.getString("www_ip");
                        String ip = jo.getString("ip");
                        Log.i("PHPDB", "user_id:"+user_id+";has menu:"+has_menu+";www_ip:"+www_ip+";ip"+ip+";has menu:"+theGlobalParam.getHas_menu());
                        if (has_menu == 1 && theGlobalParam.getHas_menu() == 0) {
                            theGlobalParam.setLoginUserId(user_id);
                            dbManager.updateNetWorkip(ip);
                            theGlobalParam.setNetWorkSetIp(ip);
                            UrlUtil.LOCALROOT = "http://" + ip + ":8080/";
                            int Datainit = dbView.getDataint();
                            Log.i("PHPDB", "Datainit:"+Datainit);
                            // has_menu is reset to 0 and set to 1 only on a first init, so a later
                            // reply with has_menu 1 takes this branch again only while it is still
                            // 0.
                            theGlobalParam.setHas_menu(0);
                            String serverurl = "";
                            if (serverId == 0) {
                                dbManager.updateUisetServer(0);
                                serverurl = "http://api.menuhub.example/";
                            } else {
                                dbManager.updateUisetServer(3);
                                serverurl = "http://dev.menuhub.example/api/";
                            }
                            Log.i("PHPDB", "serverurl:"+serverurl);
                            UrlUtil.ROOT = serverurl;
                            DataUtil.setSettingStringValueByKey(context, "serverurl",serverurl);

                            MCrypt crypt = new MCrypt();
                            try {
                                String idEncode = MCrypt.bytesToHex(crypt.encrypt("" + user_id));
                                Log.i(TAG, "idEncode2:" + idEncode);
                                theGlobalParam.setUser(idEncode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (Datainit == 0) {
                                Log.i("PHPDB", "初次进入，需要同步数据2");
                                theGlobalParam.setHas_menu(1);
                                theGlobalParam.setFirstInitData(0);
                                changeToSettingMenuView();
                            }
                        } else {
                            theGlobalParam.setHas_menu(0);
                            Log.i(TAG, "notify menu 1");
                            myHandler.sendEmptyMessage(5);
                        }

                    } catch (JSONException e) {
                        theGlobalParam.setHas_menu(0);
                        e.printStackTrace();
                        Log.i("PHPDB", "訪問有錯誤2。");
                    }
                }
            }
        };

        fetchDaTaTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScreenObserver.stopScreenStateUpdate();
        // registered once in onCreate, so unregistered here and not in onStop
        if (mIntentReceiver != null) {
            // The receiver is nulled after unregistering, so a second onDestroy call, as the exit
            // paths make, does not unregister it twice.
            unregisterReceiver(mIntentReceiver);
            mIntentReceiver = null;
        }
        Log.i(TAG, "MqttServiceintent2Bind:"+MqttServiceintent2Bind);
        if(MqttServiceintent2Bind) {
            if (mqttServiceintentConn2 != null) {
                unbindService(mqttServiceintentConn2);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Outside order-code mode, leaving the screen flags a table-info re-ask for the next
        // onResume.
        if(!theGlobalParam.getOrder_code_mode()) {
            theGlobalParam.setIs_asktableinfo(true);
        }
        Log.i("====onStop==========", "onStop::" + bconn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task is cancelled and nulled so the next onResume or initDataFromDB schedules a
        // fresh one; a cancelled TimerTask cannot be scheduled again.
        if (saftytask != null) {
            saftytask.cancel();
            saftytask = null;
        }
        Log.i("====onPause==========", "onPause::" + bconn);
    }

    // 退出软件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and opens a 2-second window; a second press inside it
        // finishes the activity and exits the process. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, theGlobalParam.getLangString("toast_doubleback_close",getString(R.string.toast_doubleback_close)), Toast.LENGTH_SHORT).show();
                // a TimerTask runs once only: a new one for each first press
                tExit.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                finish();
                onDestroy();
                System.exit(0);
            }
        }
        return false;
    }

    /**
     * Sends 0 to the badge through message 50, which hides it.
     */
    public void CancelTable(JsonObject message) {
        Message msg = new Message();
        msg.what = 50;
        Bundle bd = new Bundle();
        bd.putInt("totalnum", 0);
        msg.setData(bd);
        myHandler.sendMessage(msg);
    }

    /**
     * totalnum must be present as a number in the message; it goes to the badge through message
     * 50.
     */
    public void ClientOrder(JsonObject message) {
        int totalnum = message.get("totalnum").getAsInt();
        Message msg = new Message();
        msg.what = 50;
        Bundle bd = new Bundle();
        bd.putInt("totalnum", totalnum);
        msg.setData(bd);
        myHandler.sendMessage(msg);
    }
    public void RefreshMenuTime(JsonObject message) {
        Log.i(TAG, "RefreshMenuTime::" + message.toString()+";WHICH_Menu:"+WHICH_Menu+";IS_MAIN_MENU:"+IS_MAIN_MENU);
        // Categories are re-filtered only while the main menu page is current.
        if (WHICH_Menu==IS_MAIN_MENU) {
            Date curDate = new Date(System.currentTimeMillis());
            long nowTime = curDate.getTime() / 1000;
            renvoatelsCategoryByTime(nowTime);
        }
    }

    /**
     * Reapplies happy-hour prices for the current time; the message is only logged.
     */
    public void RefreshHappyHour(JsonObject message) {
        Log.i(TAG, "RefreshHappyHour::" + message.toString());
        Date curDate = new Date(System.currentTimeMillis());
        long nowTime = curDate.getTime() / 1000;
        resetDishPriceByTime(nowTime);
    }
    /**
     * Keeps a single dialog in GlobalParam. OK dismisses it, drops it and calls connServer again,
     * so a connection that still fails shows it once more. Calls while it exists only update its
     * text and show it if hidden.
     */
    public void showMessageDialog(String message) {
        Log.i(TAG, "showMessageDialog");
        Dialog CheckWifiInfoDialog = theGlobalParam.getCheckWifiInfoDialog();
        if (CheckWifiInfoDialog == null) {
            Log.i(TAG, "CheckWifiInfoDialog is null");
            CheckWifiInfoDialog = new Dialog(MainActivity.this, R.style.dialog);
            CheckWifiInfoDialog.setContentView(R.layout.dialog_showmessage);
            theGlobalParam.hideNavBarDialog(CheckWifiInfoDialog, MainActivity.this);
            final TextView textView1 = (TextView) CheckWifiInfoDialog.findViewById(R.id.textView1);
            textView1.setText(message);
            final Button yesbtn = (Button) CheckWifiInfoDialog.findViewById(R.id.yesbtn2);
            theGlobalParam.setCheckWifiInfoDialog(CheckWifiInfoDialog);
            if(theGlobalParam.getIs_multiple_language()){
                if(!theGlobalParam.getLangString("confirm").isEmpty()){
                    yesbtn.setText(theGlobalParam.getLangString("confirm"));
                }
            }
            yesbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Log.i(TAG, "onClick:yesbtn2");
                    theGlobalParam.getCheckWifiInfoDialog().dismiss();
                    theGlobalParam.setCheckWifiInfoDialog(null);
                    connServer();
                }
            });
            CheckWifiInfoDialog.show();
        } else {
            Log.i(TAG, "CheckWifiInfoDialog is not null");
            final TextView textView1 = (TextView) CheckWifiInfoDialog.findViewById(R.id.textView1);
            if (CheckWifiInfoDialog.isShowing()) {
                Log.i(TAG, "CheckWifiInfoDialog is showing");
                textView1.setText(message);
            } else {
                textView1.setText(message);
                CheckWifiInfoDialog.show();
                Log.i(TAG, "CheckWifiInfoDialog is not showing");
            }
        }
    }

    private boolean checkWifiNetwork() {
        Log.i(TAG, "checkWifiNetwork");
        ConnectivityManager mConnectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null) {
            return false;
        }
        if (mNetworkInfo.isAvailable()) {
            getWifiIP();
            String localIp = theGlobalParam.getLocalIP();
            Log.i(TAG, "localIp:" + localIp);
            if (localIp == null || localIp.equals("-1")|| localIp.equals("0.0.0.0")) {
                return false;
            }else{
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Shows the Wi-Fi dialog and returns false without a usable Wi-Fi address, and also returns
     * false while an attempt is running. Otherwise it starts a login thread and returns true,
     * whatever the login's outcome.
     */
    public boolean connServer() {
        Log.i(TAG, "connServer");
        if(!checkWifiNetwork()){
            showMessageDialog(theGlobalParam.getLangString("not_wifi_network",getString(R.string.not_wifi_network)));
            return false;
        }
        if (tryConnecting) {
            reconnTime++;
            Log.i(TAG, "正在尝试连接中，该连接被中断，reconnTime：" + reconnTime);
            return false;
        }
        Thread myThread=new Thread(new Runnable() {
            public void run() {
                // The screen state is checked on the thread, so an attempt queued just before
                // screen-off does nothing.
                if (bscreenoff) {
                    Log.i("PHPDB", "屏幕關閉，停止連接服務器。");
                    return;
                }
                tryConnecting = true;
                Log.i(TAG, "http登入設備");
                theGlobalParam.setCanorder(false);
                try {
                    Log.i(TAG, "連接POS");
                    // Login sends device id, table id, room name and the value 3. A throw waits 10
                    // s and reports ConnFail, whose message 0 runs check_auth and so another
                    // connect.
                    httpdUtil.sendLogin(theGlobalParam.getUniqueAndroidId(),theGlobalParam.getTableId(),theRoomName,3);
                    tryConnecting = false;
                } catch (Exception e) {
                    Log.i(TAG, "连接失败，再次尝试连接！");
                    try {
                        Thread.sleep(10000);
                        ConnFail("Fail to Conn");
                        tryConnecting = false;
                        e.printStackTrace();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                }

            }
        });
        myThread.start();
        return true;
    }

    /**
     * Clears breconn, asks table info and passes the login reply to message 23, which runs
     * processCheckMenuversion on the main thread.
     */
    public void logined(JsonObject message) {
        breconn = false;
        Log.i("PHPDB", "sendAskTableInfo2");
        httpdUtil.sendAskTableInfo(theGlobalParam.getTableId());
        Log.i(TAG, "logined::" + message.toString());
        Log.i(TAG, "检查菜单版本号");
        Message msg = new Message();
        msg.what = 23;
        Bundle bnd = new Bundle();
        bnd.putString("message", message.toString());
        msg.setData(bnd);
        myHandler.sendMessage(msg);
    }

    /**
     * Marks the session connected; message 2 switches the icon to online and re-asks table info
     * once if a reconnect was pending.
     */
    public void connected() {
        Log.i(TAG, "connected");
        bconn = true;
        breconn = false;
        Message msg = new Message();
        msg.what = 2;
        myHandler.sendMessage(msg);

    }
    /**
     * Message 55 shows the cannot-order toast.
     */
    public void tableNotOpen() {
        Log.i(TAG, "connected");
        Message msg = new Message();
        msg.what = 55;
        myHandler.sendMessage(msg);
    }
    /**
     * The reply needs numeric version, auto_update, auto_upgrade_app and is_updated. A first
     * record is inserted with is_updated 0. A stored version at least as new, with negatives
     * counted as 0, only saves auto_upgrade_app. Otherwise is_updated above 0 updates the record;
     * 1 posts message 1, the sync screen, and other values post 2.
     */
    public void processCheckMenuversion(String message){
        Log.i(TAG, "processCheckMenuversion");
        if(message==null||message.isEmpty()){
            return;
        }
        JsonObject jo = new JsonObject();
        Gson gson = new Gson();
        JsonElement element = gson.fromJson(message, JsonElement.class);
        JsonObject data = element.getAsJsonObject();
        int version = data.get("version").getAsInt();
        int auto_update = data.get("auto_update").getAsInt();
        int auto_upgrade_app = data.get("auto_upgrade_app").getAsInt();
        int is_updated = data.get("is_updated").getAsInt();
        Menuversion MenuVersionResult = new Menuversion();
        MenuVersionResult.setVersion_num(version);
        MenuVersionResult.setAuto_update(auto_update);
        MenuVersionResult.setAuto_upgrade_app(auto_upgrade_app);
        MenuVersionResult.setLast_update("");

        boolean is_menuversion = dbView.checkMenuversionRecord();
        if (!is_menuversion) {
            dbManager.insertMenuversion(MenuVersionResult);
            dbManager.updateMenuversionByKey("is_updated","0");
        }

        int curVersion = dbView.getMenuversionNum();
        int newVersion = version;
        if (newVersion < 0) newVersion = 0;

        // Example: stored 5 and new 7 with is_updated 1 updates the record, sets the flag and
        // opens Synclocaldata; stored 7 and new 7 only saves the auto-upgrade flag.
        if (curVersion >= newVersion) {//不需要更新
            Log.i(TAG, "auto_upgrade_app:"+auto_upgrade_app);
            dbManager.updateMenuversionByKey("auto_upgrade_app",""+auto_upgrade_app);
            Log.i(TAG, "没有新菜单，不需要更新数据。");
        }else {
            if (is_updated > 0) {//通知需要更新数据
                dbManager.updateMenuversion(MenuVersionResult);
            }

            if (is_updated == 1) {
                dbManager.updateMenuversionByKey("is_updated", "1");
                myHandler.sendEmptyMessage(1);
            } else {
                myHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * A print notice only re-asks table info.
     */
    public void PrintOrder(JsonObject message) {
        Log.i("PHPDB", "sendAskTableInfo4");
        httpdUtil.sendAskTableInfo(theGlobalParam.getTableId());
        Log.i(TAG, "PrintOrder::" + message.toString());
    }

    /**
     * Clears the temporary order. myHandler 0 then runs the same path as a connection failure
     * (toast, offline icon, order cleared, check_auth), and 53 returns to the main menu dishes
     * view.
     */
    public void RefreshData(JsonObject message) {

        Log.i(TAG, "RefreshData::" + message.toString());
        dbManager.deleteTmpOrder();
        myHandler.sendEmptyMessage(0);
        myHandler.sendEmptyMessage(53);
    }
    /**
     * Same as above without the return to the main menu.
     */
    public void RefreshData() {
        Log.i(TAG, "RefreshData");
        dbManager.deleteTmpOrder();
        myHandler.sendEmptyMessage(0);
    }
    public void askTableInfo(int tableId) {
        Log.i(TAG, "askTableInfo:"+tableId);
        httpdUtil.sendAskTableInfo(tableId);
    }

    /**
     * Created on the main thread, so it handles messages there. Every message starts a worker
     * running check_auth then check_advert. Code 0 refreshes the dish-type list; code 1 opens
     * table settings right after first init, otherwise the dishes view.
     */
    Handler refreshmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("PHPDB", "发起新的线程执行登录操作。");
            new Thread(new Runnable() {
                public void run() {
                    check_auth();
                    check_advert();
                }
            }).start();
            if (msg.what == 0) {
                DishTypeFragmentRefresh();
            } else if (msg.what == 1) {
                Log.i("PHPDB", "here 22");
                if(theGlobalParam.getFirstInitData()==1) {
                    Log.i("PHPDB", "刚刚初始化好数据，跳转到台号设置页.");
                    theGlobalParam.setFirstInitData(0);
                    changeToTableSettingFragmet();
                }else {
                    changeToDishesView();
                }
            }
        }
    };

    // 检查指定的Activity是否在运行中的任务栈底
    private boolean isExsitMainActivity(Class<?> cls){
        // True when the class resolves to an activity that is the base of one of up to 10 running
        // tasks. On newer platforms getRunningTasks lists only the caller's own tasks.
        Log.i(TAG, "isExsitMainActivity");
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * KitKat and below always report true. Later versions compare each task's top and base
     * ComponentName.toString() with activityName, so the name must be in
     * ComponentInfo{package/class} form.
     */
    private boolean isMainActivityAlive(Context context, String activityName){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return true;
        }else {
            Log.i(TAG, "isMainActivityAlive");
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);

            Iterator<ActivityManager.RunningTaskInfo> info = list.iterator();

            while (info.hasNext()) {
                ActivityManager.RunningTaskInfo runningTaskInfo=info.next();

                if (runningTaskInfo.topActivity.toString().equals(activityName) || runningTaskInfo.baseActivity.toString().equals(activityName)){

                    Log.i(TAG,runningTaskInfo.topActivity.getPackageName()+" info.baseActivity.getPackageName()="+runningTaskInfo.baseActivity.getPackageName());
                    return true;
                }
            }
            return false;
        }
    }



    /**
     * The message is the confirm_tip2 translation with a resource fallback. The dialog is cached
     * in GlobalParam; OK clears the badge, shows the dishes view and checks the main tab, and
     * flickers the notice image when menu_ordernotice is 1. Repeat calls only update the text.
     */
    public void showOrderSuccessDialog(){
        Log.i(TAG, "showOrderSuccessDialog");
        String message = theGlobalParam.getLangString("confirm_tip2",getString(R.string.confirm_tip2));
        Log.i(TAG, "showOrderSuccessDialog,message:"+message);
        if(theGlobalParam.getIs_multiple_language()){
            if(!theGlobalParam.getLangString("CONFIRM_TIP2").isEmpty()){
                message = theGlobalParam.getLangString("confirm_tip2");
            }
        }
        Dialog orderSuccessDialog = theGlobalParam.getOrderSuccessDialog();
        if (orderSuccessDialog == null) {
            Log.i(TAG, "showOrderSuccessDialog show");
            orderSuccessDialog = new Dialog(MainActivity.this, R.style.dialog);
            orderSuccessDialog.setContentView(R.layout.dialog_ordersuceess);
            theGlobalParam.hideNavBarDialog(orderSuccessDialog, MainActivity.this);
            theGlobalParam.setOrderSuccessDialog(orderSuccessDialog);
            final TextView textView1 = (TextView) orderSuccessDialog.findViewById(R.id.textView1);
            textView1.setText(message);
            final Button yesbtn = (Button) orderSuccessDialog.findViewById(R.id.yesbtn2);
            if(theGlobalParam.getIs_multiple_language()){
                if(!theGlobalParam.getLangString("confirm").isEmpty()){
                    yesbtn.setText(theGlobalParam.getLangString("confirm"));
                }
            }
            yesbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Log.i(TAG, "onClick:yesbtn2");
                    theGlobalParam.getOrderSuccessDialog().dismiss();
                    changeDishNum(0);
                    changeToDishesView();
                    mainMenuSetChecked();
                    Uiset us = dbView.queryUiset();
                    Log.i(TAG, "uiset ordernotice:"+us.getMenu_ordernotice());
                    if (us.getMenu_ordernotice()==1) { // 如果餐厅设置了提示，则进行提示。
                        setFlickerAnimation();
                    }
                }
            });
            orderSuccessDialog.show();
        } else {
            Log.i(TAG, "orderSuccessDialog is not null");
            final TextView textView1 = (TextView) orderSuccessDialog.findViewById(R.id.textView1);
            if (orderSuccessDialog.isShowing()) {
                Log.i(TAG, "orderSuccessDialog is showing");
                textView1.setText(message);
            } else {
                textView1.setText(message);
                orderSuccessDialog.show();
                Log.i(TAG, "orderSuccessDialog is not showing");
            }
        }
    }
    /**
     * Cached in GlobalParam like the success dialog. OK clears the badge, shows the dishes view
     * and checks the main tab; repeat calls replace the text and show it if hidden.
     */
    public void showAskTableInfoDialog(String message) {
        Log.i(TAG, "showAskTableInfoDialog,message:"+message);
        Dialog AskTableInfoDialog = theGlobalParam.getAskTableInfoDialog();
        if (AskTableInfoDialog == null) {
            Log.i(TAG, "showAskTableInfoDialog show");
            AskTableInfoDialog = new Dialog(MainActivity.this, R.style.dialog);
            AskTableInfoDialog.setContentView(R.layout.dialog_asktableinfo);
            theGlobalParam.hideNavBarDialog(AskTableInfoDialog, MainActivity.this);
            theGlobalParam.setAskTableInfoDialog(AskTableInfoDialog);
            final TextView textView1 = (TextView) AskTableInfoDialog.findViewById(R.id.textView1);
            textView1.setText(message);
            final Button yesbtn = (Button) AskTableInfoDialog.findViewById(R.id.yesbtn2);
            if(theGlobalParam.getIs_multiple_language()){
                if(!theGlobalParam.getLangString("confirm").isEmpty()){
                    yesbtn.setText(theGlobalParam.getLangString("confirm"));
                }
            }
            yesbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Log.i(TAG, "onClick:yesbtn2");
                    theGlobalParam.getAskTableInfoDialog().dismiss();
                    changeDishNum(0);
                    changeToDishesView();
                    mainMenuSetChecked();
                }
            });
            AskTableInfoDialog.show();
        } else {
            Log.i(TAG, "AskTableInfoDialog is not null");
            final TextView textView1 = (TextView) AskTableInfoDialog.findViewById(R.id.textView1);
            if (AskTableInfoDialog.isShowing()) {
                Log.i(TAG, "AskTableInfoDialog is showing");
                textView1.setText(message);
            } else {
                textView1.setText(message);
                AskTableInfoDialog.show();
                Log.i(TAG, "AskTableInfoDialog is not showing");
            }
        }
    }

    /**
     * Only a showing dialog is dismissed and dropped; a cached hidden one stays in GlobalParam and
     * will be reused.
     */
    public void closeAskTableInfoDialog() {
        Log.i(TAG, "closeAskTableInfoDialog");
        Dialog AskTableInfoDialog = theGlobalParam.getAskTableInfoDialog();
        if (AskTableInfoDialog != null && AskTableInfoDialog.isShowing()) {
            Log.i(TAG, "closeAskTableInfoDialog is not null");
            AskTableInfoDialog.dismiss();
            theGlobalParam.setAskTableInfoDialog(null);
        }else{
            Log.i(TAG, "AskTableInfoDialog is null");
        }
    }
    /**
     * Both post to myHandler: 2 for the online state and 1 for the sync screen.
     */
    public void ConnSuccessMessage() {
        Log.i(TAG, "ConnSuccessMessage");
        myHandler.sendEmptyMessage(2);
    }
    public void UpdateMenuversion() {
        Log.i(TAG, "UpdateMenuversion");
        myHandler.sendEmptyMessage(1);
    }
    private boolean is_connecting = false;

    public void reset_is_connecting(boolean is_connecting) {
        this.is_connecting = is_connecting;
    }

    /**
     * Static, so the count of connection failures lasts across activity instances; Reconn treats 0
     * as never failed and posts message 8.
     */
    private static int failtimes = 0;

    /**
     * Ignored while the screen is off. Otherwise it counts the failure, blocks ordering, and posts
     * myHandler 0 carrying the message under stop.
     */
    public void ConnFail(String message) {
        Log.i(TAG, "ConnFail::" + bscreenoff);

        if (bscreenoff) {
            return;
        }

        failtimes++;
        Log.i(TAG, "=========ConnFail==========" + failtimes);
        int sleepTime = 10000;
        if (failtimes > 1000) {
            sleepTime = sleepTime * 10;
        }
        Log.i(TAG, "sleepTime:" + sleepTime);
        theGlobalParam.setCanorder(false);
        Log.i(TAG, "setCanorder false in reconnect server;");

        Message msg = new Message();
        msg.what = 0;
        Bundle bd = new Bundle();
        bd.putString("stop", message);
        msg.setData(bd);

        myHandler.sendMessage(msg);
    }

    /**
     * The message's content must be a string; it goes under type, and message 1 opens
     * Synclocaldata with renovateType 1.
     */
    public void refreshData(JsonObject message) {
        Message msg = new Message();
        msg.what = 1;
        Log.i("PHPDB", "HERE 3");
        Bundle bd = new Bundle();
        bd.putString("type", message.get("content").getAsString());
        msg.setData(bd);
        myHandler.sendMessage(msg);

    }
    /**
     * Restarts with action 0, the extra onCreate reads.
     */
    public void RestartApp() {
        Log.i(TAG, "RestartApp");
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("action", 0);
        startActivity(intent);
    }

    /**
     * Marks the session lost and pending reconnect. With the screen on, it reconnects to
     * GlobalParam's current ip; message 8 is posted only when no failure has been counted yet.
     */
    public void Reconn(JsonObject message) {

        if (failtimes == 0) {
            // 0 表示未连接过
            myHandler.sendEmptyMessage(8);
        }
        breconn = true;
        bconn = false;
        if (bscreenoff) {
            return;
        }
        // 再连接

        mysocketthread = null;
        Log.i("=======Reconn=======", theRoomName);

        gip = theGlobalParam.getNewWorkIP();
        Log.i("PHPDB", "GET NEW IP " + gip);
        connServer();
    }

    /**
     * Handles the dialog codes posted through shareHandler by other components: 0 order success, 1
     * to 3 and 6 to 7 table-info texts, 4 open table, 5 back to the dishes view, 8 a toast.
     */
    public final class MyHandler extends Handler {
        public MyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);// 分支 判断是哪个线程发送的 message
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "showOrderSuccessDialog");
                    // The re-ask flag is cleared so the next onResume does not re-ask table info
                    // right after an order.
                    theGlobalParam.setIs_asktableinfo(false);
                    showOrderSuccessDialog();
                    break;
                case 1:
                    Log.i(TAG, "Show asktableinfo Dialog:check_open_table_status");
                    showAskTableInfoDialog(theGlobalParam.getLangString("check_open_table_status",getString(R.string.check_open_table_status)));
                    break;
                case 2:
                    Log.i(TAG, "Show asktableinfo Dialog:toast_logindialog_internetdetect");
                    showAskTableInfoDialog(theGlobalParam.getLangString("toast_logindialog_internetdetect",getString(R.string.toast_logindialog_internetdetect)));
                    break;
                case 3:
                    Log.i(TAG, "Show asktableinfo Dialog:cantorder");
                    showAskTableInfoDialog(theGlobalParam.getLangString("cantorder",getString(R.string.cantorder)));
                    break;
                case 4:
                    Log.i(TAG, "Open table");
                    showOpenTableDialog();
                    break;
                case 5:
                    changeDishNum(0);
                    changeToDishesView();
                    mainMenuSetChecked();
                    break;
                case 6:
                    Log.i(TAG, "Feedback send successful.");
                    showAskTableInfoDialog(theGlobalParam.getLangString("check_open_table_status",getString(R.string.check_open_table_status)));
                    break;
                case 7:
                    showAskTableInfoDialog(theGlobalParam.getLangString("entercode",getString(R.string.entercode)));
                    break;
                case 8:
                    Toast.makeText(context,R.string.toast_flex_price,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Shows and at once dismisses a throwaway dialog_call dialog; it is called just before the PIN
     * dialog closes.
     */
    public void hideKeyboard2() {
        Dialog gdialog = new Dialog(MainActivity.this, R.style.dialog);
        gdialog.setContentView(R.layout.dialog_call);
        gdialog.show();
        gdialog.dismiss();
    }

    /**
     * Language popup; replaced on each showWindow call and dismissed by lang_lis.
     */
    private PopupWindow popupWindow;
    /**
     * 显示popupWindow
     */
    private void showWindow(View parent) {
        // 加载popupWindow的布局文件
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_lang, null);
        // The popup is 280 by 60 pixels; a background drawable must be set for outside touches to
        // dismiss it, and it is shown 100 px left and 10 px below the language button.
        popupWindow = new PopupWindow(view, 280, 60);
        // 布局中有三个按钮，分别对应这三个按钮的事件处理
        Button cn_btn = (Button) view.findViewById(R.id.cn_btn);
        Button en_btn = (Button) view.findViewById(R.id.en_btn);
        Button tw_btn = (Button) view.findViewById(R.id.tw_btn);
        cn_btn.setOnClickListener(lang_lis);
        en_btn.setOnClickListener(lang_lis);
        tw_btn.setOnClickListener(lang_lis);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;
        Log.i("coder", "xPos:" + xPos);

        popupWindow.showAsDropDown(parent, -100, 10);
    }

    /**
     * 监听popupWindow的点击事件
     */
    View.OnClickListener lang_lis = new View.OnClickListener() {

        // Each choice restarts the activity through updateLange in the chosen locale, then closes
        // the popup.
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.cn_btn) {
                Log.i(TAG, "onClick:cn_btn");
                lang_btn.setText("中文简体");
                updateLange(Locale.SIMPLIFIED_CHINESE);
            } else if (v.getId() == R.id.en_btn) {
                Log.i(TAG, "onClick:en_btn");
                lang_btn.setText("English");
                updateLange(Locale.ENGLISH);
            } else if (v.getId() == R.id.tw_btn) {
                Log.i(TAG, "onClick:tw_btn");
                updateLange(Locale.TRADITIONAL_CHINESE);
                lang_btn.setText("中文繁體");
            }
            popupWindow.dismiss();
        }
    };

    /**
     * Set by updateLange; the next handler message 8 is skipped once and clears it, so a language
     * restart does not trigger the offline reset.
     */
    private boolean not8;

    /**
     * Changes the app resources' locale and relaunches this activity with action 0 and
     * FLAG_ACTIVITY_NEW_TASK, finishing the current one.
     */
    private void updateLange(Locale locale) {

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
        final Intent it = new Intent(this, MainActivity.class);
        it.putExtra("action", 0);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(it);
        not8 = true;

    }
    /**
     * Main-thread handler for connection and data events, keyed by msg.what.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Code 0, connection failure: toast, offline icon, breconn set, unsent order cleared
            // and badge hidden, then a worker runs check_auth, which reconnects when the host
            // answers.
            if (msg.what == 0) {
                // 0 网络链接失败，不能登录服务器
                Toast.makeText(MainActivity.this, theGlobalParam.getLangString("toast_logindialog_interneterror",getString(R.string.toast_logindialog_interneterror)), Toast.LENGTH_SHORT).show();

                Log.i("myHandler", "Re connServer " + theRoomName);

                bconn = false;

                Log.i("PHPDB", "接收通知，更新主线程：0");
                ivWebView.setBackgroundResource(R.drawable.offline);
                breconn = true;
                Log.i("PHPDB", "清掉臨時訂單數據");
                theGlobalParam.DeleteOrderDetail();
                dbManager.deleteTmpOrder2(""+theGlobalParam.getCurOrderId());
                changeDishNum(0);
                Runnable myRun = new Runnable() {
                    public void run() {
                        Log.i("PHPDB", "send new request to get new ip");
                        check_auth();
                    }
                };
                new Thread(myRun).start();
            } else if (msg.what == 1) {// 1需要同步数据或者台号已修改。
                Log.i(TAG, "=========================????========== client synclocaldata");
                Log.i("PHPDB", "HERE 1");
                Log.i("PHPDB", "接收通知，更新主线程：1");
                Intent myIntent = new Intent(MainActivity.this, Synclocaldata.class);
                myIntent.putExtra("renovateType", 1);
                MainActivity.this.startActivity(myIntent);
            } else if (msg.what == 2) {// 2网络链接完毕
                ivWebView.setBackgroundResource(R.drawable.online);
                // After a reconnect, the thread sleeps 1 s on the main thread, blocking the UI for
                // that time, then asks table info, but only in table mode outside order-code mode.
                if (breconn) {
                    try {
                        //让数据发送顺利
                        Thread.sleep(1000);
                        Log.i(TAG, "re conn sendAskTableInfo");

                        //如果在餐厅模式，则还是要去请求台号信息
                        if(theGlobalParam.getTakeaway_mode()==0&&!theGlobalParam.getOrder_code_mode()) {
                            Log.i("PHPDB", "sendAskTableInfo1");
                            httpdUtil.sendAskTableInfo(theGlobalParam.getTableId());
                        }else{
                            Log.i(TAG, "takeaway mode,not ask tableinfo");
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    breconn = false;
                }
                Log.i("PHPDB", "接收通知，更新主线程：2");
            } else if (msg.what == 50) {// 50新增订单
                changeDishNum(msg.getData().getInt("totalnum"));
            } else if (msg.what == 51) { // 展示广告设定。
                int is_advertising = theGlobalParam.getAdvertising();
                Log.i("PHPDB", "展示廣告設定是：" + is_advertising);
                if (is_advertising == 1) {
                    PhotoAd PhotoAd1 = new PhotoAd(MainActivity.this, R.style.photoAd);
                    PhotoAd1.show();
                    Log.i("PHPDB", "顯示廣告圖片！");
                }
            } else if (msg.what == 52) {// 请求查看数据
                // 需要重新获取数据台号信息。
                httpdUtil.sendAskTableInfo(theGlobalParam.getTableId());
            } else if (msg.what == 53) {// 刷新数据界面
                Log.i(TAG, "change to main menu view");
                mainMenuChangeToMainMenu(0);
                changeToDishesView();
            } else if (msg.what == 54) {
                Log.i(TAG,"upgrade app");
                String version = msg.getData().getString("version");
                String apk_url = msg.getData().getString("apk_url");
                upgradeApp(version,apk_url);
            } else if (msg.what == 55) {
                Toast.makeText(MainActivity.this, theGlobalParam.getLangString("cantorder",getString(R.string.cantorder)), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 23) {
                String message = msg.getData().getString("message");
                Log.i("PHPDB", "message:" + message);
                processCheckMenuversion(message);
            } else if (msg.what == 5) {
                Toast.makeText(MainActivity.this, theGlobalParam.getLangString("toast_pls_buy_zenneria_menu",getString(R.string.toast_pls_buy_zenneria_menu)), Toast.LENGTH_LONG).show();
            } else if (msg.what == 8) {
                // Code 8 resets to the offline main menu unless GlobalParam is quitting or a
                // language restart just set not8.
                if (!theGlobalParam.isbReadyQuit()) {
                    if (!not8) {
                        Log.i(TAG, "888888 set offline");
                        ivWebView.setBackgroundResource(R.drawable.offline);
                        mainMenuChangeToMainMenu(0);
                        changeToDishesView();

                    }else {
                        not8 = false;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs every second on the timer thread. At tick 1 and every 600th tick, the weekday filters
     * are rebuilt if the clock has passed zeroTime.
     */
    class mysaftytask extends TimerTask {

        @Override
        public void run() {
            mTime++;

            if (mTime == 1 || (mTime >= 600 && mTime % 600 == 0)) {
                Date curDate = new Date(System.currentTimeMillis());
                long nowTime = curDate.getTime() / 1000;
                Log.i("***Time***", "nowTime:" + nowTime+"--zeroTime:"+zeroTime);
                if ( nowTime > zeroTime) {
                    getMenuTimeByDay();
                    getHappyHourByDay();
                }
                // mTime returns to 0 at tick 600, so the check below passes then too, and the log
                // check runs once every 600 ticks.
                if (mTime >= 600) {
                    mTime = 0;
                }
            }
            if (mTime % 3600 == 0) {
                theGlobalParam.checkLogCreateTime();
            }
        }
    }

    /**
     * Kept on the activity, so a task scheduled again after onPause continues the count.
     */
    int mTime = 0;
    int sendAskTableTime = 0;

    /**
     * Timer that clears isExit 2000 ms after the first back press.
     */
    Timer tExit = new Timer();
    /**
     * Static, so the double-back state is shared by all instances.
     */
    private static Boolean isExit = false;

    /**
     * Configuration read in onCreate; its locale country sets the initial language.
     */
    private Configuration config;

}
