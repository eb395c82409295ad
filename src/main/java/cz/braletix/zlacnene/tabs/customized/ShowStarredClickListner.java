/*
 * Switches to the SellersTabHost screen on click and finishes the calling activity after starting
 * it. For a FragmentActivity it also pops the back stack synchronously, once per entry counted
 * before popping. For a plain Activity it only starts and finishes. No intent extra is set, unlike
 * the options-menu route to the same screen, which passes a starred-leaflets title.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import cz.braletix.zlacnene.stores.SellersTabHost;

public class ShowStarredClickListner implements View.OnClickListener {
	
	private FragmentActivity activity; 
	private TabHost tabhost;
	private Activity normalActivity;

	public ShowStarredClickListner() {
		super();
	}
	
	public ShowStarredClickListner(Activity normalActivity) {
		super();
		this.normalActivity = normalActivity;
	}
	public ShowStarredClickListner(FragmentActivity activity, TabHost tabhost) {
		super();
		this.activity = activity;
		this.tabhost = tabhost;
	}

	public void onClick(View v) {
		if(activity != null){
			Intent newActivity = new Intent(activity.getApplicationContext(), SellersTabHost.class);  
			activity.startActivity(newActivity);
			activity.finish();
			// finish only schedules the activity's teardown, so its fragment manager is still
			// reachable for the pops that follow.
			int backStackCount = activity.getSupportFragmentManager().getBackStackEntryCount();
			 
			for(int i = 0; i < backStackCount; i++){ 
			    activity.getSupportFragmentManager().popBackStackImmediate();
			}
			
		}
		else if(normalActivity != null){
			Intent newActivity = new Intent(normalActivity.getApplicationContext(), SellersTabHost.class);  
			normalActivity.startActivity(newActivity);
			normalActivity.finish();
		}
	}
	
}
