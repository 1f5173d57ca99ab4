/*
 * Shows a login dialog where a manager picks an API server, enters an ID and password, and is
 * authenticated against that server. On confirm, the ID is encrypted to hex, a per-user hash key
 * is fetched in an AsyncTask, the password is salted with that key and hashed, and a LoginThread
 * posts both to the server. The fields id, password, serverurl and serveridx are shared by the UI
 * thread, the AsyncTask and the login thread, so the hashing step must finish before the thread
 * starts. mHandler carries progress-bar and toast updates back to the UI thread by message code. A
 * successful reply stores the admin record, the settings and the local IP, then switches
 * MainActivity to its settings view.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MCrypt;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;
import com.zenneria.model.Admin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(9)
public class LoginDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "LoginDialog";
	private EditText idEt, passwordEt;
	private Button confirmBtn, cancleBtn;
	private DataUtil mDataUtil;
	private String id;
	private String inputId;
	private String password;
	private String inputPass;
	private String androidId;
	/**
	 * Candidate API roots, indexed both by spinner position and by the stored server index; index
	 * 3 is also passed to getDebugApiUrl for dev users, and each entry ends with a slash because
	 * request paths are appended directly.
	 */
	private String[] serversarr = { "http://api.menuhub.example/", "http://cn.api.menuhub.example/", "http://eu.api.menuhub.example/", "http://dev.work.menuhub.example/api/" };
	/**
	 * Index into serversarr of the chosen server; it is written to the database only after a
	 * successful login.
	 */
	private int serveridx = 0;
	private String serverurl = serversarr[0];
	private DBManager dbManager;
	private DBView dbView;
	private Admin admin = new Admin();
	/**
	 * Replaced by a fresh thread on every checkIdAndPassword call; the previous reference is
	 * simply dropped.
	 */
	LoginThread myLoginThread;
	CheckBox save_pwd_cb;
	private RelativeLayout progressBarLayout;
	private Context context;
	private ProgressBar loginProgressBar;
	private Spinner spinner;
	public LoginDialog(Context context) {
		super(context);
		this.context = context;
	}
	private GlobalParam theGlobalParam;
	public LoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}
	@Override
	@SuppressLint("NewApi")
	@TargetApi(9)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerpass2_b);
        this.setCanceledOnTouchOutside(false); 
        // The cast requires the application object to be a GlobalParam.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);
        
        // 记录系统的androidId 
        androidId = ""+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // androidId is built by string concatenation, so it is never a null reference here; a
        // missing ANDROID_ID becomes the text null.
        theGlobalParam.setUniqueAndroidId(androidId);      
        
        idEt = (EditText)this.findViewById(R.id.d_login_id);
        passwordEt = (EditText)this.findViewById(R.id.d_login_password);
        confirmBtn = (Button)this.findViewById(R.id.d_login_confirm);
        cancleBtn = (Button)this.findViewById(R.id.d_login_cancle);
        loginProgressBar = (ProgressBar) findViewById(R.id.login_progressBar);
        // Hidden until mHandler receives message 1 on confirm.
        loginProgressBar.setVisibility(View.INVISIBLE);
        
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);       
        // Keeps the keyboard hidden when the dialog opens and resizes the layout when the keyboard
        // is shown.
        getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        mDataUtil = DataUtil.getInstance(context);
        // The saved index picks the starting root, e.g. a stored 2 sets serverurl and UrlUtil.ROOT
        // to the third entry of serversarr; the stored value must lie in 0..3 to index the array.
        serveridx = dbView.queryUisetForServer();
        serverurl = serversarr[serveridx];
        UrlUtil.ROOT = serverurl;
        // 设置服务器SPINNER
        spinner = (Spinner)findViewById(R.id.spinner);
        // Spinner positions map straight onto serversarr indices, so the servers resource array
        // must list servers in the same order and hold no more than four entries.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.servers, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // Specify the layout to use when the list of choices appears
        spinner.setAdapter(adapter);
        spinner.setSelection(serveridx,true);        
        
        // Each change in either field, before, during and after the edit, calls hideNavBar on this
        // dialog's window.
        idEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				theGlobalParam.hideNavBar(getWindow());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				theGlobalParam.hideNavBar(getWindow());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				theGlobalParam.hideNavBar(getWindow());
			}
		});
        
        passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				theGlobalParam.hideNavBar(getWindow());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				theGlobalParam.hideNavBar(getWindow());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				theGlobalParam.hideNavBar(getWindow());
			}
		});
        
		// Choosing a server updates serverurl and the global UrlUtil.ROOT at once, while serveridx
		// is persisted only after a successful login.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View veiw, int position, long id) {
				serveridx = position;
				serverurl = serversarr[position];
				UrlUtil.ROOT = serverurl;
				Log.i("PHPDB", "selected some thing.");
				theGlobalParam.hideNavBar(getWindow());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Log.i("PHPDB", "selected some nothing.");
				theGlobalParam.hideNavBar(getWindow());
			}
		});		   
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.d_login_confirm:
				Log.i(TAG, "onClick:d_login_confirm");
				InputMethodManager imm1 = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Message 1 shows the progress bar before any check runs; the empty-input and
				// exception branches send message 0 to hide it again.
				Message message1 = new Message();
		        message1.what = 1;
		        mHandler.sendMessage(message1);				
				//  first: check if the user input any nothing or not						
				if (idEt.getText().toString().trim().equals("")|passwordEt.getText().toString().trim().equals("")) {
					Toast toast = Toast.makeText(context, R.string.dialog_login_prompt,Toast.LENGTH_LONG);
					toast.show();
					Message message = new Message();
			        message.what = 0;
			        mHandler.sendMessage(message);
				}		
				// second: check if the internet is available or not
				else if(isOpenNetwork()) {
					inputId = idEt.getText().toString();
					inputPass = passwordEt.getText().toString();
					Log.i("----------", "id:" + inputId);
					// Dev users replace the spinner choice with the URL GlobalParam returns for
					// serversarr[3].
					if (theGlobalParam.isDevUser()) {
						serverurl = theGlobalParam.getDebugApiUrl(serversarr[3]);
						UrlUtil.ROOT = serverurl;
					}
					Log.i("PHPDB", "current serverurl:" + serverurl);
					MCrypt mcrypt = new MCrypt();
					try {
						// The typed ID is encrypted and hex-encoded; this hex string, not the
						// typed ID, is what the hash key lookup and the login request use.
						id =  MCrypt.bytesToHex(mcrypt.encrypt(inputId));
						// loadHashKey returns at once, and the rest of the login continues in its
						// onPostExecute on the UI thread.
						loadHashKey();
						// Arms a ten-second check that reports a network error if id or password
						// is still null by then.
						loginFailed();		
						
					} catch (Exception e) {
						e.printStackTrace();
						Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_interneterror),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
						toast.show();
						Message message11 = new Message();
				        message11.what = 0;
				        mHandler.sendMessage(message11);
					}
	
				} 
				else {
					Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_nointernet),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
					toast.show();
					Message message3 = new Message();
			        message3.what = 1;
			        mHandler.sendMessage(message3);
				}
								
				break;
				
			// Cancel hides the keyboard, sends message 0, returns MainActivity to the main dish
			// menu and dismisses.
			case R.id.d_login_cancle:		
				Log.i(TAG, "onClick:d_login_cancle");
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				
				Message message11 = new Message();
		        message11.what = 0;
		        mHandler.sendMessage(message11);
		        ((MainActivity)context).changeToMainDishMenu();
				dismiss();
				break;
			default:				  			
				Log.i(TAG, "onClick:default");
				break;
			
		}		
		
	}
	
	/**
	 * Fetches the user's hash key off the UI thread with the encrypted id, then salts and hashes
	 * the password and starts the login. A null or empty key ends the attempt here with no
	 * message, leaving loginFailed's timer to report it if password is still null.
	 */
	private void loadHashKey() {
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... params) {				

				return mDataUtil.getHashkey(id);
			}

			@Override
			protected void onPostExecute(String result) {
				if ((result== null)||(result.isEmpty())) {

				} else {					
							 // Example: typed password abc and key k9 give the MD5 of abck9; the
							 // raw inputPass is never sent.
							 password = UtilHelper.MD5(inputPass + result);
							//加密后的ID

							 Log.i("----加密后id---", id);
							
							 checkIdAndPassword(id, password);

				}

			}

		}.execute();
	}	
	
	/**
	 * Both parameters are ignored, because LoginThread reads the id and password fields directly,
	 * so those fields must be set before this call.
	 */
	public void checkIdAndPassword(String idString, String passwordString) {
		if(myLoginThread == null) {
			myLoginThread =new LoginThread();
			myLoginThread.start();
		}
		else {
			myLoginThread = null;
			myLoginThread =new LoginThread();
			myLoginThread.start();			
		}
		
		
	}



	/**
	 * Sends the authentication request on a background thread and reports every outcome through
	 * mHandler.
	 */
	class LoginThread extends Thread {

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if(isOpenNetwork()) {
				// The endpoint path is appended to the chosen root, so serverurl must end with a
				// slash.
				String uriAPI = serverurl + "get_auth_ver3.php";
				Log.i("----网址---", uriAPI);
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form fields carry the hex-encoded encrypted ID and the salted MD5 password.
				params.add(new BasicNameValuePair("user", id));
				params.add(new BasicNameValuePair("pwd", password));

				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8));
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					// Any status other than 200 hides the progress bar and shows the
					// network-detect toast.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						
						Log.i(TAG, strResult);

						JSONObject json = new JSONObject(strResult);
						
						// A User_id of 0 means the credentials were rejected, and message 0 hides
						// progress and shows the ID/password error; a missing key throws to the
						// outer catch.
						if (json.getInt("User_id") == 0) {
							Message message = new Message();
					        message.what = 0;
					        mHandler.sendMessage(message);
						}
						
						else{
							// JSON errors in this block are caught by the inner catch and only
							// printed; they do not reach the outer handler.
							try {
								// 未购买菜点云的管理员情形							
								if (json.getInt("Menu") == 0) {
									// 管理员未购买菜点云	
									mHandler.sendEmptyMessage(5);
								}	
								
								// 已购买菜点云的账号
								else if (json.getInt("Menu") == 1) {  								

									// 管理员登陆成功，记录管理员id
									theGlobalParam.setLoginUserId(json.getInt("User_id"));									
									// 给管理员赋值
									admin.setUserid(json.getInt("User_id"));
									// Dev, Ord and email are read with getInt, so the server must
									// send them as numbers.
									admin.setDev(json.getInt("Dev"));
									admin.setOrd(json.getInt("Ord"));
									admin.setEmail(json.getInt("email"));

									// 将基本信息写入数据库
									isAddAdmin(admin);

									// GlobalParam keeps the encrypted ID but the plain typed
									// password.
									theGlobalParam.setUser(id);
									theGlobalParam.setPwd(inputPass);

									// 将用户的登录信息保存到本地设置
									DataUtil.setSettingStringValueByKey(context,"userid_encode", id);
									// Saved settings hold the hashed password, the chosen root and
									// the typed ID alongside the encrypted one.
									DataUtil.setSettingStringValueByKey(context,"password_encode", password);
									DataUtil.setSettingStringValueByKey(context,"serverurl", serverurl);
									DataUtil.setSettingStringValueByKey(context,"inputId", inputId);

									// Only at this point does the spinner choice become the stored
									// default for the next onCreate.
									dbManager.updateUisetServer(serveridx);										
									// Both branches below set the first-init flag to 0 and open
									// the settings view, only in a different order.
									int Datainit = dbView.getDataint();
									Log.i("PHPDB", "Datainit:" + Datainit);
									
									String ip = json.getString("ip");
									Log.i(TAG, "ip=" + ip);
									dbManager.updateNetWorkip(ip);										
									theGlobalParam.setNetWorkSetIp(ip);

									// The server-supplied ip becomes the root for local requests,
									// always on port 8080 with a trailing slash.
									UrlUtil.LOCALROOT = "http://" + ip + ":8080/";										

									// 判断是否是第一次进入
									if (Datainit == 1) {
										((MainActivity)context).changeToSettingMenuView();
										theGlobalParam.setFirstInitData(0);	
									} else {
										Log.i("PHPDB","初次进入，需要同步数据");
										theGlobalParam.setFirstInitData(0);
										((MainActivity)context).changeToSettingMenuView();
									}									
									dismiss();
																	
								}		
								else {
									// Menu values other than 0 or 1 just close the dialog with no
									// message.
									dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();

							}

						}
					} else {
						Message message = new Message();
				        message.what = 0;
				        mHandler.sendMessage(message);
						mHandler.post(new Runnable() { public void run() {
						Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_internetdetect),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
						toast.show();
						} });
					}

				} catch (Exception e) {
					// Network, protocol and outer JSON failures send message 0, which shows the
					// ID/password toast, and then post the network-error toast, so two toasts
					// appear.
					e.printStackTrace();
					mHandler.sendEmptyMessage(0);
					mHandler.post(new Runnable() { public void run() {
						Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_interneterror),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
						toast.show();
					} });
				}
			}
			else {
				// Connectivity is checked again on this thread, because it can drop between the
				// click and the request.
				Message message = new Message();
		        message.what = 0;
		        mHandler.sendMessage(message);
				mHandler.post(new Runnable() { public void run() {
				Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_nointernet),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
				toast.show();
				} });
			}			
			
		}
		

	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the dialog. Code 0 hides progress and shows the ID/password error, 1 shows progress, and 5
	 * shows the purchase prompt; other codes are ignored.
	 */
	Handler mHandler = new Handler() {     
        @Override     
        public void handleMessage(Message msg) { 
        	switch (msg.what) { 
 			case 0: 
 				loginProgressBar.setVisibility(View.INVISIBLE); 
 				// Toast提示
 				Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_idorpassword_error),Toast.LENGTH_LONG);
 				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);
 				toast.show();					
 				break; 
 			case 1: 
 				loginProgressBar.setVisibility(View.VISIBLE);
 				break; 
 			case 5: 
 				Toast toast1 = Toast.makeText(context,context.getString(R.string.toast_pls_buy_zenneria_menu),Toast.LENGTH_LONG);
 				toast1.setGravity(Gravity.CENTER, toast1.getXOffset() / 2,toast1.getYOffset() / 2);
 				toast1.show();
 				break;
 			} 
        }     
   }; 
   
   /**
    * Inserts the admin only if no row exists for its user ID, so repeat logins for the same user
    * add no duplicate.
    */
   public void isAddAdmin(Admin mAdmin)
   {
  	if(!dbView.hasAdmin(mAdmin.getUserid()))
  		{ 		
  			dbManager.addAdmin(admin);  
  		
  		}
  	else {
  		      		Log.i("---------isAddAdmin--------", "该userid已存在");  		
  	         } 	   
   }	
   
	//判断是否联网并链接 
    private boolean isOpenNetwork() { 
         // Returns true only when an active network exists and reports itself available; no active
         // network gives false.
         ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
         if(connManager.getActiveNetworkInfo() != null) { 
               return connManager.getActiveNetworkInfo().isAvailable(); 
           } 
         return false; 
    }  
    
    /**
     * Despite its name, this reports nothing at once; it only schedules the delayed null check.
     */
    public void loginFailed()
    {  
     	// The Handler binds to the calling thread's looper, here the UI thread that runs onClick,
     	// so the delayed toast is safe to show.
     	Handler x = new Handler();  
     	x.postDelayed(new Runnable(){      	
       		public void run() { 
       			if ((id==null)||(password==null)) {
       				Message message = new Message();
       		        message.what = 0;
       		        mHandler.sendMessage(message);
       		        Toast toast = Toast.makeText(context,context.getString(R.string.toast_logindialog_interneterror),Toast.LENGTH_LONG);
       		        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,toast.getYOffset() / 2);		
       		        toast.show(); 
       			}
       	 	} 
      	},10000); //延时10秒   
    }  
    


    // 触屏监听 
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
         // Any touch-down that reaches the dialog closes it and returns to the main dish menu,
         // hiding the keyboard first when a focused view has a window token.
         if(MotionEvent.ACTION_DOWN == event.getAction()){    
           if (getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {
        	   InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
     		   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
     		   ((MainActivity)context).changeToMainDishMenu();
     		   dismiss();
          }
          else {
        	  ((MainActivity)context).changeToMainDishMenu();
        	  dismiss();
          }
         }    
         return super.onTouchEvent(event);  
     }
    
     // 返回键：隐藏软键盘并关闭对话框
     @Override
     public void onBackPressed() {  
	    	 // Unlike onKeyDown and cancel, this path does not switch MainActivity's view.
	    	 InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

	    	 dismiss();   	
}
     
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key switches to the main dish menu and dismisses; every key, back included, returns
    // false.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ((MainActivity)context).changeToMainDishMenu();
  	  dismiss();
    }
    return false;
  }
}
