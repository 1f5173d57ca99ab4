/*
 * Dialog that lets the user pick the app language from a spinner and, on confirm, saves the choice
 * and relaunches into the main screen. onCreate fills two parallel lists from GlobalParam's
 * language list: titles for display and codes for storage. It also preselects the entry matching
 * the current device language. The spinner listener keeps curLanguageCode in step with the
 * selection. Confirm persists that code and restarts the app through MainActivity and
 * JumpToMainActivity; cancel only dismisses the dialog.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import java.util.ArrayList;
import java.util.List;

public class ChangeLanguageDialog extends Dialog implements android.view.View.OnClickListener{

	private String TAG = "ChangeLanguageDialog";
	private Context context;

	private Spinner language_list_spinner;
	private DBManager dbManager;
	private DBView dbView;
	private GlobalParam theGlobalParam;

	private Button confirm_btn, cancle_btn;
	/**
	 * languageList and languageCodeList are filled in the same loop, so equal indexes refer to the
	 * same language.
	 */
	private List<String> languageList = new ArrayList<String>();
	private List<String> languageCodeList = new ArrayList<String>();
	private List<MultipleLanguage> lsLanguage;
	/**
	 * Replaced in onCreate by the device language, and later by each spinner selection.
	 */
	private String curLanguageCode = "";
	private ArrayAdapter<String> languageAdapter;
	
	public ChangeLanguageDialog(Context context) {
		super(context);
		this.context = context;
    }
	
	public ChangeLanguageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_language_dialog);
		
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		dbManager = DBManager.getInstance(context); 
	    dbView =  DBView.getInstance(context);
	    
	    confirm_btn = (Button) findViewById(R.id.confirm_btn);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);	
		
		
		language_list_spinner = (Spinner) findViewById(R.id.language_list_spinner);  
		
		confirm_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		
		curLanguageCode = theGlobalParam.getDevice_language();
		Log.i(TAG, "curLanguageCode:" + curLanguageCode);

		lsLanguage = theGlobalParam.getMultipleLanguageList();
		
		// Falls back to index 0 when the current code is not in the list. For example, with codes
		// [en, ja] and a current code of fr, the first entry is preselected.
		int curLanguageIndex = 0;
		int i=0;
		if (lsLanguage != null)
		{
			for(MultipleLanguage tempLanguage:lsLanguage)
			{
				languageList.add(tempLanguage.getLang_title());
				languageCodeList.add(tempLanguage.getLang_code());
				if(curLanguageCode.equals(tempLanguage.getLang_code()))
				{
					curLanguageIndex = i;
				}
				i++;
			}
		}
		
		languageAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, languageList);   
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		  
		language_list_spinner.setAdapter(languageAdapter);  
		language_list_spinner.setSelection(curLanguageIndex, true);	    
		
        // Spinner item selection Listener
		language_list_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes lsLanguage directly. This is valid because the adapter's
				// titles were built from lsLanguage in the same order.
				curLanguageCode = lsLanguage.get(position).getLang_code();
				Log.i(TAG, "curLanguageCode:" + curLanguageCode);
				// The navigation bar is hidden again after the user interacts with the spinner.
				theGlobalParam.hideNavBar(getWindow());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				theGlobalParam.hideNavBar(getWindow());
			}
			
		});
		
		if(theGlobalParam.getIs_multiple_language()) {
			if (!theGlobalParam.getLangString("confirm").isEmpty()) {
				confirm_btn.setText(theGlobalParam.getLangString("confirm"));
			}
			if (!theGlobalParam.getLangString("back").isEmpty()) {
				cancle_btn.setText(theGlobalParam.getLangString("back"));
			}
			if (!theGlobalParam.getLangString("select_languages").isEmpty()) {
				TextView select_languages_tip = (TextView) findViewById(R.id.textView2);
				select_languages_tip.setText(theGlobalParam.getLangString("select_languages"));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.confirm_btn:
		    Log.i(TAG, "onClick:confirm_btn");
		    Log.i(TAG, "curLanguageCode:" + curLanguageCode);
		    // The code is saved under "device_language" before the relaunch, so the new start can
		    // read the chosen language.
		    dbManager.updateUisetCodes("device_language",curLanguageCode);
			
			dismiss();
			((MainActivity)context).RestartApp();
			Intent resultIntent = new Intent(context, JumpToMainActivity.class);
			resultIntent.putExtra("action",0);
			context.startActivity(resultIntent);
			// The owner activity is set only through setOwnerActivity, so it may be null here.
			if(this.getOwnerActivity()!=null)this.getOwnerActivity().finish();
				
		    break;
		case R.id.cancle_btn:
			Log.i(TAG, "onClick:cancle_btn");
			dismiss();
			break;
		default:
		        break;
		}
	}


}
