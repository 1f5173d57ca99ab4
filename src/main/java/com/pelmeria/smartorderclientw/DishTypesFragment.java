/*
 * Shows the time-filtered categories held in GlobalParam as a button list, along with the current
 * table name. onCreate fetches GlobalParam and the database view. onCreateView inflates the
 * layout, fills the labels and builds the list when categories exist. RefreshDishType re-reads the
 * categories and rebuilds. Each build reloads the temporary combo order into GlobalParam and makes
 * sure a current category is set. It also wires clicks so that the chosen category is stored and
 * the main activity switches to the dishes view.
 */
package com.pelmeria.smartorderclientw;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DishTypesFragment extends Fragment {
    private static final String TAG = "DishTypesFragment";
	private LinearLayout change_table_no;
	ListView dishTypeListView;
	DishTypeListAdpater dishTypeListAdpater;
	private List<Category> lsCategoriesByTime;
	private GlobalParam globalParam;
	private DBView dbView;
	TextView tvRoom;
	private Dialog dialog;
	MainActivity theMainActivity;
	private TextView textView1;
	public DishTypesFragment() {
		 
		 
	}
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState); 
		// onCreate runs before onCreateView in the fragment lifecycle, so globalParam is ready
		// when the layout is built.
		globalParam = (GlobalParam) getActivity().getApplication();
		
		 
		
		dbView = DBView.getInstance(getActivity());
		 }
	
 
	
	
	 

	@Override  
	public void onAttach(Activity activity) { 
	    super.onAttach(activity);  
	}  
	 
	 
	 
	 
	  
	 
	 

	@Override     
	public void onDetach() {   
	    super.onDetach();    
	   
	}
	 
	 

	
	// 刷新分类列表
	public void RefreshDishType() {
		// Precondition: onCreateView has run, because initDishTypeList uses the list view and
		// activity assigned there.
		lsCategoriesByTime = globalParam.getLsCategoriesByTime();
		initDishTypeList();
		
	}
	
	
	// 更新当前桌号
		public void updateTableNo() {

			 
			String tablename = globalParam.getTableName();
			Log.i(TAG, "updateTableNo,tablename:"+tablename);
			// Precondition: onCreateView has run, since tvRoom is assigned there.
			tvRoom.setText(tablename);
 
			
		}
 
 
	 
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dishTypes = inflater.inflate(R.layout.fragment_dish_types, container, false);
		dishTypeListView = (ListView) dishTypes.findViewById(R.id.dishtype_listview);
	 	// The host activity must be a MainActivity, or this cast throws ClassCastException.
	 	theMainActivity=(MainActivity) getActivity();
		 textView1 = (TextView)dishTypes. findViewById(R.id.textView1);
	// The header label is replaced only in multi-language mode with a non-empty string. Otherwise
	// the layout's own text stays.
	if (globalParam.getIs_multiple_language()&&  !globalParam.getLangString("TABLE").isEmpty()) {
		textView1.setText(globalParam.getLangString("TABLE"));
	}
		lsCategoriesByTime = globalParam.getLsCategoriesByTime();
		// 桌号
		tvRoom = (TextView) dishTypes.findViewById(R.id.tvRoom);

		tvRoom.setText(globalParam.getTableName());
		
		if (lsCategoriesByTime!=null) {
			Log.i("PHPDB", "更新我數據，菜品的數量是："+lsCategoriesByTime.size());
		}
		// With a null or empty category list, the ListView gets no adapter until RefreshDishType
		// brings categories.
		if (lsCategoriesByTime!=null &&lsCategoriesByTime.size()>0) {
			Log.i("PHPDB", "初始化數據。");
			initDishTypeList();
			
			
		}
		return dishTypes;
	}
	public void initDishTypeList() {
		Log.i("PHPDB", "初始化數據開始。");
		// This also covers a refresh that yields no categories, in which case any adapter set
		// earlier stays on screen.
		if (lsCategoriesByTime==null || lsCategoriesByTime.size()==0) {
			return;
		}
		Log.i("PHPDB", "初始化臨時訂單的數據");
		// The temporary combo order is read from the database on every build, so a refresh also
		// reloads it.
		globalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
		dishTypeListAdpater = new DishTypeListAdpater(lsCategoriesByTime, getActivity());
		// The first category becomes the default when none is chosen yet or the chosen one is no
		// longer listed (e.g. its menu time is over). A listed one stays selected across refreshes.
		boolean listed = false;
		for (Category c : lsCategoriesByTime) {
			// Example: if the current category has id 5 and the list ids are 3, 5 and 8, the flag
			// becomes true and 5 stays selected. With ids 3 and 8 only, the category with id 3
			// becomes current.
			listed |= globalParam.getNowCategory()!=null && c.getCategory_id()==globalParam.getNowCategory().getCategory_id();
		}
		if (!listed) {
			globalParam.setNowCategory(lsCategoriesByTime.get(0));
		}
		dishTypeListView.setAdapter(dishTypeListAdpater);
		
		dishTypeListAdpater.setOnDishTypeChangedListener(new DishTypeListAdpater.OnBDDDishTypeclick() {
			
			@Override
			public void onDishTypechange(Category whichCategory,int position) {
				// Storing the choice in GlobalParam lets the next rebuild keep it through the
				// check above.
				globalParam.setNowCategory(whichCategory);
		 		Log.i("whichCategory", ""+whichCategory.getCategory_name());
		 	 
		 	
				// 主界面切换到菜品列表
		 		theMainActivity.changeToDishesView();
		 		 
			}
		});
		
		
		 // The adapter highlight is synced to the stored current category, which the check above
		 // guarantees is set.
		 dishTypeListAdpater.setDishTypeID(globalParam.getNowCategory().getCategory_id());;
		 
		 // Unless getMydishRb returns true, every build ends by switching the main activity to the
		 // dishes view.
		 if (!theMainActivity.getMydishRb()) {
				theMainActivity.changeToDishesView();
			}
		 
		
		
	}
	/**
	 * Builds one map per category, keyed "cid" and "title". Example: a category with id 7 named
	 * Soup gives cid "7" and title "Soup". It needs lsCategoriesByTime to be non-null, and an
	 * empty list returns an empty result.
	 */
	public List<Map<String, String>> getMenuListData() {
		List<Map<String, String>> listMenu = new ArrayList<Map<String, String>>();
		List<Category> categoryList=lsCategoriesByTime;
		
		Log.i("PHPDB", "菜品數量line120："+categoryList.size());
		
		if (!categoryList.isEmpty()) {
			
			listMenu.clear();
			// If building a map throws, the remaining categories are skipped and the maps already
			// added are still returned.
			try {  
				 
				  
				for (int i = 0; i < categoryList.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("cid", String.valueOf(categoryList.get(i).getCategory_id()));
					map.put("title", categoryList.get(i).getCategory_name());
					Log.i("PHPDB", "菜品名稱："+categoryList.get(i).getCategory_name());
					
					listMenu.add(map);
				}
			 
			} catch (Exception e) {
				Log.e("PHPDB", "菜品數據出錯。");
				e.printStackTrace();
			}
		}
		return listMenu;
	}
	
	

	
	

	 
}
