/*
 * Supplies one page of a dish grid. The constructor reads the price-visibility setting and the
 * screen size, picks a page size of 4, 8 or 12, and copies that slice of the dish list. getView
 * fills each cell: it picks a translated name when multi-language mode is on, marks sold-out
 * dishes with a 'soldout_' image that is generated once and then reused, and wires the quick-add
 * button to the OnDishAddclick callback. Image paths come from the current language's directory.
 * getBitMap and readBitmapByPath decode files for the sold-out overlay, while displayImage hands
 * the path to Glide.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenneria.model.Dish;
import com.zenneria.model.Uiset;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private static final String TAG = "GridViewAdapter";

    private String imgDirEn = "/mnt/sdcard/posimage/en/";
    private String imgDirCn = "/mnt/sdcard/posimage/en/";
    private LayoutInflater mInflater;
    private Context context;
    private List<Dish> dishList;
    /**
     * Items per page. The constructor overwrites it with 4, 8 or 12 from the screen size before
     * slicing, so it reflects the layout only after construction.
     */
    public int SIZE = 8;
    /**
     * Decoded from the error drawable on first need and then reused by later getBitMap calls for
     * missing files.
     */
    private Bitmap defaultErrorImage;

    //屏幕横竖屏实际宽高比 是真实比例。
    private int realW;//屏幕 实际宽
    /**
     * Unlike realW, which stays in pixels, realH holds dp (see getScreenWH).
     */
    private int realH;//屏幕实际高

    private int menu_showprice;
    private DBView dbView;
    private GlobalParam  globalParam;
    private GlobalParam theGlobalParam;
    /**
     * Receives the dish and its button's screen position when a quick-add button is tapped.
     */
    OnDishAddclick onDishAddclick;


    /*
内部类
 */
    private class ViewHolder {
        /**
         * Child views cached per recycled cell so getView avoids repeated findViewById lookups.
         */
        private ImageView im_dishImage;
        private TextView tv_dishName;
        private TextView tv_dishPrice;
        private TextView grid_price_tv;
        private LinearLayout linearLayout122;
        private Button quick_add_btn;
    }

    /**
     * The page slice is copied once here, so later changes to data do not reach this adapter.
     * indexPage is zero-based.
     */
    public GridViewAdapter(Context context, List<Dish> data, int indexPage, OnDishAddclick onDishAddclick) { // indexPage = 0,1,2...
        this.context = context;
        mInflater = LayoutInflater.from(context);
        globalParam = (GlobalParam) context.getApplicationContext();
        dishList = new ArrayList<>();
        this.onDishAddclick = onDishAddclick;
        dbView = DBView.getInstance(context);
        Uiset us = dbView.queryUiset();
        // Normalised to 1 for any positive setting and 0 otherwise, so getView can simply test for
        // 1.
        menu_showprice = us.getMenu_showprice();
        if (menu_showprice > 0) {
            menu_showprice = 1;
        } else {
            menu_showprice = 0;
        }
        Log.i(TAG, "menu_showprice is " + menu_showprice);
        getScreenWH();//获取该设备的宽高，进行自适应
        // realH is in dp and realW in pixels. Example: a 1280x800 px screen at density 1.5 gives
        // realH 533 and realW 1280, so SIZE is 8. realH of 650 dp or more gives 12, and anything
        // else, such as a short narrow screen, gives 4.
        if (realH < 650 && realW > 500) {
            SIZE = 8;
        } else if (realH >= 650) {
            SIZE = 12;
        } else {
            SIZE = 4;
        }
        // Example: indexPage 2 with SIZE 8 covers indices 16 to 23. If data has only 20 dishes,
        // the loop stops after index 19 and this page holds 4, while a page past the end holds
        // none.
        int startIndex = indexPage * SIZE;
        int endIndex = startIndex + SIZE;

        for (int i = startIndex; i < endIndex && i < data.size(); i++) {
            dishList.add(data.get(i));
        }

        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }


    @Override
    public int getCount() {
        return dishList.size();
    }

    @Override
    public Object getItem(int position) {
        return dishList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position within this page's slice doubles as the id, so ids are unique only inside
        // one adapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its child views are cached in a ViewHolder stored as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_item2, null);
            viewHolder.im_dishImage = (ImageView) convertView.findViewById(R.id.grid_image);
            viewHolder.tv_dishName = (TextView) convertView.findViewById(R.id.grid_title);
            viewHolder.tv_dishPrice = (TextView) convertView.findViewById(R.id.grid_price);
            viewHolder.grid_price_tv = (TextView) convertView.findViewById(R.id.grid_price_tv);
            viewHolder.quick_add_btn = (Button) convertView.findViewById(R.id.quick_add_btn);
            viewHolder.linearLayout122 = (LinearLayout) convertView.findViewById(R.id.linearLayout122);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Dish dish = dishList.get(position);
        String imageName = dish.getThumbnail();
        String dishName = dish.getDish_name();

        //多语言解码
        if (globalParam.getIs_multiple_language() && globalParam.getDevice_language() != null && !globalParam.getDevice_language().isEmpty()) {
            // Runs only when multi-language mode is on and a device language is set. The
            // per-language JSON is looked up by that language, and the plain dish_name is kept if
            // the field or the lookup result is empty.
            String name_multiple = dish.getDish_name_multiple();
            if (name_multiple != null && !name_multiple.isEmpty()) {
                String dish_name_multiple = globalParam.getStringFromJson(name_multiple,globalParam.getDevice_language());
                Log.i(TAG, "dish_name_multiple:" + dish_name_multiple);
                if (dish_name_multiple != null && !dish_name_multiple.isEmpty()) {
                    dishName = dish_name_multiple;
                }
            }
        }

        Log.i(TAG, "dishName:" + dishName);

        // soldout
        viewHolder.tv_dishName.setTextColor(Color.BLACK);
        // The colour is reset to black just above because cells are recycled; a cell last used for
        // a sold-out dish would otherwise keep grey text. Only the value 1 counts as sold out.
        if (dish.getSoldout() == 1) {
            dishName += "(" + context.getString(R.string.soldout_title) + ")";
            viewHolder.tv_dishName.setTextColor(Color.GRAY);
            // The sold-out variant sits beside the thumbnail: 'a.jpg' becomes 'soldout_a.jpg' in
            // the same language directory, so it is generated once and reused afterwards.
            String soldoutImage = "soldout_" + imageName;
            String soldoutPath = getImagePath(soldoutImage);
            File soldOutFile = new File(soldoutPath);
            if (soldOutFile.exists()) {
                Log.i(TAG, "该文件已经存在，直接显示");
                imageName = soldoutImage;

            } else {
                //生成soldout图片
                Log.i(TAG, "该文件不存在，生成soldout图片");
                // getBitMap returns the error drawable when the thumbnail file is missing, so the
                // mark is then drawn over that image and saved under the soldout name.
                Bitmap bm = getBitMap(context, imageName);
                if(bm != null)
                {
                    Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.soldout);
                    // The thumbnail and the soldout drawable go to addMarkToImageMap at offset
                    // 0,0. A null result skips saving.
                    Bitmap bm1 = theGlobalParam.addMarkToImageMap(bm, bitmap2, 0, 0);
                    if (null != bm1) {
                        Log.i(TAG, "imageName:" + imageName);
                        try {
                            saveFile(bm1, soldoutPath);
                            // The name switches only after a successful save; if saving throws,
                            // the plain thumbnail is displayed instead.
                            imageName = soldoutImage;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        displayImage(imageName, viewHolder.im_dishImage);
        viewHolder.tv_dishName.setText(dishName);

        BigDecimal dishPrice = dish.getDish_price();
        Log.i(TAG, "dish flex price:"+dish.getFlex_price());
        // Flexible-priced dishes show a resource label instead of the BigDecimal's string form.
        if(dish.getFlex_price() == 1)
            viewHolder.tv_dishPrice.setText(context.getString(R.string.flex_price));
        else
            viewHolder.tv_dishPrice.setText(String.valueOf(dishPrice));


        Log.i(TAG, "set linearLayout122 hidden,menu_showprice:"+menu_showprice);
        // GONE hides linearLayout122 and also frees its space in the cell.
        if (menu_showprice == 1)
            viewHolder.linearLayout122.setVisibility(View.VISIBLE);
        else
            viewHolder.linearLayout122.setVisibility(View.GONE);
        // Language 0 sets the price label and value to size 18; other languages keep the layout's
        // size.
        if (globalParam.getCurlanguage() == 0) {
            // 设置字号，针对英文字母过多的
            viewHolder.grid_price_tv = (TextView) convertView.findViewById(R.id.grid_price_tv);
            viewHolder.grid_price_tv.setTextSize(18);
            viewHolder.tv_dishPrice.setTextSize(18);
            Log.i("PHPDB", "dishName:" + dishName + ";size:18");
        }

        // 多语言价格标题
        if (theGlobalParam.getIs_multiple_language() && !theGlobalParam.getLangString("PRICE").isEmpty()) {
            // The price label is replaced only when multi-language mode is on and a PRICE string
            // exists.
            viewHolder.grid_price_tv.setText(theGlobalParam.getLangString("PRICE"));
        }

        // arr is filled with the button position at bind time. The listener refills it from the
        // clicked view, so the callback gets the position at tap time.
        final int[] arr = new int[2];
        viewHolder.quick_add_btn.getLocationOnScreen(arr);
        // Each bind sets a new listener over the old one, so a recycled button reports the dish it
        // now shows.
        viewHolder.quick_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:holder item click.");
                v.getLocationOnScreen(arr);
                onDishAddclick.whichDish(dish, arr);

            }
        });
        return convertView;
    }


    /*
    获取图片地址
     */
    private String getImagePath(String imageName) {
        Log.i(TAG, "getImagePath:" + imageName);
        // Language 0 uses imgDirEn and any other value uses imgDirCn, the same rule displayImage
        // and getBitMap apply.
        String filepath;
        if (globalParam.getCurlanguage() == 0)
            filepath = imgDirEn + imageName;
        else
            filepath = imgDirCn + imageName;
        Log.i(TAG, "filepath:" + filepath + ";imageName:" + imageName);
        return filepath;
    }


    /*
    保存图片
     */
    public void saveFile(Bitmap bm, String newfilepath) throws IOException {
        // Writes JPEG at quality 80 whatever the file name's extension, overwriting any existing
        // file. An IOException goes to the caller.
        Log.i(TAG, "saveFile:" + newfilepath);

        File myCaptureFile = new File(newfilepath);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    /**
     * 显示图片
     */
    private void displayImage(String filename, ImageView imageView) {
        Log.i(TAG, "displayImage:" + filename);
        // Heap figures are whole megabytes by integer division and feed only the log line.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
        int freeMemory = (int) (Runtime.getRuntime().freeMemory() / (1024 * 1024));
        int totalMemory = (int) (Runtime.getRuntime().totalMemory() / (1024 * 1024));
        Log.i(TAG, "maxMemory:" + maxMemory + "MB;" + "totalMemory:" + totalMemory + "MB;" + "freeMemory:" + freeMemory + "MB");

        String filepath;
        if (globalParam.getCurlanguage() == 0)
            filepath = imgDirEn + filename;
        else
            filepath = imgDirCn + filename;
        Log.i(TAG, "filepath:" + filepath);
        File file = new File(filepath);
        // Glide shows the error drawable while loading and when the file is missing or cannot be
        // decoded, rather than leaving the cell blank.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.error).error(R.drawable.error);
        Log.i(TAG, "load imageView:" + filepath);
        Glide.with(context).load(file).apply(options).into(imageView);
    }


    /**
     * 从文件中读取图片，文件不存在时返回默认错误图片
     *
     * @param c
     * @param filename 图片文件名
     * @return
     */
    public synchronized Bitmap getBitMap(Context c, Object filename) {
        // Synchronized so concurrent callers do not race on creating defaultErrorImage. It returns
        // the decoded file when it exists, null if decoding fails, or otherwise the shared error
        // bitmap.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
        int freeMemory = (int) (Runtime.getRuntime().freeMemory() / (1024 * 1024));
        int totalMemory = (int) (Runtime.getRuntime().totalMemory() / (1024 * 1024));
        Log.i(TAG, "maxMemory:" + maxMemory + "MB;" + "totalMemory:" + totalMemory + "MB;" + "freeMemory:" + freeMemory + "MB");
        String filepath;
        if (globalParam.getCurlanguage() == 0)
            filepath = imgDirEn + filename;
        else
            filepath = imgDirCn + filename;
        Log.i(TAG, "filepath:" + filepath);
        File file = new File(filepath);
        if (file.exists()) {
            Log.i(TAG, "get bitmap wtich decodeFile.");
            return readBitmapByPath(filepath);
        } else {
            // The error bitmap is decoded from resources on first need and kept in the field
            // afterwards.
            Bitmap bitmap = getDefaultErrorImage();
            if (bitmap == null)
                bitmap = setDefaultErrorImage();

            return bitmap;
        }
    }

    private Bitmap getDefaultErrorImage() {
        return defaultErrorImage;
    }

    /**
     * 从资源中读取默认错误图片
     *
     * @return
     */
    private Bitmap setDefaultErrorImage() {
        Log.i(TAG, "setDefaultErrorImage");
        // 获取资源图片
        defaultErrorImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.error);
        return defaultErrorImage;
    }

    /*
    从指定的路径下读取图片。
     */
    public Bitmap readBitmapByPath(String filepath) {
        Log.i(TAG, "readBitmapByPath:" + filepath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = false; //不进行图片抖动处理
        opt.inPurgeable = true;         //设置让解析图片方法知道，bitmap可以被回收
        opt.inInputShareable = true;  //设置解析图片方法，需要原始图像数据
        // A 32 KB scratch buffer used by the decoder while reading the file.
        opt.inTempStorage = new byte[32 * 1024];

        File file = new File(filepath);
        FileInputStream fs = null;
        Bitmap bitmap = null;

        // Decodes from the file descriptor. An IOException is logged and null returned, and the
        // finally block closes the stream either way.
        try {
            fs = new FileInputStream(file);
            bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fs != null)
                    fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }



    /*
      获取屏幕宽高的尺寸
   */
    private void getScreenWH() {
        // Width stays in pixels, while height is divided by density to get dp. Example: 1920x1080
        // px at density 2 gives realW 1920 and realH 540.
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int dmwidth = dm.widthPixels;
        int dmheight = dm.heightPixels;
        float density = dm.density;// dm.dendity=densityDpi/160
        int densityDpi = dm.densityDpi;
        realW = dmwidth;
        realH = (int) (dmheight / density);//因为高用的是像素，需要用dp。转化成dp
    }

}
