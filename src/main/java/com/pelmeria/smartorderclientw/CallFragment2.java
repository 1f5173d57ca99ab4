/*
 * Lets the user pick one service from a radio list built from stored service settings, then send
 * it after a confirmation dialog. onCreateView loads the services from DBView, labels each radio
 * button in the device language where a translation exists, and stores the clicked service's id in
 * radioButtonChecked. The send button opens the confirm dialog, and its yes button hands that id
 * to httpdUtil. A local "showMessageDialog" broadcast is forwarded by the receiver to myHandler.
 * showMessage then closes the confirm dialog and shows the broadcast text in a message dialog.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.NetUtil;
import com.zenneria.model.ServiceSetting;

import java.util.List;

public class CallFragment2 extends Fragment implements View.OnTouchListener
{
	private NetUtil netUtil;
	private static final String TAG = "CallFragment";

	private httpdUtil httpdUtil;
	private DBView dbView;
	/**
	 * Holds the service id of the last clicked button, not a list index. 0 means nothing has been
	 * picked yet.
	 */
	private int radioButtonChecked; // 用來記錄當前哪個單選鍵被選中
	private String orderId;
	private Button send_service;

	private FragmentActivity theActivity;
	private RadioGroup service_radiogroup;

	GlobalParam theGlobalParam;
	private Context me;
	/**
	 * Both dialogs are kept in fields so that showMessage and closeConfirmDialog can dismiss the
	 * open confirm dialog, and showMessageDialog can avoid opening a second message dialog over a
	 * showing one.
	 */
	Dialog confirmDialog;
	Dialog messageDialog;
	MainActivity theMainActivity;
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        netUtil = new NetUtil(getActivity());

		// The receiver is registered on every onCreate and unregistered in onDestroy, so only the
		// live instance listens for "showMessageDialog".
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("showMessageDialog");

		// The receiver does no dialog work itself. It packs the "data" extra under key "message"
		// into a what=3 message for myHandler, which then shows it.
		broadcastReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.i(TAG,"接收廣播，廣播等待的dialog,action:"+intent.getAction());
				if (intent.getAction().equals("showMessageDialog"))
				{
					String data = intent.getStringExtra("data");
					Log.i(TAG,"data:"+data+";");
					Message msg = new Message();
					msg.what = 3;
					Bundle b = new Bundle();
					b.putString("message", data);
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}
		};
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 讓軟體鍵盤只在輸入框強制彈出的時候才出現，平常不要出現來搶佔編輯畫面
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view = inflater.inflate(R.layout.fragment_call2, container, false);
		theGlobalParam = (GlobalParam) getActivity().getApplication();
		theMainActivity = (MainActivity) getActivity();
		orderId = theGlobalParam.getCurOrderId();
		theActivity = this.getActivity();
		// The application context backs httpdUtil, DBView and the radio buttons. Dialogs are built
		// on the activity instead, since a Dialog needs an activity window.
		me = theActivity.getApplicationContext();
		send_service = (Button) view.findViewById(R.id.send_service);

		httpdUtil = new httpdUtil(me);
		dbView = DBView.getInstance(me);
        service_radiogroup = (RadioGroup) view.findViewById(R.id.service_radiogroup);
        // Reset on each view creation, so a new view starts with no selection and the send button
        // refuses until a button is clicked.
        radioButtonChecked = 0;
        List<ServiceSetting> serviceList = dbView.getServiceSetting();
        if(serviceList!=null)
        {
        	int i=0;
        	for(ServiceSetting item:serviceList)
        	{
        		 String service_name = item.getService_name();
                 // The translated name replaces the stock one only if all of these hold:
                 // multi-language is on, the device language is non-empty, the item has a
                 // multilingual string, and the lookup for that language returns a non-empty
                 // value. If any step fails, service_name stays as stored.
                 if(theGlobalParam.getIs_multiple_language()) {
                     if (theGlobalParam.getDevice_language() != null && !theGlobalParam.getDevice_language().isEmpty()) {
                         String name_multiple = item.getService_name_multiple();
                         if (name_multiple != null && !name_multiple.isEmpty()) {
                             String service_name_multiple = theGlobalParam.getStringFromJson(name_multiple, theGlobalParam.getDevice_language());
                             Log.i(TAG, "service_name_multiple:" + service_name_multiple);
                             if (service_name_multiple != null && !service_name_multiple.isEmpty()) {
                                 service_name = service_name_multiple;
                             }

                         }
                     }
                 }
        		 Log.i(TAG, "service_name:" + service_name);
        		 final int finalServiceId = item.getId();
                 RadioButton  tempButton = new RadioButton(me);
                 // The view id is the service id, so ids must be unique within the group for the
                 // RadioGroup's exclusive checking to work.
                 tempButton.setId(finalServiceId);
                 tempButton.setPadding(10, 10, 10, 0);
                 tempButton.setText(service_name);
                 tempButton.setTextSize(22);
                 tempButton.setTextColor(Color.BLACK);
				 final String tempStr = tempButton.getText().toString();
                 // 新建一个单选按扭监视器
                 tempButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
						 // Selection is tracked by this click listener rather than read back from
						 // the RadioGroup. The stored value equals the button's id.
						 radioButtonChecked = finalServiceId ;
                         Log.i(TAG,"checked:"+radioButtonChecked);
                     }
                 });

                 service_radiogroup.addView(tempButton);
        		i++;
        	}
        }
        else
        {
        	Log.i(TAG,"serviceList is null");
        }


        send_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Log.i(TAG,"radioButtonChecked:"+radioButtonChecked);
                // Assumes service ids are positive. For example, after clicking the button with id
                // 3 the confirm dialog opens; with the value still 0 the "noServiceSeleted"
                // message is shown instead.
                if(radioButtonChecked>0)
                {
                    showConfirmDialog();

                }
                else
                {
                    // Clearing the reference makes showMessageDialog's guard pass even when an
                    // earlier message dialog is still on screen, so a new one is always shown
                    // here.
                    messageDialog = null;
                    showMessageDialog(theGlobalParam.getLangString("noServiceSeleted", me.getString(R.string.noServiceSeleted)));
                }

            }
        });
		if(theGlobalParam.getIs_multiple_language()) {
			// A translated label replaces the layout's text only when getLangString returns
			// something non-empty; otherwise the layout default stays.
			if (!theGlobalParam.getLangString("select_call_service").isEmpty()) {
				TextView select_call_service= (TextView) view.findViewById(R.id.select_call_service);
				select_call_service.setText(theGlobalParam.getLangString("select_call_service"));
			}

			if (!theGlobalParam.getLangString("send_service").isEmpty()) {
				send_service.setText(theGlobalParam.getLangString("send_service"));
			}
		}

		return view;
	}

	/**
	 * Message 2 switches the main activity back to the main menu and dishes view; getStringText
	 * posts it when the fragment is detached. Message 3 shows the broadcast text through
	 * showMessage.
	 */
	Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
                {
                    Log.i(TAG, "go back to main view");
                    theMainActivity.mainMenuChangeToMainMenu(0);
                    theMainActivity.changeToDishesView();
					break;
				}
					
				case 3:
				{
					String message = msg.getData().getString("message");
					showMessage(message);
					break;
				}

			}
		}
	};

	public void showMessageDialog(String message)
	{
	    Log.i(TAG,"showMessageDialog");
        // A new dialog is built only when none exists or the last one is closed, so a repeat call
        // while one is showing is dropped.
        if(messageDialog==null||!messageDialog.isShowing())
        {
            messageDialog = new Dialog(theMainActivity, R.style.dialog);
            messageDialog.setContentView(R.layout.dialog_showmessage);

            theGlobalParam.hideNavBarDialog(messageDialog,theMainActivity);
            TextView textView1 = (TextView) messageDialog.findViewById(R.id.textView1);
            textView1.setText(message);

            Button yesbtn = (Button) messageDialog.findViewById(R.id.yesbtn2);
            if(theGlobalParam.getIs_multiple_language()) {
                if (!theGlobalParam.getLangString("confirm").isEmpty()) {
                    yesbtn.setText(theGlobalParam.getLangString("confirm"));
                }
            }

            yesbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Log.i(TAG, "onClick:yesbtn2");
                        messageDialog.dismiss();
                }
            });
            messageDialog.show();
        }
     }

   public void showConfirmDialog()
	{
		// A new confirm dialog is built on each call, and the field always points at the latest
		// one.
		confirmDialog = new Dialog(getActivity(), R.style.dialog);
		confirmDialog.setContentView(R.layout.dialog_sendservice);
		Log.i("PHPDB","start to hide dialog bar=================");
		theGlobalParam.hideNavBarDialog(confirmDialog,getActivity());

		final ProgressBar loginProgressBar = (ProgressBar) confirmDialog.findViewById(R.id.login_progressBar);
		// The progress bar stays hidden until yes is clicked.
		loginProgressBar.setVisibility(View.INVISIBLE);

		Button yesbtn = (Button) confirmDialog.findViewById(R.id.yesbtn2);
		Button nobtn = (Button) confirmDialog.findViewById(R.id.nobtn2);
		if(theGlobalParam.getIs_multiple_language()) {
			if (!theGlobalParam.getLangString("confirm").isEmpty()) {
				yesbtn.setText(theGlobalParam.getLangString("confirm"));
			}
			if (!theGlobalParam.getLangString("back").isEmpty()) {
				nobtn.setText(theGlobalParam.getLangString("back"));
			}
			if (!theGlobalParam.getLangString("confirm_to_send_service").isEmpty()) {
				TextView textView1 = (TextView) confirmDialog.findViewById(R.id.textView1);
				textView1.setText(theGlobalParam.getLangString("confirm_to_send_service"));
			}
		}


		final TextView textView1 = (TextView) confirmDialog.findViewById(R.id.textView1);
		yesbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Log.i(TAG, "onClick:yesbtn2");
					// Yes does not dismiss the dialog. It stays open with the progress bar and a
					// "sending" text until showMessage or closeConfirmDialog dismisses it, and
					// each click sends the call again.
					loginProgressBar.setVisibility(View.VISIBLE);
					textView1.setText(theGlobalParam.getLangString("sending_service", me.getString(R.string.sending_service)));
					httpdUtil.sendServiceCall(radioButtonChecked, 1);
				}
		});

		nobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Log.i(TAG,"onClick:nobtn2");
				confirmDialog.dismiss();
			}
	   });
	   confirmDialog.show();
	}

	/**
	 * Dismisses any open confirm dialog first, then shows the message, so the result replaces the
	 * waiting dialog.
	 */
	public void showMessage(String message)
	{
		Log.i(TAG,"showMessage");
		if(confirmDialog!=null && confirmDialog.isShowing())
		{
			Log.i(TAG,"closeConfirmDialog dismiss");
			confirmDialog.dismiss();
		}
		else
		{
			Log.i(TAG,"confirmDialog is null");
		}
		showMessageDialog(message);
	}

	/**
	 * Performs the same confirm-dialog dismissal as showMessage, but shows no message afterwards.
	 */
	public void closeConfirmDialog()
	{
		Log.i(TAG,"closeConfirmDialog");
		if(confirmDialog!=null && confirmDialog.isShowing())
		{
			Log.i(TAG,"closeConfirmDialog dismiss");
			confirmDialog.dismiss();
		}
		else
		{
			Log.i(TAG,"confirmDialog is null");
		}
	}

	public void hideKeyboard()
	{
		// Both checks are needed: with no focused view, or a view with no attached window, there
		// is no token to hide the keyboard from.
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null)
		{
			InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Shows a dialog built from dialog_call and dismisses it at once, so nothing stays on screen.
	 */
	public void hideKeyboard2()
	{

		Dialog gdialog = new Dialog(getActivity(), R.style.dialog);
		gdialog.setContentView(R.layout.dialog_call);
		gdialog.show();
		gdialog.dismiss();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN:  
				hideKeyboard();
            break;  
        default:  
            break;  
        }  
      
		// Returning true consumes every touch on views using this listener, not only the down
		// events that hide the keyboard.
		return true;
	}
	/**
	 * Returns "" when the fragment is not attached, since getResources needs an attached fragment.
	 * In that case it also posts message 2 so the main activity returns to the dishes view.
	 */
	public String getStringText(int text_id) {
	    String str = "";
        if(isAdded()){
            Log.i(TAG, "getResources is added");
            str = getResources().getString(text_id);
            Log.i(TAG, "getStringText:" + str);
        }else{
            Log.i(TAG, "not is added,back to main.");
            myHandler.sendEmptyMessage(2);
        }
		return str;
	}
	
}
