/*
 * Adapts a list of Dish objects to dishes_item rows, showing each dish's name and price. Rows are
 * recycled: getView inflates a row only when no convertView is given, and caches its child views
 * in a ViewHolder stored as the row's tag.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmeria.smartorderclient.R;
import com.zenneria.model.Dish;

import java.util.List;

public class DishAdapter extends BaseAdapter
{
	/**
	 * Held by reference, not copied. getCount reads its size directly, so the list must not be
	 * null.
	 */
	private List<Dish> dishlist = null;
	private LayoutInflater layoutInflater;

	public DishAdapter(Context ctx, List<Dish> dishlist)
	{
		super();
		this.dishlist = dishlist;
		layoutInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount()
	{
		return dishlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dishlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, not an id taken from the Dish.
		return position;
	}
	
	static class ViewHolder
	{
		ImageView dishiv;
		TextView dishnametv;
		TextView dishpricetv;
	}

	interface totalpricechange {
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		ViewHolder myholder = null;
		if (convertView == null)
		{
			myholder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.dishes_item, null);
			myholder.dishiv = (ImageView) convertView.findViewById(R.id.dishiv);
			myholder.dishnametv = (TextView) convertView.findViewById(R.id.dishnametv);
			myholder.dishpricetv = (TextView) convertView.findViewById(R.id.dishpricetv);
			convertView.setTag(myholder);
		}
		else
		{
			myholder = (ViewHolder) convertView.getTag();
		}
		myholder.dishnametv.setText(dishlist.get(position).getDish_name());
		// Appending "" turns the price into a string, so setText receives text whatever the
		// price's numeric type.
		myholder.dishpricetv.setText(dishlist.get(position).getDish_price()+"");
				
		return convertView;
	}

}
