/*
 * Hosts the radio-group menu for the "about" section and switches the detail page shown by
 * MainActivity. On view creation it calls changeToAboutResView and then changeToAboutSysView, so
 * the system page is the last one requested. After that, each checked radio button maps to one
 * MainActivity switch method. In multi-language mode, each button's label is replaced by its
 * language string, but only when that string is non-empty.
 */
package com.pelmeria.smartorderclientw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;

public class AboutUsMenuFragment extends Fragment {
    RadioGroup aboutRadioGroup;
	GlobalParam 	theGlobalParam;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
	}	
	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abus_menu, container, false);
        theGlobalParam = (GlobalParam)getActivity().getApplication();        
        aboutRadioGroup = (RadioGroup) view.findViewById(R.id.about_radiogroup); 
        ((MainActivity)getActivity()).changeToAboutResView();
        ((MainActivity)getActivity()).changeToAboutSysView();
        // The ids are mapped as follows: abcompany goes to the restaurant page, aboutsys to the
        // system page, and about_feedback to the feedback page. Any other checked id falls through
        // the switch and does nothing.
        aboutRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	    
	    	@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch(checkedId){
					case R.id.abcompany:
						((MainActivity)getActivity()).changeToAboutResView();
						break;
					case R.id.aboutsys:
						((MainActivity)getActivity()).changeToAboutSysView();
						break;
					case R.id.about_feedback:
						((MainActivity)getActivity()).changeToAboutFeedbackView();
						break;	
				}				
			}									    		
	    });
	    
	    // The key names do not match the view ids. "aboutus" labels the aboutsys button and
	    // "aboutres" labels the abcompany button, so keep these pairs together when renaming.
	    if (theGlobalParam.getIs_multiple_language())
	    {
	    	if (!theGlobalParam.getLangString("aboutus").isEmpty() )
	    	{
	    		RadioButton aboutsys = (RadioButton) view.findViewById(R.id.aboutsys);
	    		aboutsys.setText(theGlobalParam.getLangString("aboutus"));
	    	}
	    	if (!theGlobalParam.getLangString("provide_feedback").isEmpty() )
	    	{	    		
	    		RadioButton about_feedback = (RadioButton) view.findViewById(R.id.about_feedback);
	    		about_feedback.setText(theGlobalParam.getLangString("provide_feedback"));
	    	}
	    	if (!theGlobalParam.getLangString("aboutres").isEmpty() )
	    	{	    		
	    		RadioButton abcompany = (RadioButton) view.findViewById(R.id.abcompany);
	    		abcompany.setText(theGlobalParam.getLangString("aboutres"));
	    	}
	    }
        return view;
    }   
}
