/*
 * Shows one chosen dish, read from GlobalParam, and turns the user's choices into an order line.
 * The screen holds a photo page and an info page switched by a checkbox, a quantity stepper, and
 * modifier groups shown as radio buttons that each fill a wrapped area of option checkboxes.
 * onCreateView loads the groups, initdata builds lsGroupSubDishInfo (per-option maps whose
 * "ischecked" flags the option checkboxes write), and innitSubDishGroupView adds the radio buttons
 * that call initAddtionLinerLayout. Confirm either runs orderDish, which prices the selection,
 * stores an OrderDetail in the temporary order table and returns to the dish list, or sends a
 * table-info request. A local "showMessage" broadcast reaches showMessageDialog through myHandler
 * and can resume ordering.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.ComboOrderUtil;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Uiset;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChoosedDishFragment extends Fragment implements
		View.OnClickListener {
	TextView dishnametv;
	GlobalParam globalParam;
	ImageButton jiabt, jianbt;
	TextView dishnumtv;
	/**
	 * Quantity starts at 1; the plus button raises it without an upper bound, the minus button
	 * stops at 0, and orderDish refuses 0 with a toast.
	 */
	Integer dishnum = 1;
	Button confirmbt, backbt;
	RadioGroup addiRadiogroup;
	LinearLayout addtionLinearLayout;
	Context context;
	Dialog messageDialog;
	private static final String TAG = "ChoosedDishFragment";
	View view;
	ScrollLayout scrollLayout;
	ImageView dishImageView; // 圖片
	TextView dishinfo; // 基本資訊
	CheckBox info_cbox; // 基本資訊button
	private DBView dbView;
	DBManager dbManager;
	private String orderId;
	private List<SubDishGroup> lsSubDishGroup;
	List<SubDish> lsSubDish;
	/**
	 * The outer index matches the index in lsSubDishGroup, and the inner index matches the order
	 * of that group's sub dishes as queried. Each map holds additional_info, subdish_price, subid,
	 * order_type and ischecked.
	 */
	List<List<HashMap<String, Object>>> lsGroupSubDishInfo;// 记录规格选项列表

	List<CheckBox> addtionCheckbox;
	int lang = 0;
	private String dollarSign;
	// 判断全局还是只有某菜使用的附加选项
	private boolean isglobalSubdish;
	// R选择按钮指代的是第几个分组，tempi指代的是哪个组的第几个复选框
	int which = 0, tempi = 0;
	/**
	 * Set to the Selected_num of the group last opened in initAddtionLinerLayout; the checkbox
	 * listener reads the limit from lsSubDishGroup itself.
	 */
	int curselectable = 0;
	/**
	 * getBitMap prefixes one of these directories to the photo file name, picking by whether the
	 * current language is 0.
	 */
	private String imgDirEn = "/mnt/sdcard/posimage/en/";
	private String imgDirCn = "/mnt/sdcard/posimage/en/";

	/**
	 * Taken from GlobalParam at the end of onCreateView and fetched again in orderDish if still
	 * null. orderDish sends message 8 to ask for a flex price and message 0 after recording an
	 * order.
	 */
	private MainActivity.MyHandler shareHandler;

	private TextView qty_textview;
	private BroadcastReceiver br;

	public ChoosedDishFragment() {
		super();

	}

	/**
	 * Text-unit budget for one row of option checkboxes. onCreateView sets it from the screen
	 * width, and initAddtionLinerLayout starts a new row once a box would pass it.
	 */
	private int length = 36;
	/**
	 * Indexes into lsSubDishGroup of the groups whose linked categories admit this dish; entry 0
	 * is the group opened first.
	 */
	ArrayList<Integer> activeGroupIndex = new ArrayList<Integer>(); // 记录哪些需要被显示的额外选择项

	/**
	 * Registers on the application context's local broadcast manager; onDestroy unregisters with
	 * the same context and receiver, so the pair must stay matched.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(context);
		// 接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("showMessage");
		// Does not show the dialog itself but copies the extras into a Message for myHandler, so
		// showMessageDialog runs on the handler's looper.
		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "接收廣播，廣播等待的dialog,action:" + intent.getAction());
				if (intent.getAction().equals("showMessage")) {
					// 解析收到的數據
					String message = intent.getStringExtra("message");
					// Missing extras default to 0, so a plain message only shows or updates the
					// dialog; ordering continues only for actionType 1 with is_open 1.
					int actionType = intent.getIntExtra("actionType", 0);
					int is_open = intent.getIntExtra("is_open", 0);
					Log.i(TAG, "message:" + message + ";actionType:"
							+ actionType + ";is_open:" + is_open);

				    Message msg = new Message();
				    msg.what=1;
				    Bundle bundle = new Bundle();
				    bundle.putString("message", message);
				    bundle.putInt("actionType", actionType);
				    bundle.putInt("is_open", is_open);
				    msg.setData(bundle);
				    myHandler.sendMessage(msg);
				}
			}

		};
		localBroadcastManager.registerReceiver(br, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Without this, the manager would keep delivering to a receiver whose handler refers to a
		// destroyed fragment.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choosed_dish2_b,
				container, false);

		scrollLayout = (ScrollLayout) view.findViewById(R.id.src_layout);
		getActivity().getLayoutInflater();

		// The fresh View objects are replaced by the inflated pages at once. Page 0 is the photo
		// (v1) and page 1 the info text (v2), in the order they are added below.
		View v1 = new View(getActivity());
		v1 = inflater.inflate(R.layout.page01, null);

		View v2 = new View(getActivity());
		v2 = inflater.inflate(R.layout.page02, null);

		dishImageView = (ImageView) v1.findViewById(R.id.dish_iv);
		dishinfo = (TextView) v2.findViewById(R.id.dish_info);
		info_cbox = (CheckBox) view.findViewById(R.id.info_cbox);

		scrollLayout.addView(v1);
		scrollLayout.addView(v2);
		// The page listener and the checkbox listener drive each other: swiping sets the box, and
		// the box's change snaps to the same page, so neither loops.
		scrollLayout.setPageListener(new ScrollLayout.PageListener() {

			@Override
			public void page(int page) {
				if (page == 1) {
					info_cbox.setChecked(true);
				} else {
					info_cbox.setChecked(false);
				}
			}
		});
		info_cbox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							scrollLayout.snapToScreen(1);
							info_cbox.setTextColor(Color.WHITE);
						} else {
							scrollLayout.snapToScreen(0);
							info_cbox.setTextColor(Color.BLACK);
						}
					}
				});

		// 按屏幕宽度决定每行附加选项可显示的长度
		if (getscreenRealX() < 1100 && getscreenX() > 800) {
			// Example: 1024 px at density 1.0 is 1024 real units (<1100) and more than 800 px,
			// giving 32. 1920 px at density 1.5 is 1280 real units, so the first test fails and
			// the width above 1100 gives 46. An 800 px screen gives 26.
			length = 32;
		} else {
			if (getscreenX() > 1100) {
				length = 46;
			} else {
				length = 26;
			}
		}
		Log.i(TAG, "Sceen witdh:" + getscreenRealX() + ";length:" + length);

		// GlobalParam is the Application object, shared by every screen; current order id, chosen
		// dish, language settings and dialog flags all live there.
		globalParam = (GlobalParam) this.getActivity().getApplication();
		dbManager = DBManager.getInstance(context);
		qty_textview = (TextView) view.findViewById(R.id.textView2);
		qty_textview.setText(globalParam.getLangString("qnty",
				context.getString(R.string.qnty)));
		// Modifier mode 1 makes the group query below, initdata and initAddtionLinerLayout use the
		// global sub dish tables instead of the per-dish ones.
		isglobalSubdish = globalParam.getModifer() == 1;
		orderId = globalParam.getCurOrderId();
		dishnametv = (TextView) view.findViewById(R.id.dish_name_tv);
		Dish dish = globalParam.getchoosedDish();
		// The name falls back to dish_name unless multi-language is on, a device language is set
		// and the JSON field holds a non-empty entry for that language.
		if (dish != null) {
			String dishName = dish.getDish_name();
			// 是否启用多语言
			if (globalParam.getIs_multiple_language()) {
				// 装置语言
				if (globalParam.getDevice_language() != null
						&& !globalParam.getDevice_language().isEmpty()) {
					String name_multiple = dish.getDish_name_multiple();// json格式
					// 如果dish_name_multiple不为空，并且对应语言的名称也不为空，则赋给dishName
					if (name_multiple != null && !name_multiple.isEmpty()) {
						String dish_name_multiple = globalParam
								.getStringFromJson(name_multiple,
										globalParam.getDevice_language());
						Log.i(TAG, "dish_name_multiple:" + dish_name_multiple);
						if (dish_name_multiple != null
								&& !dish_name_multiple.isEmpty()) {
							dishName = dish_name_multiple;
						}
					}
				}
			}
			Log.i(TAG, "dishName:" + dishName);

			dishnametv.setText(dishName);
		}
		dishnumtv = (TextView) view.findViewById(R.id.dishnum);
		dishpricetv = (TextView) view.findViewById(R.id.dish_price_tv);
		Dish curDish = globalParam.getchoosedDish();
		String dishPriceStr = "";
		if (curDish != null) {
			// A flex-price dish shows a text resource instead of an amount, since its price is
			// fetched again when ordering.
			if (curDish.getFlex_price() == 1) {
				dishPriceStr = context.getString(R.string.flex_price);
			} else {
				dishPriceStr = globalParam.getDollarSign() + " "
						+ curDish.getDish_price();
			}
		}
		Log.i(TAG, "dishPriceStr:" + dishPriceStr);
		dishpricetv.setText(dishPriceStr);
		
		 // 判斷菜價格是否顯示
		dbView = DBView.getInstance(getActivity());
		// The same Uiset row decides price visibility here and the modifier group source further
		// down.
		Uiset us = dbView.queryUiset();
		if(us.getMenu_showprice()==1){
			
			dishpricetv.setVisibility(View.VISIBLE);
		}else{
			dishpricetv.setVisibility(View.GONE);
		}
		
		// Unlike the null-guarded name and price above, the rest of this method dereferences the
		// chosen dish directly, so one must be set.
		dishinfo.setText(globalParam.getchoosedDish().getDish_info());

		jiabt = (ImageButton) view.findViewById(R.id.btjia);
		jianbt = (ImageButton) view.findViewById(R.id.btjian);
		backbt = (Button) view.findViewById(R.id.btback);
		confirmbt = (Button) view.findViewById(R.id.btconfirm);
		// Labels are replaced only when a non-empty translated string exists; otherwise the layout
		// texts stay.
		if (globalParam.getIs_multiple_language()) {
			if (!globalParam.getLangString("confirm").isEmpty()) {
				confirmbt.setText(globalParam.getLangString("confirm"));
			}

			if (!globalParam.getLangString("back").isEmpty()) {
				backbt.setText(globalParam.getLangString("back"));
			}

		}
		addiRadiogroup = (RadioGroup) view.findViewById(R.id.addiRadiogroup);
		addtionLinearLayout = (LinearLayout) view
				.findViewById(R.id.addtion_linerlayout);

		// -----------商品的數量
		jiabt.setOnClickListener(this);
		jianbt.setOnClickListener(this);
		backbt.setOnClickListener(this);
		confirmbt.setOnClickListener(this);

		String imageName = globalParam.getchoosedDish().getPhoto();
		globalParam.getchoosedDish().getDish_name();
		// 无图时用默认图片
		Bitmap bm = getBitMap(getActivity(), imageName);
		// getBitMap already falls back for a missing file; this covers a null bitmap from reading
		// an existing file, and only while the fragment is attached.
		if (bm == null && isAdded()) {
			bm = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.error);
		}
		lsGroupSubDishInfo = new ArrayList<List<HashMap<String, Object>>>();
		dollarSign = globalParam.getDollarSign();
		lang = globalParam.getCurlanguage();

		int modifier_group = us.getModifierGroup();
		Log.i("PHPDB", "modifier_group:" + modifier_group);
		// Mode 0 takes the group ids from the dish's own modifier field (a JSON array of ids); any
		// other mode loads all global groups or the dish's own groups.
		if (modifier_group == 0) {

			String DishModifier = globalParam.getchoosedDish().getModifier();

			// 去掉异常符号，如果Modifier都没有符号，直接显示的
			DishModifier = DishModifier.replace("null", "").replace("Null", "")
					.replace("NULL", "");
			// After stripping the null words, an empty "[]" becomes an empty string and yields no
			// groups. Example: "[3,7]" builds ids "3,7," and, after the trailing comma is cut,
			// queries groups "3,7".
			DishModifier = DishModifier.replace("[]", "");
			Log.i("PHPDB", "DishModifier.trim:" + DishModifier.trim());
			String ids = "";
			int idCount = 0;
			if (!DishModifier.trim().isEmpty()
					&& !DishModifier.trim().equals("null")) {

				// 转换成jsonArray
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(DishModifier.trim());
					idCount = jsonArray.length();

					for (int index = 0; index < jsonArray.length(); index++) {
						// optInt gives 0 for an entry that is not a number, so such an entry still
						// adds an id of 0.
						ids += jsonArray.optInt(index) + ",";
					}
				} catch (JSONException e) {
					// A parse failure comes from the JSONArray constructor, before idCount is set,
					// so idCount stays 0 and the group list is empty.
					e.printStackTrace();
				}
				Log.i("PHPDB", "ids:" + ids);
			}

			// 查询附加分组
			if (idCount > 0) {
				// Drops the trailing comma from the loop; this is safe because idCount > 0 means
				// at least one "n," was appended.
				ids = ids.substring(0, ids.length() - 1);
				lsSubDishGroup = dbView.queryGlobalSubDishGroupByIds(lang, ids);
			} else {
				lsSubDishGroup = new ArrayList<SubDishGroup>();
			}

		} else {

			lsSubDishGroup = isglobalSubdish ? dbView
					.queryGlobalSubDishGroup(lang) : dbView.querySubDishGroup(
					lang, globalParam.getchoosedDish().getDish_id());
		}

		// 附加选项分组
		Log.i("PHPDB", "lsSubDishGroup:" + lsSubDishGroup.toString());

		// Must run before innitSubDishGroupView: checking the first radio button there fires
		// initAddtionLinerLayout, which reads the "ischecked" flags built here.
		initdata();

		dishImageView.setImageBitmap(bm);

		// 以下为动态div
		innitSubDishGroupView();

		// 以下展示的是第一个组
		// 以下为展示第一列的分组选择项
		if (activeGroupIndex.size() > 0) {
			// The radio listener has already filled the area for this group; this rebuilds it, and
			// removeAllViews in initAddtionLinerLayout keeps it from doubling.
			initAddtionLinerLayout(lsSubDishGroup.get(activeGroupIndex.get(0))
					.getSubdish_group()); // 加载第一个组的分别选择项数据
		}
		shareHandler = globalParam.getShareHandler();
		return view;
	}

	@Override
	public void onClick(View v) {
		// onclik事件
		switch (v.getId()) {
		case R.id.btback:
			Log.i(TAG, "onClick:btback");
			((MainActivity) getActivity()).changeToDishesView();
			break;
		case R.id.btconfirm:
			Log.i(TAG, "onClick:btconfirm");
			// && binds tighter than ||, so ordering goes ahead when the table may order and has an
			// order id, or in takeaway mode 1, or in order-code mode.
			if (globalParam.isCanorder() && !globalParam.getCurOrderId().isEmpty()
					|| globalParam.getTakeaway_mode() == 1
					|| globalParam.getOrder_code_mode()) {
				orderDish();
			} else {

				// 發送下單請求
				globalParam.setMessageDialog_isopen(false);
				globalParam.setIsOrder(true);
				// In order-code mode the first condition already succeeds, so this guard only
				// matters if that mode changes between the two reads.
				if (!globalParam.getOrder_code_mode()) {
					httpdUtil httpdUtil = new httpdUtil(context);
					httpdUtil
							.sendAskTableInfo2(globalParam.getTableId(), 1);
				}
				return;
			}

			break;

		case R.id.btjia:
			Log.i(TAG, "onClick:btjia");
			dishnum++;
			dishnumtv.setText(dishnum + "");
			break;

		case R.id.btjian:
			Log.i(TAG, "onClick:btjian");
			// Lowest value is 0; confirming at 0 shows the zero-quantity toast instead of
			// ordering.
			if (dishnum > 0) {
				dishnum--;
				dishnumtv.setText(dishnum + "");
			}
			break;

		}
	}

	/**
	 * The open/closed flag lives in GlobalParam, not here. When it says open, only the text is
	 * replaced; if this fragment has no dialog then, the method returns before the
	 * continue-ordering check.
	 */
	public void showMessageDialog(String message, int actionType,
			int is_open) {
		Log.i(TAG, "showMessageDialog,message:" + message + ";actionType:"
				+ actionType + ";is_open:" + is_open
				+ ";messageDialog_isopen:"
				+ globalParam.getMessageDialog_isopen());
		// 如果fragment已经不存在
		if(getActivity() == null){
			return;
		}
		if (globalParam.getMessageDialog_isopen()) {// 如果dialog已经打开过，只要修改内容
			if (messageDialog == null) {
				return;
			}
			Log.i(TAG, "messageDialog is not null");
			TextView textView1 = (TextView) messageDialog.findViewById(R.id.textView1);
			textView1.setText(message);
		} else {// 保存内容并弹出对话框
			messageDialog = new Dialog(getActivity(), R.style.dialog);
			// The flag is set as the dialog is built and cleared only by the yes button or the
			// auto-close below, so later messages update this same dialog.
			globalParam.setMessageDialog_isopen(true);
			messageDialog.setContentView(R.layout.dialog_showmessage);
			globalParam.hideNavBarDialog(messageDialog, getActivity());
			TextView textView1 = (TextView) messageDialog.findViewById(R.id.textView1);
			textView1.setText(message);
			Button yesbtn = (Button) messageDialog
					.findViewById(R.id.yesbtn2);
			if (globalParam.getIs_multiple_language()) {
				if (!globalParam.getLangString("confirm").isEmpty()) {

					yesbtn.setText(globalParam.getLangString("confirm"));
				}
			}
			yesbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Log.i(TAG, "onClick:yesbtn2");
					globalParam.setMessageDialog_isopen(false);
					messageDialog.dismiss();}
			});
			messageDialog.show();

		}


		// Ordering resumes at once and the dialog is closed with the flag cleared, so the next
		// message opens a fresh dialog.
		if (actionType == 1 && is_open == 1) {// 需要继续下单
			Log.i(TAG, "continue to order");

			orderDish();
			// 继续执行globalParam.setMessageDialog_isopen(false);和关闭对话框等操作
			if (messageDialog != null && messageDialog.isShowing()) {
				globalParam.setMessageDialog_isopen(false);
				messageDialog.dismiss();
			}
		
		}
	}

	/**
	 * Preconditions: a chosen dish and lsGroupSubDishInfo built by initdata. A sold-out dish, or a
	 * flex-price dish while a handler exists, returns without recording anything.
	 */
	public void orderDish() {
		String subInfo = "";
		// 加菜加上附加选项价格
		String subIdsInfo = "";
		BigDecimal subdishTotalPrice = new BigDecimal(0);

		Dish curdish = globalParam.getchoosedDish();

		// 提示沽清
		if (curdish.getSoldout() == 1) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.soldout_message),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (shareHandler == null) {
			shareHandler = globalParam.getShareHandler();
		}

		// 时价菜重新获取
		Log.i(TAG, "curdish flex price:" + curdish.getFlex_price());
		// Message 8 asks for the current price and the method stops; with no handler, the stored
		// dish price is used.
		if (curdish.getFlex_price() == 1) {// 如果是时价，要求重新获取价格

			if (shareHandler != null) {
				shareHandler.sendEmptyMessage(8);// 发起获取时价菜的handler
				return;// 重新获取地价格
			}

		}

		BigDecimal dishPrice = curdish.getDish_price();
		// 读附加选项
		boolean isChangeDishPrice = false;
		BigDecimal addprice = new BigDecimal(0);
		String tempaddprice = "";
		// Example: base 10, a checked size option (order_type 1) priced 12 and a checked extra
		// priced 2. dishPrice becomes 12, the size adds 0 and the extra 2, so subdishTotalPrice is
		// 2, and at quantity 3 totalprice is (12 + 2) × 3 = 42.
		for (int groupIndex = 0; groupIndex < lsGroupSubDishInfo.size(); groupIndex++) {

			for (int j = 0; j < lsGroupSubDishInfo.get(groupIndex).size(); j++) {
				if ((Boolean) lsGroupSubDishInfo.get(groupIndex).get(j)
						.get("ischecked")) {
					String order_type = lsGroupSubDishInfo.get(groupIndex)
							.get(j).get("order_type").toString();
					Log.i(TAG, "subdish order type:" + order_type);
					// 如果order_type=1，那么下单的时候，取这个价格为菜的基础价格
					if (order_type != null && order_type.equals("1")) {
						// a size priced 0 keeps the dish's base price
						BigDecimal sizePrice = new BigDecimal(lsGroupSubDishInfo.get(
								groupIndex).get(j).get("subdish_price")
								.toString());
						if (sizePrice.compareTo(BigDecimal.ZERO) > 0) {
							dishPrice = sizePrice;
						}
						Log.i(TAG, "reset dishPrice:" + dishPrice);
						isChangeDishPrice = true;
						// 此规格的价格已作为基础价格，不再计入附加价格
						addprice = BigDecimal.ZERO;
					} else {
						addprice = new BigDecimal(lsGroupSubDishInfo.get(
								groupIndex).get(j).get("subdish_price")
								.toString());
					}

					// Labels and ids grow in step, each followed by ", ", so both are trimmed
					// together below.
					subInfo += lsGroupSubDishInfo.get(groupIndex).get(j)
							.get("additional_info")
							+ ", ";
					subIdsInfo += lsGroupSubDishInfo.get(groupIndex).get(j)
							.get("subid")
							+ ", ";
					subdishTotalPrice = subdishTotalPrice.add(addprice);
					tempaddprice += addprice + ", ";
				}
			}
		}

		Log.i(TAG, "subdishTotalPrice1:" + subdishTotalPrice);
		if (dishnum > 0) {
			HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
			tempHashMap.put("Dish", globalParam.getchoosedDish());
			tempHashMap.put("DishNum", dishnum);
			// The dish and quantity go into the global list before the database write.
			globalParam.getmyDishList().add(tempHashMap);

			// 計算出單價和總數
			BigDecimal totalprice = dishPrice.add(subdishTotalPrice).multiply(
					new BigDecimal(dishnum));

			globalParam.getTableId();

			// 多语言处理符
			String dishName = curdish.getDish_name();
			// 是否启用多语言
			if (globalParam.getIs_multiple_language()) {
				// 装置语言
				if (globalParam.getDevice_language() != null
						&& !globalParam.getDevice_language().isEmpty()) {
					String name_multiple = curdish.getDish_name_multiple();// json格式
					// 如果dish_name_multiple不为空，并且对应语言的名称也不为空，则赋给dishName
					if (name_multiple != null && !name_multiple.isEmpty()) {
						String dish_name_multiple = globalParam
								.getStringFromJson(name_multiple,
										globalParam.getDevice_language());
						Log.i(TAG, "dish_name_multiple:" + dish_name_multiple);
						if (dish_name_multiple != null
								&& !dish_name_multiple.isEmpty()) {
							dishName = dish_name_multiple;
						}
					}
				}
			}
			Log.i(TAG, "dishName:" + dishName);

			// 去掉最后一个“, ”，小票上不能有，如果有，一个品名占3行
			if (subInfo != null && subInfo.length() > 2) {
				// Both strings end in ", " whenever any option was checked, so cutting two
				// characters from each keeps them aligned.
				subInfo = subInfo.substring(0, subInfo.length() - 2);
				subIdsInfo = subIdsInfo.substring(0, subIdsInfo.length() - 2);
			}

			// 下单写数据库
			Log.i("PHPDB", "開始寫入訂單表2。");
			OrderDetail od = new OrderDetail();

			// 如果是按规格选择的，可以重新设置单价
			Log.i(TAG, "changeDishPrice:" + isChangeDishPrice);
			// A positive size price is written as the unit price. Otherwise dishPrice changes only
			// if the new OrderDetail already reports a price, and setDish_price below writes it
			// either way.
			if (isChangeDishPrice && dishPrice.compareTo(BigDecimal.ZERO) > 0) {
				Log.i(TAG, "reset dishPrice:" + dishPrice);
				od.setDish_price(dishPrice);
			} else {// 否则，按照基础价格走
				if (od.getDish_price() != null) {
					dishPrice = od.getDish_price();
				}
			}

			od.setDish_id(curdish.getDish_id());
			orderId = globalParam.getCurOrderId();
			od.setOrder_id(orderId);
			// The line number within the order comes from GlobalParam's order detail length.
			od.setNum(globalParam.getOrderDetailLen());
			od.setDish_name(dishName);
			od.setDish_printid(curdish.getPrinter_id());
			od.setNumber(dishnum);
			od.setDish_price(dishPrice);
			od.setPrice(totalprice);
			od.setDish_additons(subInfo == null ? "" : subInfo);
			od.setDish_addtionids(subIdsInfo);
			od.setDish_discount(100);// 默认折扣为100%
			od.setDish_addition_price(subdishTotalPrice);
			od.setExtra_price(new BigDecimal(0));
			od.setSeq(0);
			{
				// 新增md5_sign和start_time字段信息
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String starttime = sdf.format(curDate);
				od.setStart_time(starttime);
				int randStr = globalParam.getRandNumber();
				// 计算md5_sign
				String md5_sign_str = od.getOrder_id() + od.getDish_id()
						+ starttime + randStr;
				String md5_sign = globalParam.mkMD5(md5_sign_str);
				od.setMd5_sign(md5_sign);
				Log.i(TAG, "md5_sign:"+md5_sign_str+";"+od.getMd5_sign()+";starttime:"+starttime);
				Log.i("PHPDB", "記錄到臨時表1。");
			}

			od.setTmpid(0);
			// The line is written with tmpid 0 to the temporary order table, not sent anywhere
			// from here.
			dbManager.recordToTmpOrder(od);

			Uiset uiset = dbView.queryUiset();
			Log.i(TAG,"set combo:"+uiset.getSet_combo());
			// With set_combo on, combo handling runs only after the new line has been recorded,
			// using the same order id and language.
			if(uiset.getSet_combo()==1){
				//执行组合菜品下单,自动分配套餐号，并生成子菜品
				ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, globalParam,context);
				comboOrderUtil.checkAddComboOrderDetail(orderId, lang);
			}
			// The global detail list is reloaded from the temporary combo order so other screens
			// see the new line.
			globalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());

			Log.i("PHPDB", "訂單表的內容：Dish_id:" + curdish.getDish_id() + ";Order_id:"
					+ orderId + ";Num:" + od.getNum() + ";Dish_name:"
					+ curdish.getDish_name() + ";Dish_printid:"
					+ curdish.getPrinter_id() + ";Price:"
					+ curdish.getDish_price());

			// 转到首页
			((MainActivity) getActivity()).mainMenuChangeToMainMenu(0);
			((MainActivity) getActivity()).changeToDishesView();

			final int[] xy2 = new int[2];
			confirmbt.getLocationOnScreen(xy2);

			if (shareHandler != null)
				shareHandler.sendEmptyMessage(0);

		} else {
			Toast.makeText(getActivity(), R.string.toast_zero_notallow,
					Toast.LENGTH_SHORT).show();
		}

	}

	// 菜的价格
	TextView dishpricetv;

	/**
	 * Builds one list per group in lsSubDishGroup order, so a checkbox tag divided by 1000 indexes
	 * both lists. The group name put in additional_info is always overwritten by each option's own
	 * text.
	 */
	public void initdata() {

		for (int i = 0; i < (lsSubDishGroup.size()); i++) {
			// lsGroupSubDishInfo 用于规格选择选项的增加
			List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();

			String additional_info = lsSubDishGroup.get(i)
					.getSubdish_groupname();

			// This is the same query initAddtionLinerLayout runs, so option order here matches the
			// checkbox tag remainder there.
			lsSubDish = isglobalSubdish ? dbView.queryGlobalSubDishForGroup(
					lang, lsSubDishGroup.get(i).getSubdish_group()) : dbView
					.querySubDishForGroup(lang, globalParam.getchoosedDish()
							.getDish_id(), lsSubDishGroup.get(i)
							.getSubdish_group());

			for (int j = 0; j < lsSubDish.size(); j++) {
				HashMap<String, Object> temHashMap = new HashMap<String, Object>();
				SubDish subDish = lsSubDish.get(j);

				additional_info = lsSubDish.get(j).getDish_additional_info();
				// 是否启用多语言
				if (globalParam.getIs_multiple_language()) {
					// 装置语言
					if (globalParam.getDevice_language() != null
							&& !globalParam.getDevice_language().isEmpty()) {
						String name_multiple = subDish
								.getDish_additional_info_multiple();// json格式
						// 如果dish_name_multiple不为空，并且对应语言的名称也不为空，则赋给dishName
						if (name_multiple != null && !name_multiple.isEmpty()) {
							String additional_info_name_multiple = globalParam
									.getStringFromJson(name_multiple,
											globalParam.getDevice_language());
							Log.i(TAG, "additional_info_name_multiple:"
									+ additional_info_name_multiple);
							if (additional_info_name_multiple != null
									&& !additional_info_name_multiple
											.isEmpty()) {
								additional_info = additional_info_name_multiple;
							}
						}
					}
				}
				Log.i(TAG, "additional_info:" + additional_info);

				temHashMap.put("additional_info", additional_info);// 规格名称
				temHashMap.put("subdish_price", lsSubDish.get(j).getPrice());// 规格价格
				temHashMap.put("subid", lsSubDish.get(j).getSubdish_id());// 规格id
				temHashMap.put("order_type", lsSubDish.get(j).getOrder_type());// 下单方式
				// 1代表完全按照此规则下单
				temHashMap.put("ischecked", false);// 是否被勾选
				tempList.add(temHashMap);
			}
			lsGroupSubDishInfo.add(tempList);
		}
	}

	/**
	 * 初始化分组下的规格 动态给LinearLayout赋值 并且给checkbox设置点击事件,提示可选的最多子项数
	 * @param Subdish_group
	 */
	public void initAddtionLinerLayout(int Subdish_group) {
		// used to people choose the dishtaste of the item
		for (int i = 0; i < lsSubDishGroup.size(); i++) {
			if (lsSubDishGroup.get(i).getSubdish_group() == Subdish_group) {
				curselectable = lsSubDishGroup.get(i).getSelected_num();
				which = i;
				break;
			}
		}
		// 清空LinearLayout中的内容
		if (addtionLinearLayout != null) {
			// Rebuilding from scratch is why a group's choices survive switching: checked states
			// come from lsGroupSubDishInfo, not from old views.
			addtionLinearLayout.removeAllViews();
		}
		// 赋值
		addtionCheckbox = new ArrayList<CheckBox>();
		lsSubDish = isglobalSubdish ? dbView.queryGlobalSubDishForGroup(lang,
				Subdish_group) : dbView.querySubDishForGroup(lang,
				globalParam.getchoosedDish().getDish_id(), Subdish_group);
		int totalBoxCount = 0;// 已添加checkbox的总数
		int perlinelength = 0;
		LinearLayout temLayout = new LinearLayout(getActivity());
		temLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int ii = 0; ii < lsSubDish.size(); ii++) {
			tempi = ii;
			CheckBox mBox = new CheckBox(getActivity());
			LinearLayout boxLayout = new LinearLayout(getActivity());
			boxLayout.setOrientation(LinearLayout.HORIZONTAL);
			SubDish subDish = lsSubDish.get(ii);

			String additional_info = lsSubDish.get(ii).getDish_additional_info();
			// 是否启用多语言
			if (globalParam.getIs_multiple_language()) {
				// 装置语言
				if (globalParam.getDevice_language() != null
						&& !globalParam.getDevice_language().isEmpty()) {
					String name_multiple = subDish
							.getDish_additional_info_multiple();// json格式
					// 如果dish_name_multiple不为空，并且对应语言的名称也不为空，则赋给dishName
					if (name_multiple != null && !name_multiple.isEmpty()) {
						String additional_info_name_multiple = globalParam
								.getStringFromJson(name_multiple,
										globalParam.getDevice_language());
						Log.i(TAG, "additional_info_name_multiple:"
								+ additional_info_name_multiple);
						if (additional_info_name_multiple != null
								&& !additional_info_name_multiple.isEmpty()) {
							additional_info = additional_info_name_multiple;
						}
					}
				}
			}
			Log.i(TAG, "additional_info:" + additional_info);
			String quantext = UtilHelper.ConvertHalf(additional_info + "");

			// 如果价格不为0

			if (lsSubDish.get(ii).getPrice().compareTo(new BigDecimal(0)) != 0) {
				quantext += " " + dollarSign + " " + lsSubDish.get(ii).getPrice();
			}
			mBox.setText(quantext);
			mBox.setId(lsSubDish.get(ii).getSubdish_id());
			// Example: group index 2, option 5 gives tag 2005; the listener gets the group back
			// with /1000 and the option with %1000, which holds while a group has under 1000
			// options.
			mBox.setTag(which * 1000 + ii);// tag必须为Integer，被调用时会强转Object为Integer
			// The stored state is applied before the listener is attached, so restoring it does
			// not run the limit check.
			mBox.setChecked((Boolean) lsGroupSubDishInfo.get(which).get(tempi)
					.get("ischecked"));
			boxLayout.addView(mBox);
			addtionCheckbox.add(mBox);

			mBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// 统计本组已选中的个数
					int conunt = 0;
				
						for (int i = 0; i < lsGroupSubDishInfo.get(
								(Integer) buttonView.getTag() / 1000).size(); i++) {
							if ((Boolean) lsGroupSubDishInfo.get(
									(Integer) buttonView.getTag() / 1000).get(i)
									.get("ischecked")) {
								conunt++;
							}
						}
						
						if (isChecked) {// 新选中的这一项也计入
							conunt++;
						}
				

					int countLimit = lsSubDishGroup.get(
							(Integer) buttonView.getTag() / 1000)
							.getSelected_num();
					Log.i(TAG, "countLimit:" + countLimit);
					if (conunt > countLimit && countLimit > 0) {// 如果大于，则提示
						// 提示最多允许选择几个
						String message = context.getString(
								R.string.addition_limit_count).replace(
								"{limit_count}", (conunt - 1) + "");
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
					} else {
						lsGroupSubDishInfo.get(
								(Integer) buttonView.getTag() / 1000).get(
								(Integer) buttonView.getTag() % 1000).put(
								"ischecked", isChecked);

					}
					// 取消选中时保持未选中状态
					if (!isChecked) {
						buttonView.setChecked(false);
					}
				}
			});
			// Width is measured with UtilHelper.length, and each box is charged 4 extra units for
			// its button and spacing.
			int textlen = length(mBox.getText().toString());
			Log.i(TAG, "text len is :" + mBox.getText().toString() + ":::"
					+ textlen + ":::" + perlinelength + ":::" + length);
			// 显示部分
			if (perlinelength + textlen + 4 > length) {// 超出每行可显示的长度则换行
				addtionLinearLayout.addView(temLayout);
				LinearLayout temNewLayout = new LinearLayout(getActivity());
				temNewLayout.setOrientation(LinearLayout.HORIZONTAL);
				temLayout = temNewLayout;
				perlinelength = 0;
				temLayout.addView(boxLayout);
				++totalBoxCount;
				perlinelength += textlen + 4;
				if (totalBoxCount == lsSubDish.size()) {
					addtionLinearLayout.addView(temLayout);
				}
			} else if (perlinelength + textlen + 4 <= length) {
				temLayout.addView(boxLayout);
				++totalBoxCount;
				perlinelength += textlen + 4;
				if (totalBoxCount == lsSubDish.size()) {
					addtionLinearLayout.addView(temLayout);
				}
			}

		}
	}

	/*
	 * 计算字符串长度
	 */
	public int length(String s) {
		return UtilHelper.length(s);
	}

	/**
	 * 获取图片
	 * 
	 * @param c
	 * @param filename
	 * @return
	 */
	public synchronized Bitmap getBitMap(Context c, Object filename) {

		String filepath;
		Bitmap bitmap;
		if (globalParam.getCurlanguage() == 0) {

			filepath = imgDirEn + filename;
		} else {
			filepath = imgDirCn + filename;
		}

		File file = new File(filepath);
		if (file.exists()) {
			bitmap = GlobalParam.readBitmapByPath(filepath);
		} else {
			bitmap = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.error);
		}
		return bitmap;
	}

	/**
	 * Adds a radio button only for groups linked to the dish's category, or for groups with no
	 * linked categories. Button id and tag are the group id, so checkedId passes straight into
	 * initAddtionLinerLayout.
	 */
	private void innitSubDishGroupView() {
		int Category_id = globalParam.getchoosedDish().getCategory_id();
		Log.i("PHPDB", "the categoryid is " + Category_id);
		int ii = 0;
		for (SubDishGroup sdg : lsSubDishGroup) {
			ii++;
			int groupIndex = ii - 1;
			// 查询此分组是否属于此菜品

			String linked_cateogry_str = sdg.getLinked_category();
			Log.i("PHPDB", "THE linked_cateogry_str IS: "
					+ linked_cateogry_str);
			// A null link list is turned into an empty string before the category array is built
			// and checked.
			if (linked_cateogry_str == null) {
				linked_cateogry_str = "";
			}
			int[] cateArr = sdg.getLinked_category_arr(linked_cateogry_str);

			// 判断能否在此分组显示,如果Category_id存在于category_id_arr的数组当中则意味着能够展示
			if (sdg.checkInLinked_category(cateArr, Category_id)
					|| cateArr.length == 0) {

				String group_name = sdg.getSubdish_groupname();

				// 是否启用多语言
				if (globalParam.getIs_multiple_language()) {
					// 装置语言
					if (globalParam.getDevice_language() != null
							&& !globalParam.getDevice_language().isEmpty()) {
						String name_multiple = sdg.getGroup_name_multiple();// json格式
						// 如果group_name_multiple不为空，并且对应语言的名称也不为空，则赋给dishName
						if (name_multiple != null && !name_multiple.isEmpty()) {
							String group_name_multiple = globalParam
									.getStringFromJson(name_multiple,
											globalParam.getDevice_language());
							Log.i(TAG, "group_name_multiple:"
									+ group_name_multiple);
							if (group_name_multiple != null
									&& !group_name_multiple.isEmpty()) {
								group_name = group_name_multiple;
							}
						}
					}
				}
				Log.i(TAG, "group_name:" + group_name);

				// Recorded in list order, so entry 0 is the first shown group, which is checked
				// below.
				activeGroupIndex.add(groupIndex);

				RadioButton rbtn = (RadioButton) LayoutInflater
						.from(getActivity().getApplicationContext()).inflate(
								R.layout.subdish_radio_bt, null);
				rbtn.setText(" " + group_name + " ");
				rbtn.setTag(sdg.getSubdish_group());
				rbtn.setId(sdg.getSubdish_group());
				// 添加单选按钮
				addiRadiogroup.addView(rbtn);
				// 文字大小
				rbtn.setTextSize(20);
				// 设置属性
				addiRadiogroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								initAddtionLinerLayout(checkedId); // 加载该组的分别选择项数据
							}
						});
				if (addiRadiogroup != null) {
					// 以下展示的是第一个组
					// Only the first shown group is checked at creation, which also fires the
					// listener above and fills the option area.
					if (groupIndex == activeGroupIndex.get(0)) {
						if (lsSubDishGroup.size() > 0) {
							rbtn.setChecked(true);
						}

					}

				}
			} else {
				Log.i("PHPDB", "分组：" + sdg.getSubdish_groupname() + "已经被跳过。");
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created the fragment; what 1 carries the broadcast's message, actionType and is_open.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {  
			if(msg.what==1){
				Log.i(TAG, "showMessageDialog");
				String message = msg.getData().getString("message");
				int actionType =  msg.getData().getInt("actionType");
				int is_open = msg.getData().getInt("is_open");
				showMessageDialog(message, actionType,
						is_open);
			}
			super.handleMessage(msg);  
		                } 

	};

	/**
	 * 獲取屏幕的資料 寬度和高度
	 */

	// 获取屏幕宽度
	public int getscreenX() {
		// Raw pixel width, used against the 800 and 1100 thresholds in onCreateView.
		DisplayMetrics dm = getScreenWH();
		return dm.widthPixels;
	}

	/**
	 * Pixel height divided by density and truncated, e.g. 1600 px at density 2.0 gives 800.
	 */
	public int getscreenRealY() {
		DisplayMetrics dm = getScreenWH();
		int dmheight = dm.heightPixels;
		float density = dm.density;
		return (int) (dmheight / density);
	}

	/**
	 * Same conversion for width, e.g. 1280 px at density 1.5 gives 853.
	 */
	public int getscreenRealX() {
		DisplayMetrics dm = getScreenWH();
		int dmwidth = dm.widthPixels;
		float density = dm.density;
		return (int) (dmwidth / density);
	}

	/**
	 * Needs an attached activity, so the screen helpers work only between attach and detach.
	 */
	protected DisplayMetrics getScreenWH() {
		return getActivity().getResources().getDisplayMetrics();
	}
}
