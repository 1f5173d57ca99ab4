/*
 * Shows menu dishes as text rows with a name, a price and an order button. Each button tap is
 * passed to an OnDishOrderChange listener with the tapped Dish and operation 1. getView localizes
 * the name and button label through GlobalParam when multi-language mode is on and a device
 * language is set, greys out sold-out dishes with a suffix, and shows either a flexible-price
 * label or the currency sign with the menu price. Price visibility follows Uiset's menu_showprice,
 * read once in the constructor.
 */
package com.pelmeria.smartorderclientw;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.Uiset;

import java.util.List;

public class DishListAdapterText extends BaseAdapter{
    protected static final String TAG = "DishListAdapterText";
    private LayoutInflater layoutInflater;
    /**
     * Dishes shown one per row; getItem returns a dish's id rather than the Dish itself.
     */
    private List<Dish> lsDishes;
    private DBView dbView;
    private String orderId;
    private OnDishOrderChange onDishOrderChange;
    DishListAdapter.OnDishnumChange onDishnumChange;
    FragmentManager fragmentManager;
    private Context context;
    private int menu_showprice;
    private GlobalParam globalParam;
    private String dollarSign;
    private DBManager dbManager;

    static class ViewHolder{
        TextView dishnametv;
        TextView dishpricetv;
        Button dish_order;
    }

    public DishListAdapterText(Context pContext, List<Dish> ls, String orderId, String dsign){
        layoutInflater=LayoutInflater.from(pContext);
        globalParam = (GlobalParam)pContext.getApplicationContext();
        dbManager = DBManager.getInstance(pContext);
        this.lsDishes=ls;
        this.dollarSign = dsign;
        this.dbView = DBView.getInstance(pContext);
        this.orderId =orderId;
        this.context = pContext;
        Uiset us = dbView.queryUiset();
        this.menu_showprice = us.getMenu_showprice();
        // Any positive setting shows prices, and zero or below hides them, so getView only tests
        // for 1.
        if(this.menu_showprice > 0){
            this.menu_showprice = 1;
        }else
            this.menu_showprice = 0;

        Log.i(TAG,"menu_showprice is " + menu_showprice);
    }

    @Override
    public int getCount(){
        return lsDishes.size();
    }

    @Override
    public Object getItem(int position){
        return lsDishes.get(position).getDish_id();
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder myholder=null;
        if(convertView==null){
            myholder=new ViewHolder();
            convertView=layoutInflater.inflate(R.layout.dish_item,null);
            myholder.dishnametv=(TextView)convertView.findViewById(R.id.dish_name);
            myholder.dishpricetv=(TextView)convertView.findViewById(R.id.dish_price);
            myholder.dish_order = (Button)convertView.findViewById(R.id.dish_order);

            convertView.setTag(myholder);
        }else{
            myholder=(ViewHolder)convertView.getTag();
        }

        final Dish dish =lsDishes.get(position);
        /*多語言字段解析開始-------------------------------*/
        String dishName = dish.getDish_name();

        // Localization applies only when multi-language mode is on and the device language is
        // non-empty. The JSON name field supplies that language's name, with the stored name kept
        // when the entry is missing or empty. The button label is replaced by the add_to_order
        // string only when that string is non-empty.
        if(this.globalParam.getIs_multiple_language() &&
                this.globalParam.getDevice_language() != null && !this.globalParam.getDevice_language().isEmpty() ) {
            //解析多語言字段，如需更換語言，只需更換需要的語言即可。
            String name_multiple = dish.getDish_name_multiple();
            if(name_multiple != null && !name_multiple.isEmpty()){
                String dish_name_multiple = this.globalParam.getStringFromJson(name_multiple, this.globalParam.getDevice_language());
                Log.i(TAG, "dish_name_multiple:"+dish_name_multiple);
                if(dish_name_multiple != null && !dish_name_multiple.isEmpty())
                    dishName = dish_name_multiple;
            }

            //语言标题
            if( !globalParam.getLangString("add_to_order").isEmpty() )
                myholder.dish_order.setText(globalParam.getLangString("add_to_order"));

        }
        Log.i(TAG, "dishName:" + dishName);
        /*多語言字段解析結束-------------------------------*/
        Log.i(TAG,"dish soldout:"+dish.getSoldout());
        // Color is reset to black on every bind, since a recycled row may still be gray from a
        // sold-out dish.
        myholder.dishnametv.setTextColor(Color.BLACK);
        if(dish.getSoldout() == 1){

            // The sold-out suffix uses the language string, with the app resource text as its
            // fallback, and is added in parentheses after the name.
            dishName = dishName + "("+this.globalParam.getLangString("soldout_title",context.getString(R.string.soldout_title)) +")";
            myholder.dishnametv.setTextColor(Color.GRAY);
        }
        Log.i(TAG,"dish_name:" + dishName);

        myholder.dishnametv.setText(dishName);
        Log.i(TAG, "dish flex price:" + dish.getFlex_price());
        // Flexible-price dishes show a label. Others show the sign and the menu price as stored,
        // with no dish_discount scaling as in the order list.
        if(dish.getFlex_price() == 1)
            myholder.dishpricetv.setText(this.context.getString(R.string.flex_price));
        else
            myholder.dishpricetv.setText(this.dollarSign +" "+dish.getDish_price());

        if (this.menu_showprice == 1) {
            myholder.dishpricetv.setVisibility(View.VISIBLE);
        }else {
            myholder.dishpricetv.setVisibility(View.GONE);
        }
        // A new listener bound to this row's dish is installed on every bind, so a recycled button
        // always orders the dish now shown; the listener field is used without a null check.
        myholder.dish_order.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.i(TAG, "onClick:dish_order item click.");
                onDishOrderChange.dishOrderChange(dish,1);
            }
        });
        return convertView;
    }

    /**
     * This adapter only ever passes op 1, for adding the dish to the order.
     */
    interface OnDishOrderChange{
        void dishOrderChange(Dish dish, int op);
    }

    public void  setOnDishOrderChangeListener(OnDishOrderChange dso){
        onDishOrderChange=dso;
    }
}
