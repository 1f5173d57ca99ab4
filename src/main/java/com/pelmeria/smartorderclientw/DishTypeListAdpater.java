/*
 * Supplies one button per category to a list view, labelled with a translated name when
 * multi-language mode and a device language are set, and with the plain category name otherwise.
 * The adapter keeps a selected category id, and each button's background shows whether its
 * category matches that id. Clicking a button stores its position and id, passes the category to
 * the registered listener, then redraws the list so the highlight moves.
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

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.zenneria.model.Category;

import java.util.List;

public class DishTypeListAdpater extends BaseAdapter {
	private static final String TAG = "DishTypeListAdpater";
	/**
	 * Position of the last clicked button, used to pick the category handed to the listener.
	 */
	private int which=0;
	/**
	 * Starts at -1, so no button is highlighted until setDishTypeID or a click sets a real id,
	 * unless a category carries id -1.
	 */
	private int categoryId=-1;
	private LayoutInflater myLayoutInflater = null;
	private Context context;
    List<Category> lsCategories;
    private GlobalParam globalParam;


    public DishTypeListAdpater(List<Category> lsCategories, Context context ) {
	 this.context = context;
	this.lsCategories=lsCategories;
	myLayoutInflater = LayoutInflater.from(context);
	// The application object must be a GlobalParam, or this cast throws ClassCastException.
	globalParam = (GlobalParam) context.getApplicationContext();
	 
	}
	@Override
	public int getCount() {
		
		
		return lsCategories.size();
	}

	@Override
	public Object getItem(int position) {
		 
		return lsCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder myholder = null;
		// A new row view is inflated and its button stored in a holder on the view's tag. A
		// recycled view reuses its holder, so findViewById runs once per row view.
		if (convertView == null) {
			 myholder = new ViewHolder(); 
			 convertView = myLayoutInflater.inflate(R.layout.dishtype_item, null);
			 myholder.bt=(Button) convertView.findViewById(R.id.dishtype_bt);
			 convertView.setTag(myholder);
			 
		 }else{
			 myholder = (ViewHolder) convertView.getTag(); 
		}
		 // Staying empty when translation is off, or when the lookup returns null or empty, makes
		 // the plain category name below the label.
		 String category_name_translate="";
		 if (globalParam.getIs_multiple_language()&& globalParam.getDevice_language()!=null &&!globalParam.getDevice_language().isEmpty()) {
		 	Category category=lsCategories.get(position);
		 	String category_name_multiple=category.getCategory_name_multiple(); 
		 	category_name_translate=globalParam.getStringFromJson(category_name_multiple, globalParam.getDevice_language());
		 }
		 if (category_name_translate!=null && !category_name_translate.isEmpty()) {
		 	myholder.bt.setText(category_name_translate);
		 }else {
			 myholder.bt.setText(lsCategories.get(position).getCategory_name());
			
		}
		// The selected category gets dish_type_bg22 and every other one dish_type_bg11. Text
		// colour is black either way.
		if (categoryId==lsCategories.get(position).getCategory_id()) {
		 	
			 myholder.bt.setTextColor(Color.BLACK);
			 myholder.bt.setBackground(context.getResources().getDrawable(R.drawable.dish_type_bg22));
		 	
		 }else {
			 myholder.bt.setTextColor(Color.BLACK); 
				 myholder.bt.setBackground(context.getResources().getDrawable(R.drawable.dish_type_bg11));
			
		}
		 
		 // The listener is set again on every call because a recycled button may now show a
		 // different position.
		 myholder.bt.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 Log.i(TAG, "onClick:myholder click.");
            	 which=position;
            	 categoryId=lsCategories.get(position).getCategory_id();
            	 
            	 // The flag is set only by setOnDishTypeChangedListener, so a click before
            	 // registration only moves the highlight.
            	 if (issetOnDishTypeChangedListener) {
            	onBDDDishTypeclick.onDishTypechange(lsCategories.get(which),position);
				}
            	 
            	 // Redraws the visible rows so the new categoryId is compared in getView.
            	 notifyDataSetChanged();
               
             }
         });
		 
		 
		 
		return convertView;
	}
	
	/**
	 * Does not redraw the list, so the highlight changes the next time rows are drawn.
	 */
	public void setDishTypeID(int category_id) {
		this.categoryId=category_id;
		
	}
	public int getDishTypeID() {
		return categoryId;
		
	}
	public interface OnBDDDishTypeclick
	{
	public void onDishTypechange(Category whichCategory,int position);
	}
	
	 boolean issetOnDishTypeChangedListener=false;
	 OnBDDDishTypeclick onBDDDishTypeclick;


	public void setOnDishTypeChangedListener(OnBDDDishTypeclick listener)
	{
		
		issetOnDishTypeChangedListener=true;
		this.onBDDDishTypeclick = listener;
	}
	 
	
	
	class ViewHolder{
		Button bt;
	}

}
