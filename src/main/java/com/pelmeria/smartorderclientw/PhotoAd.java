/*
 * Shows one random advertising picture full screen from a folder on external storage. It fades the
 * picture over eight seconds and closes the dialog just before the fade ends; tapping the picture
 * closes it earlier. The number of candidate pictures comes from the length of GlobalParam's
 * picture path array, and files are expected to be named by index, as in 0.jpg. If the chosen file
 * does not exist, no image, click listener, animation or auto-close is set up.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Context;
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

import java.io.File;
import java.util.Random;

public class PhotoAd extends Dialog implements android.view.View.OnClickListener{
	private static final String TAG = "PhotoAd";
	Context context;
	ImageView main_photo_ad;
	GlobalParam theGlobalParam;

	/**
	 * Resolved once when the class loads, from the external storage root.
	 */
	private static final String PHOTO_AD_PATH=Environment.getExternalStorageDirectory() + "/posimage/photo_ad/";
	public PhotoAd(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photoad);

		theGlobalParam = (GlobalParam) context.getApplicationContext();
		String [] pic_arr =  theGlobalParam.getPic_path();

		Random rand =new Random();
		// One of the downloaded pictures 0.jpg to (pic_arr.length-1).jpg.
		int randomNum=rand.nextInt(pic_arr.length);

		// With five entries in pic_arr, randomNum is 0..4 and the file might be
		// ".../posimage/photo_ad/3.jpg"; an empty array makes nextInt throw
		// IllegalArgumentException.
		String DisplayPhoto= PHOTO_AD_PATH+randomNum+".jpg";
		Log.i("PHPDB", "The photo file is " + DisplayPhoto);
		//检查随机选中的图片是否存在，存在才显示
		File file = new File(DisplayPhoto);
		if(file.exists()){

			DisplayMetrics dMetrics = new DisplayMetrics();
			dMetrics = context.getResources().getDisplayMetrics();
			Log.i("PHPDB", "width is " + dMetrics.widthPixels + " , and height is " + dMetrics.heightPixels);

			main_photo_ad =(ImageView) findViewById(R.id.main_photo_ad);
			main_photo_ad.setOnClickListener(this);

			Bitmap bitmap = GlobalParam.readBitmapByPath(DisplayPhoto);

			//将图片显示到引导页上
			main_photo_ad.setImageBitmap(bitmap);

			//设置显示的图片大小
			main_photo_ad.setMinimumWidth(dMetrics.widthPixels);
			main_photo_ad.setMinimumHeight(dMetrics.heightPixels);
			// FIT_XY stretches the bitmap to the view size without keeping its aspect ratio.
			main_photo_ad.setScaleType(ImageView.ScaleType.FIT_XY);

			final int displayTime = 8000;
			//为imageview添加动画
			final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);// 渐变动画
			// Alpha goes from fully opaque to 0.1 over 8000 ms.
			alphaAnimation.setDuration(displayTime);
			main_photo_ad.startAnimation(alphaAnimation);

			//动画结束时将图片隐藏并关闭对话框
			new Handler().postDelayed(new Runnable() {
				// Runs at 7990 ms, just before the fade finishes, so the picture is hidden and the
				// dialog closed before it would snap back to full opacity.
				public void run() {
					Log.i("PHPDB", "自動關閉廣告圖片！");
					main_photo_ad.setVisibility(View.GONE);
					dismiss();//关闭对话框
				}
			}, displayTime - 10);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This listener exists only when the picture file was found.
			case R.id.main_photo_ad:
				Log.i(TAG, "onClick:main_photo_ad");
				Log.i("PHPDB", "點擊關閉廣告圖片！");
				dismiss();//关闭对话框
				break;

			default:
				Log.i(TAG, "onClick:default");
				break;
		}

	}

}
