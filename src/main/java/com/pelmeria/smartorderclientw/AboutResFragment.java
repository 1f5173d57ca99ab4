/*
 * Shows the "about restaurant" page: an image of restaurant information and a back button.
 * onCreateView first stores the application-wide GlobalParam, then calls getBitMap, which reads
 * the current language from it to choose a resinfo.png path on external storage. If that file is
 * absent, a bundled error drawable is shown instead. The back button asks the hosting MainActivity
 * to return to its main menu.
 */
package com.pelmeria.smartorderclientw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;

import java.io.File;

public class AboutResFragment extends Fragment {
	private GlobalParam 		globalParam;
	private static final String TAG = "AboutResFragment";
    private String 				imgDirEn = "/mnt/sdcard/posimage/en/";
    private String 				imgDirCn = "/mnt/sdcard/posimage/en/";
    ImageView 					res_img;
    Button 						backButton;
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{	
    	super.onCreate(savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_res, container, false);
        Log.i("PHPDB", "AboutResFragment");
        // This must run before getBitMap, because getBitMap reads the language from globalParam.
        globalParam = (GlobalParam) getActivity().getApplication();
        Bitmap bitmap = getBitMap(getActivity());   
        res_img = (ImageView) view.findViewById(R.id.res_img);
        res_img.setImageBitmap(bitmap);
        
        backButton = (Button) view.findViewById(R.id.aboutres_back);
		// The cast requires the host activity to be MainActivity; the argument 0 is passed
		// unchanged to mainMenuChangeToMainMenu.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "onClick:backButton");
				((MainActivity) getActivity()).mainMenuChangeToMainMenu(0);
			}
		});
        
        return view;
    }    
    public synchronized Bitmap getBitMap(Context c) {
    	String filepath;
    	// Language 0 picks imgDirEn and every other value picks imgDirCn, so for language 1 the
    	// path becomes imgDirCn + "resinfo.png".
    	if (globalParam.getCurlanguage() == 0)
    		filepath = imgDirEn + "resinfo.png";
    	else
    		filepath = imgDirCn + "resinfo.png";
        File myimageFile = new File(filepath);
        // The file is checked first, so a missing image falls back to R.drawable.error instead of
        // being passed to readBitmapByPath.
        if (myimageFile.exists())
            return GlobalParam.readBitmapByPath(filepath);
        else
        	return BitmapFactory.decodeResource(c.getResources(), R.drawable.error);
       
    }    
}
