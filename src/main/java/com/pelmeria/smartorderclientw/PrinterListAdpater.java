/*
 * Adapter that shows printer names as buttons and tracks the selected row in `which` and the main
 * printer in `mainprinter`. The selected row gets blue text and the bill_b background, other rows
 * get black text and bill_a, and the main printer's text is red either way. A button click stores
 * its position, calls the printer-change callback if one was registered, and redraws every row.
 * The callback lives in a static field, so it is shared by every instance of this adapter.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pelmeria.smartorderclient.R;

import java.util.ArrayList;

public class PrinterListAdpater extends BaseAdapter {
	private static final String TAG = "PrinterListAdpater";

	/**
	 * Starts at 0, so the first row is shown as selected before any click.
	 */
	private int which = 0;//当前选中按钮
	/**
	 * -1 matches no row, so no text is red until setMainPrinterNo is called.
	 */
	private int mainprinter = -1;//默认主打印机

	private ArrayList<String> list;

	private Context context;

	private LayoutInflater myLayoutInflater = null;

	/**
	 * Per instance, while the callback itself is static; a new adapter calls the callback only
	 * after its own setOnPrinterChangedListener.
	 */
	boolean isSetOnLister = false;//设置监听的标识
	int setCheckedPrinterNo = -1;//根据序号设置选中指定的打印机

	public PrinterListAdpater(ArrayList<String> list, Context context) {
		super();
		this.context = context;
		this.list = list;
		myLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder myholder;
		// Reused rows keep their Button in the tag, so only text, colors, background and listener
		// are reset on each bind.
		if (convertView == null) {
			myholder = new ViewHolder();
			convertView = myLayoutInflater.inflate(R.layout.printer_item, null);

			myholder.bt = (Button) convertView.findViewById(R.id.printer_bt);
			convertView.setTag(myholder);
		} else {
			myholder = (ViewHolder) convertView.getTag();
		}
		myholder.bt.setText(list.get(position));
		if (which == position) {
			//颜色设置
			myholder.bt.setTextColor(Color.BLUE);
			// Red for the main printer overrides the blue selection color.
			if(position==mainprinter) {
				myholder.bt.setTextColor(Color.RED);
			}

			//背景图片设置
			myholder.bt.setBackground(context.getResources().getDrawable(
					R.drawable.bill_b));
		} else {
			//颜色设置
			myholder.bt.setTextColor(Color.BLACK);
			//打印机对应的颜色设置
			if(position==mainprinter) {
				myholder.bt.setTextColor(Color.RED);
			}
			//背景图片设置
			myholder.bt.setBackground(context.getResources().getDrawable(
					R.drawable.bill_a));
		}

		myholder.bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:myholder item click");
				// The position captured at bind time becomes the selection; redrawing then moves
				// the highlight.
				which = position;
				if (isSetOnLister) {
					onBDDPrinterclick.onprinterchange(which);
				}

				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * 设置主打印机
	 * @param who 打印机序号
	 */
	public void setMainPrinterNo(int who){
		mainprinter=who;
	}
	/**
	 * 获取主打印机
	 * @return 打印机序号
	 */
	public int getMainPrinterNo(){
		return mainprinter;
	}

	class ViewHolder {
		Button bt;
	}

	/**
	 * 设置选中的打印机
	 * @param setCheckedPrinterNo 打印机序号
	 */
	public void setCheckedPrinterNo(int setCheckedPrinterNo) {
		this.setCheckedPrinterNo = setCheckedPrinterNo;
		// Changes the highlight only; the change callback is not called.
		this.which=setCheckedPrinterNo;
		notifyDataSetChanged();
	}

	/**
	 * Static, so the last listener set by any instance replaces it for all of them.
	 */
	static OnBDDPrinterclick onBDDPrinterclick;

	public interface OnBDDPrinterclick {
		void onprinterchange(int which);
	}

	public void setOnPrinterChangedListener(OnBDDPrinterclick oncf) {
		onBDDPrinterclick = oncf;
		isSetOnLister = true;
	}
}
