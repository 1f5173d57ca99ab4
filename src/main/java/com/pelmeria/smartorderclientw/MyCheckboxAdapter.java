/*
 * Backs a list of optional add-ons shown as rows of name, price and checkbox, with each row's
 * checked state held in a map keyed by position. The constructor splits a comma-separated string
 * of already chosen add-ons and marks each row whose additional_info matches one of them. getView
 * draws rows from the list and the map, and callers change a selection through setSelectedByPos,
 * which redraws the list.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCheckboxAdapter extends BaseAdapter {
	private static final String TAG = "MyCheckboxAdapter";
	private LayoutInflater myLayoutInflater = null;
	int where = 0;
	/**
	 * Each row map must hold additional_info and subdish_price, since both are read with toString
	 * and a missing key throws.
	 */
	public ArrayList<HashMap<String, Object>> list;
	String[] seladditonarr = null;
	private Context context;
	public HashMap<Integer, Boolean> isSelectedHashMap; // 用来控制CheckBox的选中状况
	GlobalParam theGlobalParam;
	
	public MyCheckboxAdapter(ArrayList<HashMap<String, Object>> mydata, String myadditons,Context context) {
		this.context = context;
		list = mydata;
		myLayoutInflater = LayoutInflater.from(context);
		// 已经选中了哪些额外加料
		if (myadditons != null && myadditons.length() > 0) {
			seladditonarr = myadditons.split(",");
		}
		theGlobalParam = (GlobalParam) this.context.getApplicationContext();
		initdata();
	}

	/**
	 * Matching ignores case and surrounding spaces, e.g. myadditons "Cheese, egg" marks a row
	 * whose additional_info is " cheese " as selected; rows with no match, or all rows when
	 * myadditons is null or empty, start unchecked.
	 */
	private void initdata() {
		isSelectedHashMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			boolean bsel = false;
			String tmpadditoninfo = list.get(i).get("additional_info").toString()
					.trim();
			if (seladditonarr != null) {
				for (String addi : seladditonarr) {
					if (addi.trim().equalsIgnoreCase(tmpadditoninfo)) {
						bsel = true;
						break;
					}
				}
			}
			isSelectedHashMap.put(i, bsel);
		}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "re getview" + position);
		ChkViewHolder myholder;
		where = position;
		// A recycled row reuses the holder stored in its tag, so child views are looked up once
		// per inflated row.
		if (convertView == null) {
			myholder = new ChkViewHolder();
			// 类似于ListView中的实现，这里主要是加载自定义布局配置文件，然后逐条解释每个需要填充在ListView中的数据
			convertView = myLayoutInflater.inflate(
					R.layout.listview_item_tv_tv_cb, null);
			myholder.tv = (TextView) convertView.findViewById(R.id.tv);
			myholder.price = (TextView) convertView.findViewById(R.id.price);
			myholder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(myholder);
		} else {
			myholder = (ChkViewHolder) convertView.getTag();
		}
		
		myholder.tv.setText(list.get(position).get("additional_info")
				.toString());
		myholder.price.setText(list.get(position).get("subdish_price")
				.toString());
		// Unboxing needs a map entry for this position; initdata creates one for every row present
		// at construction.
		myholder.cb.setChecked(isSelectedHashMap.get(position).booleanValue());

		
		// Text grows to 22 only on screens at least 1280 wide and 1024 high; smaller screens keep
		// the layout's size.
		if(theGlobalParam.getScreenHeight()>=1024&&theGlobalParam.getScreenWidth()>=1280)
		{
			Log.i(TAG, "大屏幕把按鈕和checkbox調整大");
			myholder.cb.setTextSize(22);
			myholder.tv.setTextSize(22);
			myholder.price.setTextSize(22);
		}
		return convertView;
	}

	ArrayList<HashMap<String, Object>> getlist() {
		return list;
	}

	// 获得选中状况
	public HashMap<Integer, Boolean> getIsSelectedHashMap() {
		return isSelectedHashMap;
	}

	/**
	 * Changing one position redraws the whole list through notifyDataSetChanged.
	 */
	public void setSelectedByPos(int pos, boolean isSelected) {
		isSelectedHashMap.put(pos, isSelected);
		notifyDataSetChanged();

	}

	// 设置选中状况
	public void setIsSelectedHashMap(HashMap<Integer, Boolean> isSelectedHashMap) {
		// Replaces the map without redrawing, so the new map must hold an entry for every
		// position.
		this.isSelectedHashMap = isSelectedHashMap;
	}

	// 内部类，实现getView的参数，实现参数的隐藏
	static class ChkViewHolder {
		CheckBox cb;
		TextView tv;
		TextView price;
	}

}
