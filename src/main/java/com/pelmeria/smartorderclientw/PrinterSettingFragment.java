/*
 * Lists the printers stored in the database as buttons and shows the name, IP and type of the
 * chosen one in three text views. A click in the adapter calls back into showPrinterDetail with
 * the clicked row. The test button checks the status of whatever address is displayed and shows
 * "ok" only when the check returns 1. SyncPrinter posts message 0 to the handler, which re-queries
 * the database and rebuilds the adapter.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.printsample.PrinterFunctions;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonObject;
import com.zenneria.model.Printer;

import java.util.ArrayList;
import java.util.List;

public class PrinterSettingFragment extends Fragment {
	private static final String TAG = "PrinterSettingFragment";

	private Button testPrintBtn;
	private TextView pintNameTv;
	private TextView pintAdressTv;
	private TextView pintStateTv;
	private ListView printNameList;
	private Context theContext;
	private DBView dbView;
	private List<Printer> lsPrinters;

	private GlobalParam theGlobalParam;
	PrinterListAdpater printerListAdpater;
	private String printerip;

	// 主线程处理器
	Handler myHandler = new Handler() {
		// The no-argument Handler uses the looper of the thread that built the fragment, so the
		// list is rebuilt there.
		@Override
		public void handleMessage(Message msg) {
			// Re-reads printers into lsPrinters and lists their names in a new adapter with the same
			// listener; the details show row 0 again, which the new adapter selects.
			if (msg.what == 0) {//重新查询打印机并刷新列表
				lsPrinters = dbView.queryPrinter();
				ArrayList<String> testList = new ArrayList<String>();
				for (int i = 0; i < lsPrinters.size(); i++) {
					testList.add(lsPrinters.get(i).getPrinter_name());
				}
				printerListAdpater = new PrinterListAdpater(testList, getActivity());
				printerListAdpater.setOnPrinterChangedListener(PrinterListAdpater.onBDDPrinterclick);
				printNameList.setAdapter(printerListAdpater);
				showPrinterDetail(0);
			}
		}
	};

	public void SyncPrinter(final JsonObject message) {

		Log.i(TAG, "SyncPrinter:" + message.toString());

		// The message content is only logged; the refresh always re-reads the whole printer table.
		myHandler.sendEmptyMessage(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_printset_b, container, false);
		theGlobalParam = (GlobalParam) getActivity().getApplication();//获取全局变量

		initPrinterList(view);

		return view;
	}

	private void showPrinterDetail(int which) {
		// An empty list, or an index past its end, leaves the text views as they were; e.g. with
		// no printers the startup call with 0 changes nothing.
		if(lsPrinters!=null&& lsPrinters.size()>which){
			Printer p = lsPrinters.get(which);
			if (p != null) {
				pintNameTv.setText(p.getPrinter_name());
				pintAdressTv.setText(p.getPrinter_ip());
				pintStateTv.setText(p.getPrinter_type());
			}
		}
	}

	private void initPrinterList(View view) {

		testPrintBtn = (Button) view.findViewById(R.id.set_testprintbtn);
		pintNameTv = (TextView) view.findViewById(R.id.set_printnameTv);
		pintAdressTv = (TextView) view.findViewById(R.id.set_printaddressTv);
		pintStateTv = (TextView) view.findViewById(R.id.set_printstateTv);
		printNameList = (ListView) view.findViewById(R.id.printnamelist);

		theContext = getActivity().getApplicationContext();//初始化数据库连接
		dbView = DBView.getInstance(theContext);

		lsPrinters = dbView.queryPrinter();

		ArrayList<String> testList = new ArrayList<String>();
		for (int i = 0; i < lsPrinters.size(); i++) {
			testList.add(lsPrinters.get(i).getPrinter_name());
		}
		printerListAdpater = new PrinterListAdpater(testList, getActivity());
		// This listener becomes the static one that the handler later hands to each rebuilt
		// adapter.
		printerListAdpater.setOnPrinterChangedListener(new PrinterListAdpater.OnBDDPrinterclick(){
			@Override
			public void onprinterchange(int which){

				showPrinterDetail(which);

			}
		});
		printNameList.setAdapter(printerListAdpater);
		// Row 0 matches the adapter's initial selection, so the details and the highlight agree.
		showPrinterDetail(0);

		testPrintBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:testPrintBtn");
				// The address comes from the displayed details, so the test targets the printer
				// last shown.
				printerip=pintAdressTv.getText().toString();
				// An empty address means no printer has been shown, so the user is asked to set
				// one and nothing is checked.
				if(printerip.isEmpty()){
					Toast toast = Toast.makeText(getActivity(),getActivity().getString(R.string.toast_pleaseSetPrint),Toast.LENGTH_SHORT );
					toast.show();
					return;
				}

				// Only a return value of 1 gives feedback; any other result shows nothing.
				int ret = PrinterFunctions.CheckStatus2(getActivity().getApplicationContext(), printerip ,"",true);
				if(ret==1){
					Toast toast = Toast.makeText(getActivity(),"ok",Toast.LENGTH_SHORT );
					toast.show();
				}
			}});
	}

	/**
	 * Checks status on a new thread using printerip, which only the test-button handler assigns.
	 */
	public void runprinterthread(){
		new Thread(new Runnable() {//多線程方式
			public void run() {
				PrinterFunctions.CheckStatus(getActivity().getApplicationContext(), printerip ,"");
			}
		}).start();
	}



}
