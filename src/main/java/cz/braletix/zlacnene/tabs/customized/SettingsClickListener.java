/*
 * Opens the Settings screen when the title bar's settings icon is tapped, from either a
 * FragmentActivity or a plain Activity. The caller is not finished, so pressing back returns to
 * it.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import cz.braletix.zlacnene.setup.Settings;

public class SettingsClickListener implements View.OnClickListener {
	
	private FragmentActivity activity; 
	private TabHost tabhost;
	private Activity normalActivity;

	public SettingsClickListener() {
		super();
	}
	
	public SettingsClickListener(Activity normalActivity) {
		super();
		this.normalActivity = normalActivity;
	}
	public SettingsClickListener(FragmentActivity activity, TabHost tabhost) {
		super();
		this.activity = activity;
		this.tabhost = tabhost;
	}

	/**
	 * The FragmentActivity branch takes precedence; with neither activity set, a click does
	 * nothing.
	 */
	public void onClick(View v) {
		if(activity != null){
			Intent newActivity = new Intent(activity.getApplicationContext(), Settings.class); 
			activity.startActivity(newActivity);
			int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
			 
			for(int i = 0; i < backStackCount; i++){ 
			}
			
		}
		else if(normalActivity != null){
			Intent newActivity = new Intent(normalActivity.getApplicationContext(), Settings.class);  
			normalActivity.startActivity(newActivity);
		}
	}
	
}
