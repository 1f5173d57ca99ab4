/*
 * Shows the dishes of the current category as pages of grids inside a scrolling layout, with a row
 * of indicator dots tracking the page, and turns taps on dishes into pending order lines. onCreate
 * sizes the pages from the screen and registers a local broadcast receiver; onCreateView loads the
 * dish list and builds the pages through initUI and showTableItems. A tap either adds the dish at
 * once through disOrder or, when no order is open for the table, parks the dish in the shared
 * GlobalParam and asks the server for the table's state. The "showMessage" broadcast that answers
 * is routed through myHandler to showMessageDialog, which resumes the parked order. Order and
 * table state live in the application-wide GlobalParam object.
 */
package com.pelmeria.smartorderclientw;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.ComboOrderUtil;
import com.google.gson.JsonObject;
import com.zenneria.model.Category;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DishesFragment2 extends Fragment{
	
	protected static final String TAG = "DishesFragment2";
	private FragmentActivity theActivity;
	private MainActivity.MyHandler shareHandler;
	private Context theContext;
	private DBManager dbManager;
	private DBView dbView;
	GridView dishGridView;
	List<Dish> dishByTypeList;
	List<Dish> dishlist;
	DishAdapter dishAdapter;
	Button btnPrev, btNext;
	int tableId;
	private int realW;
	private int realH;
	
	private GridView gridView;
	
	private ScrollLayout curPage;
	private ImageView imgCur;
    /**
     * Index of the page shown now; the click handlers add mypagenum*PAGE_SIZE to a grid position
     * to find the dish in lsDishes, so it must follow every page change.
     */
    private int mypagenum = 0;
    private LinearLayout layoutBottom;
	/**
	 * Number of grid pages built by showTableItems, which is also the number of indicator dots.
	 */
	private int PageCount;
	/**
	 * Dishes per page, held as a float so lsDishes.size()/PAGE_SIZE is not truncated before
	 * Math.ceil; onCreate resets it to 4, 8 or 12 from the screen size.
	 */
	private float PAGE_SIZE=8;
	
	
	String orderId;
	private List<Dish> lsDishes;
	Context context;
	Dialog messageDialog;
	GlobalParam globalParam;
	private httpdUtil httpdUtil;
	int lang;
	private BroadcastReceiver br;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}
	
	/**
	 * Runs showMessageDialog for message 1, using the fields the broadcast receiver copied into
	 * the bundle; other message codes only reach the base handler.
	 */
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {   
                  case 1:   
                       Log.i("DishesFragment2","showMessageDialog");
                       String message = msg.getData().getString("message");
                       int actionType = msg.getData().getInt("actionType");
                       int is_open = msg.getData().getInt("is_open");
                       showMessageDialog(message, actionType, is_open);
                       break;  
             }   
             super.handleMessage(msg);                  
        }   
   };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.theContext = getActivity().getApplicationContext();
		globalParam = (GlobalParam) getActivity().getApplication();
		this.dbManager = DBManager.getInstance(theContext);
		this.dbView = DBView.getInstance(getActivity());
		
		Log.i("PHPDB", "Start DishesFragment");
		
		getScreenWH();

		// Width is in raw pixels and height in dp, see getScreenWH. Example: a 1920x1200 screen at
		// density 2 gives realH 600 and realW 1920, so 8 dishes per page; any height of 650 dp or
		// more gives 12, and anything else gives 4.
		if(realH < 650 && realW > 500) {
			PAGE_SIZE = 8;
		}
		else if(realH >= 650) {
			PAGE_SIZE = 12; 
		}
		else {
			PAGE_SIZE = 4;
		}
				
        LocalBroadcastManager    localBroadcastManager  = LocalBroadcastManager.getInstance(theContext);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("showMessage");
   
        // Copies the message, actionType and is_open extras, with missing ints defaulting to 0,
        // into a handler message so the dialog logic runs from myHandler's queue.
        br = new BroadcastReceiver() {

             @Override
             public void onReceive(Context context, Intent intent) {
                  Log.i("DishesFragment2", "接收廣播，廣播等待的dialog,action:" + intent.getAction());
                  if(intent.getAction().equals("showMessage")){
                       String message = intent.getStringExtra("message");
                       int actionType = intent.getIntExtra("actionType", 0);
                       int is_open = intent.getIntExtra("is_open", 0);
                       Log.i("DishesFragment2", "message:" + message + ";actionType:" + actionType + ";is_open:" + is_open);
                       Message msg = new Message();
                       msg.what = 1; 
                       Bundle bundle = new Bundle();  
                       bundle.putString("message", message);
                       bundle.putInt("actionType", actionType);
                       bundle.putInt("is_open", is_open);
                       msg.setData(bundle);
                       myHandler.sendMessage(msg);  
                  }
             }
        };
        // The receiver is registered here and unregistered in onDestroy.
        localBroadcastManager.registerReceiver(br, intentFilter);
        
        ((MainActivity)getActivity()).mainMenuSetChecked();
			
	}
	
	@Override
	public void onDestroy() {
		// Uses theContext from onCreate, so it reaches the same manager the receiver was
		// registered with.
		LocalBroadcastManager.getInstance(theContext).unregisterReceiver(br);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();  // Always call the superclass method first
		Log.i("PHPDB", "启用httpdUtil3");
		// Rebuilt on every resume; theActivity is set in onCreateView, which runs before onResume.
		httpdUtil = new httpdUtil(theActivity);

	}
	
	public void PrintOrder(JsonObject message){
		Log.i("PHPDB","sendAskTableInfo6");
		// Asks the server for the current table's information.
		httpdUtil.sendAskTableInfo(globalParam.getTableId());
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        
    }
    
    /**
     * Rebuilds the indicator row with one dot per page, highlights the dot whose id equals page,
     * and records page as current. Ids run from 0 to PageCount-1, so page 1 of 3 highlights the
     * middle dot.
     */
    public void setCurPage(int page){
		layoutBottom.removeAllViews();
		for(int i=0;i<PageCount;i++){
			imgCur = new ImageView(theContext);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setId(i);
			if(imgCur.getId() == page) {
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			
			layoutBottom.addView(imgCur);
		}
		mypagenum =  page;
	}
	
	/**
	 * Restyles the dots already in layoutBottom without recreating them, so it relies on
	 * setCurPage having added PageCount children first. It is called from the ScrollLayout page
	 * listener set in initUI.
	 */
	public void setCurPage2(int page){
		for(int i=0;i<PageCount;i++){
			imgCur = (ImageView)layoutBottom.getChildAt(i);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setId(i);
			if(imgCur.getId() == page) {
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
			}
		}
		mypagenum = page;
	}
	
	public void showTableItems(int cid){
		Log.i("DishesFragment2","showTableItems:" + cid);
		// With no dishes, no page or dot is built and the layout keeps whatever it held.
		if(lsDishes == null || lsDishes.size() == 0) {
			return;
		}
		// Example: 10 dishes with PAGE_SIZE 8 gives 1.25, which rounds up to 2 pages.
		PageCount = (int)Math.ceil(lsDishes.size()/PAGE_SIZE);
		for (int m = 0; m < PageCount; m++) {
		gridView = new GridView(theContext);
		// The adapter gets the full list and the page index m, and calls back whichDish when a
		// dish's add control is tapped.
		gridView.setAdapter(new GridViewAdapter(theContext,lsDishes, m,new OnDishAddclick(){
			   public void whichDish(Dish which, int[] location){
					   
				   // An order line can be written at once when ordering is allowed and an order id
				   // exists, in takeaway mode 1, or in order-code mode. Otherwise the dish is
				   // parked in GlobalParam and the table state is requested with action 2, which
				   // showMessageDialog later maps to disOrder with actionType 0.
				   if((globalParam.isCanorder() && !globalParam.getCurOrderId().isEmpty()) || globalParam.getTakeaway_mode() == 1 || globalParam.getOrder_code_mode()) {
					   Log.i("PHPDB","开始写入订单表。");
					   disOrder(which, 0);
				   }
				   else {
					   //需要判断餐桌状态，同意了才能点餐
					   globalParam.setChooseOrderDish(which);
					   // isOrder marks that a parked dish is waiting for the table's answer;
					   // showMessageDialog clears it.
					   globalParam.setMessageDialog_isopen(false);
				       globalParam.setIsOrder(true);
				       if(!globalParam.getOrder_code_mode())
				    	   httpdUtil.sendAskTableInfo2(globalParam.getTableId(), 2);
				   }
		        
			   }
		}));
		gridView.setNumColumns(4);
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each page's grid holds PAGE_SIZE dishes of the list, so the position is offset by
				// the current page times PAGE_SIZE. On page 1 with PAGE_SIZE 8, position 2 picks
				// dish 10. The float product is cast back to an int index.
				globalParam.setchoosedDish(lsDishes.get((int)(mypagenum*PAGE_SIZE + arg2)));
				Uiset us = dbView.queryUiset();
				Log.i("PHPDB","Ordermode:"+us.getOrdermode());
				
				// Ordermode 0 sends a short tap to the detail view and leaves quick ordering to a
				// long press; any other mode reverses the two.
				if(us.getOrdermode() == 0) {
					Log.i("PHPDB", "goto dish detail");
			        ((MainActivity)getActivity()).changeToDishInfoView();
				}
				else {
					// This is the add button's gate negated: without an open order, the dish is
					// parked and the table is asked with action 3, which later resumes as a quick
					// order with actionType 1.
					if((!globalParam.isCanorder() || globalParam.getCurOrderId().isEmpty()) && globalParam.getTakeaway_mode() != 1 && !globalParam.getOrder_code_mode()) {
					       globalParam.setChooseOrderDish(lsDishes.get((int)(mypagenum*PAGE_SIZE + arg2)));
						   globalParam.setMessageDialog_isopen(false);
					       globalParam.setIsOrder(true);
					       if(!globalParam.getOrder_code_mode())
					    	   httpdUtil.sendAskTableInfo2(globalParam.getTableId(), 3);
						   return;
					   }
				       Log.i("PHPDB", "快捷模式。");
				       disOrder(lsDishes.get((int)(mypagenum*PAGE_SIZE + arg2)), 1);
				}
			}
			
        });
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        { 
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {
            	// The chosen dish is set for the detail view before either branch runs.
            	globalParam.setchoosedDish(lsDishes.get((int)(mypagenum*PAGE_SIZE + arg2)));
				Uiset us = dbView.queryUiset();
				if(us.getOrdermode() == 0) {
					Log.i("PHPDB","直接下单。");
					if((globalParam.isCanorder() && !globalParam.getCurOrderId().isEmpty()) || globalParam.getTakeaway_mode() == 1 || globalParam.getOrder_code_mode()) {
						disOrder(lsDishes.get((int)(mypagenum*PAGE_SIZE + arg2)), 1);
					}
					else {
						//需要判断餐桌状态，同意了才能点餐
					    Toast.makeText(getActivity(), R.string.cantorder, Toast.LENGTH_SHORT).show();
						globalParam.setChooseOrderDish(lsDishes.get((int)(mypagenum*PAGE_SIZE + arg2)));
						globalParam.setMessageDialog_isopen(false);
					    globalParam.setIsOrder(true);
					    if(!globalParam.getOrder_code_mode())
					    	httpdUtil.sendAskTableInfo2(globalParam.getTableId(), 3);
					}
					
				}
				else {
					Log.i("PHPDB", "goto dish detail");
		            ((MainActivity)getActivity()).changeToDishInfoView();
				}
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        }); 
        
        curPage.addView(gridView);
		}
        // After the pages are added, the dots are rebuilt with the first one highlighted and the
        // layout snaps to the first page; setCurPage(0) also resets mypagenum to 0.
        if(gridView!=null){
			setCurPage(0);
			curPage.snapToScreen(0);
		}
	}
	
	public void showMessageDialog(String message, int actionType, int is_open) {
		Log.i("DishesFragment2", "showMessageDialog,message:" + message + ";actionType:" + actionType + ";is_open:" + is_open + ";messageDialog_isopen:" + globalParam.getMessageDialog_isopen());
		Log.i("DishesFragment2", "is Order:" + globalParam.getIsOrder());
		// Acts only when the table is reported open and a parked dish is waiting. Clearing isOrder
		// first means a repeated broadcast does not add the same dish twice.
		if(is_open == 1 && globalParam.getIsOrder()) {
			globalParam.setIsOrder(false);
		    // Action 2 comes from the add button and action 3 from the grid taps; any other value
		    // only closes the dialog.
		    Log.i("DishesFragment2", "continue to order");
			//向桌台里追加菜品
			if(actionType == 2) disOrder(globalParam.getChooseOrderDish(), 0);
			if(actionType == 3) disOrder(globalParam.getChooseOrderDish(), 1);
			((MainActivity) theActivity).closeAskTableInfoDialog();
		}
	}
	
	public void disOrder(Dish which, int actionType) {
		//actionType:为1进行快捷操作
		if(which == null)
		    return;	
		
		// A sold-out dish only shows a toast and nothing is written.
		if(which.getSoldout() == 1) {
	        	Toast.makeText(getActivity(), getActivity().getString(R.string.soldout_message), Toast.LENGTH_SHORT).show(); //售完
	        	return;
	    }
		
		if(shareHandler == null)
			shareHandler = globalParam.getShareHandler();
		Log.i("DishesFragment2", "order dish flex price:" + which.getFlex_price());
		
		// A flexible-price dish is handed to the shared handler as message 8 and not written here.
		// If no shared handler is available, the dish falls through and is ordered at its listed
		// price.
		if(which.getFlex_price() == 1 && shareHandler != null) {
			//浮动价格的菜交给MainActivity处理
			shareHandler.sendEmptyMessage(8);
			return;
		}
		Log.i("PHPDB","开始写入订单表。");
        // The current length of the order detail list becomes this line's num, which is also
        // passed to showQuickAppendix.
        int num = globalParam.getOrderDetailLen();
        orderId = globalParam.getCurOrderId();
		//dish多语言
        String dishName = which.getDish_name();
        // The name on the order is taken from the dish's multi-language JSON for the device
        // language when that entry is non-empty; otherwise the base dish name stays.
        if(globalParam.getIs_multiple_language() && globalParam.getDevice_language() != null && !globalParam.getDevice_language().isEmpty()) {
        	String name_multiple = which.getDish_name_multiple();
        	if(name_multiple != null && !name_multiple.isEmpty()) {
        		String dish_name_multiple = globalParam.getStringFromJson(name_multiple, globalParam.getDevice_language());
        		Log.i("DishesFragment2","dish_name_multiple:" + dish_name_multiple);
        		if(dish_name_multiple != null && !dish_name_multiple.isEmpty()) {
        			dishName = dish_name_multiple;
        		}
        	}
        }
        Log.i("DishesFragment2","dishName:" + dishName);
		// A new line always starts at quantity 1, discount 100, with no additions and zero extra
		// prices, and both unit and line price are set to the dish price.
		OrderDetail od = new OrderDetail();
		od.setDish_id(which.getDish_id());
		od.setOrder_id(orderId);
		od.setNum(num);
		od.setDish_name(dishName);
		od.setDish_printid(which.getPrinter_id());
		od.setNumber(1);
		od.setDish_price(which.getDish_price());
		od.setPrice(which.getDish_price());
		od.setDish_additons("");
		od.setDish_addtionids("");
		od.setDish_discount(100);
		od.setDish_addition_price(new BigDecimal(0));
		od.setExtra_price(new BigDecimal(0));
		od.setSeq(0);
		Date curDate =new Date(System.currentTimeMillis());
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        od.setStart_time(starttime);
        int randStr = globalParam.getRandNumber();
        // The signature string joins the order id, dish id, start time and a random number with no
        // separators before it is hashed.
        String md5_sign_str = orderId + od.getDish_id() + starttime + randStr;
        String md5_sign = globalParam.mkMD5(md5_sign_str);
        od.setMd5_sign(md5_sign);
        
        
        Log.i("DishesFragment2","md5_sign:" + md5_sign_str + ";" + od.getMd5_sign() + ";starttime:" + starttime);
        
        Log.i("PHPDB","记录到临时表2。");
        // The line is stored in the temporary order table first. When set_combo is 1, the combo
        // helper then runs for the same order id. In either case the fine order details are
        // reloaded from the temporary combo view.
        dbManager.recordToTmpOrder(od);
        Uiset uiset = dbView.queryUiset();
        Log.i("DishesFragment2","set combo:" + uiset.getSet_combo());
        //点完单后，向临时订单表中添加下属的所有菜品
        if(uiset.getSet_combo () == 1) {
        	ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, globalParam, theContext);
        	comboOrderUtil.checkAddComboOrderDetail(orderId, lang);
        }
        globalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
        
		Log.i("PHPDB","訂單表的內容："
	        				+"Dish_id:"+which.getDish_id()
	        				+";Order_id:"+orderId
	        				+";Num:"+num
	        				+";Dish_name:"+which.getDish_name()
	        				+";Dish_printid:"+which.getPrinter_id() 
	        				+";Price:"+which.getDish_price()
	        				);
		// Besides the database, the line is appended to GlobalParam's order details.
		globalParam.AppendOrderDetail(od);
		
		// actionType 1 opens MainActivity's quick extras window for this line; otherwise the
		// shared handler gets message 0.
		if(actionType == 1) {
			Log.i("PHPDB","在这里触发选择附加资讯的窗口");
			((MainActivity) theActivity).showQuickAppendix(num, which.getDish_id(), od.getOrder_id());
		}
		else {
		    if(shareHandler != null)
			    shareHandler.sendEmptyMessage(0);
		}
	}
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	        Bundle savedInstanceState) {
	           //Inflate the layout for this fragment  
		         View view= inflater.inflate(R.layout.fragment_dishes, container, false);
		         
		         // These values are read once when the view is created; disOrder reads the
		         // order id again, as the table's order may be loaded after the view.
		         lang=globalParam.getCurlanguage();
			     orderId = globalParam.getCurOrderId();
			     tableId = globalParam.getTableId();
			     theActivity = getActivity();
		         // Without a current category, lsDishes keeps its earlier value, and
		         // showTableItems, reached through initUI, builds nothing when the list is null or
		         // empty.
		         Category cg = globalParam.getNowCategory();
		         if(cg!=null) {
		        	 lsDishes = globalParam.getDishByCategory(cg.getCategory_id());
		         }
	
		     initUI(view);
		     // Read after initUI; disOrder fetches it again if it is still null.
		     shareHandler = globalParam.getShareHandler();
		
		     return view;
	}
	
	public void refresh() {
		// Only reloads the list; the pages on screen change only when showTableItems runs again.
		// Unlike onCreateView, it assumes a current category is set.
		lsDishes = globalParam.getDishByCategory(globalParam.getNowCategory().getCategory_id());
	}
	
	 public void initUI(View view){
		curPage =(ScrollLayout) view.findViewById(R.id.src_layout);
		layoutBottom =(LinearLayout) view.findViewById(R.id.layout_scr_bottom);
		btnPrev = (Button) view.findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("DishesFragment2", "onClick:btnPrev");
				// Prev and next move one page from ScrollLayout's current page; the page listener
				// below keeps the dots and mypagenum in step.
				curPage.snapToScreen(curPage.getPage() - 1);
			}
			
		});
		btNext = (Button) view.findViewById(R.id.btnNext);
		btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("DishesFragment2", "onClick:btNext");
				curPage.snapToScreen(curPage.getPage() + 1);
			}
			
		});
		// Keeps mypagenum equal to the visible page, which the click handlers need to index
		// lsDishes.
		curPage.setPageListener(new ScrollLayout.PageListener(){
			@Override
			public void page(int page) {
				
				setCurPage2(page);
			}
			
		});
		// The argument is only logged.
		showTableItems(0);
	 }
	 	 
	 private void getScreenWH() {
		 DisplayMetrics dm = new DisplayMetrics();
		 dm =   theContext.getResources().getDisplayMetrics();   
		 int dmwidth=dm.widthPixels;  
		 int dmheight=dm.heightPixels;     
		 float density=dm.density;    
		 int densityDpi=dm.densityDpi;

		 realW=dmwidth;    
		 // Height is converted to density-independent pixels while width stays in raw pixels; for
		 // example, heightPixels 1280 at density 2.0 gives realH 640.
		 realH=(int)(dmheight/density); 
		 
	 }
	 
}
