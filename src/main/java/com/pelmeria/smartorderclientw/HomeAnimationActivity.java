/*
 * Splash screen. When the 'advertising' setting is 1, it shows one randomly chosen ad image from
 * the photo_ad folder full screen for about two seconds before opening MainActivity. Otherwise, or
 * when the chosen entry is blank or its file is missing, it starts MainActivity at once. Every
 * path passes action 0 and finishes this activity, so it does not remain on the back stack.
 */
package com.pelmeria.smartorderclientw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.KeyValueData;
import com.pelmeria.util.NetUtil;

import java.io.File;
import java.util.Random;

public class HomeAnimationActivity extends Activity {
    private DBManager dbManager;
    private DBView dbView;
    Context context;
    private NetUtil netUtil;
    private ImageView mainLogoImg;
    private GlobalParam theGlobalParam;
    /**
     * Ad file names from the pic_path setting are resolved relative to this folder on external
     * storage.
     */
    private static final String PHOTO_AD_PATH = Environment.getExternalStorageDirectory() + "/posimage/photo_ad/"; //广告图片文件夹
    ImageView main_photo_ad;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        theGlobalParam = (GlobalParam) getApplicationContext();
        setContentView(R.layout.activity_home_animation);

        context = getApplicationContext();
        netUtil = new NetUtil(context);
        dbManager = DBManager.getInstance(HomeAnimationActivity.this);
        dbView = DBView.getInstance(HomeAnimationActivity.this);

        theGlobalParam.hideNavBar(getWindow());

        /********判断是否开启广告*************/
        int is_adv = KeyValueData.getSettingIntValueByKey(context, "advertising", 0);//广告开关，为1时显示广告图片
        Log.i("PHPDB", "The Adv setup is " + is_adv);

        if (is_adv == 1) {
            // pic_path is a semicolon-separated list of file names. String.split drops trailing
            // empty entries but keeps empty ones between separators.
            String[] pic_arr = KeyValueData.getSettingStringValueByKey(context, "pic_path", "").split(";");
            int max = pic_arr.length;
            int min = 1;
            Random r = new Random();
            // With min 1 this reduces to nextInt(max), an index from 0 to length minus 1. Example:
            // 'a.jpg;b.jpg' gives length 2 and an index of 0 or 1.
            int randomNum = r.nextInt(max - min + 1) + min - 1;//取 0 到 pic_arr.length-1 之间的随机下标
            Log.i("PHPDB", "randomNum IS " + randomNum + "; pic_arr.length is " + pic_arr.length);
            for (int w = 0; w < pic_arr.length; w++) {
                Log.i("PHPDB", "pic IS " + pic_arr[w]);
            }

            String DisplayPhoto = PHOTO_AD_PATH + pic_arr[randomNum];
            Log.i("PHPDB", "The photo file is " + DisplayPhoto);
            Log.i("PHPDB", "pic_arr[randomNum] is " + pic_arr[randomNum]);
            File file = new File(DisplayPhoto);
            // A blank entry or a missing file skips the ad instead of showing an empty screen.
            if (!file.exists() || pic_arr[randomNum].isEmpty()) {
                Log.i("PHPDB", "跳过广告设置，直接进入首页。");
                Intent intent = new Intent(HomeAnimationActivity.this, MainActivity.class);
                intent.putExtra("action", 0);
                startActivity(intent);
                finish();
            } else {
                DisplayMetrics dm2 = new DisplayMetrics();
                dm2 = context.getResources().getDisplayMetrics();
                int dmwidth2 = dm2.widthPixels;
                int dmheight2 = dm2.heightPixels;
                Log.i("PHPDB", "width is " + dmwidth2 + " , and height is " + dmheight2);
                main_photo_ad = (ImageView) findViewById(R.id.main_photo_ad);
                // If decoding returns null, the ImageView stays empty but the timer below still
                // runs.
                Bitmap bitmap  = theGlobalParam.readBitmapByPath(DisplayPhoto);
                if(bitmap != null)
                {
                    main_photo_ad.setImageBitmap(bitmap);
                }

                // The minimum size is set to the full display in pixels, and FIT_XY stretches the
                // image to fill it, ignoring aspect ratio.
                main_photo_ad.setMinimumWidth(dmwidth2);
                main_photo_ad.setMinimumHeight(dmheight2);
                main_photo_ad.setScaleType(ImageView.ScaleType.FIT_XY);


                // android自带的动画效果
                int displayTime = 2000; //图片显示时间
                // Alpha from 1.0 to 1.0 keeps the image fully opaque, so the animation only spans
                // the display time and shows no visible fade.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f); //参数（float fromAlpha, float toAlpha）
                alphaAnimation.setDuration(displayTime);
                main_photo_ad.startAnimation(alphaAnimation);

                // Posted to the main thread's looper to run after 1990 ms, 10 ms before the
                // display time ends. It hides the ad, opens MainActivity and finishes this
                // activity.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Log.i("PHPDB", "自動關閉廣告圖片！");
                        main_photo_ad.setVisibility(View.GONE);
                        Intent intent = new Intent(HomeAnimationActivity.this, MainActivity.class);
                        intent.putExtra("action", 0);
                        startActivity(intent);
                        finish();
                    }
                }, displayTime - 10);
            }
        } else {
            Log.i("PHPDB", "没有广告。");
            Intent intent = new Intent(HomeAnimationActivity.this, MainActivity.class);
            intent.putExtra("action", 0);
            startActivity(intent);
            finish();
        }

    }
}
