/*
 * Data-refresh settings page. The user picks a refresh type with a radio group and types a
 * password. On confirm, the password is looked up as a staff record; a staff with id above 0 opens
 * a RenovateDialog carrying the chosen type, and that dialog starts the sync activity. An empty
 * field, a missing staff or an id of 0 or below shows a toast instead. Touching the page
 * background hides the soft keyboard.
 */
package com.pelmeria.smartorderclientw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;

/**
 * 功能：刷新數據的mainMenuView
 *
 */
public class RenovateMenuFragment extends Fragment implements View.OnTouchListener{
	private final static String TAG="RenovateMenuFragment";
	private RadioGroup typeRg; 
	private DBView dbView;
	private RadioButton forceBtn;//強制刷新radio
	private RadioButton commonBtn;//普通刷新radio
	/**
	 * 0 for common refresh and 1 for any other checked option. It starts at 0 as an int field
	 * default and is handed unchanged to RenovateDialog.
	 */
	private int type;//刷新類型
	private EditText pinEt;//輸入密碼的EditText
	private Button okBtn;//密碼確認按鈕
	private GlobalParam theGlobalParam;
	
	@Override
	public void onResume() {
		Log.i(TAG, " RenovateMenuFragment onResume");
		super.onResume();
	}
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(39);
		
		View view=inflater.inflate(R.layout.fragment_reload_data2_b, container, false);
		// This root-view listener is what closes the keyboard when the user taps outside the
		// password field.
		view.setOnTouchListener(this);
		// The cast holds only while the Application object is a GlobalParam, which supplies
		// hideNavBarDialog below.
		theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
		dbView=DBView.getInstance(getActivity());
		
		typeRg=(RadioGroup)view.findViewById(R.id.renovate_radiogroup);
		forceBtn=(RadioButton)view.findViewById(R.id.renovate_compulsory_rb);
		commonBtn=(RadioButton)view.findViewById(R.id.renovate_common_rb); 
		typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()	{

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// The listener only toggles between the two values. For example, with type 0,
				// checking the forced button (any id other than commonBtn's) sets 1, and checking
				// common again sets 0.
				if(arg1==commonBtn.getId())//選中普通更新，把type置0
					{if(type==1)type=0;}
				else if(type==0)type=1;//否則置1
			}
			
		});
		
		pinEt=(EditText)view.findViewById(R.id.password_et);
		okBtn=(Button)view.findViewById(R.id.okbtn);
		
		
		okBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "onClick:okBtn");	
				//判斷pinEt不爲空，否則提示「請輸入管理密碼」
				if(pinEt.getText().toString().trim().equals("")){ 
					pinEt.setEnabled(true); 
					Toast toast=Toast.makeText(getActivity(), R.string.toast_protectuipwd_inputpwd, Toast.LENGTH_LONG);
					toast.show();
				}else{//其它情況下，判斷輸入的密碼是否正確，如果是則彈出是否刷新數據的對話框
					String password_str= pinEt.getText().toString();
					Log.i(TAG, "get password from input.");
					
					// The lookup runs directly in the click handler on the UI thread.
					Staff curStaff=dbView.queryStaffByPassword(password_str);
					if(curStaff !=null){
						Log.i(TAG, "staff username:"+curStaff.getUsername()+";userid:"+curStaff.getId());
						// A staff row whose id is 0 or below gets the same wrong-password toast as
						// a null result.
						if(curStaff.getId()>0){
							Log.i(TAG, "login successful.");	
							// The dialog receives type as it stands at this click, not when the
							// radio changed.
							RenovateDialog mDialog=new RenovateDialog(getActivity(),R.style.dialog,type);
							theGlobalParam.hideNavBarDialog(mDialog, getActivity());
							mDialog.show();
						}else{//密碼錯誤，提示
							Log.i(TAG, "login failed.");
							Log.i("密码错误", "password mismatch");
							Toast  toast=Toast.makeText(getActivity(), R.string.toast_protectionactivity_pwderror, Toast.LENGTH_LONG);
							toast.show();
						}
					}else{
						Log.i(TAG, "curStaff is null，login failed.");
						Log.i("密码错误", "password mismatch");
						Toast  toast=Toast.makeText(getActivity(), R.string.toast_protectionactivity_pwderror, Toast.LENGTH_LONG);
						toast.show();
					}
					
				}	
			}		
		});
		
		return view;	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
	    //隱藏鍵盤  
			if(getActivity().getCurrentFocus() !=null){
				if(getActivity().getCurrentFocus().getWindowToken() != null){
					InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow( 
						getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
				}
			}
		}		
		// Returning true consumes the touch, so later events of the same gesture keep arriving
		// here.
		return true;
	}
	
}
