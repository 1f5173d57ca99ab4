/*
 * Renders the lines of the current order as list rows and lets the guest raise or lower each
 * line's count. getView binds an OrderDetail to a recycled row: it localizes the name through
 * GlobalParam, shows a discounted or flexible price, and locks rows whose status is -1 or 1. The
 * plus and minus handlers write each change to both the GlobalParam copy and the database through
 * DBManager. They then reload lsod from GlobalParam and report +1 or -1 to the OnDishnumChange
 * listener. With combo mode on, a combo line cannot be increased and can only drop from 1 to 0,
 * which removes it.
 */
package com.pelmeria.smartorderclientw;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.util.List;

public class DishListAdapter extends BaseAdapter{
    protected static final String TAG = "DishListAdapter";
    private LayoutInflater layoutInflater;
    /**
     * Order lines behind the rows; replaced by GlobalParam's list after every count change, so
     * positions stay in step with the stored order.
     */
    private List<OrderDetail> lsod;
    private DBView dbView;
    /**
     * Order whose lines are updated and whose combo groups are looked up in the database.
     */
    private String orderId;
    OnDishnumChange onDishnumChange;
    FragmentManager fragmentManager;
    private Context context;
    private int menu_showprice;
    private GlobalParam globalParam;
    private String dollarSign;
    private DBManager dbManager;
    /**
     * Read once at construction; checkComboDish relies on its set_combo flag, so later Uiset
     * changes are not seen by this adapter.
     */
    private Uiset uiset;

    static class ViewHolder{
        TextView dishnametv;
        TextView dishpricetv;
        TextView dishnumtv;
        TextView dishnumtv2;
        ImageButton minusbt;
        ImageButton addbt;
    }

    public DishListAdapter(Context pContext, List<OrderDetail> ls, String oid, String dsign){
        layoutInflater=LayoutInflater.from(pContext);
        globalParam = (GlobalParam)pContext.getApplicationContext();
        dbManager = DBManager.getInstance(pContext);
        this.lsod=ls;
        this.orderId =oid;
        this.dollarSign = dsign;
        this.dbView = DBView.getInstance(pContext);
        this.uiset = dbView.queryUiset();
        context = pContext;
        Uiset us = dbView.queryUiset();
        this.menu_showprice = us.getMenu_showprice();
        // Any positive setting means show prices, e.g. 2 becomes 1, while zero or negative becomes
        // 0, so getView only has to test for 1.
        if(this.menu_showprice > 0){
            this.menu_showprice = 1;
        }else
            this.menu_showprice = 0;

        Log.i(TAG,"menu_showprice is " + menu_showprice);
    }

    @Override
    public int getCount(){
        return lsod.size();
    }

