/*
 * Password dialog that gates staff actions. Confirm looks up the typed password as a staff record
 * on the UI thread and stores the username in GlobalParam. For a staff with id above 0 it then
 * shows MainActivity's settings menu when loginType is 1, or a TableAndRoomSetDialog for any other
 * loginType. Failures go through mHandler, which hides the progress bar and shows a localised
 * error toast. Cancel and the back key send MainActivity back to the main dish menu. While open,
 * it keeps the navigation bar hidden on text changes, swaps labels for multi-language strings and
 * enlarges the buttons on large screens.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;

public class StaffLoginDialog extends Dialog implements View.OnClickListener {
	private EditText passwordEt;
	private Button confirmBtn;
	private Button cancleBtn;
	private ProgressBar loginProgressBar;
	private DBManager dbManager;
	private DBView dbView;
	private String TAG="StaffLoginDialog";
	private Context context;
	private TextView tv_manager;
	private TextView textView2;
	private GlobalParam theGlobalParam;
	/**
	 * 1 leads to the settings menu after login. Any other value, including 0 from the one-argument
	 * constructor, leads to the table and room dialog.
	 */
	private int loginType;
	
	public StaffLoginDialog(Context context) {
		super(context);
		this.context=context;
	}
	
	public StaffLoginDialog(Context context, int theme,int loginType) {
		super(context, theme);
		this.context=context;
		this.loginType=loginType;
	}
	
	
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_managerpass_stafflogin);
		// Taps outside the dialog do not close it, so it ends only through its buttons or the back
		// key.
		setCanceledOnTouchOutside(false);
		// Requires the application to be a GlobalParam. The later casts of context to MainActivity
		// also require the dialog to be built with that activity.
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		dbManager = DBManager.getInstance(context);
		dbView = DBView.getInstance(context);
		passwordEt = (EditText)this.findViewById(R.id.d_login_password);
		confirmBtn = (Button)this.findViewById(R.id.d_login_confirm);
		cancleBtn = (Button)this.findViewById(R.id.d_login_cancle);
		loginProgressBar=(ProgressBar)this.findViewById(R.id.login_progressBar);
		loginProgressBar.setVisibility(View.INVISIBLE);
		confirmBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		textView2 = (TextView)this.findViewById(R.id.textView2);
		tv_manager = (TextView)this.findViewById(R.id.tv_manager);
		
		//多语言时替换按钮和提示文字
		if(theGlobalParam.getIs_multiple_language()){
			// Each label is replaced only when its language string is non-empty; otherwise the
			// layout text stays.
			if(!theGlobalParam.getLangString("confirm").isEmpty())
				confirmBtn.setText(theGlobalParam.getLangString("confirm"));
			if(!theGlobalParam.getLangString("back").isEmpty())
				cancleBtn.setText(theGlobalParam.getLangString("back"));
			if(!theGlobalParam.getLangString("password").isEmpty())
				textView2.setText(theGlobalParam.getLangString("password"));
			if(!theGlobalParam.getLangString("password_tips").isEmpty())
				tv_manager.setText(theGlobalParam.getLangString("password_tips"));
		}
		
		//大屏幕时加大按钮文字
		if(theGlobalParam.getScreenHeight()>=1024 && theGlobalParam.getScreenWidth()>=1280)
		{
			confirmBtn.setTextSize(20);
			confirmBtn.setPadding(15, 10, 15, 10);
			cancleBtn.setTextSize(20);
			cancleBtn.setPadding(15, 10, 15, 10);	
		}
		
		// The keyboard starts hidden, and the window resizes when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		//输入密码时保持隐藏底部导航栏
		passwordEt.addTextChangedListener(new TextWatcher() { 
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                // Called in all three TextWatcher callbacks, so the bar is hidden again before,
                // during and after each edit.
                theGlobalParam.hideNavBar(StaffLoginDialog.this.getWindow());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) {
            	theGlobalParam.hideNavBar(StaffLoginDialog.this.getWindow());
            }
            
            @Override
            public void afterTextChanged(Editable s) {    
            	theGlobalParam.hideNavBar(StaffLoginDialog.this.getWindow());
            }  
        });   
	}

	/**
	 * Created when the dialog is constructed, so it posts to that thread. Codes 0 and 5 show
	 * toasts whose text comes from GlobalParam, with the string resource passed as the second
	 * argument.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				loginProgressBar.setVisibility(View.INVISIBLE);
				Toast toast=Toast.makeText(context, theGlobalParam.getLangString("toast_protectionactivity_pwderror",context.getString(R.string.toast_protectionactivity_pwderror)), Toast.LENGTH_LONG);
				toast.show();
				break;
			case 1:
				loginProgressBar.setVisibility(View.VISIBLE);
				break;
			case 5:
				Toast toast1=Toast.makeText(context, theGlobalParam.getLangString("toast_pls_buy_zenneria_menu",context.getString(R.string.toast_pls_buy_zenneria_menu)), Toast.LENGTH_LONG);
				toast1.show();
				break;
			}
			
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.d_login_cancle:
			Log.i(TAG, "onClick:d_login_cancle");
			InputMethodManager manager2 = ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE));
			 manager2.hideSoftInputFromWindow( 
				getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
			((MainActivity) context).changeToMainDishMenu();
			passwordEt.setText("");
			dismiss();
			break;
		case R.id.d_login_confirm:
			Log.i(TAG, "onClick:d_login_confirm");
			Message message1 = new Message();
			message1.what=1;
			// This message is only queued. The handler shows the bar after this click returns, and
			// by then the lookup below has finished.
			mHandler.sendMessage(message1);
			//在主线程中验证密码。
			String password_str= passwordEt.getText().toString();
			Log.i(TAG, "get password from input.");
			//根据输入的密码来从数据库中查询员工
			Staff curStaff=dbView.queryStaffByPassword(password_str);
			if(curStaff !=null){
				Log.i(TAG, "staff username:"+curStaff.getUsername()+";userid:"+curStaff.getId());
				// The username is stored before the id check, so a staff with id 0 or below is
				// stored too.
				theGlobalParam.setCurStaff(curStaff.getUsername());
				if(curStaff.getId()>0){
					Log.i(TAG, "login successful, loginType:"+loginType);	
					// This dialog is dismissed before the next screen opens; with loginType 1 it
					// goes to the settings menu.
					dismiss();
					if(loginType==1)//为设置菜单调用登录框
						((MainActivity) context).changeToSettingMenuView();
					else
					{
						Log.i(TAG, "彈出設置桌號的dialog");					
						TableAndRoomSetDialog tableDialog=new TableAndRoomSetDialog(context,R.style.dialog);
						tableDialog.setCanceledOnTouchOutside(false);
						tableDialog.show();
						// The table dialog's navigation bar is hidden after show(), using this
						// dialog's window.
						theGlobalParam.hideNavBarDialog2(tableDialog, getWindow());
					}
					
				}
				else{//密碼錯誤，提示
					Log.i(TAG, "login failed.");
					Message message=new Message();
					message.what=0;
					mHandler.sendMessage(message);
					// Cleared after each failed attempt so the next one starts empty.
					passwordEt.setText("");
				}
			}else{
				Log.i(TAG, "curStaff is null，login failed.");
				Message message=new Message();
				message.what=0;
				mHandler.sendMessage(message);
				passwordEt.setText("");
			}
			break;
			
		default:
			Log.i(TAG, "onClick:default");
			break;
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
	    //隱藏鍵盤  
			if(getCurrentFocus() !=null){
				if(getCurrentFocus().getWindowToken() != null){
					InputMethodManager manager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow( 
							getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
				}
			}
		}
		// After hiding the keyboard, the event still goes to Dialog's default handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
	    //隱藏鍵盤  
		InputMethodManager manager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow( 
				getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
		// Only hides the keyboard and closes the dialog; unlike onKeyDown, it does not switch
		// MainActivity's view.
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键时回到点菜主界面并关闭对话框
		if(keyCode==KeyEvent.KEYCODE_BACK){
			((MainActivity) context).changeToMainDishMenu();
			dismiss();
		}
		// False is returned even for the back key, so the key event is reported as unhandled.
		return false;
	}
	
	
}
