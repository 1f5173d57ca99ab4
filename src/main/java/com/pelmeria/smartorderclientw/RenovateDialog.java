/*
 * Confirmation dialog for a data refresh. Yes starts the Synclocaldata activity, passing the
 * stored refresh type as the "renovateType" extra, and then dismisses. No only dismisses.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelmeria.smartorderclient.R;

public class RenovateDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "RenovateDialog";
	private Button yesBtn;
	private Button noBtn;
	/**
	 * Sent as the "renovateType" extra. It stays 0 unless the three-argument constructor is used.
	 */
	int renovateType=0;
	/**
	 * Kept to build the Intent and start the activity from onClick.
	 */
	Context context;
	
	public RenovateDialog(Context context) {
		super(context);
		this.context=context;
	}
	public RenovateDialog(Context context,int theme) {
		super(context, theme);
		this.context=context;
	}
	public RenovateDialog(Context context,int theme,int renovateType) {
		super(context, theme);
		this.context=context;
		this.renovateType=renovateType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reload);
		
		yesBtn=(Button)findViewById(R.id.yesbtn2);
		noBtn=(Button)findViewById(R.id.nobtn2);
		
		// Both buttons share onClick, which tells them apart by view id.
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.yesbtn2:
			Log.i(TAG, "onClick:yesbtn2");
			Intent rIntent = new Intent(context, Synclocaldata.class);
			rIntent.putExtra("renovateType", renovateType);
			context.startActivity(rIntent);
			// The extra already travels in the Intent, so dismissing right after startActivity
			// does not affect the sync screen.
			dismiss();
			break;
		case R.id.nobtn2:
			Log.i(TAG, "onClick:nobtn2");
			dismiss();
			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}	
	}	
}