    @Override
    public Object getItem(int position){
        // Returns the dish id rather than the OrderDetail, so two lines of the same dish look
        // identical through getItem.
        return lsod.get(position).getDish_id();
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    /**
     * Returns true, after a short toast, when set_combo is 1 and the line is either a combo header
     * (dish_id -1) or a combo member (is_combo 1). Both click handlers return early on true. With
     * combo mode off or a null line it returns false.
     */
    public boolean checkComboDish(OrderDetail mOrderDetail){
        Log.i(TAG,"checkComboDish");
        //如果是开启撞餐模式，并且是撞餐菜色，则提示不能添加或者减少菜色数量
        boolean is_combo = false;
        if(this.uiset.getSet_combo() == 1){
            Log.i(TAG,"如果是开启撞餐模式，并且是撞餐菜色，则提示不能添加或者减少菜色数量");
            if(mOrderDetail != null ){
                Log.i(TAG,"dishId:" + mOrderDetail.getDish_id()+";is_combo:" + mOrderDetail.getIs_combo());
                if(mOrderDetail.getDish_id() == -1 || mOrderDetail.getIs_combo() == 1){
                    Toast.makeText(this.context, context.getString(R.string.dish_cannot_change_num),
                            Toast.LENGTH_SHORT).show();
                    is_combo = true;
                }
            }
        }
        return  is_combo;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder myholder=null;
        if(convertView==null){
            myholder=new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.mydish_item,null);
            myholder.dishnametv=(TextView)convertView.findViewById(R.id.dish_name);
            myholder.dishpricetv=(TextView)convertView.findViewById(R.id.dish_price);
            myholder.dishnumtv=(TextView)convertView.findViewById(R.id.dish_num);
            myholder.dishnumtv2=(TextView)convertView.findViewById(R.id.dishnum2);
            myholder.minusbt=(ImageButton)convertView.findViewById(R.id.minus_bt);
            myholder.addbt=(ImageButton)convertView.findViewById(R.id.add_bt);
            // The holder is stored on the view, so recycled rows skip the findViewById lookups.
            convertView.setTag(myholder);
        }else{
            myholder=(ViewHolder)convertView.getTag();
        }

        final OrderDetail od=lsod.get(position);

        /*多語言字段解析開始-------------------------------*/
        String dishName = od.getDish_name();
        // The menu Dish drives localization and the price mode; when no Dish is found, the stored
        // name and the discounted price are used.
        Dish dish = this.globalParam.getDishByDishid(od.getDish_id());
        if(dish != null) {
            if (this.globalParam.getIs_multiple_language() &&
                    this.globalParam.getDevice_language() != null && !this.globalParam.getDevice_language().isEmpty()) {
                //解析多語言字段，如需更換語言，只需更換需要的語言即可。
                String name_multiple = dish.getDish_name_multiple();
                if (name_multiple != null && !name_multiple.isEmpty()) {
                    // Picks the device language's entry from the JSON name field; a missing or
                    // empty entry keeps the stored name.
                    String dish_name_multiple = this.globalParam.getStringFromJson(name_multiple, this.globalParam.getDevice_language());
                    Log.i(TAG, "dish_name_multiple:" + dish_name_multiple);
                    if (dish_name_multiple != null && !dish_name_multiple.isEmpty())
                        dishName = dish_name_multiple;
                }
            }
            Log.i(TAG, "dishName:" + dishName);
        }
        /*多語言字段解析結束-------------------------------*/

        if(!od.getDish_additons().isEmpty()){
            // Additions are appended in parentheses after the name, so the additions string must
            // not be null.
            dishName = dishName +"("+  od.getDish_additons() + ")";
        }

        myholder.dishnametv.setText(dishName);

        if(dish != null)
            Log.i(TAG, "dish flex price:" + dish.getFlex_price());
        // Flexible-price dishes show a label instead of an amount. Otherwise the unit price is
        // scaled by dish_discount as a percentage and truncated to two decimals, e.g. 9.99 at 85
        // gives 849.15 / 100 = 8.4915, shown as 8.49.
        if(dish != null && dish.getFlex_price() == 1) {
            myholder.dishpricetv.setText(this.context.getString(R.string.flex_price));
        }
        else
            myholder.dishpricetv.setText(this.dollarSign + " " + od.getPrice().multiply(new BigDecimal(od.getDish_discount())).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN));

        // Visibility is set on every bind because a recycled row may still carry the state of an
        // earlier line.
        if (this.menu_showprice == 1) {
            myholder.dishpricetv.setVisibility(View.VISIBLE);
        }else {
            myholder.dishpricetv.setVisibility(View.GONE);
        }
        myholder.dishnumtv.setText(od.getNumber()+"");
        myholder.dishnumtv2.setText(od.getNumber()+"(piece)");



        Log.i("PHPDB","myholder od name" + od.getDish_name() + ";getstatus:"+od.getStatus());
        //如果餐品已经出了餐则不能再改变数量
        if(od.getStatus() == -1 || od.getStatus() == 1){
            // Locked lines get a blue name and disabled buttons; the else branch restores black
            // text and enabled buttons, since the row may be recycled from a locked line.
            myholder.dishnametv.setTextColor(Color.BLUE);
            myholder.minusbt.setEnabled(false);
            myholder.addbt.setEnabled(false);
        }
        else {
            myholder.dishnametv.setTextColor(Color.BLACK);
            myholder.minusbt.setEnabled(true);
            myholder.addbt.setEnabled(true);
        }

