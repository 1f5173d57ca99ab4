/*
 * Finds dishes in an order that together fill a combo's per-category quantities during that
 * combo's weekday and time window, then records one combo header row and reprices the matched
 * dishes as part of it. checkAddComboOrderDetail walks the combo list held by GlobalParam and
 * calls checkComboOrderTime for each combo. It then reads candidate details through DBView and
 * flags the matches in memory. It writes through DBManager only when every category is filled.
 * GlobalParam also supplies the clock, the weekday, time parsing, the random number, the MD5
 * helper and the running detail count.
 */
package com.pelmeria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.zenneria.model.ComboCategoryItem;
import com.zenneria.model.DishCombo;
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComboOrderUtil {
	private Gson gson = new Gson();
	private GlobalParam theGlobalParam;
	private DBView dbView;
	private DBManager dbManager;
	private String TAG = "ComboOrderUtil";
	private Context context;

	public ComboOrderUtil(DBView dv, DBManager dm, GlobalParam gp, Context context) {
		this.dbView = dv;
		this.dbManager = dm;
		this.theGlobalParam = gp;
		this.context = context;
	}

	public void deleteComboOrder() {

	}

	/**
	 * 检查combo是否在星期范围和时间段内；
	 * 跨越午夜的时间段需要特殊处理
	 */
	public boolean checkComboOrderTime(DishCombo dishCombo) {
		Log.i(TAG, "checkComboOrderTime");
		if (dishCombo == null) {
			return false;
		}
		// Both day bounds converting to 0 means the combo runs on any weekday. Otherwise the
		// current weekday must fall in the inclusive range from start_day to end_day.
		int curWeek = this.theGlobalParam.getCurWeek();
		int start_day = theGlobalParam.weekDayStrToInt(dishCombo.getStart_day());
		int end_day = theGlobalParam.weekDayStrToInt(dishCombo.getEnd_day());
		Log.i(TAG, "start_day:" + start_day + ";end_day:" + end_day + ";curWeek:" + curWeek);
		if ((start_day == 0 && end_day == 0) || (curWeek >= start_day && curWeek <= end_day)) {
			// 在这个时间段内，再判断是否在天时间内
			long start_time = theGlobalParam.timeStrToDate(dishCombo.getStart_time(), "00");
			long end_time = theGlobalParam.timeStrToDate(dishCombo.getEnd_time(), "00");
			long nowTime = theGlobalParam.getCurTime();
			if (start_time <= end_time) { // 时间段是在同一天内，直接判断。
				// End is exclusive. Equal start and end times count as the whole day, so a combo
				// set to 00:00–00:00 matches at any moment.
				if ((start_time <= nowTime && nowTime < end_time) || (start_time == end_time)) {
					Log.i(TAG, "时间段在同一天:在时间段内");
					return true;
				}
			} else { // 时间段是到第二天了：需要拆开来比较
				long time0 = theGlobalParam.timeStrToDate("00:00", "00");
				long time1 = theGlobalParam.timeStrToDate("23:59", "59");
				if ((time0 <= nowTime && nowTime < end_time)
						|| (start_time <= nowTime && nowTime < time1)) {
					Log.i(TAG, "时间段跨越午夜十二点:在时间段内");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检查orderid中是否存在符合的combo里的类目明细，如果存在，则先写入到orderdetail中...
	 */
	public void checkAddComboOrderDetail(String orderid, int lang) {
		Log.i(TAG, "checkAddComboOrderDetail orderId:" + orderid + ";lang:" + lang);
        // 先从全局变量中读取套餐数据：
        List<DishCombo> dishComboList = this.theGlobalParam.getDishComboList();
        // A null combo list leaves the order untouched.
        if (dishComboList != null) {
			for (DishCombo dishCombo : dishComboList) {
				if (!this.checkComboOrderTime(dishCombo)) {
					Log.i(TAG, "不在撞餐时间段内。");
					continue;
				}
				// 获取该套餐中的所有符合要求的类目，然后从中判断
				List<ComboCategoryItem> comboCategoryItemList = dishCombo.getComboCategoryItem();
				if (comboCategoryItemList != null) {
					// Joins the positive category ids with commas and trims the trailing comma.
					// For example, ids 3, 0 and 7 give "3,7". With no positive id the string stays
					// empty.
					String categoryIds = "";
					for (ComboCategoryItem comboCategoryItem: comboCategoryItemList) {
						if (comboCategoryItem.getCategory_id() > 0) {
							categoryIds += comboCategoryItem.getCategory_id() + ",";
						}
					}
					if (categoryIds.length() > 1) {
						categoryIds = categoryIds.substring(0, categoryIds.length() - 1);
					}
					Log.i(TAG, "categoryIds:" + categoryIds);
					List<OrderDetail> orderDetailList = dbView.getOrderDetailByCategoryIds(categoryIds, lang);
					List<OrderDetail> comboOrderDetail = new ArrayList<OrderDetail>();
					// Within one category, only the first select_num unflagged details in list
					// order are taken. Each one is flagged is_combo 1 at once, so no later
					// category in this combo reuses it. A category with select_num 0 gets no list
					// assigned here, so the check below sees whatever the item already held.
					for (ComboCategoryItem comboCategoryItem: comboCategoryItemList) {
						int category_id = comboCategoryItem.getCategory_id();
						if (category_id <= 0) {
							continue;
						}
						int select_num = comboCategoryItem.getSelect_num();
						if (select_num == 0) {
							continue;
						}
						//从orderDetailList中找到符合该category_id限定的OrderDetail项
						int is_select_num = 0;
						List<OrderDetail> comboOrderDetails = new ArrayList<OrderDetail>();
						// Example: category 7 with select_num 2 and details A(is_combo 0), B(1),
						// C(0), D(0) selects A and C, then ignores D because the quota is full.
						for (OrderDetail cOrderDetail : orderDetailList) {
							if (category_id == cOrderDetail.getCategory_id()) {
								// 取满 select_num 个未归入套餐的菜即可
								if (cOrderDetail.getIs_combo() == 0 && is_select_num < select_num) {
									Log.i(TAG, "category_id:" + category_id + "=>" + cOrderDetail.getCategory_id());
									Log.i(TAG, cOrderDetail.getDish_name() + " is selected.");
									comboOrderDetail.add(cOrderDetail);
									cOrderDetail.setIs_combo(1);
									is_select_num = is_select_num + 1;
									comboOrderDetails.add(cOrderDetail);
								}
							}
						}
						comboCategoryItem.setComboOrderDetails(comboOrderDetails);
					}

					// The combo is only written when it has a positive category and every positive
					// category filled exactly its select_num. One short or empty category cancels
					// the whole combo. The in-memory is_combo flags already set stay set.
					boolean isOK = categoryIds.length() > 0;
					for (ComboCategoryItem comboCategoryItem: comboCategoryItemList) {
						if (comboCategoryItem.getCategory_id() <= 0) {
							continue;
						}
						List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
						if (comboOrderDetails2 == null) {
							isOK = false;
							break;
						}
						Log.i(TAG, "comboOrderDetails2 size:" + comboOrderDetails2.size());
						int orderDetailSize = comboOrderDetails2.size();
						if (orderDetailSize == 0) {
							isOK = false;
							break;
						}
						if (comboCategoryItem.getSelect_num() != comboOrderDetails2.size()) {
							isOK = false;
							break;
						}
					}

					Log.i(TAG, "isOK:" + isOK);
					if (isOK) {
						Log.i(TAG, "把套餐写入到orderdetail中");
						// 写入一笔dish_id是-1的套餐主单
						String dishName = dishCombo.getName();
						BigDecimal dishPrice = dishCombo.getPrice();
						BigDecimal bdzero = new BigDecimal(0);

						int choosedDishNum = 1; // 套餐主单就按１份算.

						// Random seq in the range 0 to 8999999.
						int seq1 = (int) (Math.random() * 9000000);
						OrderDetail od1 = new OrderDetail();
						od1.setSeq(seq1);
						od1.setDish_id(-1);
						od1.setOrder_id(orderid);
						od1.setStatus(0);

						od1.setDish_name(dishName);
						od1.setDish_printid(-1);
						od1.setNumber(choosedDishNum);
						od1.setDish_price(dishPrice);
						// The header counts as one portion, so its total equals the combo price.
						BigDecimal totalprice1 = dishPrice.multiply(new BigDecimal(choosedDishNum));
						od1.setPrice(totalprice1);
						od1.setDish_memo("");
						od1.setDish_additons("");
						od1.setDish_addtionids("");
						od1.setDish_discount(100);
						od1.setDish_addition_price(bdzero);
						od1.setExtra_price(bdzero);

						Date curDate1 = new Date(System.currentTimeMillis());
						SimpleDateFormat sdf21 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String starttime1 = sdf21.format(curDate1);

						od1.setStart_time(starttime1);
						//加入md5的验证，签名中带随机数：
						int randStr = theGlobalParam.getRandNumber();
						// The order id, the -1 dish id and the random int are concatenated before
						// hashing. For example, "A12", -1 and 345 give "A12-1345". The resulting
						// sign is what links each member dish to this header in
						// updateOrderDetail_combo below.
						String md5_sign_str = od1.getOrder_id()
								+ od1.getDish_id()+ randStr;
						String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
						od1.setMd5_sign(md5_sign);
						Log.i(TAG, "md5_sign:" + md5_sign_str + ";" + od1.getMd5_sign());

						int num1 = theGlobalParam.getOrderDetailLen();
						od1.setNum(num1);

						// The header is stored before the member rows are updated, so the md5_sign
						// they reference already exists.
						dbManager.recordToTmpOrder(od1);
						//将套餐中各类目选择的菜，更新其orderdetail记录：价格改为套餐内价格，并关联套餐主单的md5_sign。
						for (ComboCategoryItem comboCategoryItem: comboCategoryItemList) {
							if (comboCategoryItem.getCategory_id() <= 0) {
								continue;
							}
							List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
							for (OrderDetail tmpOrder: comboOrderDetails2) {
								Log.i(TAG, "comboOrderDetails2:" + comboCategoryItem.getCategory_id() + "=>" + tmpOrder.getDish_name() + ";" + tmpOrder.getCategory_id());
								BigDecimal dishPrice1 = new BigDecimal(0); // 不收费
								// Member dishes carry no base price, so their total is (extra +
								// addition) × number. For example, extra 1.50, addition 0.50 and
								// number 2 give 4.00.
								BigDecimal totalprice = dishPrice1.add(tmpOrder.getExtra_price().add(tmpOrder.getDish_addition_price())).multiply(new BigDecimal(tmpOrder.getNumber()));
								Log.i(TAG, "totalprice:" + totalprice);
								// Each matched detail is updated by its num. The 1 passed here
								// matches the in-memory is_combo flag, and the price becomes zero.
								dbManager.updateOrderDetail_combo(orderid, tmpOrder.getNum(), 1, dishPrice1, totalprice, md5_sign);
							}
						}
					}
				}
			}
        }
	}

	
}
