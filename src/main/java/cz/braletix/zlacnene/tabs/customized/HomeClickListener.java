/*
 * Handles taps on the title bar's arrow and logo to go back toward the top menu. With a
 * FragmentActivity it queues a pop for every back stack entry and then calls onBackPressed. With a
 * plain Activity it starts TopMenu with clear-top and new-task flags and finishes the current one.
 * With neither set, a click does nothing.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import cz.braletix.zlacnene.TopMenu;

public class HomeClickListener implements View.OnClickListener {
	
	private FragmentActivity activity; 
	private TabHost tabhost;
	private Activity normalActivity;

	public HomeClickListener() {
		super();
	}
	
	public HomeClickListener(Activity normalActivity) {
		super();
		this.normalActivity = normalActivity;
	}
	public HomeClickListener(FragmentActivity activity, TabHost tabhost) {
		super();
		this.activity = activity;
		this.tabhost = tabhost;
	}

	public void onClick(View v) {
		if(activity != null){
		int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
		 
		for(int i = 0; i < backStackCount; i++){ 
			// popBackStack is asynchronous, so these pops are queued and run later, unlike the
			// popBackStackImmediate used by the menu and starred listeners.
			activity.getSupportFragmentManager().popBackStack();
		}
    	
		activity.onBackPressed();
		}
		else if(normalActivity != null){
			Intent newActivity = new Intent(normalActivity.getApplicationContext(), TopMenu.class);  
			newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			normalActivity.startActivity(newActivity);
			normalActivity.finish();
		}
	}
	
}
