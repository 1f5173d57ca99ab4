/*
 * A feedback form that collects a name, an email and a message and posts them to a feedback
 * endpoint. onCreate binds the views, fetches the GlobalParam application and shared handler, and
 * swaps labels for language strings when multi-language is on. onClick validates the input and
 * calls sendFeedback, which builds a JSON payload, shows a progress message on MainActivity and
 * posts it from an AsyncTask. The context must be a MainActivity, because the cancel path and the
 * result handling both cast it.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.util.NetUtil;
import com.pelmeria.util.UrlUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog extends Dialog implements View.OnClickListener {
	private Button confirmBtn;
	private Button cancleBtn;
	private EditText name_et;
	private EditText email_et;
	private EditText content_et;
	private MainActivity.MyHandler shareHandler;
	Context context;
	private NetUtil netUtil;
	private GlobalParam theGlobalParam;
	private static final String TAG = "FeedbackDialog";

	/**
	 * Both constructors only store the context and create NetUtil; the views are bound later in
	 * onCreate, which onClick depends on.
	 */
	public FeedbackDialog(Context context) {
		super(context);
		this.context = context;
		netUtil = new NetUtil(context);
	}

	public FeedbackDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		netUtil = new NetUtil(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_feedback);
		name_et = (EditText) findViewById(R.id.name_et);
		email_et = (EditText) findViewById(R.id.email_et);
		content_et = (EditText) findViewById(R.id.content_et);
		confirmBtn = (Button) findViewById(R.id.yesbtn2);
		cancleBtn = (Button) findViewById(R.id.nobtn2);
		confirmBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		// GlobalParam is the application object, reached through the context's application
		// context.
		theGlobalParam = (GlobalParam) context.getApplicationContext(); 
		shareHandler = theGlobalParam.getShareHandler();

		// Each label is replaced only when its language string is non-empty; otherwise the
		// layout's own text stays.
		if (theGlobalParam.getIs_multiple_language()) {
			if (!theGlobalParam.getLangString("provide_feedback").isEmpty()){
				TextView d_orderform_text = (TextView) findViewById(R.id.d_orderform_text);
				d_orderform_text.setText(theGlobalParam.getLangString("provide_feedback"));
			}
			if (!theGlobalParam.getLangString("provide_feedback_name").isEmpty()){
				TextView textView1 = (TextView) findViewById(R.id.textView1);
				textView1.setText(theGlobalParam.getLangString("provide_feedback_name"));
			}
			if (!theGlobalParam.getLangString("provide_feedback_email").isEmpty()){
				TextView textView3 = (TextView) findViewById(R.id.textView3);
				textView3.setText(theGlobalParam.getLangString("provide_feedback_email"));
			}
			if (!theGlobalParam.getLangString("provide_feedback_content").isEmpty()){
				TextView textView4 = (TextView) findViewById(R.id.textView4);
				textView4.setText(theGlobalParam.getLangString("provide_feedback_content"));
			}
			if (!theGlobalParam.getLangString("confirm").isEmpty()){
				confirmBtn.setText(theGlobalParam.getLangString("confirm"));
			}
			if (!theGlobalParam.getLangString("back").isEmpty()){
				cancleBtn.setText(theGlobalParam.getLangString("back"));
			}

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesbtn2:
			Log.i(TAG, "onClick:yesbtn2");			
			String name = name_et.getText().toString();
			String email = email_et.getText().toString();
			String content = content_et.getText().toString();
			
			// All three fields are required. An empty field shows a toast and leaves the form open
			// for correction.
			if(name.isEmpty() || email.isEmpty() || content.isEmpty()){
				Toast.makeText(context, theGlobalParam.getLangString("provide_feedback_isnotempty", context.getString(R.string.provide_feedback_isnotempty)),Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isEmailForm(email)){
				Toast.makeText(context, 
						theGlobalParam.getLangString("toast_printbilldialog_emailerror",context.getString(R.string.toast_printbilldialog_emailerror)),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog is not dismissed here; sendFeedback dismisses it only after a successful
			// reply.
			sendFeedback(name, email, content);
			
			break;

		// Cancel returns MainActivity to the dishes view and resets its menu selection before
		// closing the form.
		case R.id.nobtn2:
			Log.i(TAG, "onClick:nobtn2");
			((MainActivity) context).changeToDishesView();
			((MainActivity) context).mainMenuSetChecked();
			dismiss();
			break;

		default:
			Log.i(TAG, "onClick:default");
			break;
		}
	}
	
    public boolean isEmailForm(String emailstr) {
    	if (emailstr.equals("")) {
    		return false;
    	}

    	// One address is word characters, spaces or hyphens in dot-separated groups, then @, an
    	// alphanumeric domain with optional dot parts, and a final dot plus 2 to 4 letters.
    	String strPattern = "[ _A-Za-z0-9-]+(\\.[ _A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,4})";
    	Pattern pattern2 = Pattern.compile("^(?:" + strPattern + "\\s*;\\s*)*" + strPattern + "$");
    	Matcher matcher2 = pattern2.matcher(emailstr);

    	return matcher2.matches();
    }
    
	public void sendFeedback(String name, String email, String content){	
 		String url = UrlUtil.getFeedbackUrl();
		// Dev users post to the debug API base from GlobalParam with feedback.php appended,
		// instead of the URL from UrlUtil.
		if (theGlobalParam.isDevUser()) {
			url = theGlobalParam.getDebugApiUrl("http://dev.api-host.example/api/");
			url += "feedback.php";
		}
		Log.i("PHPDB", "sendFeedback post to:" + url);
		final String url_final = url;

    	// The JSON payload carries the device id and IP along with the three form fields, and it
    	// is sent as a single "data" form parameter.
    	String device_id = theGlobalParam.getUniqueAndroidId();
		JsonObject jsonObj = new JsonObject();		
        jsonObj.addProperty("device_id", device_id);
        jsonObj.addProperty("device_ip", theGlobalParam.getNewWorkIP());
		jsonObj.addProperty("name", name);	
		jsonObj.addProperty("email", email);
		jsonObj.addProperty("content", content);
		Log.i(TAG, "jsonObj:" + jsonObj.toString());
		
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("data", jsonObj.toString()));
		// The progress dialog is shown before the request starts. It is replaced by the "sent" or
		// "failed" dialog when the reply comes; no reply or one that isn't JSON counts as failed.
		postparams.add(new BasicNameValuePair("user_id", "" + theGlobalParam.getLoginUserId()));
		((MainActivity) context).showAskTableInfoDialog(theGlobalParam.getLangString("provide_feedback_sending",context.getString(R.string.provide_feedback_sending)));
    	
		// The POST runs off the UI thread in doInBackground, and onPostExecute handles the reply
		// back on the UI thread, where it can change dialogs.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return netUtil.executePost(url_final, postparams);
			}

			@Override
			protected void onPostExecute(String result) {
				// An empty or null response, or a JSONException, shows the "failed" dialog and
				// leaves the form open.
				if (null != result && !result.isEmpty()) {
					Log.i(TAG, "result:" + result);

					try {
						JSONObject jo = new JSONObject(result);
						// The reply must contain both error_code and error_msg, since a missing
						// key throws JSONException and shows "failed". Only error_code 0 shows
						// "sent" and closes the form.
						int error_code = jo.getInt("error_code");
						String error_msg = jo.getString("error_msg");
						Log.i(TAG, "error_code:" + error_code
								+ ";error_msg:" + error_msg);
						if (error_code == 0){
							((MainActivity) context).showAskTableInfoDialog(theGlobalParam.getLangString("provide_feedback_sent",context.getString(R.string.provide_feedback_sent)));
							FeedbackDialog.this.dismiss();	
						}
						else{
							((MainActivity) context).showAskTableInfoDialog(theGlobalParam.getLangString("provide_feedback_send_failed",context.getString(R.string.provide_feedback_send_failed)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						((MainActivity) context).showAskTableInfoDialog(theGlobalParam.getLangString("provide_feedback_send_failed",context.getString(R.string.provide_feedback_send_failed)));
					}
				} else {
					Log.i(TAG, "null == result || result.isEmpty()");
					((MainActivity) context).showAskTableInfoDialog(theGlobalParam.getLangString("provide_feedback_send_failed",context.getString(R.string.provide_feedback_send_failed)));
				}
			}
		}.execute();
	}
}
