/*
 * Lets the user view and edit the server IP, port, a refresh flag and a refresh type. These are
 * loaded from the NetWorkSet held by the GlobalParam application object. On save, the IP must
 * match a dotted-quad pattern and the port must have at least four characters. The values are then
 * written back into that same NetWorkSet, UrlUtil.LOCALROOT is rebuilt, the set is stored in
 * GlobalParam and the database, and MainActivity reloads its data. While typing, the IP field
 * turns every '*' into '.', and touching the background hides the soft keyboard.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.util.UrlUtil;
import com.zenneria.model.NetWorkSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetWorkSettingFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	private static final String TAG = "NetWorkSettingFragment";

	private DBManager dbManager;
	private EditText ipEt1;
	private EditText portEt;
	String ipStr;
	String portStr;
	private Button saveBtn;
	private CheckBox refresh_cb;
	private NetWorkSet networkset;
	private GlobalParam theGlobalParam;
	private RadioGroup typeRg;
	private RadioButton forceBtn;
	private RadioButton commonBtn;
	private int instruct;

	String str = "";
	/**
	 * Set just before the watcher calls setText itself, so the nested onTextChanged that this call
	 * fires returns at once instead of rewriting the text again without end.
	 */
	boolean dobymyself = false;
	// 将输入中的 '*' 替换为 '.'
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The second, self-caused callback clears the flag and stops here, so each user edit
			// causes exactly one rewrite.
			if (dobymyself) {
				dobymyself = false;
				return;
			}
			str = "";
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) != '*') {
					str = str + s.charAt(i);
				} else {
					str = str + ".";
				}
			}
			Log.i("NetWorkSettingFragment", "---------" + str + "----------");
			dobymyself = true;
			ipEt1.setText(str);
			// setText moves the cursor to the start, so it is put back at the end to let typing
			// continue.
			ipEt1.setSelection(str.length());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private int renovateType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity()
				.getWindow()
				.setSoftInputMode(39);
		View view;
		view = inflater.inflate(R.layout.net_setting_b, container, false);
		view.setOnTouchListener(this);

		theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
		dbManager = DBManager.getInstance(getActivity());

		ipEt1 = (EditText) view.findViewById(R.id.netset_ip_et);
		refresh_cb = (CheckBox) view.findViewById(R.id.refresh_cb);
		refresh_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Kept in the field and only copied into the NetWorkSet when a valid save
						// happens.
						instruct = isChecked ? 1 : 0;
					}

				});
		ipEt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus empties the field, so the user always retypes the whole
					// address; this setText also passes through the '*' watcher once registered.
					ipEt1.setText("");
				}
			}
		});
		portEt = (EditText) view.findViewById(R.id.netset_port_et);
		portEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					portEt.setText("");
				}
			}
		});

		saveBtn = (Button) view.findViewById(R.id.networkset_conservebtn);
		typeRg = (RadioGroup) view.findViewById(R.id.networkset_radiogroup);
		forceBtn = (RadioButton) view
				.findViewById(R.id.networkset_compulsory_rb);
		commonBtn = (RadioButton) view.findViewById(R.id.networkset_common_rb);
		saveBtn.setOnClickListener(this);

		networkset = theGlobalParam.getNetWorkSet();
		ipStr = networkset.getIp();
		Log.i("==networksetting==", "IP:" + ipStr);
		ipEt1.setText(ipStr);
		// Registered after the stored IP is shown, so loading the saved value is not run through
		// the rewrite.
		ipEt1.addTextChangedListener(mTextWatcher);
		portStr = networkset.getPort().toString();
		portEt.setText(portStr);
		instruct = networkset.getInstruct();
		refresh_cb.setChecked(instruct == 1);
		renovateType = networkset.getType();
		// Type 0 checks the common button; any other stored value checks the forced button.
		if (renovateType == 0) {

			commonBtn.setChecked(true);
		} else {

			forceBtn.setChecked(true);
		}

		// Attached after the initial check, so only user choices change renovateType from the
		// loaded value.
		typeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Any checked id other than the common button maps to type 1.
				if (arg1 == commonBtn.getId()) {

					renovateType = 0;

				} else {

					renovateType = 1;
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.networkset_conservebtn:
			Log.i(TAG, "onClick:networkset_conservebtn");

			if (ipEt1.getText() == null || portEt.getText() == null) {

				Toast.makeText(getActivity(), R.string.toast_ipport_empty,
						Toast.LENGTH_SHORT).show();
			} else {

				ipStr = ipEt1.getText().toString();

				Log.i("Pattern pa = Pattern",
						"----------------will do--------1------");
				Pattern pa = Pattern
						.compile("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$");
				Log.i("Pattern pa = Pattern",
						"----------------had do--------2------");

				Log.i("Matcher ma = pa.matcher(ipStr);",
						"----------------will do---------3-----");
				Matcher ma = pa.matcher(ipStr);
				Log.i("Matcher ma = pa.matcher(ipStr);",
						"----------------had do--------4------");

				// The port check is length only: "808" is rejected, "8080" or "12ab" pass this
				// test.
				if (!ma.matches()
						|| portEt.getText().toString().length() < 4) // 判断
																				// ip
																				// 格式
																				// 及
																				// 端口、
																				// 端口号是否存在
				{
					Toast.makeText(getActivity(),
							R.string.toast_ipport_formaterr,
							Toast.LENGTH_SHORT).show();
				} else {

					// The shared NetWorkSet object is changed in place before saving, so it
					// already holds the new values when stored.
					networkset.setIp(ipStr);
					portStr = portEt.getText().toString();
					networkset.setPort(portStr);
					networkset.setInstruct(instruct);
					networkset.setType(renovateType);

					UrlUtil.LOCALROOT = "http://" + ipStr + ":8080/";
					// Saving happens before MainActivity reloads, so the reload reads the new
					// settings from the database.
					saveNetWorkSet();
					((MainActivity)getActivity()).initDataFromDB();

				}

			}

			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}

	}

	/**
	 * 保存网络配置信息到数据库及全局文件中
	 */
	private void saveNetWorkSet() {
		// Updates the in-memory copy first, then the database row, then tells the user.
		theGlobalParam.setNetWorkSet(networkset);
		dbManager.updateNetWork(networkset);
		Toast toast = Toast.makeText(getActivity(),
				R.string.toast_uisetFragment_savesuccessful,
				Toast.LENGTH_SHORT);
		toast.show();
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first touch-down reacts; nothing is done when no view has focus or it has no
		// window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getActivity().getCurrentFocus() != null
					&& getActivity().getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		// Returning true consumes every touch on the root view.
		return true;
	}

}
