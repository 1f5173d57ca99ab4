/*
 * Left-hand settings menu. Each radio option asks the hosting MainActivity, which the casts
 * require, to swap in its content page. The quit option opens a confirm dialog: confirming marks
 * the app ready to quit and finishes the activity, while cancelling returns to the main menu and
 * the dishes view. onResume reapplies the state. If DBView reports no data init yet, it launches
 * Synclocaldata with renovateType 1 and firstInit 1; after a first init it moves to table-number
 * setup; otherwise it reloads the refresh page when that option is checked.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Uiset;

/**
 * 功能：系统设置的mainMenuView
 *
 */
public class SettingMenuFragment extends Fragment {
	RadioGroup setmenuGroup;
	/**
	 * Id of the last checked option. onCreateView presets it to the reload option, so the first
	 * onResume loads that page before any click.
	 */
	int curCheckId = 0;
	private Uiset uiset;
	private DBView dbView;
	
	GlobalParam theGlobalParam;
	private static final String TAG="SettingMenuFragment";	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {	
		View view = inflater.inflate(R.layout.fragment_setting_menu_b, container, false);
		
		theGlobalParam = (GlobalParam) getActivity().getApplication();
		
		dbView = DBView.getInstance(getActivity());
		uiset = dbView.queryUiset();
		
		curCheckId = R.id.reloaddata_rb; 
		setmenuGroup=(RadioGroup)view.findViewById(R.id.setmenu_rg);
		setmenuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i("checkedId-------------",checkedId+"");
				// Recorded before branching, so onResume can restore the page. Quit is recorded
				// too, and it then leads to no page reload.
				curCheckId = checkedId;
				switch(checkedId){
				case R.id.reloaddata_rb:	
					 ((MainActivity) getActivity()).changeToReloadFragmet();
					break;
				case R.id.netset_rb:
					 ((MainActivity) getActivity()).changeToNetSettingFragmet();
					break;
				case R.id.printerset_rb:
					 ((MainActivity) getActivity()).changeToPrinterSettingFragmet();
					break;	
				case R.id.tableno_rb:
					((MainActivity)getActivity()).changeToTableSettingFragmet();	
					break;	
				case R.id.quit_rb:	
					// A new dialog is built each time quit is checked. It is final so the inner
					// listeners can dismiss it.
					final Dialog dialog=new Dialog(getActivity(),R.style.dialog);
					dialog.setContentView(R.layout.quit_dialog_managerpass);
					Log.i("PHPDB", "start to hide dialog bar=================");
					theGlobalParam.hideNavBarDialog(dialog, getActivity());
					Button confirmBtn=(Button)dialog.findViewById(R.id.d_login_confirm);
					Button cancleBtn=(Button)dialog.findViewById(R.id.d_login_cancle);
					confirmBtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Log.i(TAG, "onClick:confirmBtn");
							Log.i("PHPDB", "退出系统！");
							// The flag is set on the application-wide GlobalParam before finish()
							// closes MainActivity.
							theGlobalParam.setbReadyQuit(true);
							((MainActivity) getActivity()).finish();
							dialog.dismiss();
						}
			       	 
					});
			       	
					cancleBtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Log.i(TAG, "onClick:cancleBtn");
							// Cancelling dismisses first, then the host switches both the menu and
							// the content back to the dishes view.
							dialog.dismiss();
							((MainActivity) getActivity()).mainMenuChangeToMainMenu(0);
							((MainActivity) getActivity()).changeToDishesView();
						}
			       	 
					});
					dialog.show();
					break;
				default:
					break;
				}
			}
			
		});
		return view;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		Log.i(TAG, "curCheckId="+curCheckId);
		
		super.onResume();
		// Skipped while no option id is set; onCreateView normally sets one before the first
		// resume.
		if(curCheckId > 0){
			Log.i("PHPDB", "DataInit5:"+dbView.getDataint()+";FirstInitData:"+theGlobalParam.getFirstInitData());

			// A getDataint() of 0 leads straight to the sync activity instead of a settings page,
			// and that branch leaves the menu selection unchanged.
			if(dbView.getDataint()==0)
			{
				Log.i("PHPDB", "开始初始化同步数据2。");
				Intent intent = new Intent(getActivity(), Synclocaldata.class);
				intent.putExtra("renovateType", 1);
				intent.putExtra("firstInit", 1);
				getActivity().startActivity(intent);
			}
			else{
				// On the first data init the menu moves to table-number setup. check() fires the
				// listener, which swaps in the table fragment. Otherwise the reload fragment is
				// loaded while its option is the checked one; another option keeps its page.
				if(theGlobalParam.getFirstInitData()==1){
					Log.i("PHPDB", "左边的菜单选项切换到“台号设置”");
					setmenuGroup.check(R.id.tableno_rb);
				}
				else if(curCheckId == R.id.reloaddata_rb)
				 ((MainActivity) getActivity()).changeToReloadFragmet();
			}
		} 

	}
}
