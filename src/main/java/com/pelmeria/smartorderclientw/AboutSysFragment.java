/*
 * Shows the "about system" page: a bundled poster image and a back button that returns the host
 * MainActivity to its main menu. When GlobalParam reports multi-language mode, the button label is
 * taken from the "back" language string. If that string is empty, the layout's own text is kept.
 */
package com.pelmeria.smartorderclientw;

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

public class AboutSysFragment extends Fragment {
	private static final String TAG = "AboutSysFragment";
	ImageView 									res_img;
    Button 										backButton;
	GlobalParam 								theGlobalParam;	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Log.i("PHPDB", "AboutSysFragment");
        View view = inflater.inflate(R.layout.fragment_about_sys, container, false);
        res_img = (ImageView) view.findViewById(R.id.res_img);
        theGlobalParam = (GlobalParam) getActivity().getApplication();
        // The poster is decoded from app resources every time the view is created, so no external
        // file is involved.
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.poster);      
        res_img.setImageBitmap(bitmap);
        
        backButton = (Button) view.findViewById(R.id.aboutsys_back);
        // Both conditions must hold before the label is replaced. If multi-language mode is off,
        // or the "back" entry is empty, the button shows the text from the layout.
        if (theGlobalParam.getIs_multiple_language())
		{
			if (!theGlobalParam.getLangString("back").isEmpty())
				backButton.setText(theGlobalParam.getLangString("back"));
		}       
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "onClick:backButton");
				((MainActivity) getActivity()).mainMenuChangeToMainMenu(0);
			}
		});
        
        return view;
    }
}