        Log.i(TAG, "od is_combo:" + od.getIs_combo());
        //如果是撞餐菜色，缩进
        if(od.getIs_combo() == 1) {
            // Combo members are indented 30 px. Their price is hidden when the discounted amount
            // is zero or negative, overriding the menu_showprice visibility set above.
            myholder.dishnametv.setPadding(30, 0, 0, 0);
            //计算菜色的价钱
            BigDecimal totalPrice = new BigDecimal(0);
            totalPrice = od.getPrice().multiply(new BigDecimal(od.getDish_discount())).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN);
            if(totalPrice.signum() <=0 ){
                myholder.dishpricetv.setVisibility(View.GONE);
            }
        }
        else {
            myholder.dishnametv.setPadding(0, 0, 0, 0);
        }

        final int dishId = od.getDish_id();

        myholder.minusbt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.i(TAG, "onClick:myholder item click.");

                // The new count is computed first: a combo line may still go from 1 to 0, which
                // removes it, but checkComboDish refuses any other decrease.
                int nownum=od.getNumber();
                nownum-=1;
                if(nownum > 0 && checkComboDish(od))
                    return;
                Animation animation=new ScaleAnimation(1.0f,0.7f,1.0f,0.7f);
                animation.setDuration(60);
                v.setAnimation(animation);



                Log.i(TAG,"getStatus::" + od.getStatus()+ "," + nownum );
                // A locked line returns here without touching either store or the listener.
                if(od.getStatus() == -1 || od.getStatus() == 1)
                    return;

                if(nownum==0){
                    Log.i(TAG,"nownum:" + nownum);
                    Log.i(TAG,"delete dish_id:" + od.getDish_id());

                    // A combo header (dish_id -1) removes its whole group: every line sharing its
                    // md5_sign is deleted from both GlobalParam and the database.
                    if(od.getDish_id() == -1){
                        List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderId, od.getMd5_sign());
                        if(comboOrderList != null){
                            Log.i(TAG,"comboOrderList size:" + comboOrderList.size());

                            for (OrderDetail orderDetail: comboOrderList) {
                                //删除撞餐的所有订单
                                globalParam.DeleteOrderDetailByNum(orderDetail.getNum());
                                dbManager.DeleteOrderDetailByNum(orderDetail.getNum());
                            }
                        }
                    }
                    else {
                        //是否为撞餐点餐
                        if(od.getIs_combo() == 1){
                            //删除此撞餐菜色并更新主菜色是否为撞餐，通过parent_md5来更新主菜是否全部点完,如果点完则IS_COMBO设为0
                            Log.i(TAG,"刪除撞餐的子菜色");
                            // parent_md5 links this member to its group, so the remaining lines
                            // can be found after this one is deleted.
                            String parent_md5 = od.getParent_md5();

                            //删除此撞餐菜色订单
                            globalParam.DeleteOrderDetailByNum(od.getNum());
                            dbManager.DeleteOrderDetailByNum(od.getNum());

                            //更新父菜订单
                            if (parent_md5 != null && !parent_md5.isEmpty()) {
                                List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderId, parent_md5);
                                if (comboOrderList != null) {
                                    for (OrderDetail comboOrderDetail : comboOrderList) {
                                        // Header rows in the parent group are deleted from the
                                        // database only; the in-memory list is then replaced with
                                        // the one dbView.getComboTmpOrder returns.
                                        if(comboOrderDetail.getDish_id() == -1) {
                                            Log.i(TAG,"is Combo Order,delete it.");
                                            dbManager.DeleteOrderDetailByNum(comboOrderDetail.getNum());
                                        }
                                        else{
                                            Log.i(TAG,"設置為普通訂單");
                                            // Remaining members become ordinary lines: is_combo 0,
                                            // the menu price as unit price, and a total of (dish
                                            // price + addition price + extra price) × count, e.g.
                                            // (30 + 5 + 0) × 2 = 70. Members whose Dish is not
                                            // found are left unchanged.
                                            Dish d = globalParam.getDishByDishid(comboOrderDetail.getDish_id());
                                            if(d != null) {
                                                BigDecimal dishPrice = d.getDish_price();
                                                BigDecimal totalprice = comboOrderDetail.getDish_price().add(comboOrderDetail.getDish_addition_price()).add(comboOrderDetail.getExtra_price()).multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                                dbManager.updateOrderDetail_combo(orderId, comboOrderDetail.getNum(), 0, dishPrice, totalprice, "");
                                            }

                                        }
                                    }
                                }
                            }
                            //刷新订单
                            globalParam.setLsFineOrderDetails(dbView.getComboTmpOrder());
                        }
                        else {
                            //删除本菜色
                            globalParam.DeleteOrderDetailByNum(od.getNum());
                            dbManager.DeleteOrderDetailByNum(od.getNum());
                        }
                    }

                }
                else{
                    Log.i(TAG,"update number dish_id:"+od.getDish_id());
                    // Both stores receive the new count, and the database also gets the line
                    // total, e.g. unit 30 + additions 5 + extra 0 at count 3 gives 105.
                    globalParam.UpdateOrderDetailNumber(od.getNum(), orderId, od.getDish_id(), nownum);
                    // The line total uses the new count, as the add handler does.
                    BigDecimal price = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(nownum));
                    Log.i("PHPDB","Total price1 is " + price);
                    dbManager.UpdateOrderDetailNumber(od.getNum(), orderId, od.getDish_id(), nownum,price );
                }
                // Reloading from GlobalParam lets getCount and getView see deletions and new
                // counts. The listener is called without a null check, so it must be set before
                // any tap.
                lsod = globalParam.getLsFineOrderDetails();
                onDishnumChange.dishnumchange(-1);
            }
        });

        myholder.addbt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:DishListAdapter item click");
                // In combo mode, any combo line is refused here before the animation runs, so it
                // can never grow.
                if (checkComboDish(od))
                      return;

                Animation animation=new ScaleAnimation(1.0f,1.3f,1.0f,1.3f);
                animation.setDuration(60);
                v.setAnimation(animation);

                int nownum=od.getNumber();
                nownum+=1;
                Log.i(TAG,"getStatus::" + od.getStatus()+ "," + nownum );
                //如果餐品已经出了餐则不能再改变数量
                boolean  bcan_change = true;
                // A locked line skips the whole update, so neither store nor the listener is
                // touched.
                if(od.getStatus() == -1 || od.getStatus() == 1)
                    bcan_change =false;

                if(bcan_change) {
                    globalParam.UpdateOrderDetailNumber(od.getNum(), orderId, od.getDish_id(), nownum);
                    Log.i("PHPDB", "Dish_price:" + od.getDish_price() + ";Dish_addition_price:" + od.getDish_addition_price() + ";Extra_price:" + od.getExtra_price() + ";nownum:" + new BigDecimal(nownum));
                    BigDecimal price = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(nownum));
                    Log.i("PHPDB", "Total price2 is " + price);
                    dbManager.UpdateOrderDetailNumber(od.getNum(), orderId, od.getDish_id(), nownum, price);
                    // +1 is reported only after both stores hold the new count.
                    lsod = globalParam.getLsFineOrderDetails();
                    onDishnumChange.dishnumchange(1);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives +1 after an increase and -1 after a decrease or a removal.
     */
    interface OnDishnumChange{
        void dishnumchange(int num);
    }
    /**
     * Must be set before rows can be tapped, because both handlers call the listener without a
     * null check.
     */
    public void  setOnDishNumChangedListener(OnDishnumChange dnc){
        onDishnumChange=dnc;
    }
}
