/*
 * Shows a static page by inflating the fragment_about_sys layout, the same layout AboutSysFragment
 * uses, without binding any of its widgets or handlers.
 */
package com.pelmeria.smartorderclientw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmeria.smartorderclient.R;

public class AboutFeedbackFragment extends Fragment {
	private static final String TAG = "AboutFeedbackFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Log.i("PHPDB", "AboutSysFragment");
        // Nothing here sets an image or a back handler, so the page keeps only what the layout
        // itself defines.
        View view = inflater.inflate(R.layout.fragment_about_sys, container, false);
        return view;
    }
}
